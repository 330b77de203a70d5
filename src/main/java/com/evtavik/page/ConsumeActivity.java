/*
 * Lets the user look up a voucher by a typed or scanned code, shows its order number, phone,
 * amount, deadline and status, and redeems it when its status is 1. Scanning starts
 * CaptureActivity for a result, and onActivityResult puts the code into the input field and runs
 * the same lookup the search button runs. The lookup stores coupon_no and wires the submit button
 * only for an unused voucher; confirmConsume then sends that coupon_no with the typed code and the
 * shown deadline. The text watcher and both request callbacks together decide which buttons are
 * enabled, and Umeng analytics tracks page time manually plus a click event per button.
 */
package com.evtavik.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.ResultEntity;
import com.evtavik.entity.VoucherInfo;
import com.evtavik.manager.VoucherManager;
import com.evtavik.utils.RegExpUtil;
import com.evtavik.utils.ToastUtils;
import com.evtavik.view.ClearEditText;
import com.evtavik.view.DialogManager;
import com.evtavik.view.HeaderBarView;
import com.evtavik.zxing.activity.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

public class ConsumeActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private ClearEditText et_voucher_code;
	private TextView tv_search;
	private TextView tv_submit;
	private HeaderBarView headerBar;
	private ImageView btn_scan;
	private TextView tv_order_no;
	private TextView tv_order_phone;
	private TextView tv_voucher_amount;
	private TextView tv_voucher_deadline;
	private TextView tv_status;

	private DialogManager dialogManager;
	private LinearLayout ll_voucher;
	private TextView tv_result;
	private LinearLayout ll_result;
	/**
	 * Voucher number from the last successful lookup, which confirmConsume sends, so a redemption
	 * relies on a lookup having run first.
	 */
	private String coupon_no;
	private final String mPageName = "ConsumeActivity";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_consume);
		mContext = this;
		// 开启调试模式：false，不开启debug模式 true，开启debug模式
		MobclickAgent.setDebugMode(true);
		// 关闭默认的Activity页面统计，页面统计在onResume/onPause中手动进行
		MobclickAgent.openActivityDurationTrack(false);
		// The same shared loading dialog is shown before each request and dismissed in each
		// callback.
		dialogManager = DialogManager.getInstance();
		initView();
	}

	void initView() {
		headerBar = (HeaderBarView) findViewById(R.id.header_view);
		headerBar.setTitle("券码使用");
		et_voucher_code = (ClearEditText) findViewById(R.id.et_voucher_code);
		et_voucher_code.addTextChangedListener(new MyTextTextWatcher());
		btn_scan = (ImageView) findViewById(R.id.btn_scan);
		btn_scan.setOnClickListener(this);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		ll_voucher = (LinearLayout) findViewById(R.id.ll_voucher);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_order_phone = (TextView) findViewById(R.id.tv_order_phone);
		tv_voucher_amount = (TextView) findViewById(R.id.tv_voucher_amount);
		tv_voucher_deadline = (TextView) findViewById(R.id.tv_voucher_deadline);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
	}

	//1、未消费 2、已使用 3、待退款 4、已退款
	private final String[] COUPONSTATUS = { "未消费", "已使用", "待退款", "已退款" };

	/**
	 * Shows the loading dialog, hides the previous redemption result and asks VoucherManager about
	 * whatever code is in the field now.
	 */
	void getVoucherInfo() {
		dialogManager.showLoadingDialog(this);
		ll_result.setVisibility(View.GONE);
		String consume_code = et_voucher_code.getText().toString();
		VoucherManager.getVoucherInfo(consume_code,
				new IRequestCallBack<ResultEntity<VoucherInfo>>() {

					@Override
					public void Success(ResultEntity<VoucherInfo> resultEntity) {
						dialogManager.dismissLoadingDialog();
						// Search stays disabled after an answer until the code is edited, because
						// only the text watcher turns it back on.
						tv_search.setEnabled(false);
						VoucherInfo voucherInfo = resultEntity.getData();
						// With no data, the voucher panel keeps whatever it showed before.
						if (voucherInfo != null) {
							ll_voucher.setVisibility(View.VISIBLE);
							coupon_no = voucherInfo.coupon_no;
							tv_order_no.setText(voucherInfo.order_no);
							tv_order_phone.setText(voucherInfo.mobile);
							tv_voucher_amount.setText(voucherInfo.price);
							tv_voucher_deadline
									.setText(voucherInfo.effective_date);
							tv_status.setText(COUPONSTATUS[voucherInfo.status - 1]);
							// Only an unused voucher attaches the submit listener; once attached
							// it stays, and a later lookup of a used voucher just disables the
							// button.
							if (voucherInfo.status == 1) {// 优惠券可用
								tv_submit.setEnabled(true);
								tv_status
										.setTextColor(getResources().getColor(R.color.red));
								tv_submit.setOnClickListener(ConsumeActivity.this);
							}
							else {
								tv_submit.setEnabled(false);
								tv_status
										.setTextColor(getResources().getColor
												(R.color.sa_gray_shop));
							}
						}
					}

					@Override
					public void Exception(String errorMsg) {
						dialogManager.dismissLoadingDialog();
						// On failure the panel is hidden, so details of an earlier voucher are not
						// left on screen.
						ll_voucher.setVisibility(View.GONE);
						ToastUtils.show(ConsumeActivity.this, errorMsg);
					}
				});
	}

	public class MyTextTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Search is enabled for 12 or more characters, so an 11-digit entry keeps it off, and
			// clearing the field after a redemption turns it off again.
			tv_search.setEnabled(s.length() > 11);
		}

	}

	/**
	 * Ties the scanner launch in onClick to the check in onActivityResult.
	 */
	private static final int REQUESTCODE = 9;

	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
			if (data.getExtras() != null) {
				String result = data.getStringExtra("result");
				if (!RegExpUtil.isVoucherCode(result)) {//券码格式不正确
					ToastUtils.show(this, "不是有效的券码格式!");
				} else {//券码格式正确,获取券码信息
					// The code is the second piece of the split, the text after the first colon,
					// so "X:123456789012" gives "123456789012"; setting it fires the watcher and
					// the lookup then runs without pressing search.
					String[] results = result.split(":");
					String resultStr = results[1];
					et_voucher_code.setText(resultStr);
					getVoucherInfo();
				}
			}
		}
	}

	/**
	 * Redeems the voucher from the last lookup, sending coupon_no, the typed code and the deadline
	 * text shown on screen; submit is disabled while the request runs so it cannot be sent twice.
	 */
	void confirmConsume() {
		dialogManager.showLoadingDialog(this);
		String consume_code = et_voucher_code.getText().toString();
		String effective_date = tv_voucher_deadline.getText().toString();
		tv_submit.setEnabled(false);
		VoucherManager.confirmConsume(coupon_no, consume_code, effective_date,
				new IRequestCallBack<ResultEntity<Void>>() {

					@Override
					public void Success(ResultEntity<Void> resultEntity) {
						dialogManager.dismissLoadingDialog();
						// Clearing the code makes the watcher disable search, and hiding the panel
						// means a new lookup is needed before the next redemption.
						et_voucher_code.setText("");
						tv_submit.setEnabled(true);
						ll_result.setVisibility(View.VISIBLE);
						tv_result.setText(resultEntity.getMsg());
						ll_voucher.setVisibility(View.GONE);
					}

					@Override
					public void Exception(String errorMsg) {
						dialogManager.dismissLoadingDialog();
						et_voucher_code.setText("");
						tv_submit.setEnabled(true);
						// The error goes into tv_result and a toast, while ll_result keeps its
						// current visibility.
						tv_result.setText(errorMsg);
						ll_voucher.setVisibility(View.GONE);
						ToastUtils.show(ConsumeActivity.this, errorMsg);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scan:// 调用扫描二维码
			Intent intent = new Intent(ConsumeActivity.this,
					CaptureActivity.class);
			startActivityForResult(intent, REQUESTCODE);
			// Each button logs a plain "click" event and a second one labelled with the action.
			MobclickAgent.onEvent(mContext, "click");
			MobclickAgent.onEvent(mContext, "click", "条码扫描");
			break;
		case R.id.tv_search:// 获取券码信息
			// Empty input gets a hint toast instead of a request.
			if (TextUtils.isEmpty(et_voucher_code.getText().toString())) {
				ToastUtils.show(this, "请输入消费券码!");
			} else {
				getVoucherInfo();
			}
			MobclickAgent.onEvent(mContext, "click");
			MobclickAgent.onEvent(mContext, "click", "获取券码信息");
			break;
		case R.id.tv_submit:// 确认消费
			confirmConsume();
			MobclickAgent.onEvent(mContext, "click");
			MobclickAgent.onEvent(mContext, "click", "使用券码");
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing is manual because automatic activity tracking was turned off in onCreate;
		// onPageStart here pairs with onPageEnd in onPause.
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
