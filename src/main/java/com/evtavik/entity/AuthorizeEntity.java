package com.evtavik.entity;

/**
 * 授权管理实体类
 * @className AuthorizeEntity
 */
public class AuthorizeEntity {

	/**
	 * This flag is the only data the entity carries.
	 */
	public boolean success; // 是否成功授权 

}
