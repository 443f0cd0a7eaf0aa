/*
 * Applies a reversible substitution to each character. Digits are mirrored (0 with 9, 1 with 8),
 * letters shift three places forward with wraparound inside each case, and every other char passes
 * through unchanged. decrypt and encrypt just map each char of the string.
 */
package com.normerix.biz.common.util.cryptography;

public class Shift {

	public static String decrypt(String encodedPassword) {
		StringBuffer clearPassword = new StringBuffer();
		int passwordLength = encodedPassword.length();
		for (int i = 0; i < passwordLength; i++) {
			char encodeChar = encodedPassword.charAt(i);
			clearPassword.append(decryptChar(encodeChar));
		}
		return clearPassword.toString();
	}
	
	public static String encrypt(String clearPassword) {
		StringBuffer encodedPassword = new StringBuffer();
		int passwordLength = clearPassword.length();
		for (int i = 0; i < passwordLength; i++) {
			char clearChar = clearPassword.charAt(i);
			encodedPassword.append(encryptChar(clearChar));
		}
		return encodedPassword.toString();
	}
	

	public static char decryptChar(char encodeChar) {
		int clearChar = 0;
		if ((encodeChar >= 48) && (encodeChar <= 57)) {
			clearChar = 105 - encodeChar;
		} else if (((encodeChar >= 68) && (encodeChar <= 90))
				|| ((encodeChar >= 100) && (encodeChar <= 122))) {
			// This is the inverse of the +3 shift, so 'D'(68) becomes 'A'(65).
			clearChar = encodeChar - 3;
		} else if (((encodeChar >= 97) && (encodeChar <= 99))
				|| ((encodeChar >= 65) && (encodeChar <= 67))) {
			clearChar = encodeChar + 23;
		} else {
			clearChar = encodeChar;
		}
		return (char) clearChar;
	}
	
	public static char encryptChar(char clearChar) {
		int encodeChar = 0;
		if ((clearChar >= 48) && (clearChar <= 57)) {
			// 105 - c maps '0'(48) to '9'(57) and back, so the same formula works in both
			// directions.
			encodeChar = 105 - clearChar;
		} else if (((clearChar >= 65) && (clearChar <= 87))
				|| ((clearChar >= 97) && (clearChar <= 119))) {
			encodeChar = clearChar + 3;
		} else if (((clearChar >= 88) && (clearChar <= 90))
				|| ((clearChar >= 120) && (clearChar <= 122))) {
			// X, Y and Z wrap to A, B and C, for example 'X'(88) - 23 = 65, which is 'A'.
			encodeChar = clearChar - 23;
		} else {
			encodeChar = clearChar;
		}
		return (char) encodeChar;
	}
}
