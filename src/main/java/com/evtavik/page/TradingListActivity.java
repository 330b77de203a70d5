/*
 * Lists consumption records for one day, filtered by payment type and by an optional phone number
 * or 16-digit card number, with pull-to-refresh and paged load-more. Every query goes through
 * loadListData to TradingManager.GetConsumeRecordList, and every reply comes back to the one
 * shared RecordListCallBack. That callback fills or appends to TradingListView, updates the totals
 * and decides which listeners stay attached. The listeners and the callback share mCurrentPageNO,
 * two flags recording which gesture started the request, and mIsInitOnRefreshListener. The end
 * date sent is always the same as the start date shown.
 */
package com.evtavik.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.Pagination4;
import com.evtavik.entity.TradingEntity;
import com.evtavik.entity.TradingTotalEntity;
import com.evtavik.manager.TradingManager;
import com.evtavik.sys.ComponentEngine;
import com.evtavik.utils.RegExpUtil;
import com.evtavik.utils.TimeUtils;
import com.evtavik.utils.ToastUtils;
import com.evtavik.view.DialogManager;
import com.evtavik.view.HeaderBarView;
import com.evtavik.view.OSRefreshListView;
import com.evtavik.view.ShowTimeDialog;
import com.evtavik.view.ShowTradingTypeDialog;
import com.evtavik.view.WheelViewTime;
import com.evtavik.view.WheelViewTradingType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TradingListActivity extends Activity implements View.OnClickListener {
	private static final String TAG = TradingListActivity.class.getSimpleName();

	private final String mPageName = "TradingListActivity";
	private Context mContext;
	private DialogManager dialogManager;
	private HeaderBarView headerBar;
	private RecordListCallBack recordListCallBack;
	private TextView tv_startDate;
	private TextView tv_tradingType;
	private ImageView iv_startDate;
	private ImageView iv_tradingType;
	private ImageView iv_endDate;

	private TextView tv_endDate;
	/**
	 * The custom compound list view. Rows, the empty-state view and the refresh and load-more
	 * listeners are all handled through it.
	 */
	TradingListView mTradingListView;

	/**
	 * Set by onRefresh so the callback knows to call onRefreshComplete when the reply arrives.
	 */
	boolean mIsPullDownRefresh;
	/**
	 * Set by onLoadMore. On a failed reply the callback uses it to undo the page increment and
	 * keep the rows already shown.
	 */
	boolean mIsPullUpLoadMore;
	/**
	 * True while the pull-to-refresh listener is attached, so a successful reply attaches it only
	 * once.
	 */
	boolean mIsInitOnRefreshListener;

	private EditText et_card_phone;// 输入手机或者会员卡号
	private TextView tv_count;// 总笔數
	private TextView tv_money;// 总计

	private TradingManager tradingManager;
	private ShowTimeDialog showTimeDialog;
	private ShowTradingTypeDialog showTradingTypeDialog;
	/**
	 * 1-based page number sent with each query. Page 1 replaces the rows and totals; higher pages
	 * append rows.
	 */
	private int mCurrentPageNO = 1;
	private TextView queryLayout;
	/**
	 * mMobile and cId are query filters, written only by isNumberRight. At most one of them is
	 * non-empty, and both empty means no filter.
	 */
	private String mMobile = "";
	private String cId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_trading_list);
		mContext = this;

		MobclickAgent.setDebugMode(true);
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计，
		// 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
		MobclickAgent.openActivityDurationTrack(false);

		tradingManager = ComponentEngine.getInstance().getComponent(TradingManager.class);
		dialogManager = DialogManager.getInstance();
		showTimeDialog = new ShowTimeDialog();
		showTradingTypeDialog = new ShowTradingTypeDialog();
		// One callback instance serves every request: the first load, refresh, load-more and the
		// query button.
		recordListCallBack = new RecordListCallBack();

		// The order matters: bindEvents uses mTradingListView, and initData uses tv_startDate and
		// tv_tradingType, which initView looks up.
		initView();
		bindEvents();
		initData();
	}

	void initView() {
		headerBar = (HeaderBarView) findViewById(R.id.header_view);

		headerBar.setTitle("交易记录");

		getResources().getDrawable(R.drawable.trading_search_selector);
		queryLayout = (TextView) findViewById(R.id.ll_deal_query);
		queryLayout.setOnClickListener(this);

		tv_startDate = (TextView) findViewById(R.id.tv_startDate);
		tv_tradingType = (TextView) findViewById(R.id.tv_tradingType);
		iv_startDate = (ImageView) findViewById(R.id.iv_startDate);
		iv_tradingType = (ImageView) findViewById(R.id.iv_tradingType);
		tv_startDate.setOnClickListener(this);
		tv_tradingType.setOnClickListener(this);
		iv_startDate.setOnClickListener(this);
		iv_tradingType.setOnClickListener(this);

		et_card_phone = (EditText) findViewById(R.id.et_card_phone);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_money = (TextView) findViewById(R.id.tv_money);

		mTradingListView = (TradingListView) this.findViewById(R.id.lv_trading_listview);
	}

	void bindEvents() {
		// TradingListView has already subtracted header rows, so position indexes the adapter data
		// directly.
		mTradingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TradingEntity tradingEntity = mTradingListView.getItem(position);
				if (tradingEntity != null) {
					Intent intent = new Intent(TradingListActivity.this, PaymentResultActivity.class);
					// Only a non-null entity opens the detail screen. It travels as an Intent
					// extra under the key "TradingEntity".
					intent.putExtra("TradingEntity", tradingEntity);
					startActivity(intent);
				}
			}
		});
	}

	void initData() {

		// Today is formatted by TimeUtils.dateToSting and used as both start and end, so the first
		// load shows today's records.
		String start_date = TimeUtils.dateToSting(new Date());
		String end_date = start_date;
		tv_startDate.setText(start_date);
		// Starts on "全部", which loadListData maps to payment_method "-1".
		tv_tradingType.setText("全部");
		loadListData(start_date, end_date);
	}

	/**
	 * Callers set mCurrentPageNO before calling. The loading dialog opened here is dismissed by
	 * both callback paths. The payment code comes from the label text: "支付宝" gives "13", "刷卡"
	 * gives "03", and any label not in the switch sends an empty string.
	 */
	void loadListData(String start_date, String end_date) {
		dialogManager.showLoadingDialog(this);
		String payment_method = "";
		switch (tv_tradingType.getText().toString()) {
		case "全部":
			payment_method = "-1";
			break;
		case "现金":
			payment_method = "01";
			break;
		case "支付宝":
			payment_method = "13";
			break;
		case "刷卡":
			payment_method = "03";
			break;
		default:
			break;
		}

		tradingManager.GetConsumeRecordList(start_date, end_date, payment_method, mCurrentPageNO, mMobile, cId,
				recordListCallBack);
	}

	// 初始化下拉刷新监听
	private void initOnRefreshListener() {
		// Set before the listener is attached, so the callback's check does not attach it a second
		// time.
		mIsInitOnRefreshListener = true;
		mTradingListView.setOnRefreshListener(new OSRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mIsPullDownRefresh = true;
				// A refresh restarts at page 1, so the callback replaces the rows and totals
				// instead of appending.
				mCurrentPageNO = 1;
				String start_date = tv_startDate.getText().toString();
				String end_date = start_date;
				loadListData(start_date, end_date);
			}
		});
	}

	// 取消下拉刷新监听
	private void removeOnRefreshListener() {
		mIsInitOnRefreshListener = false;
		mTradingListView.removeOnRefreshListener();
	}

	// 初始化上拉加载更多监听
	private void initOnLoadMoreListener() {
		mTradingListView.setOnLoadMoreListener(new OSRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {

				// The page advances before the request. The failure branch of the callback steps
				// it back, so the same page can be asked for again.
				mCurrentPageNO = mCurrentPageNO + 1;
				mIsPullUpLoadMore = true;
				String start_date = tv_startDate.getText().toString();
				String end_date = start_date;
				loadListData(start_date, end_date);
			}
		});
	}

	// 取消上拉加载更多监听
	private void removeOnLoadMoreListener() {
		mTradingListView.removeOnLoadMoreListener();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_startDate:
		case R.id.iv_startDate:
			// The picker opens on the shown date. Choosing a date only updates the label; a reload
			// happens only on refresh, load-more or the query button.
			showTimeDialog.show(this, tv_startDate.getText().toString(), new ShowTimeDialog.onTextShow() {
				@Override
				public void onText(WheelViewTime wheelMain) {
					try {
						Date endDate = new Date();
						// A date not strictly before the current moment is rejected with a toast,
						// and the previous date stays.
						if (wheelMain.getDate().before(endDate)) {
							tv_startDate.setText(TimeUtils.dateToSting(wheelMain.getDate()));
						} else {
							ToastUtils.show(TradingListActivity.this, "所选时间不能超过今天！请重新选择！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case R.id.tv_tradingType:
		case R.id.iv_tradingType:
			// The tag holds the selected wheel index, set at the line below, so the dialog opens
			// on the current entry.
			showTradingTypeDialog.show(this, Integer.parseInt(tv_tradingType.getTag().toString()),
					new ShowTradingTypeDialog.onTextShow() {

						@Override
						public void onText(WheelViewTradingType wheelMain) {
							tv_tradingType.setText(wheelMain.getValue());
							// The label text is what loadListData maps to a payment code. The
							// index is kept only so the dialog can reopen on the same entry.
							tv_tradingType.setTag(wheelMain.getIndex());
						}
					});
			break;
		case R.id.ll_deal_query:
			// isNumberRight also writes mMobile and cId, so it has to run before loadListData
			// reads them.
			if (isNumberRight()) {
				// A new query always restarts at page 1 and replaces the list.
				mCurrentPageNO = 1;
				String start_date = tv_startDate.getText().toString();
				String end_date = start_date;
				loadListData(start_date, end_date);
			}

			break;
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

	public class RecordListCallBack implements IRequestCallBack<Pagination4<TradingTotalEntity>> {
		@Override
		public void Success(Pagination4<TradingTotalEntity> tradingPagin) {
			// Dismissed first, so the loading dialog closes on every outcome.
			dialogManager.dismissLoadingDialog();
			// A null or failed result clears the list and drops both listeners; the next
			// successful load adds the refresh listener back because its flag is cleared. A
			// failed load-more keeps the rows shown and steps the page back, so it can be asked again.
			if (null == tradingPagin || !tradingPagin.Success()) {
				if (mIsPullUpLoadMore) {
					mIsPullUpLoadMore = false;
					mCurrentPageNO--;
					mTradingListView.onLoadMoreComplete();
					return;
				}
				mTradingListView.setData(new ArrayList<TradingEntity>());

				// 取消下拉刷新和加载更多
				removeOnRefreshListener();
				removeOnLoadMoreListener();
			} else {
				// Ends whichever gesture started this request, so the list can finish its refresh
				// or load-more state.
				if (mIsPullDownRefresh) {
					mIsPullDownRefresh = false;
					mTradingListView.onRefreshComplete();
				}
				if (mIsPullUpLoadMore) {
					mIsPullUpLoadMore = false;
					mTradingListView.onLoadMoreComplete();
				}
				// Only page 1 updates tv_count and tv_money. Later pages append rows and leave the
				// totals from the first page.
				boolean isFirstPage = false;
				if (mCurrentPageNO == 1) {
					isFirstPage = true;
				}
				List<TradingEntity> tradingList = tradingPagin.getResult().getList();
				if (isFirstPage) {
					mTradingListView.setData(tradingList);
					tv_count.setText(tradingPagin.getResult().getTotalCount());
					tv_money.setText(tradingPagin.getResult().getSum());

				} else {
					mTradingListView.addData(tradingList);

				}
				// 判断刷新和加载更多。设置监听
				if (!mIsInitOnRefreshListener) {
					initOnRefreshListener();
				}
				// The page count is the ceiling of totalCount / 15, with 15 rows per page. For 31
				// records, 31 % 15 = 1, so 31 / 15 + 1 = 3 pages; for 30 records it is exactly 2.
				int totalPage =0;
				if(Integer.valueOf(tradingPagin.getResult().getTotalCount())%15==0){
					totalPage = Integer.valueOf(tradingPagin.getResult().getTotalCount())/15 ;
				}else{
					totalPage = Integer.valueOf(tradingPagin.getResult().getTotalCount())/15 +1;
				}
				// Load-more stays attached only while pages remain. With 3 pages, it is attached
				// after page 2 and removed after page 3.
				boolean isLoadMore = totalPage > mCurrentPageNO;
				if (isLoadMore) {
					initOnLoadMoreListener();
				} else {
					removeOnLoadMoreListener();
				}
			}
		}

		@Override
		public void Exception(String errorMsg) {
			// Like the failed-result branch of Success, this clears the rows and drops both
			// listeners. It also shows errorMsg in a toast.
			dialogManager.dismissLoadingDialog();
			ToastUtils.show(TradingListActivity.this, errorMsg);

			mTradingListView.setData(new ArrayList<TradingEntity>());

			removeOnRefreshListener();
			removeOnLoadMoreListener();
		}
	}

	// 验证手机号码 成功为True,失败为False
	private Boolean isNumberRight() {
		Boolean flag = true;
		String number = et_card_phone.getText().toString();
		if (number.length() == 11) {
			if (!RegExpUtil.isMobile(number)) {
				flag = false;
				ToastUtils.show(this, "请输入正确的手机号码!");
			} else {
				mMobile = number;
				cId = "";
			}
		} else if (number.length() == 16) {
			mMobile = "";
			cId = number;
		} else if (number.length() == 0) {
			mMobile = "";
			cId = "";
		} else {
			flag = false;
			ToastUtils.show(this, "请输入正确的手机号或会员卡号");
		}
		return flag;
	}
}
