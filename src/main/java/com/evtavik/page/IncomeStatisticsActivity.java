/*
 * Shows total, yesterday's and seven-day income figures plus a seven-day chart for the current
 * user. onCreate creates the fragment, binds the views, then asks BenefitManager for data using
 * the user's oId; the success callback fills the text views and calls initChart. initChart copies
 * seven daily values into the public chart fields and then puts IncomeSevendayFragment into
 * ll_is_content. The loading dialog from the shared DialogManager spans the request and is also
 * closed in onDestroy.
 */
package com.evtavik.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.entity.Benefit;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.IncomeReportEntity;
import com.evtavik.entity.ResultEntity;
import com.evtavik.manager.BenefitManager;
import com.evtavik.page.fragment.IncomeSevendayFragment;
import com.evtavik.sys.SystemInfo;
import com.evtavik.utils.ToastUtils;
import com.evtavik.view.DialogManager;
import com.evtavik.view.HeaderBarView;

import java.util.ArrayList;
import java.util.List;

public class IncomeStatisticsActivity extends Activity {

	TextView tv_benefit_total;
	TextView tv_benefit_card_total;
	TextView tv_benefit_yesterday;
	TextView tv_benefit_card_yesterday;
	TextView tv_benefit_sevenday;
	TextView tv_benefit_card_sevenday;

	LinearLayout ll_is_content;

	/**
	 * Chart settings: seven points at x = 1 to 7, with x_max derived as x_values.length + 1 = 8.
	 */
	public String bottomTitle = "";
	public String[] x_Show = new String[7];
	public double[] x_values = new double[] { 1, 2, 3, 4, 5, 6, 7 };
	public double[] y_values = new double[7];
	public String title = "";
	public String x_title = "时间/天";
	public String y_title = "收益(元/日)";
	public double x_min = 0;
	public double x_max = x_values.length + 1;
	/**
	 * The y bounds start at 0 and 100 and setChartValues only widens them, so the range always
	 * covers at least -1 to 101 after the margin of 1.
	 */
	public double y_min = 0;
	public double y_max = 100;
	HeaderBarView header_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_incomestatistics);
		// initValue and initView must run before getNetData, because the callback writes to the
		// text views and initChart uses fragmentManager and fragment.
		initValue();
		initView();
		getNetData();
	}

	void initView() {
		tv_benefit_total = (TextView) findViewById(R.id.tv_benefit_total);
		tv_benefit_card_total = (TextView) findViewById(R.id.tv_benefit_card_total);
		tv_benefit_yesterday = (TextView) findViewById(R.id.tv_benefit_yesterday);
		tv_benefit_card_yesterday = (TextView) findViewById(R.id.tv_benefit_card_yesterday);
		tv_benefit_sevenday = (TextView) findViewById(R.id.tv_benefit_sevenday);
		tv_benefit_card_sevenday = (TextView) findViewById(R.id.tv_benefit_card_sevenday);
		ll_is_content = (LinearLayout) findViewById(R.id.ll_is_content);
		header_view = (HeaderBarView) findViewById(R.id.header_view);
		header_view.setTitle("收益统计");
	}

	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	IncomeSevendayFragment fragment;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void initValue() {
		fragmentManager = getFragmentManager();
		fragment = new IncomeSevendayFragment();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void initChart(List list) {
		// The cast needs getDates() to return an ArrayList, and the chart fields are filled before
		// the fragment is attached.
		setChartValues((ArrayList<IncomeReportEntity>) list);
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.ll_is_content, fragment);
		// The answer may come after the page went to the background.
		fragmentTransaction.commitAllowingStateLoss();
	}

	// 获取收益信息
	void getNetData() {
		dialogManager.showLoadingDialog(this);
		IRequestCallBack<ResultEntity<Benefit>> callBack = new IRequestCallBack<ResultEntity<Benefit>>() {

			@Override
			public void Success(ResultEntity<Benefit> resultEntity) {

				dialogManager.dismissLoadingDialog();

				// getDates() must hold at least seven entries, since setChartValues reads indexes
				// 0 to 6.
				Benefit benefit = resultEntity.getResult();

				tv_benefit_total.setText(benefit.getProfitTotal());// 总收益
				tv_benefit_card_total.setText(benefit.getProfitCardTotal());// 总卡券收益
				tv_benefit_yesterday.setText(benefit.getOndProfitTotal());// 昨日收益
				tv_benefit_card_yesterday.setText(benefit.getOndProfitCard());// 昨日卡券收益
				tv_benefit_sevenday.setText(benefit.getSedProfitTotalSum());// 7日总收益
				tv_benefit_card_sevenday.setText(benefit.getSedProfitCardSum());// 7日总卡券收益
				initChart(benefit.getDates());
			}

			@Override
			public void Exception(String errorMsg) {
				dialogManager.dismissLoadingDialog();
				ToastUtils.show(IncomeStatisticsActivity.this, "获取数据异常");
			}
		};
		// Needs SystemInfo to already hold user info, since the request is keyed by its oId.
		String oId = SystemInfo.getInstance().getUserInfo().oId;
		try {
			BenefitManager.getBenefit(oId, callBack);
		} catch (Exception e) {
			ToastUtils.show(this, e.getMessage());
		}
	}

	/**
	 * Set when the instance is built, before onCreate, so getNetData can use it although it is
	 * declared below.
	 */
	DialogManager dialogManager = DialogManager.getInstance();

	/**
	 * Fills y_values and x_Show from the first seven entries and widens the y range; for example
	 * values 20, 150 and -5 give y_min -5 and y_max 150, then -6 and 151 after the margin.
	 */
	private void setChartValues(ArrayList<IncomeReportEntity> list) {
		double y = 0;
		IncomeReportEntity income;
		for (int i = 0; i < 7; i++) {
			income = list.get(i);
			// Null, empty or the text "null" count as 0; any other non-number makes parseDouble
			// throw NumberFormatException.
			if (income.getValue() == null || income.getValue().length() <= 0
					|| income.getValue().equals("null")) {
				y = 0;// 收益
			} else {
				y = Double.parseDouble(income.getValue());// 收益
			}
			if (y_min > y) {
				y_min = y;
			}
			if (y_max < y) {
				y_max = y;
			}
			y_values[i] = y;
			x_Show[i] = income.getDate();
		}
		y_min -= 1;
		y_max += 1;
	}

	@Override
	protected void onDestroy() {
		// Closes a loading dialog still open if the page is destroyed before the request answers.
		dialogManager.dismissLoadingDialog();
		super.onDestroy();
	}
}
