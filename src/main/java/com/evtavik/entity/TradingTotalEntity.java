/*
 * Serializable holder for a trading total count and sum, both as strings, plus the list of
 * TradingEntity records; the list stays null until setList is called.
 */
package com.evtavik.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TradingTotalEntity implements Serializable{
	private String totalCount;
	private String sum;
	private ArrayList<TradingEntity> list;
	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
	public String getTotalCount() {
		return totalCount;
	}
	public void setSum(String sum) {
		this.sum = sum;
	}
	public String getSum() {
		return sum;
	}
	public void setList(ArrayList<TradingEntity> list) {
		this.list = list;
	}
	public ArrayList<TradingEntity> getList() {
		return list;
	}
}
