/*
 * Shows the merchant's card-issue records: a paged list with an overall count, plus week and month
 * counts that are picked by tapping labels. Each request goes through loadListData to
 * MerchantCardManager with the current page, the dateFormat filter and the totalCount taken from
 * the first page. Every reply lands in the single RecordListCallBack. The fields mCurrentPageNO,
 * dateFormat, totalCount and the pull flags are shared between the gesture listeners and that
 * callback: each gesture sets them before requesting, and the callback reads them to decide how to
 * apply the reply. The callback also installs or removes the pull-to-refresh and load-more
 * listeners, according to the reply and the page count.
 */
package com.evtavik.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.entity.CardTotalRecordInfo;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.Pagination3;
import com.evtavik.manager.MerchantCardManager;
import com.evtavik.sys.ComponentEngine;
import com.evtavik.sys.SystemInfo;
import com.evtavik.utils.ToastUtils;
import com.evtavik.view.DialogManager;
import com.evtavik.view.HeaderBarView;
import com.evtavik.view.OSRefreshListView;
import com.evtavik.view.ShowTimeDialog;
import com.evtavik.view.ShowTradingTypeDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CardTotalRecordActivity extends Activity implements View.OnClickListener {
    private static final String TAG = CardTotalRecordActivity.class.getSimpleName();

    /**
     * Page name reported to the analytics page start and end calls in onResume and onPause.
     */
    private final String mPageName = "CardTotalRecordActivity";

    private Context mContext;

    private HeaderBarView headerBar;
    private TextView tvMonthSearch;
    private TextView tvWeekSearch;
    private TextView middleTitle;
    private TextView totalNumber;
    private ImageView ivMonthSearch;
    private ImageView ivWeekSearch;

    /**
     * One-based page number. Load-more raises it before requesting, and a failed load-more lowers
     * it again.
     */
    private int mCurrentPageNO = 1;
    CardTotalListView cardTotalListView;
    /**
     * Set while the refresh listener is installed, so successful replies install it only once.
     */
    boolean mIsInitOnRefreshListener;
    /**
     * These mark which gesture the pending request came from, so the callback can close the
     * matching refresh header or load-more footer.
     */
    boolean mIsPullDownRefresh;
    boolean mIsPullUpLoadMore;
    /**
     * Selects both the query and the callback branch: default loads list pages, while week and
     * month only fetch a count.
     */
    private String dateFormat = "default";
    /**
     * Empty until the first page of the default list is parsed. After that it is sent with each
     * later request, and a refresh clears it.
     */
    private String totalCount = "";
    /**
     * Cached counts, where empty means not loaded yet, so each one is requested only until a reply
     * fills it.
     */
    private String weekNumber = "";
    private String monthNumber = "";
    private String total = "";
    /**
     * Number of 15-row pages, derived from the count entry of the first page.
     */
    private int totalPage = 1;
    private MerchantCardManager merchantCardManager;
    private DialogManager dialogManager;
    private ShowTimeDialog showTimeDialog;
    private ShowTradingTypeDialog showTradingTypeDialog;
    private RecordListCallBack recordListCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_record_list);
        mContext = this;

        // Automatic activity duration tracking is turned off, so page time is recorded by the
        // onPageStart and onPageEnd calls in onResume and onPause.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);

        merchantCardManager = ComponentEngine
                .getInstance().getComponent(MerchantCardManager.class);
        dialogManager = DialogManager.getInstance();
        showTimeDialog = new ShowTimeDialog();
        showTradingTypeDialog = new ShowTradingTypeDialog();
        recordListCallBack = new RecordListCallBack();
        initView();
        bindEvents();
        // The first request uses the default filter on page 1; if it succeeds, it fills the list
        // and installs the refresh listener.
        loadListData(dateFormat);
    }

    void initView() {
        headerBar = (HeaderBarView) findViewById(R.id.header_view);
        headerBar.setTitle("发卡记录");

        tvMonthSearch = (TextView) findViewById(R.id.tv_month_search);
        tvWeekSearch = (TextView) findViewById(R.id.tv_week_search);
        middleTitle = (TextView) findViewById(R.id.tv_middle_title);
        totalNumber = (TextView) findViewById(R.id.tv_total_number);
        ivMonthSearch = (ImageView) findViewById(R.id.iv_month_search);
        ivWeekSearch = (ImageView) findViewById(R.id.iv_week_search);
        tvMonthSearch.setOnClickListener(this);
        ivMonthSearch.setOnClickListener(this);
        tvWeekSearch.setOnClickListener(this);
        ivWeekSearch.setOnClickListener(this);

        cardTotalListView = (CardTotalListView) findViewById(R.id.lv_card_total_listview);

    }

    void bindEvents() {
        cardTotalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position already has header views subtracted by CardTotalListView. The chosen
                // record is handed to CardRecordActivity under the CardEntity key.
                CardTotalRecordInfo cardEntity = cardTotalListView.getItem(position);
                if (cardEntity != null) {
                    Intent intent = new Intent(CardTotalRecordActivity.this, CardRecordActivity.class);
                    intent.putExtra("CardEntity", cardEntity);
                    startActivity(intent);
                }
            }
        });
    }

    void loadListData(String dateFormat) {
        dialogManager.showLoadingDialog(this);
        // Without stored user info, an empty user id is sent.
        String userId = SystemInfo.getInstance().getUserInfo() == null ? ""
                : SystemInfo.getInstance().getUserInfo().oId;
        merchantCardManager.getTotalRecord(userId, mCurrentPageNO, dateFormat, totalCount, recordListCallBack);
    }

    private void initOnRefreshListener() {
        // The flag is set here and cleared in removeOnRefreshListener, so it tracks whether the
        // listener is installed.
        mIsInitOnRefreshListener = true;
        cardTotalListView.setOnRefreshListener(new OSRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsPullDownRefresh = true;
                // Page, filter and total count are reset so the response goes through the
                // first-page branch and rebuilds the list; the labels show the overall total again.
                mCurrentPageNO = 1;
                dateFormat = "default";
                middleTitle.setText("发卡总量");
                tvWeekSearch.setText("近一周");
                tvMonthSearch.setText("近一月");
                totalCount = "";
                loadListData(dateFormat);
            }
        });
    }

    private void removeOnRefreshListener() {
        mIsInitOnRefreshListener = false;
        cardTotalListView.removeOnRefreshListener();
    }

    private void initOnLoadMoreListener() {

        cardTotalListView.setOnLoadMoreListener(new OSRefreshListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The page is raised before the request. Resetting to the default filter makes the
                // reply get appended to the list rather than taken as a week or month count.
                mCurrentPageNO++;
                mIsPullUpLoadMore = true;
                dateFormat = "default";
                loadListData(dateFormat);
            }

        });
    }

    private void removeOnLoadMoreListener() {
        cardTotalListView.removeOnLoadMoreListener();
    }

    @Override
    public void onClick(View v) {
        // All three texts are read before any change, because both branches swap the tapped label
        // with the middle title. Example: if the title shows the overall label and the week label
        // reads 近一周, tapping it puts 近一周 in the title and the overall label on the button, then
        // loads the week count; tapping again swaps them back and takes the default branch.
        String weekOfMonthSearch = tvWeekSearch.getText().toString();
        String monthOfWeekSearch = tvMonthSearch.getText().toString();
        String tvFilter = middleTitle.getText().toString();
        switch (v.getId()) {
            case R.id.iv_month_search:
            case R.id.tv_month_search:
                middleTitle.setText(monthOfWeekSearch);
                tvMonthSearch.setText(tvFilter);
                // The label that has just moved into the title decides which count is shown.
                if ("近一月".equals(monthOfWeekSearch)) {
                    loadMonthRecord();
                } else if ("近一周".equals(monthOfWeekSearch)) {
                    loadWeekRecord();
                } else {
                    loadDefaultRecord();
                }
                break;
            case R.id.iv_week_search:
            case R.id.tv_week_search:
                middleTitle.setText(weekOfMonthSearch);
                tvWeekSearch.setText(tvFilter);
                if ("近一月".equals(weekOfMonthSearch)) {
                    loadMonthRecord();
                } else if ("近一周".equals(weekOfMonthSearch)) {
                    loadWeekRecord();
                } else {
                    loadDefaultRecord();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    private void loadMonthRecord() {
        // A cached month count is shown without a request. Otherwise the reply goes to the month
        // branch of the callback, which caches it, and dateFormat stays month until a refresh or
        // load-more resets it.
        if (!monthNumber.equals("")) {
            totalNumber.setText(monthNumber);
        } else {
            dateFormat = "month";
            loadListData(dateFormat);
        }
    }

    private void loadWeekRecord() {
        if (!weekNumber.equals("")) {
            totalNumber.setText(weekNumber);
        } else {
            dateFormat = "week";
            loadListData(dateFormat);
        }
    }

    private void loadDefaultRecord() {
        // total is set by the first default page, so once it is loaded this only restores the
        // label text.
        if (!total.equals("")) {
            totalNumber.setText(total);
        } else {
            dateFormat = "default";
            loadListData(dateFormat);
        }
    }

    public class RecordListCallBack implements IRequestCallBack<Pagination3<CardTotalRecordInfo>> {

        @Override
        public void Success(Pagination3<CardTotalRecordInfo> resultEntity) {
            // A null or unsuccessful reply clears the rows, which shows the empty alert, and
            // removes both pull listeners; only a later successful default reply can install them
            // again.
            dialogManager.dismissLoadingDialog();
            if (resultEntity == null || !resultEntity.Success()) {
                cardTotalListView.setData(new ArrayList<CardTotalRecordInfo>());
                removeOnRefreshListener();
                removeOnLoadMoreListener();
            } else {
                // Closes the header or footer of the gesture that started this request and clears
                // its flag.
                if (mIsPullDownRefresh) {
                    mIsPullDownRefresh = false;
                    cardTotalListView.onRefreshComplete();
                }
                if (mIsPullUpLoadMore) {
                    mIsPullUpLoadMore = false;
                    cardTotalListView.onLoadMoreComplete();
                }

                // A week or month reply leaves the list, the page and the listeners untouched.
                boolean isFirstPage = mCurrentPageNO == 1;
                if (dateFormat.equals("default")) {
                    List<CardTotalRecordInfo> cardList = resultEntity.getResult();
                    List<CardTotalRecordInfo> dataList;
                    CardTotalRecordInfo lastData;
                    if (isFirstPage) {
                        // The reply's own total fills the count label, while the extra entry split
                        // off below gives the record count used for paging.
                        total = resultEntity.getTotal();
                        totalNumber.setText(total);
                        // The entry after the page's items carries the overall record count
                        if (cardList.size() > 15) {
                            // Example: 16 entries give rows 0 to 14, with entry 15 as the count; 8
                            // entries give rows 0 to 6, with entry 7 as the count.
                            dataList = cardList.subList(0, 15);
                            lastData = cardList.get(15);
                        } else {
                            dataList = cardList.subList(0, cardList.size() - 1);
                            lastData = cardList.get(cardList.size() - 1);
                        }
                        totalCount = lastData.getTotal();
                        // Pages are the count divided by 15, rounded up, so 30 gives 2 and 31
                        // gives 3. Integer.valueOf throws NumberFormatException if the entry's
                        // total is not a whole number.
                        int temp = Integer.valueOf(totalCount);
                        totalPage = temp % 15 == 0 ? temp / 15 : temp / 15 + 1;
                        cardTotalListView.setData(dataList);
                    } else {
                        // Later pages are appended as returned, without splitting off a count
                        // entry.
                        cardTotalListView.addData(cardList);
                    }
                    Log.i("发卡计数", "页码 " + mCurrentPageNO + " 本页加载条数 " + cardList.size());
                    // Installed on the first successful default reply and kept until a failed
                    // reply removes it.
                    if (!mIsInitOnRefreshListener) {
                        initOnRefreshListener();
                    }
                    // Example: with 3 pages, load-more stays on after pages 1 and 2 and is removed
                    // once page 3 arrives.
                    boolean isLoadMore = totalPage > mCurrentPageNO;
                    if (isLoadMore) {
                        initOnLoadMoreListener();
                    } else {
                        removeOnLoadMoreListener();
                    }
                } else if (dateFormat.equals("week")) {
                    // Cached so that later taps on the week label skip the request; the month
                    // branch below does the same.
                    weekNumber = resultEntity.getTotal();
                    totalNumber.setText(weekNumber);
                } else {
                    monthNumber = resultEntity.getTotal();
                    totalNumber.setText(monthNumber);
                }
            }
        }

        @Override
        public void Exception(String errorMsg) {
            // Handled like a failed result, with the error message shown to the user. A failed
            // load-more keeps the rows shown and steps the page back, so it can be asked again.
            dialogManager.dismissLoadingDialog();
            ToastUtils.show(CardTotalRecordActivity.this, errorMsg);
            if (mIsPullUpLoadMore) {
                mIsPullUpLoadMore = false;
                mCurrentPageNO--;
                cardTotalListView.onLoadMoreComplete();
                return;
            }
            cardTotalListView.setData(new ArrayList<CardTotalRecordInfo>());
            removeOnRefreshListener();
            removeOnLoadMoreListener();
        }
    }
}
