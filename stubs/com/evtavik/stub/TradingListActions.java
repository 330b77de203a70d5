package com.evtavik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's TradingList call: one merchant's paid records between two days (the
 * screen sends the same day twice), narrowed by payment type and by the member's mobile or card
 * number, newest first, a page at a time, with the count and sum of all that match.
 */
final class TradingListActions {

	/** the list's payment codes: 01 cash, 13 Alipay, 03 card; -1 asks for every type */
	static final String ALL = "-1";

	static void register(final StubServer s) {
		s.service("427A650E2CFE56AFE494591B981BDE35", new StubServer.Service() {
			public Object handle(Map<String, String> form) {
				return list(s, form);
			}
		});
	}

	private static Object list(StubServer s, Map<String, String> form) {
		String oId = form.get("oId"), start = form.get("startTime"), end = form.get("endTime");
		String dealType = form.get("dealType"), mobile = form.get("mMobile"), cId = form.get("cId");
		int pageSize, page;
		try {
			pageSize = Integer.parseInt(form.get("pageSize"));
			page = Integer.parseInt(form.get("pCountIndex"));
		} catch (RuntimeException e) {
			return answer("1", "分页参数有误", null);
		}
		if (s.merchant(oId) == null)
			return answer("1", "商户不存在", null);
		if (!isDay(start) || !isDay(end) || pageSize < 1 || page < 1)
			return answer("1", "查询参数有误", null);
		List<JsonObject> found = new ArrayList<JsonObject>();
		double sum = 0;
		for (JsonElement e : s.data().getAsJsonArray("records")) {
			JsonObject r = e.getAsJsonObject();
			String day = StubServer.text(r, "payment_time").substring(0, 10);
			if (!oId.equals(StubServer.text(r, "oId")) || !"1".equals(StubServer.text(r, "status"))
					|| day.compareTo(start) < 0 || day.compareTo(end) > 0)
				continue;
			if (!StubServer.isEmpty(dealType) && !ALL.equals(dealType) && !dealType.equals(code(r)))
				continue;
			if (!StubServer.isEmpty(cId) && !cId.equals(StubServer.text(r, "member_id")))
				continue;
			if (!StubServer.isEmpty(mobile) && !mobile.equals(mobile(s, r)))
				continue;
			found.add(0, r); // saved later first, so a sort tie keeps the newest on top
			sum += Double.parseDouble(StubServer.text(r, "payment_amount"));
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return StubServer.text(b, "payment_time").compareTo(StubServer.text(a, "payment_time"));
			}
		});
		JsonArray rows = new JsonArray();
		for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
			JsonObject row = PaymentActions.entity(found.get(i));
			row.addProperty("dealType", code(found.get(i)));
			rows.add(row);
		}
		JsonObject result = new JsonObject();
		result.addProperty("totalCount", String.valueOf(found.size()));
		result.addProperty("sum", String.format("%.2f", sum));
		result.add("list", rows);
		return answer("0", "查询成功", result);
	}

	/** The list's code of a record's payment method: the app's 1 (cash) and 2 (Alipay) are renamed. */
	private static String code(JsonObject r) {
		String method = StubServer.text(r, "payment_method");
		return "1".equals(method) ? "01" : "2".equals(method) ? "13" : method;
	}

	/**
	 * The paying member's mobile: the member id itself when it is one, else the mobile on the
	 * activated card of that number.
	 */
	private static String mobile(StubServer s, JsonObject r) {
		String member = StubServer.text(r, "member_id");
		if (StubServer.text(r, "mobile") != null)
			return StubServer.text(r, "mobile");
		JsonObject card = s.find("cards", "mCId", member);
		return card != null && StubServer.text(card, "mobile") != null ? StubServer.text(card, "mobile") : member;
	}

	private static boolean isDay(String text) {
		return text != null && text.matches("\\d{4}-\\d{2}-\\d{2}");
	}

	private static Map<String, Object> answer(String status, String message, Object result) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("status", status);
		answer.put("message", message);
		answer.put("result", result);
		return answer;
	}
}
