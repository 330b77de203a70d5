package com.evtavik.entity;

public class VoucherInfo {


	public String order_no;//订单编号
	public String mobile;//电话
	public String coupon_no;//优惠券卷号
	public String effective_date;//过期时间
	public String consume_code;//消费码 长度为6-8
	/**
	 * Status is the only int field, so compare it with numbers 0 to 3.
	 */
	public int status;//0-未过期，1-已过期，2-已兑换，3-锁定
	public String price;//优惠券金额
	
}
