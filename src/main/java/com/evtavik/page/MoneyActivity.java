/*
 * A numeric keypad screen for entering a collection amount. numClick appends the tapped key's tag
 * to et_money, and onClick handles clear, backspace and confirm. The confirmed string goes to
 * PaymentActivity as the "money" extra. While the text has no dot, the integer part is regrouped
 * with commas after every edit, so et_money holds display text that later code must strip of
 * commas before parsing.
 */
package com.evtavik.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evtavik.R;
import com.evtavik.sys.SystemInfo;
import com.evtavik.utils.ToastUtils;
import com.evtavik.view.HeaderBarView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MoneyActivity extends Activity implements View.OnClickListener {
	private final String mPageName = "MoneyActivity";
	private EditText et_money;
	private HeaderBarView headerBar;
	private Context mContext;
	/**
	 * Groups whole numbers by thousands and drops any fraction, e.g. 12345 formats as "12,345".
	 */
	private NumberFormat numberFormat = new DecimalFormat(",###");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_money);
		mContext = this;
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		SystemInfo.getInstance().addActivity(this);
		initView();
		initData();
	}

	void initView() {
		headerBar = (HeaderBarView) findViewById(R.id.header_view);
		headerBar.setTitle(getString(R.string.money_lable));
		et_money = (EditText) findViewById(R.id.et_money);
	}

	void initData() {
		String money = getIntent().getStringExtra("money");
		if (!TextUtils.isEmpty(money))
			et_money.setText(money);
	}

	/**
	 * Keys are identified by their view tag, so each keypad button's tag must equal the digit or
	 * dot string resources compared below.
	 */
	public void numClick(View v) {
		String key = v.getTag().toString();
		String numValue = et_money.getText().toString();
		// at most 6 digits, no leading dot, a single dot, no repeated leading zero
		if (numValue.replace(",", "").replace(".", "").length() == 6
				|| (TextUtils.isEmpty(numValue) && key
						.equals(getString(R.string.num_dot)))
				|| (key.equals(getString(R.string.num_dot)) && numValue
						.indexOf(key) > -1)
				|| (key.equals(getString(R.string.num_0))
						&& numValue.equals(getString(R.string.num_0))))
			return;
		// Trace: "1,234" plus key "5" gives "1,2345", which loses its commas, parses as 12345 and
		// is regrouped to "12,345"; once a dot exists the text is kept as typed, and "12.34" plus
		// "5" is rejected because its fraction would have three digits.
		String value = numValue + key;
		if (value.indexOf(".") == -1) {
			value = value.replace(",", "");
			value = numberFormat.format(Double.parseDouble(value));
		} else if (value.lastIndexOf(".") < value.length() - 1) {
			String num_dot = value.split("\\.")[1];
			if (!TextUtils.isEmpty(num_dot) && num_dot.length() > 2)
				return;
		}
		et_money.setText(value);
	}

	@Override
	public void onClick(View v) {
		String numValue = et_money.getText().toString();
		switch (v.getId()) {
		case R.id.tv_clear:
			et_money.setText("");
			break;
		case R.id.tv_delete:
			if (!TextUtils.isEmpty(numValue)) {
				// Backspace drops the last character and regroups when only an integer remains,
				// e.g. "12,345" becomes "12,34" and then "1,234"; text containing a dot is left as
				// cut.
				String numStr = numValue
						.substring(0, numValue.length() - 1);
				if(numStr.contains(",")&&!numStr.contains("."))
				numStr = numberFormat.format(Double.parseDouble(numStr.replace(
						",", "")));
				et_money.setText(numStr);
			}
			break;
		case R.id.tv_ok:
			String money = et_money.getText().toString();
			if (TextUtils.isEmpty(money)) {
				ToastUtils.show(this, R.string.error_money_isEmpty);
			}else if (Integer.parseInt(money.replace(".", "").replace(",", ""))==0) {
				ToastUtils.show(this, "您输入的收款金额必须大于0");
			} else {
				Intent inten = new Intent(this, PaymentActivity.class);
				// A trailing dot is removed before sending, so "12." is sent as "12".
				if (money.lastIndexOf(".") == money.length() - 1)
					money = money.replace(".", "");
				inten.putExtra("money", money);
				startActivity(inten);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page time is reported manually under mPageName because onCreate turned off automatic
		// activity tracking.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
