package ru.raltenor.utils.project;

public class Luhn {

    /**
     * Returns the check digit for the number after all non-digits are stripped, the number ending
     * in a 0 in the check digit's place. When the number already includes its check digit, a
     * valid number returns 0. For example, "79927398710" returns 3, and "79927398713" sums to 70
     * and returns 0.
     */
    public static int checkSum(final String number) {
        String input = number.replaceAll("[^0-9]", "");
        int sum = 0;
        boolean alternate = false;
        // Every second digit from the right is doubled, starting with the rightmost digit left as
        // it is.
        for (int i = input.length() - 1; i >= 0; i--) {
            int n = Character.digit(input.charAt(i), 10);
            if (alternate) {
                n *= 2;
                n = reduceDigit(n);
            }
            sum += n;
            alternate = !alternate;
        }

        final int sumMod10 = sum % 10;
        return sumMod10 == 0 ? 0 : 10 - sumMod10;
    }

    public static boolean validate(final String number) {
        // An empty or digit-free input sums to 0 and therefore counts as valid.
        return checkSum(number) == 0;
    }

    /**
     * Doubling yields at most 18. Subtracting 9 gives the sum of the two digits, so 8*2=16 becomes
     * 7.
     */
    public static int reduceDigit(final int digit) {
        return digit > 9 ? digit - 9 : digit;
    }

}
