/*
 * Shows a date picker inside a selector dialog. It inflates view_timepicker, wraps it in
 * WheelViewTime with the screen height, and starts the wheels at the given date or today. On OK
 * the wheel object is handed to the callback, which reads the chosen date from it; cancel has no
 * listener.
 */
package com.evtavik.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.evtavik.R;
import com.evtavik.utils.ScreenInfo;
import com.evtavik.utils.TimeUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class ShowTimeDialog {
    private DialogManager dialogManager;
    /**
     * Reassigned on each show, and the OK listener reads this field at click time, so it hands
     * back the wheel from the latest show on this instance.
     */
    private WheelViewTime mWheelMain;

    /**
     * No start date, so the picker opens on today.
     */
    public void show(final Context context, final onTextShow textShow){
        show(context, null, textShow);
    }

    public void show(final Context context, String strDate, final onTextShow textShow) {
        View timepickerview = LayoutInflater.from(context).inflate(R.layout.view_timepicker, null);
        dialogManager = DialogManager.getInstance();
        // The context must be an Activity for ScreenInfo.
        ScreenInfo screenInfo = new ScreenInfo((Activity)context);
        mWheelMain = new WheelViewTime(timepickerview);
        // Set before initDateTimePicker runs below.
        mWheelMain.screenheight = screenInfo.getHeight();

        Calendar calendar = Calendar.getInstance(); // 当前日期
        String toDate = strDate;
        // A null or empty string falls back to today, formatted by TimeUtils and then parsed back
        // just below.
        if(TextUtils.isEmpty(toDate)){
            toDate = TimeUtils.dateToSting(new Date());
        }
        // If parsing fails, the trace is printed and the calendar keeps the current date and time.
        try {
            calendar.setTime(TimeUtils.stringToDate(toDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH); // 从1月开始，因此要加1 0---1月
        int curDate = calendar.get(Calendar.DATE);

        mWheelMain.initDateTimePicker(curYear, curMonth, curDate);

        dialogManager.showSelecterDialog(context, context.getString(R.string.choose_time), timepickerview, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null callback, OK does nothing in this listener.
                if(textShow != null){
                    textShow.onText(mWheelMain);
                }
            }
        }, null);
    }

    /**
     * The callback gets the wheel itself, not a formatted string.
     */
    public interface onTextShow{
        void onText(WheelViewTime wheelView);
    }
}
