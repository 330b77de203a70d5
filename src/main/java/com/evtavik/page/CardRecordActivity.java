/*
 * Shows a paged list of issued-card records for one date, with two tabs that switch the card type
 * between "1" and "0". loadCardRecordData sends the type, page number, date and oId to
 * MerchantCardManager.getIssuerList. Its callback replaces or extends listCardRecord, which the
 * adapter renders through cardRecordHandlerView. Pull-down refresh and load-more listeners are
 * attached or removed after each response, depending on whether data and further pages exist.
 * mCurrentPageNO and the two pull flags are shared state, which those listeners set before a
 * request and the callback reads afterwards. Tapping a row opens CardRecordResultActivity with
 * that record.
 */
package com.evtavik.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.adapter.Adapter;
import com.evtavik.entity.CardRecordInfo;
import com.evtavik.entity.CardTotalRecordInfo;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.Pagination3;
import com.evtavik.manager.MerchantCardManager;
import com.evtavik.sys.SystemInfo;
import com.evtavik.utils.ToastUtils;
import com.evtavik.view.DialogManager;
import com.evtavik.view.HeaderBarView;
import com.evtavik.view.OSRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 发卡明细
 */
public class CardRecordActivity extends Activity implements View.OnClickListener {
	/**
	 * Used as the page name for the umeng page tracking in onResume and onPause.
	 */
	private final String mPageName = "CardRecordActivity";
	
	private Context mContext;
	private HeaderBarView headerBar;
	private TextView tv_pay_card, tv_free_card;
	/** 下拉刷新布局 控件 */
	private OSRefreshListView lv_card_record_list;

	private LinearLayout ll_pay_card;
	private LinearLayout ll_free_card;

	/** 存放列表数据。 */
	private ArrayList<CardRecordInfo> listCardRecord = new ArrayList<CardRecordInfo>();

	private DialogManager dialog;
	/** 列表adapter。 */
	private Adapter cardRecordAdapter = null;

	/**
	 * 1,付费卡
	 * 0,预免卡
	 */
	private String mType = "1";
	private TextView tv_pay_card_isSelect;
	private TextView tv_free_card_isSelect;
	
	/**
	 * One-based page number. Load-more increments it before the request, refresh and tab switches
	 * reset it to 1, and a failed load-more decrements it again.
	 */
	private int mCurrentPageNO = 1;
	/**
	 * These flags are set by the listeners before a request so the callback knows which pull
	 * gesture to mark complete.
	 */
	boolean mIsPullDownRefresh;
	boolean mIsPullUpLoadMore;
	/**
	 * Tracks whether the refresh listener is attached, so a successful load attaches it once and a
	 * failed or empty load allows it to be attached again.
	 */
	boolean mIsInitOnRefreshListener = false;
	/**
	 * oId and dateFormat are fixed in initData and sent unchanged with every page request.
	 */
	String oId;
	/** 查询日期 */
	String dateFormat;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_card_record);
		mContext = this;
		//设置为true表示在控制台打印umeng的日志
		MobclickAgent.setDebugMode( true );
		// 禁止默认的页面统计方式，这样将不会再自动统计Activity。
		MobclickAgent.openActivityDurationTrack(false);
		dialog = DialogManager.getInstance();
		initView();
		initData();
	}

	void initView() {
		headerBar = (HeaderBarView) findViewById(R.id.header_view);
		headerBar.setTitle("发卡明细");
		
		ll_pay_card = (LinearLayout) findViewById(R.id.ll_pay_card);
		ll_pay_card.setOnClickListener(this);
		ll_free_card = (LinearLayout) findViewById(R.id.ll_free_card);
		ll_free_card.setOnClickListener(this);

		tv_pay_card = (TextView) findViewById(R.id.tv_pay_card);
		tv_free_card = (TextView) findViewById(R.id.tv_free_card);

		lv_card_record_list = (OSRefreshListView) findViewById(R.id.lv_card_record_list);
		// The adapter draws rows from listCardRecord, so every change to that list must be
		// followed by notifyDataSetChanged.
		cardRecordAdapter = new Adapter(this, listCardRecord, R.layout.layout_card_record_list_item, cardRecordHandlerView);
        lv_card_record_list.setAdapter(cardRecordAdapter);

        lv_card_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is reduced by one before indexing listCardRecord, so
				// position 1 opens the first record.
				CardRecordInfo cardRecordInfo = listCardRecord.get(position - 1);
				if(cardRecordInfo != null){
					Intent intent = new Intent(CardRecordActivity.this,CardRecordResultActivity.class);
					// The record is passed as a Serializable extra under "cardRecordInfo", the key
					// CardRecordResultActivity reads back.
					intent.putExtra("cardRecordInfo", cardRecordInfo);
					startActivity(intent);
				}
			}
        	
		});
	}

	void initData() {
		
		// The intent must carry a "CardEntity" extra; its getDate() is called directly and becomes
		// the query date for all pages.
		CardTotalRecordInfo cardInfo = (CardTotalRecordInfo) getIntent().getSerializableExtra("CardEntity");
		
		dateFormat=cardInfo.getDate();
		oId = SystemInfo.getInstance().getUserInfo() == null ? "" : SystemInfo.getInstance().getUserInfo().oId;

		loadCardRecordData();

	}
	
	/**
	 * 加载发卡明细数据
	 */
	void loadCardRecordData() {

		// The loading dialog is shown for each request and dismissed in both callback branches.
		dialog.showLoadingDialog(CardRecordActivity.this);

		MerchantCardManager.getIssuerList(mType,mCurrentPageNO,dateFormat,oId,new IRequestCallBack<Pagination3<CardRecordInfo>>() {
					@Override
					public void Success(Pagination3<CardRecordInfo> resultEntity) {

						// Data counts as present only if the entity is non-null, the total is not
						// "0" and the page is non-empty. Otherwise the list is cleared and both
						// listeners are detached.
						if (resultEntity != null && !"0".equals(resultEntity.getTotal()) && resultEntity.getResult().size() !=0) {

							// 处理刷新响应。
							if (mIsPullDownRefresh) {
								mIsPullDownRefresh = false;
								lv_card_record_list.onRefreshComplete();
							}

							if (mIsPullUpLoadMore) {
								mIsPullUpLoadMore = false;
								lv_card_record_list.onLoadMoreComplete();
							}
							// Page 1 replaces the list and later pages append to it. Since refresh
							// and tab switches reset the page to 1, they always show fresh data.
							boolean isFirstPage = mCurrentPageNO == 1;
							if (isFirstPage) {
								listCardRecord.clear();
								listCardRecord.addAll(resultEntity.getResult());
							} else {
								listCardRecord.addAll(resultEntity.getResult());
							}

							// 初始化刷新监听
							if (!mIsInitOnRefreshListener) {
								initOnRefreshListener();
							}
							//总页数
							int number = 15;
							// Page count is the total divided by 15, rounded up: a total of "31"
							// gives 31 % 15 = 1, so 31 / 15 + 1 = 3 pages, while "30" gives
							// exactly 2.
							int totalPage = Integer.valueOf(resultEntity.getTotal()).intValue()%number == 0 ? (Integer.valueOf(resultEntity.getTotal()).intValue() / number) : (Integer.valueOf(resultEntity.getTotal()).intValue() / number) + 1;
							
							// 是否有下一页。
							boolean isLoadMore = totalPage > mCurrentPageNO;
							
							// On page 2 of 3, 3 > 2 keeps load-more attached; on page 3 it is
							// removed so no request goes past the last page.
							if (isLoadMore) {
								initOnLoadMoreListener();
							} else {
								removeOnLoadMoreListener();
							}

						} else {
							removeOnRefreshListener();
							removeOnLoadMoreListener();
							listCardRecord.clear();
						}
						// Only the selected tab's label is updated with the response total; the
						// other tab keeps the count from its last load.
						if(mType.equals("1")){
							tv_pay_card.setText("付费卡(" + resultEntity.getTotal() + ")");
						}else{
							tv_free_card.setText("预免卡(" + resultEntity.getTotal() + ")");
						}
						cardRecordAdapter.notifyDataSetChanged();

						dialog.dismissLoadingDialog();
					}

					@Override
					public void Exception(String errorMsg) {
						
						dialog.dismissLoadingDialog();
						ToastUtils.show(CardRecordActivity.this, errorMsg);

						// 加载更多失败：已加载的记录保留，页码退回以便再次加载
						if (mIsPullUpLoadMore) {
							mIsPullUpLoadMore = false;
							mCurrentPageNO--;
							lv_card_record_list.onLoadMoreComplete();
							return;
						}
						// Any other failure empties the list and detaches both listeners, so pulls
						// do nothing until a later successful load (for example after a tab click)
						// attaches them again.
						listCardRecord.clear();
						cardRecordAdapter.notifyDataSetChanged();
						removeOnRefreshListener();
						removeOnLoadMoreListener();
					}
				});
	}
	/** 建卡明细 view */
	Adapter.IHandlerView cardRecordHandlerView = new Adapter.IHandlerView() {

		@Override
		public View getView(int position, View convertView) {
			// Rows whose record has a null mName are hidden with GONE rather than removed from the
			// list.
			CardRecordInfo item = listCardRecord.get(position);
			
			RelativeLayout rl_item = (RelativeLayout) Adapter.ViewHolder.get(convertView,R.id.rl_item);
			if(item.mName != null){
				rl_item.setVisibility(View.VISIBLE);
				TextView tv_date = (TextView) Adapter.ViewHolder.get(convertView,R.id.tv_date);
				TextView tv_card_no = (TextView) Adapter.ViewHolder.get(convertView,R.id.tv_card_no);
				TextView tv_name = (TextView) Adapter.ViewHolder.get(convertView,R.id.tv_name);
				
				tv_date.setText(item.cTime);
				tv_card_no.setText(item.mCId);
				
				if(item.mName != null){
					// The first character is replaced by "*", so "ABC" shows as "*BC" and an empty
					// name shows as empty text.
					StringBuilder tempName = new StringBuilder();
					for (int i = 0; i < item.mName.length(); i++) {
						if (i == 0) {
							tempName.append("*");
						}  else {
							tempName.append(item.mName.charAt(i));
						}
					}
					tv_name.setText(tempName);
				}
				
			}else{
				rl_item.setVisibility(View.GONE);
			}
			return convertView;
		}

	};
	
	/**
	 * 设置刷新监听
	 */
	private void initOnRefreshListener() {
		// The flag is set first so later successful loads do not attach a second refresh listener.
		mIsInitOnRefreshListener = true;
		lv_card_record_list.setOnRefreshListener(new OSRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mIsPullDownRefresh = true;
				// Resetting to page 1 makes the callback replace the list instead of appending to
				// it.
				mCurrentPageNO = 1;
				// 加载列表数据。
				loadCardRecordData();
			}
		});
	}

	/**
	 * 清除刷新监听
	 */
	private void removeOnRefreshListener() {
		mIsInitOnRefreshListener = false;
		lv_card_record_list.removeOnRefreshListener();
	}
	
	/**
	 * 设置加载更多监听
	 */
	private void initOnLoadMoreListener() {
		lv_card_record_list.setOnLoadMoreListener(new OSRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page is advanced before the request; if it fails, the exception handler
				// steps it back so the next pull asks for the same page.
				mCurrentPageNO++;
				mIsPullUpLoadMore = true;
				// 加载列表数据。
				loadCardRecordData();
			}
		});
	}
	/**
	 * 清除加载更多监听
	 */
	private void removeOnLoadMoreListener() {
		lv_card_record_list.removeOnLoadMoreListener();
	}

	@Override
	public void onClick(View v) {
		// A click on the pay-card tab or the free-card tab sets mType and swaps the checked
		// styling. Any click, including on the tab already selected, then reloads from page 1.
		if (v == ll_pay_card) {
			mType = "1";
			tv_pay_card.setBackgroundResource(R.drawable.checked_bg);
			tv_pay_card.setTextColor(getResources().getColor(R.color.card_checked));
			
			tv_free_card.setBackgroundColor(getResources().getColor(R.color.transparent));
			tv_free_card.setTextColor(getResources().getColor(R.color.card_unchecked));

		}
		if (v == ll_free_card) {
			mType = "0";
			tv_pay_card.setBackgroundColor(getResources().getColor(R.color.transparent));
			tv_pay_card.setTextColor(getResources().getColor(R.color.card_unchecked));
			
			tv_free_card.setBackgroundResource(R.drawable.checked_bg);
			tv_free_card.setTextColor(getResources().getColor(R.color.card_checked));
		}
		// 切换类型后从第一页重新加载
		mCurrentPageNO = 1;
		loadCardRecordData();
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
