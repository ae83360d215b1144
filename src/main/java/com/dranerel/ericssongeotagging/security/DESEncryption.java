package com.dranerel.ericssongeotagging.security;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encrypts and decrypts the saved form files (".json.enc") with DES, keyed by the session
 * password. Decrypting with the same password gives back exactly the bytes that were encrypted.
 */
public class DESEncryption {
	
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
	
	/**
	 * Reads all of is, writes the result to os, then flushes and closes both streams, also when it
	 * fails. mode is Cipher.ENCRYPT_MODE (1) or Cipher.DECRYPT_MODE (2). The key is the first 8
	 * bytes of the MD5 digest of the UTF-8 password, so a password of any length works, and null is
	 * treated as "". Decrypting with a different password normally throws BadPaddingException.
	 */
	public static void encryptOrDecrypt(String key, int mode, InputStream is, OutputStream os) throws Exception {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, __createKey(key));
			
			byte[] buffer = new byte[1024];
			int read;
			while ((read = is.read(buffer)) != -1) {
				byte[] out = cipher.update(buffer, 0, read);
				if (out != null) {
					os.write(out);
				}
			}
			byte[] last = cipher.doFinal();
			if (last != null) {
				os.write(last);
			}
			os.flush();
		} finally {
			__close(is);
			__close(os);
		}
	}
	
	/**
	 * DES key from the password: MD5 of its UTF-8 bytes, first 8 bytes.
	 */
	private static SecretKey __createKey(String password) throws Exception {
		if (password == null) {
			password = "";
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
		DESKeySpec spec = new DESKeySpec(digest);
		return SecretKeyFactory.getInstance("DES").generateSecret(spec);
	}
	
	private static void __close(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
