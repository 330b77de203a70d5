/*
 * Covers the home screen: auto sign-in from saved credentials followed by the version check, the
 * update download and install, a refused auto sign-in, the tiles each merchant sees, and logging
 * out from settings. setUp gives the first version entry a description containing a percent sign,
 * and updateOffer checks that the dialog shows it unchanged. autoLogin stores an id|password pair
 * through LoginManager and starts home with isAutoLogin set, while home signs in directly.
 * clickText is also used by LoginTest.
 */
package com.evtavik.page;

import static com.evtavik.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtavik.R;
import com.evtavik.TestSupport;
import com.evtavik.manager.LoginManager;
import com.evtavik.stub.StubServer;
import com.evtavik.sys.ComponentEngine;
import com.evtavik.sys.SystemInfo;
import com.evtavik.view.DialogView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Auto sign-in and update, the home tiles, and settings with log out. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		// the update's words carry a percent sign
		server.data().getAsJsonArray("versions").get(0).getAsJsonObject().addProperty("description", "1. 收款成功率 99%\n2. 修复已知问题");
	}

	/** Taps the clickable view showing the text. */
	static void clickText(Activity a, String text) {
		// Gathers every view under the window whose text contains the given words, then drops
		// non-clickable ones so a plain label with the same words is not tapped. The assertion
		// fails with the text as its message if the tap finds no click handler.
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(v -> !v.isClickable());
		assertTrue(text, found.get(0).performClick());
	}

	private IndexActivity autoLogin(String saved) {
		// The saved value is the user id and password joined by a bar, the form
		// settingsShowVersionAndLogOutClosesHome reads back from getUseridAndUserPWD.
		ComponentEngine.getInstance().getComponent(LoginManager.class).saveUseridAndUserPWD(saved);
		Intent intent = new Intent().putExtra("isAutoLogin", true);
		return Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
	}

	private static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void autoLoginSameVersionShowsNoDialog() {
		// Setting the server version to 1.0 yields no update dialog, and settings show this
		// version as V1.0. The other auto sign-in tests keep the seeded version and get the offer.
		server.data().getAsJsonArray("versions").get(0).getAsJsonObject().addProperty("version", "1.0");
		IndexActivity home = autoLogin("SH20002|888888");
		// Waits until the signed-in name is shown and the latest dialog has closed.
		TestSupport.waitFor(() -> text(home, R.id.tv_user_name).equals("用户名:绿叶餐厅") && !latest().isShowing());
		assertFalse(latest() instanceof DialogView);
		assertEquals(View.GONE, home.findViewById(R.id.iv_qrcode).getVisibility());
		assertTrue(ComponentEngine.getInstance().getComponent(LoginManager.class).isLogin());
	}

	/** Waits for the offer of the newer version once signed in again, and checks its words. */
	private Dialog updateOffer(IndexActivity home) {
		// The update offer is the first DialogView after sign-in. By then the organization line
		// for SH10001 is already filled.
		TestSupport.waitFor(() -> latest() instanceof DialogView);
		assertEquals("所属组织:城东商户联盟", text(home, R.id.tv_user_type));
		Dialog update = latest();
		assertEquals("升级提示", ((TextView) update.findViewById(R.id.title)).getText().toString());
		assertEquals("1. 收款成功率 99%\n2. 修复已知问题", ((TextView) update.findViewById(R.id.message)).getText().toString());
		return update;
	}

	@Test
	public void autoLoginOtherVersionDownloadsAndInstalls() {
		IndexActivity home = autoLogin("SH10001|123456");
		Dialog update = updateOffer(home);
		update.findViewById(R.id.confirm_btn).performClick();
		assertFalse(update.isShowing());
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("APK下载中...", shadowOf(progress).getTitle().toString());
		ProgressBar bar = progress.findViewById(R.id.progressBar1);
		// The install intent marks the end of the download. Its file is then checked for location,
		// name and a size of 20480 bytes.
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath().startsWith(home.getExternalFilesDir(null).getPath()));
		assertTrue(apk.getPath().endsWith("/apk/skb.apk"));
		assertEquals(20480, apk.length());
		assertTrue(bar.getProgress() > 90);
		assertFalse(progress.isShowing());
		// After handing off the install, the app kills its own process, which Robolectric records
		// instead of exiting.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void failedDownloadClosesProgress() {
		IndexActivity home = autoLogin("SH10001|123456");
		Dialog update = updateOffer(home);
		// Stopping the server after the offer is shown makes the download request fail.
		server.stop(); // the network goes before the download
		update.findViewById(R.id.confirm_btn).performClick();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		TestSupport.waitFor(() -> !progress.isShowing());
		assertEquals("APK下载失败", TestSupport.toast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void autoLoginRefusedGoesToLogin() {
		IndexActivity home = autoLogin("SH10001|000000");
		// A refused password finishes home, toasts the server's message, opens the login screen
		// and leaves the login flag off.
		TestSupport.waitFor(home::isFinishing);
		assertEquals("密码错误，请重新输入", TestSupport.toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ComponentEngine.getInstance().getComponent(LoginManager.class).isLogin());
	}

	private IndexActivity home(String uId) {
		TestSupport.signIn(uId);
		return Robolectric.buildActivity(IndexActivity.class).setup().get();
	}

	private static String opened(Activity a, int tile) {
		a.findViewById(tile).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// Returns the short class name of the next started activity, or null when the tap started
		// none. Reading the intent also removes it from the queue.
		return next == null ? null : next.getComponent().getShortClassName();
	}

	@Test
	public void cardIssuerTilesOpenTheirScreens() {
		IndexActivity home = home("SH10001");
		assertEquals("组织编号:SH10001", text(home, R.id.tv_user_id));
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_qrcode).getVisibility());
		assertEquals(".page.MerchantQRCodesActivity", opened(home, R.id.iv_qrcode));
		assertEquals(".page.CardTotalRecordActivity", opened(home, R.id.ll_record));
		assertEquals(".page.MerchantCardActivateActivity", opened(home, R.id.iv_activate));
		assertEquals(".page.TradingListActivity", opened(home, R.id.iv_trading));
		assertEquals(".page.IncomeStatisticsActivity", opened(home, R.id.ll_benefit));
		home.findViewById(R.id.ll_setting).performClick();
		// Result code 0 from settings leaves home open.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 0, null);
		assertFalse(home.isFinishing()); // only result 1 (logged out) closes home
	}

	@Test
	public void otherMerchantHasNoQrCodeNorCardRecords() {
		IndexActivity home = home("SH20002");
		assertEquals(View.GONE, home.findViewById(R.id.iv_qrcode).getVisibility());
		assertEquals("", text(home, R.id.tv_user_type));
		assertNull(opened(home, R.id.ll_record));
		assertEquals("您不是发卡组织，不能查看发卡记录！", TestSupport.toast());

		// home opened again with no merchant stored, as after the process was restarted
		SystemInfo.getInstance().setUserInfo(null);
		assertNull(opened(Robolectric.buildActivity(IndexActivity.class).setup().get(), R.id.ll_record));
		assertEquals("您不是发卡组织，不能查看发卡记录！", TestSupport.toast());
	}

	@Test
	public void settingsShowVersionAndLogOutClosesHome() {
		LoginManager login = ComponentEngine.getInstance().getComponent(LoginManager.class);
		// Sets the login flag and the saved pair first, so the test can see logging out clear
		// both.
		login.setIsLogin(true);
		login.saveUseridAndUserPWD("SH10001|123456");
		IndexActivity home = home("SH10001");
		home.findViewById(R.id.ll_setting).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		assertEquals("V1.0", text(settings, R.id.tv_version));
		assertEquals("设置", text(settings, R.id.tv_title));

		clickText(settings, "注销登录");
		assertTrue(settings.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertFalse(login.isLogin());
		assertEquals("", login.getUseridAndUserPWD());
		assertNull(SystemInfo.getInstance().getUserInfo());
		// Passes the settings result code back to home, which closes on that result.
		shadowOf(home).receiveResult(open, shadowOf(settings).getResultCode(), null);
		assertTrue(home.isFinishing());
	}
}
