package com.evtavik.stub;

import com.evtavik.entity.Benefit;
import com.evtavik.entity.IncomeReportEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in backend's Benefit calls. The merchant's profit is the sum of its paid records
 * (status 1); its card profit is the count of paid cards (mType 1) activated at it. Days are the
 * server's local days, taken from payment_time and cTime.
 */
final class BenefitActions {

	static void register(StubServer s) {
		try {
			s.service(Crypto.encryptBase64("10038", "AES_KEY_16_CHARS"), form -> benefit(s, form.get("oId")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object benefit(StubServer s, String oId) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		JsonObject merchant = s.merchant(oId);
		if (merchant == null || !oId.equals(StubServer.text(merchant, "oId"))) {
			answer.put("status", "1");
			answer.put("msg", "组织不存在");
			return answer;
		}
		LocalDate today = LocalDate.now();
		YearMonth month = YearMonth.from(today), lastMonth = month.minusMonths(1);
		// this month, last month, seven days
		double[] profit = new double[3], cards = new double[3], days = new double[7];
		for (JsonElement e : s.data().getAsJsonArray("records")) {
			JsonObject r = e.getAsJsonObject();
			boolean own = oId.equals(StubServer.text(r, "oId"))
					|| StubServer.text(merchant, "uId").equals(StubServer.text(r, "merchant_id"));
			if (own && "1".equals(StubServer.text(r, "status"))) {
				LocalDate day = LocalDate.parse(StubServer.text(r, "payment_time").substring(0, 10));
				double amount = Double.parseDouble(StubServer.text(r, "payment_amount").replace(",", ""));
				int i = add(profit, day, today, month, lastMonth, amount);
				if (i >= 0) {
					days[i] += amount;
				}
			}
		}
		for (JsonObject c : CardActions.cards(s, oId)) {
			if ("1".equals(StubServer.text(c, "mType"))) {
				add(cards, LocalDate.parse(CardActions.day(c)), today, month, lastMonth, 1);
			}
		}
		List<IncomeReportEntity> dates = new ArrayList<IncomeReportEntity>();
		for (int i = 0; i < 7; i++) {
			dates.add(new IncomeReportEntity(today.minusDays(6 - i).toString().substring(5), money(days[i])));
		}
		Benefit benefit = new Benefit();
		benefit.setProfitTotal(money(profit[0]));
		benefit.setProfitCardTotal(count(cards[0]));
		benefit.setOndProfitTotal(money(profit[1]));
		benefit.setOndProfitCard(count(cards[1]));
		benefit.setSedProfitTotalSum(money(profit[2]));
		benefit.setSedProfitCardSum(count(cards[2]));
		benefit.setDates(dates);
		answer.put("status", "0");
		answer.put("msg", "");
		answer.put("result", benefit);
		return answer;
	}

	/** Adds the amount to this month [0], last month [1] and the last seven days [2]; returns the day's index in the seven, or -1. */
	private static int add(double[] sums, LocalDate day, LocalDate today, YearMonth month, YearMonth lastMonth, double amount) {
		YearMonth m = YearMonth.from(day);
		if (m.equals(month)) {
			sums[0] += amount;
		} else if (m.equals(lastMonth)) {
			sums[1] += amount;
		}
		int i = 6 - (int) (today.toEpochDay() - day.toEpochDay());
		if (i >= 0 && i < 7) {
			sums[2] += amount;
			return i;
		}
		return -1;
	}

	private static String count(double n) {
		return String.valueOf((int) n);
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}
}
