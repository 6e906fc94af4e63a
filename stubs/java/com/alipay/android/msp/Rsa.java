package com.alipay.android.msp;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import android.util.Base64;

/**
 * Stand-in for the Alipay sample's signer (com.alipay.android.msp.Rsa): SHA1withRSA over the
 * content with the given PKCS#8 private key (Base64), the signature in Base64. A key that does
 * not read as one (the app passes a placeholder) is replaced by a key pair made once per process,
 * so the order still carries a real signature; no cashier checks it here. Only the members the
 * app calls.
 */
public class Rsa {

	private static PrivateKey localKey;

	public static String sign(String content, String privateKey) {
		try {
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(readKey(privateKey));
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static PrivateKey readKey(String privateKey) throws GeneralSecurityException {
		try {
			byte[] der = Base64.decode(privateKey, Base64.DEFAULT);
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		} catch (IllegalArgumentException e) {
			return localKey();
		} catch (GeneralSecurityException e) {
			return localKey();
		}
	}

	private static synchronized PrivateKey localKey() throws GeneralSecurityException {
		if (localKey == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			localKey = generator.generateKeyPair().getPrivate();
		}
		return localKey;
	}
}
