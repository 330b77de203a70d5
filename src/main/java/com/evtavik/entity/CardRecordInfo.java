package com.evtavik.entity;

import java.io.Serializable;

/**
 * Card issuer record. The internal-staff flag is a string, not a boolean.
 */
public class CardRecordInfo implements Serializable{
	
	public String mobile;//发卡人电话
	public String memaile;//发卡人是否为内部人员
	public String cTime;//发卡时间
	public String identityId;//发卡人身份证
	public String mCId;//发卡人会员编号
	public String mName;//发卡人姓名
	
}
