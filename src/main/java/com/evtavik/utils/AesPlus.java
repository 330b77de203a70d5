/*
 * Hex-encodes the bytes from AES.encrypt as two upper-case digits per byte, so the text is twice
 * the cipher length.
 */
package com.evtavik.utils;

/**
 * AES(ECB/PKCS5) giving upper-case hex text.
 */
public class AesPlus {

	public static String Encrypt(String text, String key) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : AES.encrypt(text, key)) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
