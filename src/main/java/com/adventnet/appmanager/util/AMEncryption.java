package com.adventnet.appmanager.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the passwords that are kept encrypted, such as the HTTPS
 * connector's keystore passwords in server.xml: AES-128/ECB/PKCS5Padding with
 * the key below, as Base64 text. A password is encrypted with
 * <pre>printf %s 'password' | openssl enc -aes-128-ecb -K 616d2d746f6d6361742d6167656e7421 -a -A</pre>
 */
public class AMEncryption {

	private static final byte[] KEY = "am-tomcat-agent!".getBytes(StandardCharsets.US_ASCII);

	public static String decrypt(String encrypted) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
	}
}
