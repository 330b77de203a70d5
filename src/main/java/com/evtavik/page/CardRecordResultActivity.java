package com.evtavik.page;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.entity.CardRecordInfo;
import com.evtavik.view.HeaderBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 会员详情
 */
public class CardRecordResultActivity extends Activity {
	private final String mPageName = "CardRecordResultActivity";
	
	private Context mContext;
	private HeaderBarView headerBar;
	
	/**卡号*/
	private TextView tv_card_no;
	/**会员身份证*/
	private TextView tv_id_card;
	/**会员姓名*/
	private TextView tv_user_name;
	/**会员电话*/
	private TextView tv_phone_number;
	/**会员邮箱*/
	private TextView tv_email;
	/**我知道了*/
	private TextView tv_i_know;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_card_record_result);
		mContext = this;
		//设置为true表示在控制台打印umeng的日志
		MobclickAgent.setDebugMode( true );
		// 禁止默认的页面统计方式，这样将不会再自动统计Activity。
		MobclickAgent.openActivityDurationTrack(false);
		initView();
		initData();
	}

	void initView() {
		headerBar = (HeaderBarView) findViewById(R.id.header_view);
		headerBar.setTitle("会员详情");
		
		tv_card_no = (TextView) findViewById(R.id.tv_card_no);
		tv_id_card = (TextView) findViewById(R.id.tv_id_card);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_i_know = (TextView) findViewById(R.id.tv_i_know);
		tv_i_know.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	void initData() {
		// With no extras at all, the views keep whatever text the layout gives them.
		if(getIntent().getExtras() == null){
			return;
		}
		CardRecordInfo cardRecordInfo = (CardRecordInfo) getIntent().getSerializableExtra("cardRecordInfo");
		if(cardRecordInfo != null){
			// Card number and email are shown unmasked, unlike the three fields below.
			tv_card_no.setText(cardRecordInfo.mCId);
			tv_email.setText(cardRecordInfo.memaile);
			
			//用户身份证
			StringBuilder tempId = new StringBuilder();
			//用户姓名
			StringBuilder tempName = new StringBuilder();
			//用户手机号
			StringBuilder tempPhone = new StringBuilder();
			//转换用户身份证
			for (int i = 0; i < cardRecordInfo.identityId.length(); i++) {
				// Indexes 6 to 13 are masked, so an 18-character identity number keeps its first 6
				// and last 4 characters with 8 stars between.
				if (i >= 6 && i <= 13) {
					tempId.append("*");
				} else {
					tempId.append(cardRecordInfo.identityId.charAt(i));
				}
			}
			tv_id_card.setText(tempId);
			//转换用户姓名
			for (int i = 0; i < cardRecordInfo.mName.length(); i++) {
				// Only the first character of the name is masked, so "ABC" becomes "*BC".
				if (i == 0) {
					tempName.append("*");
				} else {
					tempName.append(cardRecordInfo.mName.charAt(i));
				}
			}
			tv_user_name.setText(tempName);
			
			//转换用户手机号
			for (int i = 0; i < cardRecordInfo.mobile.length(); i++) {
				// Indexes 3 to 6 are masked, so "12345678901" becomes "123****8901"; numbers
				// shorter than 7 characters lose every character from index 3 on.
				if (i >= 3 && i <= 6) {
					tempPhone.append("*");
				} else {
					tempPhone.append(cardRecordInfo.mobile.charAt(i));
				}
			}
			tv_phone_number.setText(tempPhone);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(mContext); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
