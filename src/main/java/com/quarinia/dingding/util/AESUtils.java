/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, using a key and IV held as constants,
 * and Base64 without line breaks for the text form. Both public methods build a fresh Cipher on
 * each call. Both return null on null input or on any failure, so a caller cannot tell a failure
 * from a null value.
 */
package com.quarinia.dingding.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存密码用的 AES 加解密（AES/CBC/PKCS5Padding，结果为 Base64 文本）
 */
public class AESUtils {

	private static final String KEY = "dD9#kq2Lw7Xp4Rz1";
	private static final String IV = "3fHs8Ve6Nb0Yt5Qm";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static Cipher getCipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
		return cipher;
	}

	/** 明文为 null 时返回 null */
	public static String encrypt(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			// A new cipher per call means no Cipher instance is shared between callers.
			byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 密文为 null 或无法解密时返回 null */
	public static String decrypt(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		try {
			// Bad Base64, bad padding or a failed decrypt all reach the catch and give null.
			byte[] data = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
			return new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
