package com.evtavik.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Dialog helper: one AlertDialog at a time holding a custom view; dismiss() closes the one shown last.
 * A button is added only for a non-null listener.
 */
public class NYAlertDialogUtil {

	private static AlertDialog dialog;

	public static void showDialog(Activity activity, String title, View view, boolean cancelable,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setView(view)
				.setCancelable(cancelable);
		if (okListener != null) {
			builder.setPositiveButton(android.R.string.ok, okListener);
		}
		if (cancelListener != null) {
			builder.setNegativeButton(android.R.string.cancel, cancelListener);
		}
		dialog = builder.create();
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
