/*
 * Plain public-field holder for an upgrade's version, size, URL and description.
 */
package com.evtavik.entity;

public class ConfigInfo {

	public String version;
	public int size;
	public String url;
	public String description; // 升级说明

}
