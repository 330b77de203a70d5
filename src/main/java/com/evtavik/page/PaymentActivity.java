/*
 * Collects the member ID and payment type for an amount received as the "money" extra, confirms it
 * with the user, and submits it as a consumption record through TradingManager. The member ID can
 * be typed, or filled in onActivityResult from CaptureActivity's scan result. paymentTypeClick
 * sets paymentType and keeps the three checkboxes exclusive. Confirming runs saveConsumeRecord,
 * whose success callback sends type 1 straight to PaymentResultActivity and other types to
 * PaymentQRCodesActivity with the returned order code. money keeps MoneyActivity's comma grouping,
 * so every numeric use strips the commas first.
 */
package com.evtavik.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.ResultEntity;
import com.evtavik.entity.TradingEntity;
import com.evtavik.manager.TradingManager;
import com.evtavik.sys.ComponentEngine;
import com.evtavik.sys.SystemInfo;
import com.evtavik.utils.CommonUtil;
import com.evtavik.utils.RegExpUtil;
import com.evtavik.utils.ToastUtils;
import com.evtavik.view.ClearEditText;
import com.evtavik.view.DialogManager;
import com.evtavik.view.HeaderBarView;
import com.evtavik.zxing.activity.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

public class PaymentActivity extends Activity implements View.OnClickListener {
	private final String mPageName = "PaymentActivity";
	private Context mContext;
	private HeaderBarView headerBar;
	/**
	 * Comma-grouped amount from MoneyActivity, e.g. "12,345.6"; it is parsed only after its commas
	 * are removed.
	 */
	String money;
	private TradingManager tradingManager;
	private DialogManager dialogManager;
	// 加载布局显示的控件部分
	private TextView tv_money;
	private ClearEditText et_member_id;
	private ImageView iv_scan;
	private CheckBox ck_cash, ck_zhifubao,ck_weixinpay;
	private TextView tv_payment_ok;
	/**
	 * Set to 1, 2 or 3 by paymentTypeClick for ck_cash, ck_zhifubao and ck_weixinpay; it is sent
	 * to the server as the deal type and also picks the next screen.
	 */
	private int paymentType = 1;
	private boolean verify;

	/**
	 * Matched in onActivityResult to recognise the scanner's result.
	 */
	private static final int REQUESTCODE = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_payment);
		mContext = this;
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		SystemInfo.getInstance().addActivity(this);
		tradingManager = ComponentEngine.getInstance().getComponent(
				TradingManager.class);
		dialogManager = DialogManager.getInstance();
		initView();
		initData();
	}

	void initData() {
		money = getIntent().getStringExtra("money");
		tv_money.setText(getString(R.string.payment_money, money));
	}

	void initView() {
		headerBar = (HeaderBarView) findViewById(R.id.header_view);
		headerBar.setTitle(getString(R.string.money_title));
		// The header's back button hides the keyboard before the activity finishes.
		headerBar.setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSystemKeyBoard(et_member_id);
				finish();
			}
		});
		tv_money = (TextView) findViewById(R.id.tv_money);

		et_member_id = (ClearEditText) findViewById(R.id.et_member_id);

		iv_scan = (ImageView) findViewById(R.id.iv_scan);
		iv_scan.setOnClickListener(this);

		ck_cash = (CheckBox) findViewById(R.id.ck_cash);
		ck_zhifubao = (CheckBox) findViewById(R.id.ck_zhifubao);
		ck_weixinpay = (CheckBox) findViewById(R.id.ck_weixinpay);

		tv_payment_ok = (TextView) findViewById(R.id.tv_payment_ok);
		tv_payment_ok.setOnClickListener(this);
	}

	/**
	 * Handles taps on the rl_cash, rl_zhifubao and rl_weixinpay rows; each case checks only its
	 * own box, so this path leaves at most one box checked.
	 */
	public void paymentTypeClick(View view) {
		hideSystemKeyBoard(et_member_id);
		switch (view.getId()) {
		case R.id.rl_cash:
			paymentType = 1;
			ck_cash.setChecked(true);
			ck_zhifubao.setChecked(false);
			ck_weixinpay.setChecked(false);
			break;
		case R.id.rl_zhifubao:
			paymentType = 2;
			ck_cash.setChecked(false);
			ck_zhifubao.setChecked(true);
			ck_weixinpay.setChecked(false);
			break;
		case R.id.rl_weixinpay:
			paymentType = 3;
			ck_cash.setChecked(false);
			ck_zhifubao.setChecked(false);
			ck_weixinpay.setChecked(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Every click first dismisses the soft keyboard opened for et_member_id.
		hideSystemKeyBoard(et_member_id);
		switch (v.getId()) {
		case R.id.iv_scan:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, REQUESTCODE);
			break;
		case R.id.tv_payment_ok:
			if (TextUtils.isEmpty(et_member_id.getText().toString().trim()))
				ToastUtils.show(this, R.string.error_member_id);
			else {
				// The template takes the method name and then the displayed amount text; whichever
				// checkbox is checked fills it in.
				String msg = "您选择【%s】收款,金额为:%s!您确定要收款吗？";
				if (ck_cash.isChecked()) {
					// Cash above 50000 and ck_zhifubao above 5000 are refused with a tip dialog
					// before any confirmation, e.g. "60,000" parses to 60000.0 and stops here; the
					// ck_weixinpay branch has no limit.
					if (Double.parseDouble(money.replace(",", "")) > 50000.0) {
						dialogManager.showTipsDialog(this, "提示", "现金单笔收款金额不能超过50000!请选择分批收款!");
						return;
					} else
						msg = String.format(msg, "现金", tv_money.getText()
								.toString());
				}
				if (ck_zhifubao.isChecked()) {
					if (Double.parseDouble(money.replace(",", "")) > 5000.0) {
						dialogManager.showTipsDialog(this, "提示", "支付宝单笔收款金额不能超过5000!请选择其他收款方式或分批收款!");
						return;
					} else
						msg = String.format(msg, "支付宝", tv_money.getText()
								.toString());
				}
				if (ck_weixinpay.isChecked()) {
					msg = String.format(msg, "微信", tv_money.getText()
							.toString());
				}
				// Only the positive listener submits the record; the negative listener does
				// nothing, so no request is sent.
				dialogManager.showVerifyDialog(this, "提示", msg,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								saveConsumeRecord();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						});

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Uses the given view's window token, so a null view does nothing; the flag 0 hides the
	 * keyboard without extra options.
	 */
	void hideSystemKeyBoard(View v) {
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
			// A scanned value that RegExpUtil.isMemberID accepts keeps only its second
			// colon-separated part, e.g. "X:123" yields "123"; any other value is used whole.
			if (data.getExtras() != null) {
				String result = data.getStringExtra("result");
				String code;
				if (RegExpUtil.isMemberID(result))
					code = result.split(":")[1];
				else
					code = result;
				et_member_id.setText(code);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void saveConsumeRecord() {
		// Both callbacks below dismiss this loading dialog.
		dialogManager.showLoadingDialog(this);
		TradingEntity tradingEntity = new TradingEntity();
		// Without logged-in user info, the merchant id and name are sent as empty strings.
		String merchant_id = SystemInfo.getInstance().getUserInfo() == null ? ""
				: SystemInfo.getInstance().getUserInfo().uId;
		String merchant_name = SystemInfo.getInstance().getUserInfo() == null ? ""
				: SystemInfo.getInstance().getUserInfo().oName;
		tradingEntity.setMerchant_id(merchant_id);
		tradingEntity.setShopName(merchant_name);
		tradingEntity.setcId(et_member_id.getText().toString());
		tradingEntity.setDealType(paymentType + "");
		// Commas are removed before parsing, so "12,345.6" is parsed as 12345.6 and then passed to
		// CommonUtil.decimalFormat for the request.
		String strMoney = CommonUtil.decimalFormat(Double.parseDouble(money
				.replace(",", "")));
		tradingEntity.setMny(strMoney);
		tradingManager.SaveConsumeRecord(tradingEntity,
				new IRequestCallBack<ResultEntity<TradingEntity>>() {

					@Override
					public void Exception(String errorMsg) {
						dialogManager.dismissLoadingDialog();
						dialogManager.showTipsDialog(PaymentActivity.this, "提示",
								TextUtils.isEmpty(errorMsg) ? "系统繁忙,请稍后再试!"
										: errorMsg);
					}

					@Override
					public void Success(
							ResultEntity<TradingEntity> resultEntity) {
						dialogManager.dismissLoadingDialog();
						if (resultEntity != null && resultEntity.Success()) {
							// Type 1 goes straight to the result screen with NewPort false, so
							// PaymentResultActivity reads the server's fields. clearActivity then
							// runs on the SystemInfo list that MoneyActivity and this activity
							// joined in onCreate, before this activity finishes.
							if (paymentType == 1) {
								Intent intent = new Intent(
										PaymentActivity.this,
										PaymentResultActivity.class);
								intent.putExtra("TradingEntity",
										resultEntity.getData());
								intent.putExtra("NewPort", false);
								startActivity(intent);
								SystemInfo.getInstance().clearActivity();
								finish();
							} else {
								// Other types keep this activity open and pass the response
								// message as orderCode, which PaymentQRCodesActivity encodes as
								// its QR code and later queries.
								Intent intent = new Intent(
										PaymentActivity.this,
										PaymentQRCodesActivity.class);
								intent.putExtra("paymentType", paymentType);
								intent.putExtra("orderCode",
										resultEntity.getMsg());
								intent.putExtra("TradingEntity",
										resultEntity.getData());
								startActivity(intent);
							}

						} else
							dialogManager.showTipsDialog(PaymentActivity.this, "提示",
									"系统繁忙,请稍后再试!");
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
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
