/*
 * Turns a scanned QR, Aztec or Data Matrix barcode that carries payment details as delimited
 * key=value pairs into an object of type T. parseBarcode checks the format, then decodeText
 * repairs text read with the wrong charset by re-decoding it until cyrillic letters appear.
 * parseRequisites then checks the eight-character service block, splits the fields on the
 * delimiter named there, lower-cases the keys, requires five fields and passes the map to the
 * subclass's parseDataObject. There are no instance fields. Each failure is logged and yields
 * null.
 */
package ru.raltenor.barcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.vision.barcode.Barcode;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public abstract class BarcodeParser<T> {
    /**
     * The types of barcode encoding used
     */
    protected static final char ENCODING_TYPE_WIN1251 = '1';
    protected static final char ENCODING_TYPE_UTF8 = '2';
    protected static final char ENCODING_TYPE_KOI8R = '3';


    /**
     * parseRequisites rejects text whose first eight characters do not start with this identifier.
     */
    protected static final String FORMAT_IDENTIFIER = "ST0001";


    /**
     * Charset names
     */
    protected static final String CHARSET_NAME_WIN1251 = "windows-1251";
    protected static final String CHARSET_NAME_UTF8 = "UTF-8";
    protected static final String CHARSET_NAME_KOI8R = "koi8-r";

    private static final String TAG = BarcodeParser.class.getSimpleName();


    /**
     * Method for parsing barcode assigned to concrete parser
     *
     * @param requisites map of lower-cased field names and their values
     * @return parsed barcode data
     */
    protected abstract T parseDataObject(HashMap<String, String> requisites);


    /**
     * Checks whether the barcode is a QR code
     *
     * @param barcode barcode object
     * @return check result
     */
    public boolean isQrCode(@NonNull Barcode barcode) {
        return Barcode.QR_CODE == barcode.format;
    }

    public boolean isAztec(@NonNull Barcode barcode) {
        return Barcode.AZTEC == barcode.format;
    }

    public boolean isDataMatrix(@NonNull Barcode barcode) {
        return Barcode.DATA_MATRIX == barcode.format;
    }

    public boolean isTextBarcode(@NonNull Barcode barcode) {
        // Checks valueFormat, the content type, rather than the symbology in format.
        return Barcode.TEXT == barcode.valueFormat;
    }


    /**
     * Decodes and parses the barcode if its format is supported
     *
     * @param barcode barcode
     * @return parsed data or null
     */
    @Nullable
    public T parseBarcode(@NonNull Barcode barcode) {
        // Only these three 2D formats are parsed. isTextBarcode plays no part in this check.
        boolean isValidBarcodeFormat = Barcode.QR_CODE == barcode.format
            || Barcode.AZTEC == barcode.format
            || Barcode.DATA_MATRIX == barcode.format;

        T result = null;
        if (isValidBarcodeFormat) {
            // displayValue is repaired first, because parsing and the five-field check run on the
            // re-decoded text.
            String decodeBarcodeText = decodeText(barcode.displayValue);
            result = parseRequisites(decodeBarcodeText);
        } else {
            Log.e(TAG, "Unsupported barcode format : " + barcode.format);
        }
        return result;
    }


    /**
     * ----------------------------------------------------------------------------------------
     * barcode parse
     */

    protected static final int SERVICE_BLOCK_LENGTH = 8;
    /**
     * Each field is split on its first '=' only, so a value may itself contain '='.
     */
    protected static final char KEY_VALUE_DELIMETER = '=';

    protected static final String PAY_TYPE_NALOGOVIY_PLATEJ_ACC_PREFIX = "40101";

    protected static final String FIELD_NAME = "Name";
    protected static final String FIELD_PERSONALACC = "PersonalAcc";
    protected static final String FIELD_BANKNAME = "BankName";
    protected static final String FIELD_BIC = "BIC";
    protected static final String FIELD_CORRESPACC = "CorrespAcc";
    protected static final String FIELD_SUM = "Sum";
    protected static final String FIELD_PURPOSE = "Purpose";
    protected static final String FIELD_PERSONALACCOUNT = "PersonalAccount";
    protected static final String FIELD_ADDAMOUNTV = "AddAmount";
    protected static final String FIELD_PAYMPERIOD = "PaymPeriod";
    protected static final String FIELD_PAYERIDTYPE = "PayerIdType";
    protected static final String FIELD_PAYERIDNUM = "PayerIdNum";
    protected static final String FIELD_LASTNAME = "LastName";
    protected static final String FIELD_FIRSTNAME = "FirstName";
    protected static final String FIELD_MIDDLENAME = "MiddleName";
    protected static final String FIELD_PAYERADDRESS = "PayerAddress";
    protected static final String FIELD_PHONE = "Phone";
    protected static final String FIELD_DOCNO = "DocNo";
    protected static final String FIELD_DOCDATE = "DocDate";
    protected static final String FIELD_KPP = "KPP";

    protected static final String FIELD_PAYEEINN = "PayeeINN";
    protected static final String FIELD_PAYERINN = "PayerINN";
    protected static final String FIELD_DRAWERSTATUS = "DrawerStatus";
    protected static final String FIELD_CBC = "CBC";
    protected static final String FIELD_OKTMO = "OKTMO";
    protected static final String FIELD_TAXPAYTKIND = "TaxPaytKind";
    protected static final String FIELD_CONTRACT = "Contract";
    protected static final String FIELD_CATEGORY = "Category";
    protected static final String FIELD_BIRTHDATE = "BirthDate";
    protected static final String FIELD_CHILDFIO = "ChildFio";
    protected static final String FIELD_FLAT = "Flat";
    protected static final String FIELD_PENSACC = "PensAcc";
    protected static final String FIELD_REGTYPE = "RegType";
    protected static final String FIELD_RULEID = "RuleId";
    protected static final String FIELD_TECHCODE = "TechCode";
    protected static final String FIELD_PERSACC = "PersAcc";
    protected static final String FIELD_SERVICENAME = "ServiceName";
    protected static final String FIELD_COUNTERID = "CounterId";
    protected static final String FIELD_COUNTERVAL = "CounterVal";
    protected static final String FIELD_QUITTID = "QuittId";
    protected static final String FIELD_QUITTDATE = "QuittDate";
    protected static final String FIELD_INSTNUM = "InstNum";
    protected static final String FIELD_CLASSNUM = "ClassNum";
    protected static final String FIELD_SPECFIO = "SpecFio";
    /**
     * Keys are matched by exact lower-cased string, so a barcode key written with a Latin T does
     * not match this constant.
     */
    protected static final String FIELD_TAXPERIOD = "ТaxPeriod"; //First T is cyrillic.
    protected static final String FIELD_DOCIDX = "DocIdx";
    protected static final String FIELD_PAYMTERM = "PaymTerm";
    protected static final String FIELD_PAYTREASON = "PaytReason";
    protected static final String FIELD_EXECID = "ExecId";
    protected static final String FIELD_UIN = "UIN";


    /**
     * Parsing requisites from barcode
     *
     * @param barcodeTxt decoded barcode text
     * @return parsed data or null if the text is not a valid payment barcode
     */
    @Nullable
    private T parseRequisites(@NonNull String barcodeTxt) {
        // Text shorter than the service block is rejected before substring is called, so there is
        // no StringIndexOutOfBoundsException.
        if (barcodeTxt.length() < SERVICE_BLOCK_LENGTH) {
            Log.e(TAG, "The barcode format does not match the supported standard");
            return null;
        }
        // For example, "ST00011|Name=A|Sum=100" gives the service block "ST00011|" and the
        // requisites "Name=A|Sum=100".
        String serviceBlock = barcodeTxt.substring(0, SERVICE_BLOCK_LENGTH);

        boolean isValidFormat = serviceBlock.startsWith(FORMAT_IDENTIFIER);
        if (!isValidFormat) {
            Log.e(TAG, "The barcode format does not match the supported standard");
            return null;
        }

        // The last character of the service block is the field separator, so each barcode sets its
        // own; in the example above it is '|'.
        char delimiter = serviceBlock.charAt(SERVICE_BLOCK_LENGTH - 1);
        String requisitesBlock = barcodeTxt.substring(SERVICE_BLOCK_LENGTH);

        // The delimiter is wrapped in a regex character class so that '|' or '.' are matched
        // literally; "Name=A|Sum=100" splits into "Name=A" and "Sum=100".
        String[] raws = requisitesBlock.split("[" + delimiter + "]");
        HashMap<String, String> keyValueHashMap = new HashMap<String, String>();
        for (String raw : raws) {
            // Segments without '=', such as empty pieces between doubled delimiters, are skipped
            // silently.
            if (raw.contains(String.valueOf(KEY_VALUE_DELIMETER))) {
                String[] rawItem = raw.split("[" + KEY_VALUE_DELIMETER + "]", 2);
                // Lower-cased keys make the lookups ignore case. If a key repeats, the last value
                // wins. Values keep their case and spacing.
                keyValueHashMap.put(rawItem[0].toLowerCase(), rawItem[1]);
            }
        }

        // Only the presence of the five keys is checked, so empty values pass. The subclass can
        // rely on these five keys existing.
        if (!keyValueHashMap.containsKey(FIELD_NAME.toLowerCase())
            || !keyValueHashMap.containsKey(FIELD_PERSONALACC.toLowerCase())
            || !keyValueHashMap.containsKey(FIELD_BANKNAME.toLowerCase())
            || !keyValueHashMap.containsKey(FIELD_BIC.toLowerCase())
            || !keyValueHashMap.containsKey(FIELD_CORRESPACC.toLowerCase())) {
            Log.e(TAG, "Required requisites are missing");
            return null;
        }

        // Keys in the map are lower-case, so subclasses must look them up with
        // FIELD_*.toLowerCase().
        return parseDataObject(keyValueHashMap);
    }

    /**
     * ----------------------------------------------------------------------------------------
     * barcode decode
     */

    protected static final String CHARSET_NAME_CP1251 = "cp1251";
    protected static final String CHARSET_NAME_CP1252 = "cp1252";


    protected static final String RU_ALPHABET = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
    /**
     * Used as a threshold, not an index: containsCyrillic needs more than this many distinct
     * letters, so at least three. "Банк" has four distinct letters and passes; "Ая" has two and
     * fails.
     */
    protected static final int RU_ALPHABET_INDEX = 2;


    /**
     * Check for cyrillic symbols in string
     *
     * @param strCheck checking string
     * @return true if more than two distinct cyrillic symbols are found, false if not
     */
    private static boolean containsCyrillic(String strCheck) {
        boolean isContains = false;
        // Null or empty input returns false. This matters because decodeTextIso is still null
        // after a failed first conversion.
        if (!TextUtils.isEmpty(strCheck)) {
            Set<Character> findedRuCharSet = new HashSet<>();
            for (int i = 0; i < strCheck.length(); i++) {
                // Only letters in RU_ALPHABET count; digits, punctuation and Latin look-alikes do
                // not.
                if (-1 != RU_ALPHABET.indexOf(strCheck.charAt(i))) {
                    findedRuCharSet.add(strCheck.charAt(i));
                }
            }
            isContains = !findedRuCharSet.isEmpty() && findedRuCharSet.size() > RU_ALPHABET_INDEX;
        }
        return isContains;
    }


    /**
     * Re-decodes the string as cp1252 to cp1251, windows-1251 to UTF-8 or koi8-r to UTF-8,
     * stopping at the first result that contains cyrillic text
     *
     * @param strConvert string to convert
     * @return decoded string, or the original string if no conversion yields cyrillic text
     */
    private static String decodeText(String strConvert) {
        String decodeTextIso = null;
        // Text that already contains cyrillic is returned unchanged.
        if (containsCyrillic(strConvert)) {
            decodeTextIso = strConvert;
        } else {
            try {
                // Covers cp1251 bytes that were read as cp1252: encoding back to cp1252 recovers
                // the bytes, which are then read as cp1251. Characters that cp1252 cannot encode
                // become the charset's replacement byte.
                decodeTextIso = new String(strConvert.getBytes(CHARSET_NAME_CP1252), CHARSET_NAME_CP1251);
            } catch (UnsupportedEncodingException e) {
                // On failure decodeTextIso keeps its previous value, and the next check sends
                // control to the next attempt.
                Log.e(TAG, e.getMessage());
            }

            if (!containsCyrillic(decodeTextIso)) {
                try {
                    // Second attempt, for UTF-8 bytes that were read as windows-1251. Each attempt
                    // starts again from strConvert, not from the previous result.
                    decodeTextIso = new String(strConvert.getBytes(CHARSET_NAME_WIN1251), CHARSET_NAME_UTF8);
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, e.getMessage());
                }

                if (!containsCyrillic(decodeTextIso)) {
                    try {
                        // Third attempt, which rereads the koi8-r bytes as UTF-8.
                        decodeTextIso = new String(strConvert.getBytes(CHARSET_NAME_KOI8R), CHARSET_NAME_UTF8);
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, e.getMessage());
                    }

                    if (!containsCyrillic(decodeTextIso)) {
                        // If no attempt yields cyrillic, the original text is returned, so a
                        // barcode with only Latin text is still parsed.
                        decodeTextIso = strConvert;
                    }
                }
            }
        }
        return decodeTextIso;
    }
}
