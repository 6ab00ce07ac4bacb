/*
 * Encrypts and decrypts strings with a key, IV and cipher transformation taken from a
 * CipherOption, exchanging key, IV and ciphertext as Base64 text. It also converts between
 * strings, bytes and uppercase hex, and offers a DES encryption whose output is hex.
 */
package net.zalvovan.m.billing.raven.helper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * 암호화
	 */
	public static String encrypt(String src, CipherOption option) throws Exception {
		// Base64.DEFAULT output wraps lines and ends with a newline; decrypt accepts that form.
		return Base64.encodeToString(
				encrypt(Base64.decode(option.getKey(), Base64.DEFAULT), src.getBytes(), option),
				Base64.DEFAULT);
	}

	/**
	 * 복호화
	 */
	public static String decrypt(String src, CipherOption option) throws Exception {
		byte[] decrypted = decrypt(Base64.decode(option.getKey(), Base64.DEFAULT),
				Base64.decode(src, Base64.DEFAULT), option);
		return new String(decrypted);
	}

	/**
	 * 암호화
	 */
	protected static byte[] encrypt(byte[] raw, byte[] clear, CipherOption option) throws Exception {
		// The decoded key must be 16, 24 or 32 bytes for AES, and the decoded IV must match the
		// transformation's block size, or cipher.init throws.
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance(option.getAlgorithm());
		byte[] ivByte = Base64.decode(option.getIV(), Base64.DEFAULT);
		IvParameterSpec ivParamSpec = new IvParameterSpec(ivByte);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParamSpec);
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	/**
	 * 복호화
	 */
	protected static byte[] decrypt(byte[] raw, byte[] encrypted, CipherOption option) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance(option.getAlgorithm());
		byte[] ivByte = Base64.decode(option.getIV(), Base64.DEFAULT);
		IvParameterSpec ivParamSpec = new IvParameterSpec(ivByte);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParamSpec);
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	/**
	 * hex string으로 변환
	 */
	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	/**
	 * hex string을 문자열로 변환
	 */
	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	/**
	 * hex string을 byte 배열로 변환
	 */
	public static byte[] toByte(String hexString) {
		// An odd-length string drops its last digit, so "ABC" gives one byte 0xAB. Pairs above 7F
		// wrap: "FF" parses to 255 and byteValue() gives -1. A non-hex pair throws
		// NumberFormatException.
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		return result;
	}

	/**
	 * hex string으로 변환
	 */
	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private static void appendHex(StringBuffer sb, byte b) {
		// b >> 4 sign-extends a negative byte, but the mask keeps only the high nibble: for b =
		// -1, (-1 >> 4) & 0x0f is 15, giving "FF".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	private static String defaultEncoding = "UTF-8";

	/**
	 * DESKeySpec reads the first 8 bytes of the UTF-8 key and throws InvalidKeyException when
	 * there are fewer.
	 */
	private static SecretKey getKey(String key) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException{
		byte[]             keyData = key.getBytes(defaultEncoding);
		DESKeySpec         desKeySpec = new DESKeySpec(keyData);
		SecretKeyFactory   keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey          secretKey = keyFactory.generateSecret(desKeySpec);

		return secretKey;
	}

	public static String DESEncrypt(String key,String str) throws Exception {
		// Null or empty input returns an empty string without touching the cipher.
		if (null == str || str.length() == 0) return "";

		Cipher    cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// The key's UTF-8 bytes also form the IV. DES/CBC needs an 8-byte IV, so the key must
		// encode to exactly 8 bytes or init throws.
		IvParameterSpec iv = new IvParameterSpec(key.getBytes(defaultEncoding));
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key), iv);

		byte[]   	objByte = cipher.doFinal(str.getBytes(defaultEncoding));
		StringBuffer    objRetBuffer = new StringBuffer();

		for(byte b : objByte) {
			// Masking with 0xFF turns -1 into 255, so each byte gives two uppercase digits, the
			// same form toHex(byte[]) writes.
			objRetBuffer.append(String.format("%02X", b & 0xFF));

		}

		return objRetBuffer.toString();
	}

}
