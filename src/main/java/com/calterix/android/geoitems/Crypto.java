package com.calterix.android.geoitems;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts downloaded tile data: AES (ECB, PKCS5 padding) with the first 16 bytes of the key's
 * SHA-256 digest.
 */
class Crypto {

	public static byte[] decrypt(byte[] data, String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		SecretKeySpec keySpec = new SecretKeySpec(digest, 0, 16, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		return cipher.doFinal(data);
	}
}
