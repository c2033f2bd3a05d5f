/*
 * Encrypts a string with the public key of an X.509 certificate read from the app's assets, and
 * returns the ciphertext as unwrapped Base64.
 */
package com.taldatra.util;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptor {

	/**
	 * Holds the last ciphertext; because it is static, it is shared by every call and thread.
	 */
	static byte[] encryptedBytes;
	public static String encrypt(String decodedStr, String asymmetricKeyFileName, String encryptionTransType, String textEncoding, Context context) 
			throws IOException, InvalidKeyException, NoSuchAlgorithmException, CertificateException, BadPaddingException,
					IllegalBlockSizeException, NoSuchPaddingException
	{
		
		InputStream insCert = new BufferedInputStream(context.getResources().getAssets().open(asymmetricKeyFileName));
		
		CertificateFactory f = CertificateFactory.getInstance("X509");
		Certificate x509cert = f.generateCertificate(insCert);
		PublicKey pk = x509cert.getPublicKey();

		// The transformation comes from the caller, for example RSA/ECB/PKCS1Padding. With such
		// padding, text longer than the key allows fails with IllegalBlockSizeException.
		Cipher pkCipher = Cipher.getInstance(encryptionTransType);
		pkCipher.init(Cipher.ENCRYPT_MODE, pk);
		encryptedBytes = pkCipher.doFinal(decodedStr.getBytes(textEncoding));

		// NO_WRAP omits the line breaks that Base64 would otherwise insert.
		String encryptedString = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

		return encryptedString;
	}
}
