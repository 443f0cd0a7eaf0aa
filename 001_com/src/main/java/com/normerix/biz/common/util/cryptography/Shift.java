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
	
	public static String encrypt(String encodedPassword) {
		StringBuffer clearPassword = new StringBuffer();
		int passwordLength = encodedPassword.length();
		for (int i = 0; i < passwordLength; i++) {
			char encodeChar = encodedPassword.charAt(i);
			clearPassword.append(encryptChar(encodeChar));
		}
		return clearPassword.toString();
	}
	

	public static char decryptChar(char encodeChar) {
		int clearChar = 0;
		if ((encodeChar >= 48) && (encodeChar <= 57)) {
			clearChar = 105 - encodeChar;
		} else if (((encodeChar >= 68) && (encodeChar <= 90))
				|| ((encodeChar >= 100) && (encodeChar <= 122))) {
			clearChar = encodeChar - 3;
		} else if (((encodeChar >= 97) && (encodeChar <= 99))
				|| ((encodeChar >= 65) && (encodeChar <= 67))) {
			clearChar = encodeChar + 23;
		} else {
			clearChar = encodeChar;
		}
		return (char) clearChar;
	}
	
	public static char encryptChar(char encodeChar) {
		int clearChar = 0;
		if ((encodeChar >= 48) && (encodeChar <= 57)) {
			clearChar = 105 - encodeChar;
		} else if (((encodeChar >= 65) && (encodeChar <= 87))
				|| ((encodeChar >= 97) && (encodeChar <= 119))) {
			clearChar = encodeChar + 3;
		} else if (((encodeChar >= 88) && (encodeChar <= 90))
				|| ((encodeChar >= 120) && (encodeChar <= 122))) {
			clearChar = encodeChar - 23;
		} else {
			clearChar = encodeChar;
		}
		return (char) clearChar;
	}
}
