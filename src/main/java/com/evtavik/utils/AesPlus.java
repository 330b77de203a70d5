package com.evtavik.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES(ECB/PKCS5) giving upper-case hex text.
 */
public class AesPlus {

	public static String Encrypt(String text, String key) throws Exception {
		Charset utf8 = Charset.forName("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(utf8), "AES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(text.getBytes(utf8))) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
