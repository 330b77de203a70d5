/*
 * Shows the details of one trade from the "TradingEntity" extra, in one of two layouts chosen by
 * the "NewPort" extra. With NewPort false, as PaymentActivity and PaymentQRCodesActivity send it,
 * the screen shows the server-side fields: merchant name, member id, payment amount, status and
 * payment method. When the extra is absent or true, it shows the request-side fields and always
 * the status at index 1.
 */
package com.evtavik.page;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.adapter.TradingListViewItemAdapter;
import com.evtavik.entity.TradingEntity;
import com.evtavik.view.HeaderBarView;
import com.umeng.analytics.MobclickAgent;

public class PaymentResultActivity extends Activity {
	private final String mPageName = "PaymentResultActivity";
	private Context mContext;
	/**
	 * Indexed directly by the entity's status, so values 0 to 2 are expected; index 1 is also
	 * shown for every record taking the NewPort-true path.
	 */
	public static final String[] status = { "未支付", "已支付", "支付失败" };
	private HeaderBarView headerBar;
	// 加载布局显示的控件部分
	private TextView tv_customer_name, tv_member_id, tv_trading_money,
			tv_trading_state, tv_trading_date;
	private ImageView iv_receipt_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_payment_result);
		mContext = this;
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		initView();
		initData();
	}

	void initView() {
		headerBar = (HeaderBarView) findViewById(R.id.header_view);
		headerBar.setTitle(getString(R.string.trading_details_title));
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
		tv_member_id = (TextView) findViewById(R.id.tv_member_id);
		tv_trading_money = (TextView) findViewById(R.id.tv_trading_money);
		tv_trading_state = (TextView) findViewById(R.id.tv_trading_state);
		tv_trading_date = (TextView) findViewById(R.id.tv_trading_date);
		iv_receipt_type = (ImageView) findViewById(R.id.iv_receipt_type);
	}

	void initData() {
		if (getIntent().getExtras() == null)
			return;
		TradingEntity tradingEntity = (TradingEntity) getIntent()
				.getSerializableExtra("TradingEntity");
		// Defaults to true when the extra is missing.
		Boolean newPort = getIntent().getBooleanExtra("NewPort", true);
		if (tradingEntity != null) {
			if (!newPort) {
				tv_customer_name.setText(tradingEntity.getMerchant_name());
				tv_member_id.setText(tradingEntity.getMember_id());
				tv_trading_money.setText(String.format("%s元",
						tradingEntity.getPayment_amount()));
				tv_trading_state.setText(status[tradingEntity.getStatus()]);
				// payment_method values start at 1, so a payment_method of 2 selects icon index 1.
				iv_receipt_type
						.setImageResource(TradingListViewItemAdapter.payment_method[tradingEntity
								.getPayment_method() - 1]);
				tv_trading_date.setText(tradingEntity.getPayment_time());
			} else {
				tv_customer_name.setText(tradingEntity.getShopName());
				tv_member_id.setText(tradingEntity.getcId());
				tv_trading_money.setText(String.format("%s元",
						tradingEntity.getMny()));
				tv_trading_state.setText(status[1]);
				// Deal type "13" shares icon index 1; other deal types are parsed as numbers and
				// shifted down by one, so "3" selects index 2.
				if (tradingEntity.getDealType().equals("13"))
					iv_receipt_type
							.setImageResource(TradingListViewItemAdapter.payment_method[1]);
				else
					iv_receipt_type
							.setImageResource(TradingListViewItemAdapter.payment_method[Integer
									.valueOf(tradingEntity.getDealType()) - 1]);
				tv_trading_date.setText(tradingEntity.getTime());
			}
		}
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
