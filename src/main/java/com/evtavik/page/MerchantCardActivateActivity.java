/*
 * Collects a card number, code, name, phone, ID card number and optional email to activate a
 * merchant card. A scan button opens CaptureActivity, and the scanned string fills the card field.
 * Submitting validates the fields in order, then makes two chained requests: a card package
 * inquiry whose message is shown in a confirm dialog, and then, from that dialog's listener, the
 * activation call, after which the screen closes. Focused fields get a lighter background, and the
 * email field offers suggestions that MyTextWatcher builds from a fixed list of domain suffixes
 * and MyAdatper displays.
 */
package com.evtavik.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.ResultEntity;
import com.evtavik.manager.MerchantCardManager;
import com.evtavik.utils.RegExpUtil;
import com.evtavik.utils.ToastUtils;
import com.evtavik.view.ClearEditText;
import com.evtavik.view.DialogManager;
import com.evtavik.view.HeaderBarView;
import com.evtavik.zxing.activity.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户卡激活
 *
 */
public class MerchantCardActivateActivity extends Activity
        implements View.OnClickListener,View.OnFocusChangeListener{

    private ClearEditText et_member_card;
    private ClearEditText et_member_code;
    private ClearEditText et_member_name;
    private ClearEditText et_member_phone;
    private ClearEditText et_member_idcar;
    private AutoCompleteTextView et_member_email;
    private TextView tv_save;
    private DialogManager dialogManager;
    private HeaderBarView headerBar;
    private ImageView iv_scan;

    private Context mContext;

    private final String mPageName = "MerchantCardActivateActivity";
    /**
     * Request code that matches the scan result in onActivityResult to the scan started from
     * iv_scan.
     */
    private static final int REQUESTCODE = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant_card_activate_layout);

        mContext = this;

        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        dialogManager = DialogManager.getInstance();

        initView();
    }

    void initView() {
        headerBar = (HeaderBarView)findViewById(R.id.header);
        headerBar.setTitle("卡激活");
        et_member_card = (ClearEditText)findViewById(R.id.et_member_card);
        et_member_code = (ClearEditText)findViewById(R.id.et_member_code);
        et_member_name = (ClearEditText)findViewById(R.id.et_member_name);
        et_member_phone = (ClearEditText)findViewById(R.id.et_member_phone);
        et_member_idcar = (ClearEditText)findViewById(R.id.et_member_idcar);
        et_member_email = (AutoCompleteTextView)findViewById(R.id.et_member_email);

        // All six fields share onFocusChange, which switches their background according to focus.
        et_member_card.setOnFocusChangeListener(this);
        et_member_code.setOnFocusChangeListener(this);
        et_member_name.setOnFocusChangeListener(this);
        et_member_phone.setOnFocusChangeListener(this);
        et_member_idcar.setOnFocusChangeListener(this);
        et_member_email.setOnFocusChangeListener(this);
        // MyTextWatcher writes into adapter.mList, so the adapter created below must exist before
        // the user types.
        et_member_email.addTextChangedListener(new MyTextWatcher());

        iv_scan = (ImageView)findViewById(R.id.iv_scan);
        iv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = new Intent(MerchantCardActivateActivity.this,
                        CaptureActivity.class);
                startActivityForResult(startIntent, REQUESTCODE);
            }
        });

        tv_save = (TextView)findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);

        adapter = new MyAdatper(this);
        et_member_email.setAdapter(adapter);
    }

    /**
     * Checks stop at the first failing rule and show it as a toast. The code field has no check
     * and may be empty, and email is validated only when it is non-empty. The values are final so
     * the nested callbacks can capture them.
     */
    void saveData() {
        final String member_card = et_member_card.getText().toString();
        final String code = et_member_code.getText().toString();
        final String name = et_member_name.getText().toString();
        final String phone = et_member_phone.getText().toString();
        final String id_card = et_member_idcar.getText().toString();
        final String email = et_member_email.getText().toString();
        if (TextUtils.isEmpty(member_card)) {
            ToastUtils.show(this, "卡号不能为空");
        }else if (TextUtils.isEmpty(name)) {
            ToastUtils.show(this, "姓名不能为空");
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(this, "手机号码不能为空!");
        } else if (!RegExpUtil.isMobile(phone)) {
            ToastUtils.show(this, "请输入正确的手机号码!");
        } else  if (TextUtils.isEmpty(id_card)) {
            ToastUtils.show(this, "身份证不能为空");
        } else if (!RegExpUtil.isIdCard(id_card)) {
            ToastUtils.show(this, "请输入有效的身份证格式");
        } else  if (!TextUtils.isEmpty(email) && !RegExpUtil.isEmail(email)) {
            ToastUtils.show(this, "请输入正确的邮箱格式");
        } else {
            dialogManager.showLoadingDialog(this);
            // First request: inquiry by card number with the fixed source value "shopApp". On
            // success its message is shown through showVerifyDialog, and activation runs only from
            // the click listener passed there; the last argument is null.
            MerchantCardManager.cardPackageInquiry(member_card,"shopApp",new IRequestCallBack<ResultEntity<Void>>() {
                @Override
                public void Success(ResultEntity<Void> result) {
                    dialogManager.dismissLoadingDialog();
                    dialogManager.showVerifyDialog(MerchantCardActivateActivity.this, "提示", result.getMsg(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogManager.showLoadingDialog(MerchantCardActivateActivity.this);
                            // Sends all six values, including the possibly empty code and email.
                            MerchantCardManager.cardActivate(member_card, code, name, phone, id_card, email, new IRequestCallBack<ResultEntity<Void>>() {
                                @Override
                                public void Success(ResultEntity<Void> resultEntity) {
                                    dialogManager.dismissLoadingDialog();
                                    ToastUtils.show(MerchantCardActivateActivity.this, resultEntity.getMsg());
                                    // The screen closes only after a successful activation; on
                                    // either failure the form stays filled so the user can retry.
                                    finish();
                                }

                                @Override
                                public void Exception(String errorMsg) {
                                    dialogManager.dismissLoadingDialog();
                                    ToastUtils.show(MerchantCardActivateActivity.this, errorMsg);
                                }
                            });
                        }
                    }, null);
                }

                @Override
                public void Exception(String errorMsg) {
                    dialogManager.dismissLoadingDialog();
                    ToastUtils.show(MerchantCardActivateActivity.this, errorMsg);
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to this request code, with extras present, fills the card field,
        // and it replaces whatever was typed with the scanner's "result" string.
        if (requestCode == REQUESTCODE) {
            if (resultCode == RESULT_OK){
                if (data.getExtras() != null){//返回结果
                    String result = data.getStringExtra("result");
                    et_member_card.setText(result);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registered only on tv_save, so any click here means submit.
     */
    @Override
    public void onClick(View v) {
        saveData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(mContext);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    /**
     * Focused input fields get a half-transparent white background and unfocused ones a grey-white
     * background; other views are ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_member_card:
            case R.id.et_member_code:
            case R.id.et_member_name:
            case R.id.et_member_phone:
            case R.id.et_member_idcar:
            case R.id.et_member_email:

                if(hasFocus) {
                    v.setBackgroundResource(R.color.sa_transparent_half_white);
                }else{
                    v.setBackgroundResource(R.color.sa_white_grey);
                }

                break;

            default:
                break;
        }
    }

    //邮箱里的邮箱域名
    String[] emailSuffix= new String[]{"@qq.com", "@163.com", "@163.net",
            "@126.com", "@sohu.com", "@sina.com", "@hotmail.com",
            "@foxmail.com", "@21cn.com", "@sogou.com", "@yeah.net",
            "@eyou.com", "@56.com"};
    /**
     * Shared between MyTextWatcher, which refills its list on every edit, and the email field,
     * which displays the list as dropdown suggestions.
     */
    MyAdatper adapter;
    class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int count,
                                  int add) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String input = editable.toString();
            adapter.mList.clear();
            if(input.length()>0){
                for (int i = 0; i < emailSuffix.length; i++) {
                    // indexOf finds the first "@", so for "a@b@c" the filter text is "@b@c", which
                    // matches no suffix and yields no suggestions.
                    int index = input.indexOf("@");
                    if(index!=-1){
                        String filterText = input.substring(index, input.length());
                        String beforeStr = input.substring(0, index);

                        if (emailSuffix[i].contains(filterText)) {
                            adapter.mList.add(beforeStr+emailSuffix[i]);
                        }
                    }else{
                        adapter.mList.add(input+emailSuffix[i]);
                    }
                }

            }
            // Called even when the list was only cleared, so the dropdown drops stale entries.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the suggestion strings that MyTextWatcher writes directly into mList. getCount and
     * getItem treat a null list as empty.
     */
    class MyAdatper extends BaseAdapter implements Filterable{

        private Context mContext;
        private MyFilter mFilter;

        List<String> mList;
        public MyAdatper (Context context) {
            this.mContext = context;
            mList = new ArrayList<>();
        }
        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size() ;
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are plain TextViews styled once; recycled rows keep that styling and only
            // get new text.
            if (convertView == null) {
                convertView = new TextView(mContext);
                ((TextView)convertView).setTextColor(Color.LTGRAY);
                ((TextView)convertView).setTextSize(20f);
                ((TextView)convertView).setPadding(10, 5, 10, 5);
                ((TextView)convertView).setGravity(4);
            }
            TextView txt = (TextView)convertView;
            txt.setText(mList.get(position));

            return txt;
        }

        @Override
        public Filter getFilter() {
            if(mFilter == null){
                mFilter = new MyFilter();
            }
            return mFilter;
        }

        /**
         * performFiltering ignores the constraint and returns the current list unchanged, so the
         * dropdown shows whatever MyTextWatcher last built. publishResults refreshes the dropdown
         * when there are items and invalidates it when the list is empty.
         */
        private class MyFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                if(mList == null){
                    mList = new ArrayList<>();
                }
                result.values = mList;
                result.count = mList.size();
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint,FilterResults results) {
                if(results.count>0){
                    notifyDataSetChanged();
                }else{
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
