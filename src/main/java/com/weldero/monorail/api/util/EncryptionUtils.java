package com.weldero.monorail.api.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Passwords that the UI stores encrypted, as ENC(&lt;Base64 of the AES cipher text&gt;).
 */
public class EncryptionUtils {
	private static final byte[] KEY = "EMAUIPasswordKey".getBytes(StandardCharsets.UTF_8);

	/**
	 * @return the plain text of an ENC(...) password; any other value, null included, unchanged,
	 *         so that a password may be decrypted more than once
	 */
	public static String decryptPassword(String password) {
		if (password == null || !password.startsWith("ENC(") || !password.endsWith(")")) {
			return password;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			byte[] cipherText = Base64.getDecoder().decode(password.substring(4, password.length() - 1));
			return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IllegalArgumentException("Password could not be decrypted", e);
		}
	}
}
