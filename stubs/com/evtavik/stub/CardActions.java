package com.evtavik.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in backend's Card calls: the merchant's card-issue records, computed from the activated
 * cards in data().cards. Answers are Pagination3 ({status "0" = success, message, total, result}).
 */
final class CardActions {

	static final String KEY = "AES_KEY_16_CHARS";

	static void register(StubServer s) {
		// Card issue records: days with activations, or the week / month count
		s.service("737A280E753F4FE86A3E877748D00EE8", form -> {
			String oId = Crypto.decryptHex(form.get("oId"), KEY);
			String dateFormat = Crypto.decryptHex(form.get("dateFormat"), KEY);
			List<JsonObject> cards = cards(s, oId);
			if (cards == null) {
				return answer("1", "商户不存在", "0", null);
			}
			if ("week".equals(dateFormat) || "month".equals(dateFormat)) {
				LocalDate from = LocalDate.now().minusDays("week".equals(dateFormat) ? 6 : 29);
				int n = 0;
				for (JsonObject c : cards) {
					n += LocalDate.parse(day(c)).isBefore(from) ? 0 : 1;
				}
				return answer("0", "", "" + n, new ArrayList<Object>());
			}
			if (!"default".equals(dateFormat)) {
				return answer("1", "dateFormat错误", "0", null);
			}
			TreeMap<String, Integer> days = new TreeMap<String, Integer>(Collections.reverseOrder());
			for (JsonObject c : cards) {
				days.merge(day(c), 1, Integer::sum);
			}
			List<Object> rows = new ArrayList<Object>();
			for (Map.Entry<String, Integer> d : days.entrySet()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("date", d.getKey());
				row.put("count", "" + d.getValue());
				rows.add(row);
			}
			int page = Integer.parseInt(Crypto.decryptHex(form.get("pCountIndex"), KEY));
			List<Object> result = page(rows, page, Integer.parseInt(form.get("pageSize")));
			if (page == 1) {
				result.add(Collections.singletonMap("total", "" + rows.size()));
			}
			return answer("0", "", "" + cards.size(), result);
		});
		// Card issue details: one day's cards of one kind (mType 1 paid, 0 free)
		s.service(type10050(), form -> {
			String oId = Crypto.decryptHex(form.get("oId"), KEY);
			String mType = Crypto.decryptHex(form.get("mType"), KEY);
			String date = Crypto.decryptHex(form.get("dateFormat"), KEY);
			List<JsonObject> cards = cards(s, oId);
			if (cards == null) {
				return answer("1", "商户不存在", "0", null);
			}
			List<Object> rows = new ArrayList<Object>();
			for (JsonObject c : cards) {
				if (date.equals(day(c)) && mType.equals(StubServer.text(c, "mType"))) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("mCId", StubServer.text(c, "mCId"));
					for (String f : new String[] { "mName", "mobile", "identityId", "memaile", "cTime" }) {
						row.put(f, StubServer.text(c, f));
					}
					rows.add(row);
				}
			}
			int page = Integer.parseInt(Crypto.decryptHex(form.get("pCountIndex"), KEY));
			return answer("0", "", "" + rows.size(), page(rows, page, 15));
		});
	}

	private static String type10050() {
		try {
			return Crypto.encryptHex("10050", KEY);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The merchant's activated cards, newest first; null for an unknown merchant. */
	static List<JsonObject> cards(StubServer s, String oId) {
		if (oId.isEmpty() || s.merchant(oId) == null) {
			return null;
		}
		String merchantOId = StubServer.text(s.merchant(oId), "oId");
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (JsonElement e : s.data().getAsJsonArray("cards")) {
			JsonObject c = e.getAsJsonObject();
			if (c.has("activated") && c.get("activated").getAsBoolean() && merchantOId.equals(StubServer.text(c, "oId"))) {
				cards.add(c);
			}
		}
		cards.sort((a, b) -> StubServer.text(b, "cTime").compareTo(StubServer.text(a, "cTime")));
		return cards;
	}

	static String day(JsonObject card) {
		return StubServer.text(card, "cTime").substring(0, 10);
	}

	private static List<Object> page(List<Object> rows, int page, int size) {
		int from = Math.min(rows.size(), Math.max(0, (page - 1) * size));
		return new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	private static Map<String, Object> answer(String status, String message, String total, List<Object> result) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("status", status);
		answer.put("message", message);
		answer.put("total", total);
		answer.put("result", result);
		return answer;
	}
}
