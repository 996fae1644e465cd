package com.ixsano.widget;

import android.text.TextUtils;

import com.ixsano.geogadtours.IxsanoConstants;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Mini Crypto Utilities
 */
public class CryptoUtil {

	/**
	 * Utility function for encrypting data strings
	 * 
	 * @param plainText The string to encrypt
	 * @return The hex string representation
	 */
	public static String encryptToHex(String plainText) {
		// Empty or null input gives null rather than an empty hex string.
		if (TextUtils.isEmpty(plainText)) {
			return null;
		}
		// getBytes uses the platform default charset, and decryptToString relies on the same
		// default to rebuild the text.
		byte[] data = encryptBytes(
				new IxsanoConstants().string3FromJNI("secKey"),
				plainText.getBytes());
		// If encryption failed, data is null and toHex returns an empty string, not null.
		return toHex(data);
	}

	/**
	 * Convert bytes to string
	 * 
	 * @param data The data to convert
	 * @return The string
	 */
	public static String toHex(byte[] data) {
		if (data != null) {
			// Each byte becomes two characters, so the capacity is exact; 16 bytes give 32
			// characters.
			StringBuffer stringBuffer = new StringBuffer(2 * data.length);
			for (int byteIndex = 0; byteIndex < data.length; byteIndex++) {
				appendHexByte(stringBuffer, data[byteIndex]);
			}
			return stringBuffer.toString();
		} else
			return "";
	}

	/**
	 * Append a byte as two hex digits
	 * 
	 * @param stringBuffer
	 *            The buffer to append to
	 * @param dataByte
	 *            The byte to convert
	 */
	private static void appendHexByte(StringBuffer stringBuffer, byte dataByte) {
		// The high nibble comes first, and masking with 0x0f drops sign extension, so byte -1
		// gives "FF".
		stringBuffer
				.append("0123456789ABCDEF".charAt((dataByte >> 4) & 0x0f))
				.append("0123456789ABCDEF".charAt(dataByte & 0x0f));
	}

	/**
	 * Encryption function
	 * @param keyData The key for encryption
	 * @param clearBytes The string to encrypt
	 * @return The encrypted byte array
	 */
	private static byte[] encryptBytes(byte[] keyData, byte[] clearBytes) {
		final String secKeyAlg = new IxsanoConstants()
				.string1FromJNI("CodeType");
		byte[] encryptedText = null;
		// Any failure here is swallowed and null returned, unlike decryptBytes, which passes its
		// exceptions up.
		try {
			// One algorithm name serves as both key type and cipher transformation, so it must be
			// valid for both.
			SecretKeySpec secretKeySpec = new SecretKeySpec(keyData, secKeyAlg);
			Cipher encrycpher = Cipher.getInstance(secKeyAlg);
			encrycpher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
			encryptedText = encrycpher.doFinal(clearBytes);
		} catch (Exception e) {
			//not possible to support any key problems, algorithm or otherwise
		}
		return encryptedText;
	}

	/**
	 * Utility function for decrypting data strings
	 * 
	 * @param cipherText The encrypted string to decrypt
	 * @return The decrypted string
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static String decryptToString(String cipherText)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		if (TextUtils.isEmpty(cipherText)) {
			return null;
		}
		byte[] data = decryptBytes(
				new IxsanoConstants().string3FromJNI("secKey"),
				hexToBytes(cipherText));
		if (data != null) {
			return new String(data);
		} else
			return null;
	}

	/**
	 * Decryption function
	 * @param keyData The key for decryption
	 * @param encryptedText The bytes to decrypt
	 * @return The decrypted byte array
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	private static byte[] decryptBytes(byte[] keyData, byte[] encryptedText)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		String secKeyAlg = new IxsanoConstants().string1FromJNI("CodeType");
		SecretKeySpec secretKeySpec = new SecretKeySpec(keyData, secKeyAlg);

		Cipher decrypcher = Cipher.getInstance(secKeyAlg);
		decrypcher.init(Cipher.DECRYPT_MODE, secretKeySpec);
		return decrypcher.doFinal(encryptedText);
	}

	/**
	 * Convert hex string to byte array
	 * 
	 * @param hexString
	 *            The hex string
	 * @return The decoded bytes
	 */
	public static byte[] hexToBytes(String hexString) {
		// Two hex characters make one byte, so "0AFF" gives 0x0A then (byte) 0xFF; an odd trailing
		// character is ignored.
		int arrayLen = hexString.length() / 2;
		byte[] returnArray = new byte[arrayLen];
		for (int arrayByte = 0; arrayByte < arrayLen; arrayByte += 1) {
			String val = hexString.substring(arrayByte * 2, arrayByte * 2 + 2);
			// byteValue keeps the low eight bits, so values 128 to 255 become negative bytes.
			returnArray[arrayByte] = Integer.valueOf(val, 16).byteValue();
		}
		return returnArray;
	}

}
