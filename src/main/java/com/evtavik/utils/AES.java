package com.evtavik.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES(ECB/PKCS5) with Base64 text, and plain Base64 for values kept on the device.
 */
public class AES {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String Encrypt(String text, String key) throws Exception {
		return Base64.encodeToString(encrypt(text, key), Base64.NO_WRAP);
	}

	/** The AES(ECB/PKCS5) bytes of the UTF-8 text. */
	static byte[] encrypt(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"));
		return cipher.doFinal(text.getBytes(UTF8));
	}

	public static String encryptBASE64(String text) {
		return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
	}

	public static String decryptBASE64(String text) {
		return new String(Base64.decode(text, Base64.NO_WRAP), UTF8);
	}
}
