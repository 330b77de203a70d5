package com.evtavik.entity;

import java.io.Serializable;

/**
 * Every field is a string, including the level and status codes, so compare codes as strings, for
 * example oStatus "1".
 */
public class UserInfo  implements Serializable{

	public String uId;
	public String ciMobile;
	public String mercId;
	public String oType;// 服务商等级1：商业方；2：渠道商
	public String oStatus;// 服务商状态0：审核中 ；1：正常
	public String ciEmail;
	public String oId;// 加盟商id
	public String oName; // 渠道商名称
	public String oAddress; // 渠道商地址
	public String ciTelephone; // 渠道商电话
	public String oAddTime; // 渠道商添加时间
	public String oArea;
	public String dCodeName;
	public String opPointRatio; // 积分比例
	public String termId; // 终端商户号
	/**
	 * The coordinates are strings and must be parsed before use.
	 */
	public String mapX; //手机打开高德地图使用的百度地图坐标->X坐标
	public String mapY; //手机打开高德地图使用的百度地图坐标->y坐标
	
	public String oParentName; // 所属联盟
	public String aParentIdProvince; // 所属省份
	public String aParentIdCity; // 所属城市


}
