/*
 * Shows a QR code for a non-cash order and lets the user query its result. initView reads
 * paymentType, orderCode and the TradingEntity from the intent, sets the title and amount, and
 * draws orderCode through createQRCode. A tap on tv_payment fetches the record by orderCode and
 * opens PaymentResultActivity. Leaving through the header button or the back key goes through a
 * confirmation dialog, and onDestroy recycles the bitmap.
 */
package com.evtavik.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.evtavik.R;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.ResultEntity;
import com.evtavik.entity.TradingEntity;
import com.evtavik.entity.UserInfo;
import com.evtavik.manager.TradingManager;
import com.evtavik.sys.ComponentEngine;
import com.evtavik.sys.SystemInfo;
import com.evtavik.utils.EncodingHandler;
import com.evtavik.utils.ToastUtils;
import com.evtavik.view.DialogManager;
import com.evtavik.view.HeaderBarView;
import com.umeng.analytics.MobclickAgent;

public class PaymentQRCodesActivity extends Activity implements
		View.OnClickListener {
	private final String mPageName = "PaymentQRCodesActivity";
	private Context mContext;
	private HeaderBarView headerView;
	private TextView tv_money, tv_payment;
	private ImageView iv_qrcodes;
	/**
	 * Kept in a field so onDestroy can recycle it.
	 */
	private Bitmap qrCodeBitmap = null;
	private TradingEntity tradingEntity = null;
	private TradingManager tradingManager;
	private DialogManager dialogManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_payment_qrcodes);
		mContext = this;
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		tradingManager = ComponentEngine.getInstance().getComponent(
				TradingManager.class);
		dialogManager = DialogManager.getInstance();
		initView();
	}

	void initView() {
		UserInfo userInfo = SystemInfo.getInstance().getUserInfo();
		// Without user info or intent extras the method stops here, so no title, listener, amount
		// or QR code is set up.
		if (userInfo == null || getIntent().getExtras() == null)
			return;
		// Only 2 and 3 select a title; any other value, including the default 0, leaves the
		// header's title unchanged.
		int paymentType = getIntent().getExtras().getInt("paymentType", 0);
		String orderCode = getIntent().getExtras().getString("orderCode");
		tradingEntity = (TradingEntity) getIntent().getSerializableExtra(
				"TradingEntity");
		headerView = (HeaderBarView) findViewById(R.id.header);
		if (paymentType == 2) {
			headerView.setTitle("支付宝收款");
		} else if (paymentType == 3) {
			headerView.setTitle("微信收款");
		}
		headerView.setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogManager.showVerifyDialog(
						PaymentQRCodesActivity.this, "提示", "您尚未完成收款操作,是否继续退出?",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}, null);
			}
		});
		iv_qrcodes = (ImageView) findViewById(R.id.iv_qrcodes);
		tv_money = (TextView) findViewById(R.id.tv_money);
		if (tradingEntity != null) {
			tv_money.setText(String.format("订单金额%s元",
					tradingEntity.getMny()));
		}
		tv_payment = (TextView) findViewById(R.id.tv_payment);
		tv_payment.setOnClickListener(this);
		createQRCode(orderCode);
	}

	void createQRCode(String code) {
		try {
			// An empty order code goes through the same WriterException path, so it also ends in
			// the failure toast without calling the encoder.
			if (TextUtils.isEmpty(code))
				throw new WriterException("二维码信息为空!");
			// The size 220 is passed to EncodingHandler, and the bitmap is stored in qrCodeBitmap
			// so it can be recycled later.
			qrCodeBitmap = EncodingHandler.createQRCode(code, 220);
			iv_qrcodes.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
			ToastUtils.show(this, "生成二维码失败");
		}
	}

	@Override
	public void onClick(View v) {
		// tv_payment is the only view registered with this listener; nothing happens unless a
		// TradingEntity came in the intent.
		if (tradingEntity != null) {
			// Disabling tv_payment blocks a second query while one is running; both callbacks
			// enable it again.
			tv_payment.setEnabled(false);
			dialogManager.showLoadingDialog(this);
			tradingManager.GetConsumeRecordInfo(getIntent().getStringExtra("orderCode"), new IRequestCallBack<ResultEntity<TradingEntity>>() {
				@Override
				public void Success(ResultEntity<TradingEntity> result) {
					dialogManager.dismissLoadingDialog();
					tv_payment.setEnabled(true);
					// NewPort false makes PaymentResultActivity show the queried record's server
					// fields; this activity stays on the back stack.
					startActivity(new Intent(mContext, PaymentResultActivity.class).putExtra("TradingEntity", result.getData()).putExtra("NewPort", false));
				}

				@Override
				public void Exception(String errorMsg) {
					dialogManager.dismissLoadingDialog();
					tv_payment.setEnabled(true);
					ToastUtils.show(mContext, errorMsg);
				}
			});
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes it, so the activity closes only through finish
		// in the dialog's positive listener.
		boolean flag = true;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			dialogManager.showVerifyDialog(
					PaymentQRCodesActivity.this, "提示", "您尚未完成收款操作,是否继续退出?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							finish();
						}
					}, null);
			break;

		default:
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Recycling frees the bitmap's pixel memory once the screen is going away.
		if (qrCodeBitmap != null)
			qrCodeBitmap.recycle();
		super.onDestroy();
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
