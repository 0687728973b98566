/*
 * Luhn check for card numbers; non-digit characters such as spaces are dropped first.
 */
package ru.raltenor.utils;

/**
 * Класс для расчета Луна
 */
public class Luhn {

	public static boolean validate(String numberString) {
		return checkSum(numberString) == 0;
	}

	public static int checkSum(String numberString) {
		numberString = numberString.replaceAll("[^0-9]", "");
		int sum = 0;
		boolean alternate = false;
		for (int i = numberString.length() - 1; i >= 0; i--) {
			int k = Character.digit(numberString.charAt(i), 10);
			// Every second digit from the right is doubled, and reduceDigit turns a doubled 7,
			// which is 14, into 5.
			sum += reduceDigit((alternate ? 2 : 1) * k);
			alternate = !alternate;
		}
		// Returns how far the sum falls short of a multiple of ten: a sum of 67 gives 3, and a sum
		// of 70 gives 0, which validate accepts.
		return (sum % 10 > 0) ? 10 - (sum % 10) : 0;
	}

	private static int reduceDigit(int k) {
		return k > 9 ? k - 9 : k;
	}

}
