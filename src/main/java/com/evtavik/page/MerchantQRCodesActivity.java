/*
 * Shows the logged-in user's organisation number and name, a QR code that encodes a registration
 * link carrying that number, and a header button that shares the same link through the one-key
 * share dialog. Everything depends on the UserInfo held by SystemInfo; when it is null, the
 * labels, share button and image stay as the layout defines them. initView runs from onCreate and
 * again from every onResume, so the bitmap is rebuilt whenever the screen returns to the front,
 * and the last bitmap is recycled in onDestroy.
 */
package com.evtavik.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.zxing.WriterException;
import com.evtavik.R;
import com.evtavik.entity.UserInfo;
import com.evtavik.sys.SystemInfo;
import com.evtavik.utils.EncodingHandler;
import com.evtavik.utils.ToastUtils;
import com.evtavik.view.HeaderBarView;
import com.umeng.analytics.MobclickAgent;

public class MerchantQRCodesActivity extends Activity  {

    private ImageView iv_qrcodes;
    private ImageView btn_right;
    private TextView user_id;
    private TextView user_name;
    /**
     * Holds the most recently generated bitmap; each createQRCode call replaces the reference.
     */
    private Bitmap qrCodeBitmap = null;
    private HeaderBarView headerView;
    private Context mContext;

    private final String mPageName = "MerchantQRCodesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant_info_qrcodes_layout);
        mContext = this;

        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);

        initView();
    }

    void initView () {
        headerView = (HeaderBarView)findViewById(R.id.header);
        headerView.setTitle("商户二维码");
        iv_qrcodes = (ImageView)findViewById(R.id.iv_qrcodes);
        user_id = (TextView)findViewById(R.id.user_id);
        user_name = (TextView)findViewById(R.id.user_name);

        // Set by LoginActivity after a successful login.
        final UserInfo userInfo = SystemInfo.getInstance().getUserInfo();
        if (userInfo != null) {
            user_id.setText("组织编号:" + userInfo.uId);
            user_name.setText("组织名称:" + userInfo.oName);

            btn_right = (ImageView)findViewById(R.id.btn_iv_right);
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setImageResource(R.drawable.qrcode_share);
            btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(userInfo.uId);
                }
            });

            createQRCode(userInfo.uId);
        }
    }

    /**
     * Does nothing for a null or empty uid. Otherwise it encodes the registration link as a QR
     * bitmap with size argument 150. An encoding failure leaves the image view unchanged and shows
     * a toast.
     */
    void createQRCode(String inviterUid) {
        if (!TextUtils.isEmpty(inviterUid)) {
            try {
                // The same link with the uid appended is used as the title URL, URL and site URL
                // in showShare.
                String qrCodeStr =  "http://wx.merchant.example/UserCenter/Reg.aspx?uid="+inviterUid;

                qrCodeBitmap = EncodingHandler.createQRCode(qrCodeStr, 150);
                iv_qrcodes.setImageBitmap(qrCodeBitmap);
            } catch (WriterException e) {
                e.printStackTrace();
                ToastUtils.show(this, "生成二维码失败");
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (qrCodeBitmap != null) {
            // Frees the pixel memory of the last generated code once the screen is gone.
            qrCodeBitmap.recycle();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs before super.onResume and repeats the whole setup, including re-reading UserInfo
        // and generating a new bitmap.
        initView();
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
     * Initialises the share SDK on each call, then fills one share request with a fixed title,
     * text, comment, image and the uid-specific registration link, and opens the share dialog.
     */
    private void showShare(String uId) {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("悦享通 ：快速注册，轻松养老！");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://wx.merchant.example/UserCenter/Reg.aspx?uid=" + uId);
        // text是分享文本
        oks.setText("消费能养老，就用悦享通，快加入悦享通吧！");
        //分享网络图片
        oks.setImageUrl("http://www.merchant.example/skin/default/images/logo.png");
        // url是分享链接
        oks.setUrl("http://wx.merchant.example/UserCenter/Reg.aspx?uid=" + uId);
        // comment是对这条分享的评论
        oks.setComment("注册成为会员，让消费为自己带来收益！");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://wx.merchant.example/UserCenter/Reg.aspx?uid=" + uId);

        // 启动分享GUI
        oks.show(this);
    }
}
