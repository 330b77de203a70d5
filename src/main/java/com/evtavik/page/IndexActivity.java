/*
 * Builds the home screen after login and routes each tile tap to its feature page. onCreate
 * inflates the layout, sizes three rows of tiles to the screen, and fills the user labels from
 * SystemInfo. If the launch intent asks for auto-login, autoLogin signs in again with the stored
 * credentials. A successful login then refreshes the labels and runs checkUpdate. When the server
 * reports a different version and the user accepts, the APK is downloaded on a worker thread, with
 * progress passed to the UI thread through a Handler, and then handed to the system installer.
 */
package com.evtavik.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.entity.AuthorizeEntity;
import com.evtavik.entity.ConfigInfo;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.ResultEntity;
import com.evtavik.entity.UserInfo;
import com.evtavik.http.NYURLConnUtil;
import com.evtavik.manager.ConfigManager;
import com.evtavik.manager.LoginManager;
import com.evtavik.manager.VoucherManager;
import com.evtavik.sys.ComponentEngine;
import com.evtavik.sys.SystemInfo;
import com.evtavik.utils.DeviceManager;
import com.evtavik.utils.NYAlertDialogUtil;
import com.evtavik.utils.ToastUtils;
import com.evtavik.view.DialogManager;
import com.evtavik.view.UploadDialogView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IndexActivity extends Activity implements View.OnClickListener {

	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause, so both
	 * events are recorded under the same key.
	 */
	private final String mPageName = "IndexActivity";

	/**
	 * Screen metrics captured in initView; only height and densityDpi feed the row-height
	 * calculation.
	 */
	int width;
	int height;
	float density;
	int densityDpi;

	private ImageView iv_qrcode;
	private TextView tv_user_id;
	private TextView tv_user_type;
	private TextView tv_user_name;
	private LinearLayout iv_money;
	private LinearLayout iv_trading;
	private LinearLayout iv_consume;
	private LinearLayout iv_activate;
	private LinearLayout ll_record;
	private LinearLayout ll_setting;
	private LinearLayout ll_benefit;

	private LinearLayout ll_line1;
	private LinearLayout ll_line2;
	private LinearLayout ll_line3;

	private ImageView iv_right;

  private TextView tv_message_num;

	private Context mContext;

	private DialogManager dialogManager;

	private LoginManager loginManager;

  private RelativeLayout rl_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		this.mContext = this;
		// The download target sits under the app-specific external files directory, so the
		// download and the installer both resolve the same path.
		apkPath = getExternalFilesDir(null) + "/apk/skb.apk";
		
		//开启debug模式
		MobclickAgent.setDebugMode(true);

		//关闭统计页面自动采集功能
		MobclickAgent.openActivityDurationTrack(false);

		dialogManager = DialogManager.getInstance();
		loginManager = ComponentEngine.getInstance()
				.getComponent(LoginManager.class);
		// initView must run before autoLogin, because the login success callback writes to the
		// views that initView looks up.
		initView();

		autoLogin();
	}

	/**
	 * 初始化view
	 */
	void initView() {

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）

		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		tv_user_id = (TextView) findViewById(R.id.tv_user_id);
		tv_user_type = (TextView) findViewById(R.id.tv_user_type);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		iv_money = (LinearLayout) findViewById(R.id.iv_money);
		iv_money.setOnClickListener(this);
		iv_trading = (LinearLayout) findViewById(R.id.iv_trading);
		iv_trading.setOnClickListener(this);
		iv_consume = (LinearLayout) findViewById(R.id.iv_consume);
		iv_consume.setOnClickListener(this);

		iv_activate = (LinearLayout) findViewById(R.id.iv_activate);
		iv_activate.setOnClickListener(this);

		ll_record = (LinearLayout) findViewById(R.id.ll_record);
		ll_record.setOnClickListener(this);
		ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
		ll_setting.setOnClickListener(this);
		ll_benefit = (LinearLayout) findViewById(R.id.ll_benefit);
		ll_benefit.setOnClickListener(this);

		ll_line1 = (LinearLayout) findViewById(R.id.ll_line1);
		ll_line2 = (LinearLayout) findViewById(R.id.ll_line2);
		ll_line3 = (LinearLayout) findViewById(R.id.ll_line3);

		LinearLayout.LayoutParams lineParms1 = (LinearLayout.LayoutParams) ll_line1
				.getLayoutParams();

		// Reserves 200 dp, converted to pixels as dp * densityDpi / 160, and splits the remaining
		// height evenly across the three rows. For example, with a height of 1920 px and 480 dpi,
		// 200 dp is 600 px, so each row gets (1920 - 600) / 3 = 440 px.
		lineParms1.height = (int) ((height - (200 * densityDpi) / 160) / 3);
		// The same params object is set on all three rows, so they share one height.
		ll_line1.setLayoutParams(lineParms1);
		ll_line2.setLayoutParams(lineParms1);
		ll_line3.setLayoutParams(lineParms1);

		// User info may already be cached from an earlier login. When it is null, the labels keep
		// their layout defaults until login fills them.
		UserInfo userInfo = SystemInfo.getInstance().getUserInfo();

    if (userInfo != null) {
			tv_user_id.setText(String.format("组织编号:%s", userInfo.uId));

			if (!TextUtils.isEmpty(userInfo.oParentName)) {
				tv_user_type
						.setText(String.format("所属组织:%s", userInfo.oParentName));
			}

			tv_user_name.setText(String.format("用户名:%s", userInfo.oName));

			// The QR code tile is clickable only for the two listed organization type codes and
			// hidden for every other type. Tile visibility depends on the user type, and the same
			// check is repeated in login and in the record tile.
			if ("0101010102".equals(userInfo.oType) ||
					"0101010103".equals(userInfo.oType)) {
				iv_qrcode.setOnClickListener(this);
			} else {
				iv_qrcode.setVisibility(View.GONE);
			}
		}
  }

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.iv_qrcode:
			startActivity(new Intent(this, MerchantQRCodesActivity.class));
			break;
		case R.id.iv_money:
		// Both tiles first ask the server whether this device, identified by its IMEI, is
		// authorized. The final parameter v is captured so the asynchronous callback can pick the
		// page to open.
		case R.id.iv_consume:

			dialogManager.showLoadingDialog(this);

			VoucherManager.isAuthorize(
					new DeviceManager().getImei(),
					new IRequestCallBack<ResultEntity<AuthorizeEntity>>() {
						@Override
						public void Success(
								ResultEntity<AuthorizeEntity> resultEntity) {

							dialogManager.dismissLoadingDialog();

							// On an authorized result, the captured view id decides between the
							// money page and the consume page.
							if (resultEntity.Success()) {

								if (v.getId() == R.id.iv_money) {
									startActivity(new Intent(IndexActivity.this,
											MoneyActivity.class));
								} else {
									startActivity(new Intent(IndexActivity.this,
											ConsumeActivity.class));
								}
							} else {

								// When the result is not authorized but its data flag is true,
								// only the server message is shown. Otherwise the user is offered
								// a confirm dialog that submits an authorization request for this
								// device.
								if (resultEntity.getData().success) {
									dialogManager.showTipsDialog(IndexActivity.this,
											"提示", resultEntity.getMsg());
								} else {
									dialogManager.showVerifyDialog(
											IndexActivity.this,
											"提示",
											resultEntity.getMsg(),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The authorization request only reports the server
													// message or error. The user must tap the tile again
													// to re-check authorization.
													dialogManager
															.showLoadingDialog(IndexActivity.this);

													VoucherManager
															.appPosAuthorize(
																	new DeviceManager()
																			.getImei(),
																	new IRequestCallBack<ResultEntity<Void>>() {

																		@Override
																		public void Success(
																				ResultEntity<Void> resultEntity) {
																			dialogManager
																					.dismissLoadingDialog();
																			dialogManager
																					.showTipsDialog(
																							IndexActivity.this,
																							"提示",
																							resultEntity
																									.getMsg());
																		}

																		@Override
																		public void Exception(
																				String errorMsg) {
																			dialogManager
																					.dismissLoadingDialog();
																			dialogManager
																					.showTipsDialog(
																							IndexActivity.this,
																							"提示",
																							errorMsg);
																		}

																	});

												}
											},
											null);
								}
							}
						}

						@Override
						public void Exception(String errorMsg) {
							dialogManager.dismissLoadingDialog();
							dialogManager.showTipsDialog(IndexActivity.this, "提示",
									errorMsg);
						}
					});
			break;
		case R.id.iv_activate:
			startActivity(new Intent(this, MerchantCardActivateActivity.class));
			break;
		case R.id.ll_record:
			UserInfo userInfo = SystemInfo.getInstance().getUserInfo();

			// The record page opens only for the same two organization type codes that show the QR
			// code tile; everyone else gets a toast.
			if (userInfo != null && ("0101010102".equals(userInfo.oType) ||
					"0101010103".equals(userInfo.oType))) {
				startActivity(new Intent(this, CardTotalRecordActivity.class));
			} else {
				ToastUtils.show(this, "您不是发卡组织，不能查看发卡记录！");
			}
			break;
		case R.id.iv_trading:
			startActivity(new Intent(this, TradingListActivity.class));
			break;
		case R.id.ll_benefit:
			startActivity(new Intent(this, IncomeStatisticsActivity.class));
			break;
		case R.id.ll_setting:
			// Request code 2 is matched in onActivityResult, where result code 1 from settings
			// closes this page.
			startActivityForResult(new Intent(this, SettingActivity.class), 2);
			break;
		}
	}

	/*
	 * 检测是否有新版本，如果有新版本提供更新
	 */
	void checkUpdate() {
		// Versions are compared for plain string equality, so the upgrade prompt appears for any
		// differing server version, not only a higher one.
		dialogManager.showLoadingDialog(this);
		//获得当前的app版本号
		final String oldVersion = new DeviceManager().getAppVersion();
		ConfigManager.getAppVersion(new IRequestCallBack<ResultEntity<ConfigInfo>>() {
			@Override
			public void Success(ResultEntity<ConfigInfo> result) {
				dialogManager.dismissLoadingDialog();
				final ConfigInfo configInfo = result.getData();
				
				// The loading dialog is dismissed in both callbacks. If the config is null,
				// nothing else happens.
				if (configInfo != null && !configInfo.version.equals(oldVersion)) {
					String msg = String.format("%s", configInfo.description);
					dialogManager.showVerifyDialog(IndexActivity.this, "升级提示", msg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The progress view is created before the download thread starts, so
							// the handler always has a view to update.
							uploadDialogView = new UploadDialogView();
							NYAlertDialogUtil.showDialog(IndexActivity.this, "APK下载中...", uploadDialogView.getView(IndexActivity.this), false, null, null);
							startApkDownload(configInfo);
	            dialog.cancel();
						}
					});
				}
			}

			@Override
			public void Exception(String errorMsg) {
				dialogManager.dismissLoadingDialog();
			}
		});
	}
	
	/**
	 * The network download runs off the UI thread. Progress and outcome come back only through
	 * handler messages.
	 */
	private void startApkDownload(final ConfigInfo configInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk(configInfo);
			}
		}).start();
	}
	
	UploadDialogView uploadDialogView;
	/** 放在应用自己的目录，不放共享存储 */
	private String apkPath;
	/**
	 * Created during field initialization on the activity's thread, so handleMessage runs on the
	 * UI thread and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message's what field carries a status code: a negative value means failure, 100
			// or more means complete and triggers install, and anything in between is a percentage
			// shown in the progress view.
			int prog = msg.what;
			if (prog < 0) {
				NYAlertDialogUtil.dismiss();
				ToastUtils.show(IndexActivity.this, "APK下载失败");
			} else if (prog >= 100) {
				NYAlertDialogUtil.dismiss();
				//安装
				installApk(apkPath);
			} else {
				uploadDialogView.setProg(prog);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * A null stream from the request means the connection failed, and it is reported as -1.
	 */
	private void downloadApk(ConfigInfo configInfo) {
		InputStream is = NYURLConnUtil.requestInputStream(configInfo.url, null, null);
		if (is != null) {
			File apkFile = new File(apkPath);
			File dir = apkFile.getParentFile();
			// Creates missing parent directories and removes any earlier file, so the new download
			// always starts from an empty file.
			if (!dir.exists()) dir.mkdirs();
			if (apkFile.exists()) apkFile.delete();
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(apkPath);
				int readCount;
				byte[] bytes = new byte[1024];
				int size = 0;
				while ((readCount = is.read(bytes)) != -1) {
					out.write(bytes, 0, readCount);
					size += readCount;
					// The running total is widened to long before multiplying by 100, so large
					// files cannot overflow int. For example, 512000 bytes of 1024000 gives
					// 51200000 / 1024000 = 50 percent. The last chunk yields 100 only if the bytes
					// received match the size reported by the server.
					int prog = (int)(((long) size * 100) / configInfo.size);
					handler.sendEmptyMessage(prog);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Write or read errors send -1, which dismisses the dialog and shows the failure
				// toast.
				handler.sendEmptyMessage(-1);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			} finally {
				if (out != null)
					try {
						out.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				if (is != null)
					try {
						is.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				// The connection is closed only after both streams are closed.
				NYURLConnUtil.disconnect();
			}
		} else {
			handler.sendEmptyMessage(-1);
		}
	}
	
	/**
	 * @param apkFilepath apk文件路径
	 * @functon 安装指定位置的apk文件
	 */
	public void installApk(String apkFilepath) {
		// Does nothing if the file is missing, so a download that never wrote a file cannot start
		// the installer.
		File apkfile = new File(apkFilepath);
		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// The new-task flag lets the installer run apart from this process, which is ended
			// right after.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			startActivity(i);
			// Kills this process immediately after handing the file to the installer.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Does nothing when the intent has no extras, leaving any cached user info on screen.
	 */
	void autoLogin() {

		if (null != getIntent().getExtras()) {
			if (getIntent().getBooleanExtra("isAutoLogin", false)) {
				// 自动登录登录
				String useridAndUserPWD = loginManager.getUseridAndUserPWD();

				if (!TextUtils.isEmpty(useridAndUserPWD)) {
					// The stored value is userid and password joined by a pipe. The id is the text
					// before the first pipe, and the limit-2 split keeps the rest as the password,
					// so "u1|a|b" gives id "u1" and password "a|b".
					String userid = useridAndUserPWD.split("\\|")[0];
					String userPwd = useridAndUserPWD.split("\\|", 2)[1];

					login(userid, userPwd);
				}

			} else {
				// Extras without the auto-login flag send the user to the login page and close
				// this one.
				startActivity(new Intent(this, LoginActivity.class));

				finish();
			}
		}
	}

	/**
	 * Shared by auto-login. On success it stores the credentials and user info and refreshes the
	 * labels and QR code tile before checking for updates; on failure it clears the login state
	 * and returns to the login page.
	 */
	void login(final String userid, final String userPwd) {

		dialogManager.showLoadingDialog(this);

		loginManager.UserLogin(userid, userPwd,

		new IRequestCallBack<ResultEntity<UserInfo>>() {

			@Override
			public void Success(ResultEntity<UserInfo> result) {

				dialogManager.dismissLoadingDialog();
				loginManager.setIsLogin(true);

				// Saved in the same pipe-joined form that autoLogin splits.
				loginManager.saveUseridAndUserPWD(userid + "|" + userPwd);

				UserInfo userInfo = result.getData();

				SystemInfo.getInstance().setUserInfo(userInfo);
				tv_user_id.setText(String.format("组织编号:%s", userInfo.uId));

				if (!TextUtils.isEmpty(userInfo.oParentName)) {
					tv_user_type.setText(String.format("所属组织:%s",
							userInfo.oParentName));
				}

				tv_user_name.setText(String.format("用户名:%s", userInfo.oName));

				if ("0101010102".equals(userInfo.oType) ||
						"0101010103".equals(userInfo.oType)) {
					// Visibility is set explicitly in both branches, because a previous user's
					// state may have hidden the tile.
					iv_qrcode.setVisibility(View.VISIBLE);
					iv_qrcode.setOnClickListener(IndexActivity.this);
				} else {
					iv_qrcode.setVisibility(View.GONE);
				}
				//检测是否有新版本
				checkUpdate();
			}

			@Override
			public void Exception(String errorMsg) {

				dialogManager.dismissLoadingDialog();

				// Resets the login flag and cached user so other pages do not treat the session as
				// valid.
				loginManager.setIsLogin(false);
				SystemInfo.getInstance().setUserInfo(null);

				ToastUtils.show(IndexActivity.this, errorMsg);

				startActivity(new Intent(IndexActivity.this,
						LoginActivity.class));
				finish();
			}
		});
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

	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long firstTime = 0;

	/**
	 * 退出应用程序
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// A back press more than 2000 ms after the previous one only shows the hint and
			// consumes the event. A second press within 2000 ms falls through to the default
			// handling.
			if (secondTime - firstTime > 2000) {
				ToastUtils.show(this, "再按一次退出程序");
				firstTime = secondTime;
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the settings request with result code 1 finishes this activity; any other result
		// leaves it open.
		if (requestCode == 2) {
			if (resultCode == 1) {
				finish();
			}
		}
	}

}
