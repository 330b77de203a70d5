/*
 * Shows the login form, checks that both fields are filled, and hands the credentials to the
 * LoginManager obtained from ComponentEngine. While the request runs, a loading dialog from the
 * shared DialogManager is shown. On success the login flag, the joined credentials and the
 * returned UserInfo are stored, and IndexActivity replaces this screen; on failure the error
 * message is shown as a toast. A previously saved user ID prefills the ID field and moves focus to
 * the password field, and the back key needs two presses within two seconds to leave.
 */
package com.evtavik.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.evtavik.R;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.ResultEntity;
import com.evtavik.entity.UserInfo;
import com.evtavik.manager.LoginManager;
import com.evtavik.sys.ComponentEngine;
import com.evtavik.sys.SystemInfo;
import com.evtavik.utils.ToastUtils;
import com.evtavik.view.ClearEditText;
import com.evtavik.view.DialogManager;
import com.evtavik.view.HeaderBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {

    private Context mContext;

    /**
     * Page key passed to both onPageStart and onPageEnd; the two calls must use the same string
     * for the page's time to be paired.
     */
    private final String mPageName = "LoginActivity";

    private ClearEditText et_user_id;
    private ClearEditText et_user_pwd;
    private HeaderBarView headerBar;

    private Drawable userid_left_normal;
    private Drawable userid_left_foucs;
    private Drawable userpwd_left_normal;
    private Drawable userpwd_left_foucs;

    LoginManager loginManager;
    /**
     * Time in milliseconds of the last back press that only showed the exit hint; starting at 0
     * makes the first press always count as the first of a pair.
     */
    private long firstTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        mContext = this;

        // Automatic activity duration tracking is turned off on the next line because this screen
        // reports page start and end itself in onResume and onPause.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before initView, which reads the saved user ID through loginManager.
        loginManager = ComponentEngine.getInstance().getComponent(LoginManager.class);

        initView();
    }

    DialogManager dialogManager;
    void initView() {
        dialogManager = DialogManager.getInstance();
        et_user_id = (ClearEditText) findViewById(R.id.et_login_id);
        et_user_pwd = (ClearEditText) findViewById(R.id.et_login_pwd);
        // When an ID was saved by an earlier login, it is filled in and the password field takes
        // focus, so the user only has to type the password.
        if (!TextUtils.isEmpty(loginManager.getUserID())) {
            et_user_id.setText(loginManager.getUserID());
            et_user_pwd.setFocusable(true);
            et_user_pwd.setFocusableInTouchMode(true);
            et_user_pwd.requestFocus();
        }
        et_user_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_user_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Called by the login button through the layout. Checks the ID first, then the password,
     * shakes and toasts the first empty field found, and calls login only when both are non-empty.
     * Whitespace-only input counts as non-empty because TextUtils.isEmpty checks length only.
     */
    public void btnLoginClick(View v) {
        if (TextUtils.isEmpty(et_user_id.getText().toString())) {
            et_user_id.setShakeAnimation();
            ToastUtils.show(this, "用户名不能为空");
        } else if (TextUtils.isEmpty(this.et_user_pwd.getText().toString())) {
            this.et_user_pwd.setShakeAnimation();
            ToastUtils.show(this, "密码不能为空");
        } else {
            final String user_id = et_user_id.getText().toString();
            final String userPwd = this.et_user_pwd.getText().toString();
            login(user_id,userPwd);
        }
    }

    /**
     * The loading dialog is dismissed in both callbacks, so every response path closes it before
     * showing a toast or leaving the screen.
     */
    void login(final String user_id,final String userPwd) {
        dialogManager.showLoadingDialog(this);
        loginManager.UserLogin(user_id, userPwd, new IRequestCallBack<ResultEntity<UserInfo>>() {
            @Override
            public void Exception(String errorMsg) {
                dialogManager.dismissLoadingDialog();
                ToastUtils.show(LoginActivity.this, errorMsg);
            }

            @Override
            public void Success(ResultEntity<UserInfo> result) {
                dialogManager.dismissLoadingDialog();
                loginManager.setIsLogin(true);
                // The ID and password are stored as one string joined by a vertical bar, e.g. user
                // "a1" with password "p" becomes "a1|p".
                loginManager.saveUseridAndUserPWD(user_id+"|"+userPwd);
                UserInfo userInfo = result.getData();
                // Makes the returned user available to other screens through SystemInfo; the
                // merchant QR code screen reads it from there.
                SystemInfo.getInstance().setUserInfo(userInfo);
                // 登录后调转到主页
                startActivity(new Intent(LoginActivity.this, IndexActivity.class));
                // Finishing removes the login screen from the back stack, so pressing back on the
                // main page does not return here.
                finish();
            }
        });
    }

    /**
     * Close button handler: leaves the screen without logging in.
     */
    public void imgViewCloseClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {

        if (userid_left_normal != null) {
            userid_left_normal = null;
        }
        if (userid_left_foucs != null) {
            userid_left_foucs = null;
        }
        if (userpwd_left_normal != null) {
            userpwd_left_normal = null;
        }
        if (userpwd_left_foucs != null) {
            userpwd_left_foucs = null;
        }

        super.onDestroy();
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
     * Example: a press at t=5000 with firstTime 0 has a gap over 2000, so the hint shows,
     * firstTime becomes 5000 and the event is consumed. A second press at t=6200 has a gap of 1200
     * and falls through to the default key handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {                                         //如果两次按键时间间隔大于2000毫秒，则不退出
                    ToastUtils.show(this, "再按一次退出程序");
                    firstTime = secondTime;//更新firstTime
                    return true;
                }
                //两次按键小于2秒时，交给系统处理
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
