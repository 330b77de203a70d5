/*
 * Holds one day of card issuing as strings. There are no setters, so its values come only from
 * deserializing, as JsonParser does.
 */
package com.evtavik.entity;

import java.io.Serializable;

/**
 * 发卡记录的一天：日期与当天发卡数。第一页末尾多一条，只带total(天数)。
 */
public class CardTotalRecordInfo implements Serializable {

	private String date;//发卡日期
	private String count;//发卡数量
	private String total;//记录总数

	public String getDate() {
		return date;
	}

	public String getCount() {
		return count;
	}

	public String getTotal() {
		return total;
	}
}
