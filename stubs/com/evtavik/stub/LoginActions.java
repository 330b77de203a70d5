package com.evtavik.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URL;

/**
 * The stand-in backend's sign-in (MerchantLoginNew) and version (GetSKBVersion) calls. Merchants sign
 * in with their uId and the password of data().merchants, sent as AesPlus hex under the login key;
 * versions come from data().versions, and the APK a version names is served at its url's path with
 * the size the version gives.
 */
final class LoginActions {

	private static final String LOGIN_KEY = "LOGIN_KEY_16CHAR";

	static void register(final StubServer s) {
		s.action("MerchantLoginNew", new StubServer.Action() {
			public Object handle(JsonObject body) throws Exception {
				JsonObject m = s.merchant(StubServer.text(body, "MerchantName"));
				String pwd = StubServer.text(body, "MerchantPwd");
				if (m == null) {
					return StubServer.fail("用户名不存在");
				}
				if (pwd == null || !Crypto.decryptHex(pwd, LOGIN_KEY).equals(StubServer.text(m, "password"))) {
					return StubServer.fail("密码错误，请重新输入");
				}
				JsonObject user = m.deepCopy();
				user.remove("password");
				return StubServer.ok(user, "登录成功");
			}
		});
		s.action("GetSKBVersion", new StubServer.Action() {
			public Object handle(JsonObject body) throws Exception {
				for (JsonElement e : s.data().getAsJsonArray("versions")) {
					JsonObject v = e.getAsJsonObject();
					if (v.get("type").getAsString().equals(StubServer.text(body, "type"))) {
						s.resource(new URL(v.get("url").getAsString()).getPath(), new byte[v.get("size").getAsInt()]);
						return StubServer.ok(v, "获取成功");
					}
				}
				return StubServer.fail("没有版本信息");
			}
		});
	}
}
