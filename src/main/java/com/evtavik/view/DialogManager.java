/*
 * Builds and shows the app's dialogs. One is a loading dialog with an animated image, kept in a
 * static field so a later call can close it. The others are DialogView prompts: a confirmation
 * with one or two buttons, a selector that wraps a caller's view, and a tips box. getInstance
 * hands out one shared manager, and because the loading dialog is static every caller sees the
 * same one. The prompts are not tracked after show, so their buttons' listeners decide what
 * happens next.
 */
package com.evtavik.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evtavik.R;

/**
 * Dialog管理器
 */
public class DialogManager {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static DialogManager dialogManager;
    /**
     * The loading dialog on screen. Showing another first closes this one, so only one is ever
     * shown and dismissLoadingDialog always reaches it.
     */
    private static Dialog loadingDialog;

    public static DialogManager getInstance() {
        if (dialogManager == null) {
            dialogManager = new DialogManager();
        }
        return dialogManager;
    }

    /**
     * 显示LoadingDialog
     */
    public void showLoadingDialog(Context context) {
        // Closes any loading dialog already on screen before building a new one, so the static
        // field never loses track of a visible dialog.
        dismissLoadingDialog();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout's own root size is ignored; the window
        // attributes below set the size instead.
        View layout = inflater.inflate(R.layout.layout_loading_dialog, null);
        ImageView spaceshipImage = (ImageView) layout
                .findViewById(R.id.load_progress_img);
        spaceshipImage.setImageResource(R.drawable.loading_dialog_anim_list);
        // The cast needs loading_dialog_anim_list to yield an AnimationDrawable; start begins its
        // frame loop before the dialog is shown.
        AnimationDrawable animationDrawable = (AnimationDrawable) spaceshipImage
                .getDrawable();
        animationDrawable.start();
        loadingDialog = new Dialog(context, R.style.loading_dialog_style);
        // Neither the back key nor a touch outside closes it, so only dismissLoadingDialog removes
        // it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout);
        // The context must be an Activity, or this cast throws ClassCastException.
        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
        // Width and height both come from the display height, giving a square; a 1920-pixel-high
        // display gives 192 by 192.
        lp.width = ((int) (display.getHeight() * 0.1));
        lp.height = ((int) (display.getHeight() * 0.1));
        loadingDialog.getWindow().setAttributes(lp);
        loadingDialog.show();
    }

    /**
     * 关闭加载框
     */
    public void dismissLoadingDialog() {
        // The outer check keeps synchronized from being handed null. The field is cleared only
        // when the dialog was showing; a dialog that is not showing stays referenced until the
        // next show replaces it.
        if (loadingDialog != null) {
            synchronized (loadingDialog) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        }
    }

    /**
     * 显示验证框
     */
    public void showVerifyDialog(Context context, String title, String msg, DialogInterface.OnClickListener pkeyListener, DialogInterface.OnClickListener nkeyListener) {
        // Back-key cancel is off, so the dialog waits on its OK or cancel button; both listeners
        // go to DialogView as given.
        DialogView dialog = new DialogView.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(context.getString(R.string.dialog_ok), pkeyListener)
                .setNegativeButton(context.getString(R.string.dialog_cancle), nkeyListener).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示信息确认框
     */
    public void showVerifyDialog(Context context, String title, String msg, DialogInterface.OnClickListener pkeyListener) {
        // One OK button only; pkeyListener decides what OK does.
        DialogView dialog = new DialogView.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(context.getString(R.string.dialog_ok), pkeyListener).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示选择框
     */
    public void showSelecterDialog(Context context, String title, View contentView, DialogInterface.OnClickListener pkeyListener, DialogInterface.OnClickListener nkeyListener) {
        // Puts the caller's view where a message would go; ShowTimeDialog and
        // ShowTradingTypeDialog pass their wheel views here with a null cancel listener.
        DialogView dialog = new DialogView.Builder(context).setTitle(title).setContentView(contentView).setPositiveButton(context.getString(R.string.dialog_ok), pkeyListener)
                .setNegativeButton(context.getString(R.string.dialog_cancle), nkeyListener).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示提示框
     */
    public void showTipsDialog(Context context, String title, String msg) {
        // The built-in OK listener dismisses the dialog itself, so callers of showTipsDialog pass
        // no listener.
        DialogView dialog = new DialogView.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.setCancelable(false);
        dialog.show();
    }
}
