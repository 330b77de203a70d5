package com.evtavik.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in backend's voucher calls (GetVoucherInfo, ConfirmConsume) and card activation calls
 * (CardPackageInquiry, MemberJiHuo). Vouchers and cards live in data().vouchers / data().cards; an
 * activated card keeps its member in the CardRecordInfo field names that the card records read.
 */
final class VoucherActions {

	// status: 1 未消费 2 已使用 3 待退款 4 已退款
	private static final String[] STATUS = { "未消费", "已使用", "待退款", "已退款" };

	static void register(final StubServer s) {
		s.action("GetVoucherInfo", new StubServer.Action() {
			public Object handle(JsonObject body) {
				JsonObject v = s.find("vouchers", "consume_code", StubServer.text(body, "consume_code"));
				return v == null ? StubServer.fail("券码不存在，请核对后再试") : StubServer.ok(v, "查询成功");
			}
		});
		s.action("ConfirmConsume", new StubServer.Action() {
			public Object handle(JsonObject body) {
				JsonObject v = s.find("vouchers", "consume_code", StubServer.text(body, "consume_code"));
				if (v == null || !v.get("coupon_no").getAsString().equals(StubServer.text(body, "coupon_no"))) {
					return StubServer.fail("券码不存在，请核对后再试");
				}
				int status = v.get("status").getAsInt();
				if (status != 1) {
					return StubServer.fail("该券码" + STATUS[status - 1] + "，不能使用");
				}
				v.addProperty("status", 2);
				v.addProperty("used_time", StubServer.now());
				v.addProperty("used_by", StubServer.text(body, "oId"));
				return StubServer.ok(null, "券码 " + v.get("consume_code").getAsString() + " 使用成功");
			}
		});
		s.action("CardPackageInquiry", new StubServer.Action() {
			public Object handle(JsonObject body) {
				JsonObject card = s.find("cards", "mCId", StubServer.text(body, "cId"));
				String refused = refuse(card);
				if (refused != null) {
					return StubServer.fail(refused);
				}
				return StubServer.ok(null, "卡号 " + card.get("mCId").getAsString() + " 对应卡包【"
						+ card.get("pName").getAsString() + "】，确认激活吗？");
			}
		});
		s.action("MemberJiHuo", new StubServer.Action() {
			public Object handle(JsonObject body) {
				JsonObject card = s.find("cards", "mCId", StubServer.text(body, "cardId"));
				String refused = refuse(card);
				if (refused != null) {
					return StubServer.fail(refused);
				}
				if (!card.get("code").getAsString().equals(StubServer.text(body, "code"))) {
					return StubServer.fail("卡验证码错误");
				}
				String oId = StubServer.text(body, "oId");
				if (s.merchant(oId) == null) {
					return StubServer.fail("商户信息有误，请重新登录");
				}
				card.addProperty("oId", oId);
				card.addProperty("mName", StubServer.text(body, "memberName"));
				card.addProperty("mobile", StubServer.text(body, "phoneNo"));
				card.addProperty("identityId", StubServer.text(body, "identityId"));
				card.addProperty("memaile", StubServer.text(body, "email"));
				card.addProperty("cTime", StubServer.now());
				card.addProperty("activated", true);
				return StubServer.ok(null, "卡号 " + card.get("mCId").getAsString() + " 激活成功");
			}
		});
	}

	private static String refuse(JsonObject card) {
		if (card == null) {
			return "卡号不存在，请核对后再试";
		}
		JsonElement activated = card.get("activated");
		return activated != null && activated.getAsBoolean() ? "该卡已激活，不能重复激活" : null;
	}

}
