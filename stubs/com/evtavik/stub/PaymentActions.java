package com.evtavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The stand-in backend's Payment calls: the device check (IsAuthorize, AppPosAuthorize), the
 * merchant's terminal ids (GetMercTermId) and consume records (SaveConsumeRecord,
 * GetConsumeRecordInfo). Device authorization is a licence the real backend grants by hand, so the
 * stand-in only records applications in data().authorizations and never authorizes a device.
 * Records live in data().records; cash is paid at once, Alipay and WeChat go through an outside
 * payment service that isn't rebuilt, so they stay unpaid until {@link #markPaid} is called.
 */
public final class PaymentActions {

	/** payment_method codes as the app sends them (its dealType) */
	static final int CASH = 1, ALIPAY = 2, WEIXIN = 3;
	private static int sequence;

	static void register(final StubServer s) {
		s.action("IsAuthorize", new StubServer.Action() {
			public Object handle(JsonObject body) {
				boolean applied = application(s, StubServer.text(body, "uId"), StubServer.text(body, "imei")) != null;
				Map<String, Object> answer = StubServer.fail(applied ? "您的设备授权申请已提交,正在审核中,请耐心等待!"
						: "该设备尚未授权,是否申请授权?");
				JsonObject data = new JsonObject();
				data.addProperty("success", applied);
				answer.put("data", data);
				return answer;
			}
		});
		s.action("AppPosAuthorize", new StubServer.Action() {
			public Object handle(JsonObject body) {
				String uId = StubServer.text(body, "uId"), imei = StubServer.text(body, "imei");
				if (s.merchant(uId) == null)
					return StubServer.fail("商户不存在");
				if (StubServer.isEmpty(imei))
					return StubServer.fail("无法获取设备识别码,申请失败!");
				if (application(s, uId, imei) != null)
					return StubServer.fail("该设备已提交过授权申请,请勿重复申请!");
				JsonObject a = new JsonObject();
				a.addProperty("uId", uId);
				a.addProperty("imei", imei);
				a.addProperty("model", StubServer.text(body, "model"));
				a.addProperty("time", StubServer.now());
				s.data().getAsJsonArray("authorizations").add(a);
				return StubServer.ok(null, "授权申请已提交,请等待审核!");
			}
		});
		s.action("GetMercTermId", new StubServer.Action() {
			public Object handle(JsonObject body) {
				JsonObject m = s.merchant(StubServer.text(body, "uId"));
				if (m == null)
					return StubServer.fail("商户不存在");
				if (StubServer.isEmpty(StubServer.text(m, "mercId")) || StubServer.isEmpty(StubServer.text(m, "termId")))
					return StubServer.fail("该商户尚未开通收款终端");
				JsonObject ids = new JsonObject();
				ids.addProperty("mercId", StubServer.text(m, "mercId"));
				ids.addProperty("termId", StubServer.text(m, "termId"));
				return StubServer.ok(ids, "获取成功");
			}
		});
		s.action("SaveConsumeRecord", new StubServer.Action() {
			public Object handle(JsonObject body) {
				JsonObject m = s.merchant(StubServer.text(body, "oId"));
				if (m == null)
					m = s.merchant(StubServer.text(body, "merchant_id"));
				String member = StubServer.text(body, "member_no");
				int method;
				double amount;
				try {
					method = Integer.parseInt(StubServer.text(body, "payment_method"));
					amount = Double.parseDouble(StubServer.text(body, "payment_amount"));
				} catch (RuntimeException e) {
					return StubServer.fail("收款金额或收款方式有误");
				}
				if (m == null)
					return StubServer.fail("商户不存在");
				if (StubServer.isEmpty(member))
					return StubServer.fail("会员编号不能为空");
				if (method < CASH || method > WEIXIN || amount <= 0)
					return StubServer.fail("收款金额或收款方式有误");
				if (method == CASH && amount > 50000 || method == ALIPAY && amount > 5000)
					return StubServer.fail("超出单笔收款限额");
				Date time = new Date();
				JsonObject r = new JsonObject();
				r.addProperty("order_no", new SimpleDateFormat("yyyyMMddHHmmss").format(time) + String.format("%04d", ++sequence % 10000));
				r.addProperty("oId", StubServer.text(m, "oId"));
				r.addProperty("merchant_id", StubServer.text(m, "uId"));
				r.addProperty("merchant_name", StubServer.isEmpty(StubServer.text(body, "merchant_name")) ? StubServer.text(m, "oName")
						: StubServer.text(body, "merchant_name"));
				r.addProperty("member_id", member);
				r.addProperty("mercId", StubServer.text(body, "mercId"));
				r.addProperty("termId", StubServer.text(body, "termId"));
				r.addProperty("payment_amount", StubServer.text(body, "payment_amount"));
				r.addProperty("payment_method", method);
				r.addProperty("status", method == CASH ? 1 : 0);
				r.addProperty("payment_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
				s.data().getAsJsonArray("records").add(r);
				return StubServer.ok(entity(r), StubServer.text(r, "order_no"));
			}
		});
		s.action("GetConsumeRecordInfo", new StubServer.Action() {
			public Object handle(JsonObject body) {
				JsonObject r = s.find("records", "order_no", StubServer.text(body, "order_no"));
				if (r == null || !StubServer.text(r, "oId").equals(StubServer.text(body, "oId")))
					return StubServer.fail("订单不存在");
				return StubServer.ok(entity(r), "获取成功");
			}
		});
	}

	/** Marks a record paid, as the outside payment service would report it; false when not found. */
	public static boolean markPaid(String orderNo) {
		synchronized (StubServer.get()) {
			JsonObject r = StubServer.get().find("records", "order_no", orderNo);
			if (r != null)
				r.addProperty("status", 1);
			return r != null;
		}
	}

	/** A record as the app's TradingEntity reads it: the record's fields and the list names. */
	static JsonObject entity(JsonObject r) {
		JsonObject e = r.deepCopy();
		e.addProperty("cId", StubServer.text(r, "member_id"));
		e.addProperty("mny", StubServer.text(r, "payment_amount"));
		e.addProperty("dealType", StubServer.text(r, "payment_method"));
		e.addProperty("time", StubServer.text(r, "payment_time"));
		e.addProperty("shopName", StubServer.text(r, "merchant_name"));
		return e;
	}

	private static JsonObject application(StubServer s, String uId, String imei) {
		JsonArray all = s.data().getAsJsonArray("authorizations");
		for (JsonElement e : all) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("uId").getAsString().equals(uId) && a.get("imei").getAsString().equals(imei))
				return a;
		}
		return null;
	}
}
