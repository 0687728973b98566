/*
 * Identifies a card network from up to six leading digits of a card number. A static TreeMap keys
 * each network by a BIN range, and a lookup builds a single-point range. CardRange.compareTo
 * reports overlapping ranges as equal, so TreeMap.get lands on the stored range that contains the
 * point. The stored ranges do not overlap one another, which keeps this search consistent.
 */
package ru.raltenor.utils;

import java.util.TreeMap;

/**
 * Класс для обработки номеров банковских карт.
 */
public class IPSResolver {

    public enum IPS {UNKNOWN, VISA, MC, AMEX, DC, JSB, UnionPay, MAESTRO}

    private static TreeMap<CardRange, IPS> rangeToIps = new TreeMap<CardRange, IPS>();

    static {
        rangeToIps.put(new CardRange(340000, 349999), IPS.AMEX);
        rangeToIps.put(new CardRange(370000, 379999), IPS.AMEX);
        rangeToIps.put(new CardRange(360000, 369999), IPS.DC);

        rangeToIps.put(new CardRange(622126, 622925), IPS.UnionPay);
        rangeToIps.put(new CardRange(624000, 626999), IPS.UnionPay);
        rangeToIps.put(new CardRange(628200, 628899), IPS.UnionPay);

        rangeToIps.put(new CardRange(352800, 358999), IPS.JSB);

        rangeToIps.put(new CardRange(501800, 501899), IPS.MAESTRO);
        rangeToIps.put(new CardRange(502000, 502099), IPS.MAESTRO);
        rangeToIps.put(new CardRange(503800, 503899), IPS.MAESTRO);
        rangeToIps.put(new CardRange(630400, 630499), IPS.MAESTRO);
        rangeToIps.put(new CardRange(675900, 675999), IPS.MAESTRO);
        rangeToIps.put(new CardRange(676100, 676199), IPS.MAESTRO);
        rangeToIps.put(new CardRange(676300, 676399), IPS.MAESTRO);

        rangeToIps.put(new CardRange(510000, 559999), IPS.MC);

        rangeToIps.put(new CardRange(400000, 499999), IPS.VISA);
    }

    public static IPS resolve(String cardNumber) {
        // Takes at most six leading characters, and they must all be digits. An empty string or a
        // space among them makes parseInt throw NumberFormatException: "4276 5500" fails, while
        // "42765500" gives 427655.
        int bin = Integer.parseInt(cardNumber.substring(0, Math.min(cardNumber.length(), 6)));
        // дополняем короткий префикс нулями до шести знаков
        while (bin != 0 && bin < 100000) {
            bin = bin * 10;
        }
        // Example: "52" pads to 520000, which lies inside 510000–559999, so the result is MC; "35"
        // pads to 350000, which lies outside every range, so the result is UNKNOWN.
        IPS ips = rangeToIps.get(new CardRange(bin));
        return ips != null ? ips : IPS.UNKNOWN;
    }

    /**
     * Вспомогательный класс для сравнения Bin диапазонов.
     */
    static class CardRange implements Comparable<CardRange> {
        /** минимальное значение BIN диапазона */
        private int min;
        /** максимальное значение BIN диапазона */
        private int max;

        public CardRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public CardRange(int bin) {
            this(bin, bin);
        }

        @Override
        public int compareTo(CardRange another) {
            // Returns 1 when this range lies wholly above the other, -1 when it lies wholly below,
            // and 0 on any overlap. For example, (411111, 411111) against (400000, 499999) gives
            // 0.
            return another.max < min ? 1 : max < another.min ? -1 : 0;
        }
    }

}
