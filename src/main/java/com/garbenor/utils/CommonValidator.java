/*
 * Checks of user input.
 */
package com.garbenor.utils;

/**
 * Checks of what the user types in.
 */
public class CommonValidator {

	/**
	 * A mainland mobile number: 11 digits, starting with 13 to 19.
	 */
	public static boolean validateMobile(String mobile) {
		// matches() needs the whole string to fit, so spaces or a country prefix fail; a null
		// mobile throws.
		return mobile.matches("1[3-9][0-9]{9}");
	}
}
