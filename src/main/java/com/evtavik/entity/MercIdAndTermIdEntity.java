/*
 * Serializable pair of public merchant ID and terminal ID strings, with no logic.
 */
package com.evtavik.entity;

import java.io.Serializable;

public class MercIdAndTermIdEntity implements Serializable {
	public String mercId; // MERC_ID
	public String termId; // TERM_ID 
}
