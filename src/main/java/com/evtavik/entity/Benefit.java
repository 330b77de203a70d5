/*
 * Serializable holder for profit figures of the current and previous month plus a recent daily
 * trend list, all filled through plain getters and setters. Every figure stays a String, so any
 * arithmetic or formatting happens in the caller.
 */
package com.evtavik.entity;

import java.io.Serializable;
import java.util.List;

public class Benefit implements Serializable {

	/**
	 * Figures arrive as text and are never parsed here, so an empty or non-numeric value passes
	 * through unchanged.
	 */
	private String profitCardTotal; // 当月利润发卡总数
	private String profitTotal; // 当月利润总数
	private String sedProfitTotalSum; // 当月标准版总利润
	private String ondProfitCard; // 上月利润发卡总数
	private String ondProfitTotal; // 上月利润总数
	private String sedProfitCardSum; // 当月标准版发卡总利润
	/**
	 * Null until setDates is called; the setter keeps the given list itself rather than a copy.
	 */
	private List<IncomeReportEntity> dates; // 最近一周利润走势

	public String getProfitCardTotal() {
		return profitCardTotal;
	}

	public void setProfitCardTotal(String profitCardTotal) {
		this.profitCardTotal = profitCardTotal;
	}

	public String getProfitTotal() {
		return profitTotal;
	}

	public void setProfitTotal(String profitTotal) {
		this.profitTotal = profitTotal;
	}

	public String getSedProfitTotalSum() {
		return sedProfitTotalSum;
	}

	public void setSedProfitTotalSum(String sedProfitTotalSum) {
		this.sedProfitTotalSum = sedProfitTotalSum;
	}

	public String getOndProfitCard() {
		return ondProfitCard;
	}

	public void setOndProfitCard(String ondProfitCard) {
		this.ondProfitCard = ondProfitCard;
	}

	public String getOndProfitTotal() {
		return ondProfitTotal;
	}

	public void setOndProfitTotal(String ondProfitTotal) {
		this.ondProfitTotal = ondProfitTotal;
	}

	public String getSedProfitCardSum() {
		return sedProfitCardSum;
	}

	public void setSedProfitCardSum(String sedProfitCardSum) {
		this.sedProfitCardSum = sedProfitCardSum;
	}

	public List<IncomeReportEntity> getDates() {
		return dates;
	}

	public void setDates(List<IncomeReportEntity> dates) {
		this.dates = dates;
	}

	

}
