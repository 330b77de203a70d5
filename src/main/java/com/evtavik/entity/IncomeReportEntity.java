package com.evtavik.entity;

import java.io.Serializable;

/**
 * One day's income: the day's label and its profit, both strings as the server sends them.
 */
public class IncomeReportEntity implements Serializable {

	private String date; // 日期
	private String value; // 收益

	public IncomeReportEntity(String date, String value) {
		this.date = date;
		this.value = value;
	}

	public String getDate() {
		return date;
	}

	public String getValue() {
		return value;
	}
}
