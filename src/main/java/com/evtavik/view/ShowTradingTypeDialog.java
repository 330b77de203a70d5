/*
 * Same flow as the date picker, for a trading-type wheel. It inflates view_trading_type, sets up
 * the wheel at the given row, and shows it in a selector dialog. On OK the wheel goes to the
 * callback so the caller can read its index or label.
 */
package com.evtavik.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.evtavik.R;
import com.evtavik.utils.ScreenInfo;

/**
 * 交易方式选择器
 */
public class ShowTradingTypeDialog {
    private DialogManager dialogManager;
    private WheelViewTradingType mWheelMain;

    /**
     * index is the starting row; the default adapter has four rows, 0 to 3.
     */
    public void show(final Context context, int index, final onTextShow textShow){
        View tradingtypeview = LayoutInflater.from(context).inflate(R.layout.view_trading_type, null);
        dialogManager = DialogManager.getInstance();
        ScreenInfo screenInfo = new ScreenInfo((Activity)context);
        mWheelMain = new WheelViewTradingType(tradingtypeview);
        // Must come before initTradingType, which derives the text size from screenheight; left at
        // 0, that size would be 0.
        mWheelMain.screenheight = screenInfo.getHeight();

        mWheelMain.initTradingType(index);

        dialogManager.showSelecterDialog(context, context.getString(R.string.choose_tradingType), tradingtypeview, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(textShow != null){
                    textShow.onText(mWheelMain);
                }
            }
        }, null);
    }

    public interface onTextShow{
        void onText(WheelViewTradingType wheelView);
    }
}
