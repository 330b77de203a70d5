/*
 * A response fills only one of the two field groups, so the other group stays null, or 0 for the
 * two int fields. Callers must read the getters that match the service they called. Setters exist
 * only for merchant_id and the list group, so only those objects can also be built locally.
 */
package com.evtavik.entity;

import java.io.Serializable;

/**
 * 交易记录实体类
 * 列表接口使用 cId/mny/dealType/time/shopName，消费录入与详情接口使用 member_id/payment_amount/
 * payment_method/payment_time/merchant_name/status
 */
public class TradingEntity implements Serializable {

	private String merchant_id; // 商户编号
	private String cId; // 会员编号
	private String dealType; // 收款方式 1:现金 2:支付宝 3:微信
	private String mny; // 收款金额
	private String shopName; // 商户名称
	private String time; // 交易时间
	private String merchant_name; // 商户名称
	private String member_id; // 会员编号
	private String payment_amount; // 收款金额
	/**
	 * Because this is an int, a missing status reads as 0, which is the same value as unpaid.
	 */
	private int status; // 0:未支付 1:已支付 2:支付失败
	/**
	 * Unlike dealType this is an int, so a missing value reads as 0, which lies outside a range
	 * that starts at 1.
	 */
	private int payment_method; // 收款方式,从1开始
	private String payment_time; // 交易时间

	public String getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getDealType() {
		return dealType;
	}

	public void setDealType(String dealType) {
		this.dealType = dealType;
	}

	public String getMny() {
		return mny;
	}

	public void setMny(String mny) {
		this.mny = mny;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getTime() {
		return time;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getMember_id() {
		return member_id;
	}

	public String getPayment_amount() {
		return payment_amount;
	}

	public int getStatus() {
		return status;
	}

	public int getPayment_method() {
		return payment_method;
	}

	public String getPayment_time() {
		return payment_time;
	}
}
