/*
 * The Builder collects text, an optional content view and button settings, and create() inflates
 * the layout into a DialogView with the loading_dialog_style theme and no window title. A null or
 * empty title hides the title line. A content view clears the content area's children and takes
 * their place; otherwise the message text is set. A null button text hides that button.
 */
package com.evtavik.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavik.R;

/**
 * The common dialog (layout_loading_dialog_view): title, message or a content view, and one or two buttons.
 * A button's listener gets this dialog; the dialog closes when either button is tapped.
 */
public class DialogView extends Dialog {

	public DialogView(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public DialogView create() {
			final DialogView dialog = new DialogView(context, R.style.loading_dialog_style);
			// Must come before setContentView, because a window feature cannot be requested once
			// content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Inflated with a null root, so the layout root's own layout_ attributes are not
			// applied.
			View layout = LayoutInflater.from(context).inflate(R.layout.layout_loading_dialog_view, null);
			TextView tvTitle = (TextView) layout.findViewById(R.id.title);
			tvTitle.setText(title);
			// Hidden when empty as well as null, so an empty title leaves no blank line.
			tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
			TextView tvMessage = (TextView) layout.findViewById(R.id.message);
			LinearLayout content = (LinearLayout) layout.findViewById(R.id.content);
			if (contentView != null) {
				// 自定义内容替换消息文字
				content.removeAllViews();
				content.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				tvMessage.setText(message);
			}
			// Each button gets its own which value, so one listener can tell the positive button
			// from the negative one.
			bind(dialog, (TextView) layout.findViewById(R.id.confirm_btn), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (TextView) layout.findViewById(R.id.cancel_btn), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			// 只有两个按钮时才显示中间的分隔线
			layout.findViewById(R.id.second_line).setVisibility(
					positiveText != null && negativeText != null ? View.VISIBLE : View.GONE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void bind(final DialogView dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null text hides the button even if a listener is set; an empty string still shows
			// a blank button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					// The dismiss runs after the listener, so the listener sees the dialog still
					// showing. With a null listener, the button only closes the dialog.
					dialog.dismiss();
				}
			});
		}
	}
}
