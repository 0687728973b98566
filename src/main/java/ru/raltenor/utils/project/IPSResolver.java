/*
 * Identifies a card's payment system from the leading digits of its number. resolve scales the
 * prefix up to six digits and looks it up in a TreeMap of BIN ranges. The map's ordering treats a
 * single-value probe as equal to any range that contains it, and a miss gives UNKNOWN.
 */
package ru.raltenor.utils.project;

import java.util.TreeMap;

public class IPSResolver {

    /**
     * Диапазон BIN. Пересекающиеся диапазоны считаются равными, что позволяет искать BIN в TreeMap.
     */
    public static class BinRange implements Comparable<BinRange> {
        public int low, high;

        public BinRange( int _low, int _high ) {
            low = _low;
            high = _high;
        }

        public BinRange( int _low ) {
            this( _low, _low );
        }

        @Override
        public int compareTo( BinRange o ) {
            // Overlapping ranges compare as 0. Stored ranges must therefore not overlap, or a put
            // would replace an existing entry's value.
            if ( o.high < low ) return 1;
            if ( high < o.low ) return -1;
            return 0;
        }
    }

    public enum IPS {
        UNKNOWN,
        VISA,
        MC,
        AMEX,
        DC,
        JSB,
        UnionPay,
        MAESTRO;
    }

    // BIN ranges of the payment systems
    public static TreeMap<BinRange, IPS> binRanges;

    static {
        binRanges = new TreeMap<BinRange, IPS>();

        binRanges.put( new BinRange( 340000, 349999 ), IPS.AMEX  );
        binRanges.put( new BinRange( 370000, 379999 ), IPS.AMEX );

        binRanges.put( new BinRange( 360000, 369999 ), IPS.DC );

        binRanges.put( new BinRange( 622126, 622925 ), IPS.UnionPay );
        binRanges.put( new BinRange( 624000, 626999 ), IPS.UnionPay );
        binRanges.put( new BinRange( 628200, 628899 ), IPS.UnionPay );

        binRanges.put( new BinRange( 352800, 358999 ), IPS.JSB );

        binRanges.put( new BinRange( 501800, 501899 ), IPS.MAESTRO );
        binRanges.put( new BinRange( 502000, 502099 ), IPS.MAESTRO );
        binRanges.put( new BinRange( 503800, 503899 ), IPS.MAESTRO );
        binRanges.put( new BinRange( 630400, 630499 ), IPS.MAESTRO );
        binRanges.put( new BinRange( 675900, 675999 ), IPS.MAESTRO );
        binRanges.put( new BinRange( 676100, 676199 ), IPS.MAESTRO );
        binRanges.put( new BinRange( 676300, 676399 ), IPS.MAESTRO );

        binRanges.put( new BinRange( 510000, 559999 ), IPS.MC );

        binRanges.put( new BinRange( 400000, 499999 ), IPS.VISA );
    }

    public static IPS resolve( String effectiveBin ) {
        // At most six leading characters are parsed, and non-digit text throws
        // NumberFormatException to the caller.
        int bin = Integer.parseInt( effectiveBin.substring(0, Math.min( effectiveBin.length(), 6 ) ) );

        // pad a short prefix to six digits
        while ( bin != 0 && bin < 100000 ) bin *= 10;

        // For example, "4" becomes 400000 and falls in the VISA range, while "0" stays 0 and
        // resolves to UNKNOWN.
        IPS ips = binRanges.get(new BinRange( bin ));
        if (ips != null) {
            return ips;
        }

        return IPS.UNKNOWN;
    }
}
