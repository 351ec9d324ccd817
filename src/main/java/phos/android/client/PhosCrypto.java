package phos.android.client;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Client secret key, made once before the first request and kept.
 */
public class PhosCrypto {
	private static SecretKey secretKey = null;

	public static synchronized void makeSecretKey4KTRENTAL() throws Exception {
		if(secretKey == null) {
			secretKey = KeyGenerator.getInstance("AES").generateKey();
		}
	}
}
