/*
 * Converts date strings and timestamps between fixed text patterns, produces instants relative to
 * now (a day, a week, thirty days or four hours back, start and end of today), and turns instants
 * into whole seconds for SQLite. The shared formatters are built once through the nested
 * SimpleDateFormat subclass, which pins them to Locale.US and a fixed GMT+3 zone. The helpers that
 * take a pattern string build a fresh formatter in the device zone instead. Incoming server
 * strings pass through normalizePlus and fixMoscowOffset before the main convert parses them with
 * FORMAT. Several conversion methods catch failures and return the input, null or a default
 * number, while convertStringTimeToSqliteLong rethrows as IOException.
 */
package ru.raltenor.utils.project;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static final String UTF8 = "UTF-8";
    /**
     * Z reads and prints numeric offsets such as +0300, and 'T' is a literal separator between
     * date and time.
     */
    public static final String FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String TRANSACTIONDETAILS_FORMAT_STRING = "dd.MM.yy HH:mm";
    public static final String MM_YY_FORMAT_STRING = "MM/yy";
    public static final String MM_YYYY_FORMAT_STRING = "MM/yyyy";
    public static final String MMYYYY_FORMAT_STRING = "MM.yyyy";
    public static final String DDMMYYYY_FORMAT_STRING = "dd.MM.yyyy";
    /**
     * This is a regex character class matching a literal dot. The string overloads of getYear and
     * getMonth use it to split dd.MM.yyyy values.
     */
    public static final String DDMMYYYY_FORMAT_DELIMITER_REGEX = "[.]";
    public static final String DDMMYY_FORMAT_STRING = "dd.MM.yy";
    public static final String DMMMMYYYY_FORMAT_STRING = "d MMMM yyyy";
    public static final String DDMMYYYYHHMMSS_FORMAT_STRING = "dd.MM.yyyy HH:mm:ss";
    public static final String DDMMYYYYHHMM_FORMAT_STRING = "dd.MM.yyyy HH:mm";
    public static final String HHMMSS_FORMAT_STRING = "HH:mm:ss";
    public static final String LOCALE_RU = "ru";
    /**
     * The field is not final. The formatters below copy this zone while the class initialises, so
     * a later reassignment reaches only getCalendar and formatters built afterwards.
     */
    public static TimeZone TIME_ZONE_MSK = TimeZone.getTimeZone("GMT+3:00");
    /**
     * These shared instances keep parse state internally, so two threads must not use one at the
     * same time.
     */
    public static final SimpleDateFormat FORMAT = new DateUtilsDateFormat(FORMAT_STRING);
    public static final SimpleDateFormat TRANSACTIONDETAILS_FORMAT = new DateUtilsDateFormat(TRANSACTIONDETAILS_FORMAT_STRING);
    public static final SimpleDateFormat MM_YY_FORMAT = new DateUtilsDateFormat(MM_YY_FORMAT_STRING);
    public static final SimpleDateFormat MM_YYYY_FORMAT = new DateUtilsDateFormat(MM_YYYY_FORMAT_STRING);
    public static final SimpleDateFormat MMYYYY_FORMAT = new DateUtilsDateFormat(MMYYYY_FORMAT_STRING);
    public static final SimpleDateFormat DDMMYY_FORMAT = new DateUtilsDateFormat(DDMMYY_FORMAT_STRING);
    public static final SimpleDateFormat DDMMYYYY_FORMAT = new DateUtilsDateFormat(DDMMYYYY_FORMAT_STRING);
    /**
     * Prints full month names in the locale from setCustomLocale, and the single 'd' gives an
     * unpadded day.
     */
    public static final SimpleDateFormat DMMMMYYYY_FORMAT = new DateUtilsDateFormat(DMMMMYYYY_FORMAT_STRING,
            DateUtilsDateFormat.setCustomLocale(LOCALE_RU));
    public static final SimpleDateFormat DDMMYYYYHHMMSS_FORMAT = new DateUtilsDateFormat(DDMMYYYYHHMMSS_FORMAT_STRING);
    public static final SimpleDateFormat DDMMYYYYHHMM_FORMAT = new DateUtilsDateFormat(DDMMYYYYHHMM_FORMAT_STRING);
    public static final SimpleDateFormat HHMMSS_FORMAT = new DateUtilsDateFormat(HHMMSS_FORMAT_STRING);

    /**
     * Заменяет закодированный знак '+' (%2B, %252B) на '+'
     */
    public static String normalizePlus( String dt ) {
        // Replacement runs only when a '%' appears after the first character. %252B is the
        // double-encoded form of the plus.
        return dt.indexOf( '%' ) > 0 ? dt.replace( "%252B", "+" ).replace( "%2B", "+" ) : dt;
    }

    /**
     * Заменяет смещение часового пояса +0400 на +0300
     */
    public static String fixMoscowOffset( String mobiServerDate ) {
        // Null or empty input yields an empty string, not null.
        if ( TextUtils.isEmpty( mobiServerDate ) ) {
            return "";
        }

        String fixedDate = normalizePlus( mobiServerDate );
        // Only an offset found after the first character triggers the rewrite, and replace then
        // changes every occurrence.
        if ( fixedDate.indexOf( "+0400" ) > 0 ) {
            fixedDate = fixedDate.replace( "+0400", "+0300" );
        }
        return fixedDate;
    }

    public static String urlDateDecode( String encodedDate ) {
        String date = normalizePlus( encodedDate );

        try {
            // Decoding runs only when the raw argument holds no literal '+', because URLDecoder
            // turns '+' into a space.
            if ( encodedDate.indexOf( '+' ) < 0 ) {
                date = URLDecoder.decode( date, UTF8 );
            }
        } catch ( UnsupportedEncodingException e ) {
            // An unsupported charset is logged, and the normalized string is returned.
            Logger.e( e );
        }
        return date;
    }

    public static String convert( String date, SimpleDateFormat format ) {

        String out = null;
        try {
            // A five-character value that parses as MM/yy passes through untouched. A
            // five-character value that fails that parse throws ParseException, and the catch
            // below also returns it unchanged.
            if ( date.length() == 5 && MM_YY_FORMAT.parse( date ) != null ) {
                out = date;
            } else {
                // Any other value has its encoded plus and +0400 offset normalized, is parsed as
                // FORMAT and is printed with the caller's formatter.
                out = format.format( FORMAT.parse( fixMoscowOffset( date ) ) );
            }
        } catch ( ParseException e ) {
            e.printStackTrace();
            // On a parse failure the raw input comes back. Other exceptions, such as a null date,
            // leave out as null.
            out = date;
        } catch ( Exception t ) {
            t.printStackTrace();
        }
        return out;
    }

    public static String convert( String in, String outFormat ) {
        // The fresh Locale.US formatter uses the device default zone, so the result shows the
        // parsed instant in local time rather than in GMT+3.
        return convert( in, new SimpleDateFormat( outFormat, Locale.US ) );
    }

    /**
     * Форматирует timestamp
     *
     * @param timestamp Метка времени
     * @param format    Формат выходной строки
     * @return Строка с датой или null при ошибке
     */
    public static String convert( Timestamp timestamp, SimpleDateFormat format ) {
        String res = null;
        try {
            res = format.format( timestamp );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Форматирует timestamp
     *
     * @param timestamp Метка времени
     * @param format    Формат выходной строки
     * @return Строка с датой
     */
    public static String convert( Timestamp timestamp, String format ) {
        // Formats in the device default zone, and a null timestamp throws here, unlike in the
        // SimpleDateFormat overload.
        return new SimpleDateFormat( format, Locale.US )
                .format( new Date( timestamp.getTime() ) );
    }

    /**
     * Конвертирует входную строку с датой из формата inFormat в формат outFormat. При ошибке возвращает входную строку.
     */
    public static String convert( String in, String inFormat, String outFormat ) {
        try {
            // Both formatters use Locale.US and the device zone. Unless the patterns carry zone
            // fields, the clock time carries over without a shift.
            SimpleDateFormat inSdf = new SimpleDateFormat( inFormat, Locale.US );
            return new SimpleDateFormat( outFormat, Locale.US ).format( inSdf.parse( in ) );
        } catch ( ParseException e ) {
            e.printStackTrace();
            return in;
        } catch ( Exception e ) {
            e.printStackTrace();
            return in;
        }
    }

    public static String convert( String date, SimpleDateFormat inputFormat, SimpleDateFormat outFormat ) {
        // Unlike the overload that takes pattern strings, a failure here returns null rather than
        // the input.
        String out = null;
        try {
            out = outFormat.format( inputFormat.parse( date ) );
        } catch ( ParseException e ) {
            e.printStackTrace();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return out;
    }

    public static long convertDateToSqliteLong( Date date ) {
        return convertLongTimeToSqliteLong( date.getTime() );
    }

    public static long convertLongTimeToSqliteLong( long time ) {
        // Integer division truncates to whole seconds, so 12,999 ms becomes 12.
        return time / 1000L;
    }

    public static long convertStringTimeToSqliteLong( String time ) throws IOException {
        try {
            // FORMAT needs a Z offset in the text, and that parsed offset, not GMT+3, fixes the
            // instant.
            return convertDateToSqliteLong( FORMAT.parse( time ) );
        } catch ( ParseException e ) {
            Logger.e( e );
            // A parse failure surfaces as an IOException that carries only the message, with no
            // cause attached.
            throw new IOException( e.getMessage() );
        }
    }

    public static String getMonthBefore( String outFormat ) {
        // Thirty days is 2,592,000,000 ms, which overflows int, hence the long literal. The result
        // is thirty days back, not a calendar month.
        Date date = new Date( System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 30 );
        // Built with the default locale and the device zone.
        SimpleDateFormat sdf = new SimpleDateFormat( outFormat );
        return sdf.format( date );
    }

    /**
     * @param outFormat SimpleDateFormat - желательно взять один из статических
     * @return Дата 30 суток перед сегодняшним числом в соответствии с переданным форматом даты
     * @see #FORMAT
     * @see #TRANSACTIONDETAILS_FORMAT
     * @see #MM_YY_FORMAT
     * @see #MM_YYYY_FORMAT
     * @see #MMYYYY_FORMAT
     * @see #DDMMYY_FORMAT
     * @see #DDMMYYYY_FORMAT
     * @see #DMMMMYYYY_FORMAT
     * @see #DDMMYYYYHHMMSS_FORMAT
     * @see #DDMMYYYYHHMM_FORMAT
     * @see #HHMMSS_FORMAT
     */
    public static String getMonthBefore( SimpleDateFormat outFormat ) {
        Date date = new Date( System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 30 );
        return outFormat.format( date );
    }

    public static String getWeekBefore( String outFormat ) {
        // Seven days is 604,800,000 ms, which fits in int, so the int arithmetic stays exact.
        Date date = new Date( System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7 );
        SimpleDateFormat sdf = new SimpleDateFormat( outFormat );
        return sdf.format( date );
    }

    public static String getWeekBefore( SimpleDateFormat outFormat ) {
        Date date = new Date( System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7 );
        return outFormat.format( date );
    }

    public static Date getWeekBefore() {
        return new Date( System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7 );
    }

    public static Date getMonthBefore() {
        return new Date( System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 30 );
    }

    public static Date getDayBefore() {
        return new Date( System.currentTimeMillis() - 1000 * 60 * 60 * 24 );
    }

    public static Date get4HourBefore() {
        return new Date( System.currentTimeMillis() - 4 * 1000 * 60 * 60 );
    }

    public static Date getNow() {
        return new Date( System.currentTimeMillis() );
    }

    /**
     * Returns the current instant in whole seconds, the unit the SQLite helpers use.
     */
    public static long getNowSqlite() {
        return convertDateToSqliteLong( getNow() );
    }

    public static String getNow( String format ) {
        // The Calendar only wraps the current instant. The output zone is the device zone of the
        // new formatter.
        Calendar cal = Calendar.getInstance();
        cal.setTime( new Date( System.currentTimeMillis() ) );
        SimpleDateFormat sdf = new SimpleDateFormat( format );
        return sdf.format( cal.getTime() );
    }

    public static String getNow( SimpleDateFormat format ) {
        // The output zone is whatever the passed formatter carries, which is GMT+3 for the shared
        // ones.
        return format.format( getNowCalendar().getTime() );
    }

    public static String getNowDayEnd( String format ) {
        // The day boundary is set on the GMT+3 calendar but printed by a device-zone formatter. On
        // a GMT+0 device the end mark 23:59:59 therefore prints as 20:59:59.
        Calendar cal = setDayEnd( getNowCalendar() );
        SimpleDateFormat sdf = new SimpleDateFormat( format );
        return sdf.format( cal.getTime() );
    }

    public static String getNowDayStart( String format ) {
        // The same zone pairing as getNowDayEnd applies: GMT+3 midnight prints as 21:00:00 of the
        // previous day on a GMT+0 device.
        Calendar cal = setDayStart( getNowCalendar() );
        SimpleDateFormat sdf = new SimpleDateFormat( format );
        return sdf.format( cal.getTime() );
    }

    @NonNull
    public static Calendar getNowCalendar() {
        Calendar cal = getCalendar();
        cal.setTime( new Date( System.currentTimeMillis() ) );
        return cal;
    }

    @NonNull
    public static Calendar getCalendar() {
        // Calendar.getInstance starts in the device zone. Switching to GMT+3 makes field setters
        // such as setDayStart act on GMT+3 wall time.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone( TIME_ZONE_MSK );
        return cal;
    }

    /**
     * Устанавливает время 00:00:00, начало дня для {@link #setDayEnd(Calendar)}
     *
     * @see #setDayEnd(Calendar)
     */
    public static Calendar setDayStart( Calendar cal ) {
        // This sets midnight, 00:00:00, the start of the same day that setDayEnd closes.
        cal.set( Calendar.HOUR_OF_DAY, 0 );
        cal.set( Calendar.MINUTE, 0 );
        cal.set( Calendar.SECOND, 0 );
        cal.set( Calendar.MILLISECOND, 0 );
        // Returns the same mutated instance, so it chains directly onto getNowCalendar.
        return cal;
    }

    /**
     * @see #setDayStart(Calendar)
     */
    public static Calendar setDayEnd( Calendar cal ) {
        // Milliseconds are zeroed, so the end mark is 23:59:59.000. The passed Calendar itself is
        // changed.
        cal.set( Calendar.HOUR_OF_DAY, 23 );
        cal.set( Calendar.MINUTE, 59 );
        cal.set( Calendar.SECOND, 59 );
        cal.set( Calendar.MILLISECOND, 0 );
        return cal;
    }

    public static int getYear( Date date ) {
        // A single 'y' prints the full year in the default locale. Any exception, including one
        // from a null date, leaves the fallback of 1.
        int year = 1;

        try {
            String t = new SimpleDateFormat( "y" ).format( date );
            year = Integer.parseInt( t );
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        return year;
    }

    public static String getYear( String dateStr ) {
        try {
            // The third dot-separated piece of a dd.MM.yyyy value is the year. Too few pieces or a
            // null input throw inside the try and give null.
            String[] splits = dateStr.split( DDMMYYYY_FORMAT_DELIMITER_REGEX );
            return splits[ 2 ];
        } catch ( Exception e ) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getMonth( Date date ) {
        int month = 0;

        try {
            String t = new SimpleDateFormat( "M" ).format( date );
            // Shifts the 1-based pattern month to the 0-based numbering of Calendar.MONTH, so the
            // third month gives 2. A failure gives 0.
            month = Integer.parseInt( t ) - 1;
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        return month;
    }

    public static int getDay( Date date ) {
        // A failure, such as a null date, returns 1.
        int day = 1;

        try {
            String t = new SimpleDateFormat( "d" ).format( date );
            day = Integer.parseInt( t );
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        return day;
    }

    public static final String getDateString( int year, int month, int day, String format ) {
        // The legacy Date constructor adds 1900 to year, takes a 0-based month, builds local
        // midnight and rolls overflow forward. For example, month 0 with day 32 becomes the first
        // day of month 1.
        Date date = new Date( year, month, day );
        SimpleDateFormat sdf = new SimpleDateFormat( format, Locale.US );
        return sdf.format( date );
    }

    public static final String getDateString( int year, int month, int day, SimpleDateFormat format ) {
        // Midnight is built in the device zone but printed in the formatter's zone. With a shared
        // GMT+3 formatter on a GMT+5 device, it prints as 22:00 of the previous day.
        Date date = new Date( year, month, day );
        return format.format( date );
    }

    public static String getMonth( String dateStr ) {
        try {
            // Returns the second dot-separated piece, the month of a dd.MM.yyyy string, or null on
            // bad input.
            String[] splits = dateStr.split( DDMMYYYY_FORMAT_DELIMITER_REGEX );
            return splits[ 1 ];
        } catch ( Exception e ) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isActualGeoPointStatus( long statusTimeStamp ) {
        // Ten minutes is 600,000 ms, and a timestamp exactly at the cutoff counts as stale.
        long t = System.currentTimeMillis() - 10 * 60 * 1000;
        return statusTimeStamp > t;
    }

    /**
     * Fixes GMT+3 on every instance, so parsed text without an offset is read as GMT+3 whatever
     * the device setting.
     */
    public static class DateUtilsDateFormat extends SimpleDateFormat {
        public DateUtilsDateFormat( String format ) {
            super( format, Locale.US );
            setTimeZone( TIME_ZONE_MSK );
        }

        public DateUtilsDateFormat( String format, Locale locale ) {
            super( format, locale );
            setTimeZone( TIME_ZONE_MSK );
        }

        public static Locale setCustomLocale( String ln ) {
            // For "ru" this builds language ru with country RU. When the platform has no display
            // name for that country, it falls back to Locale.US.
            Locale ruLocale = new Locale( ln, ln.toUpperCase() );

            if ( TextUtils.isEmpty( ruLocale.getDisplayCountry() ) ) {
                ruLocale = Locale.US;
            }
            return ruLocale;
        }
    }
}
