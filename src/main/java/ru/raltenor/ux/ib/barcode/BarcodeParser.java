/*
 * Turns the text of a scanned payment barcode into a typed result built by a subclass. The Barcode
 * overload accepts only QR, Aztec and DataMatrix codes and repairs mis-decoded Cyrillic text
 * through tryEncodingCharset. It then hands the text to the String overload, which checks the
 * ST0001 service block, splits the data block on the delimiter found at index 7, and stores
 * key-value pairs in a map with lowercased keys. If the five required recipient fields are
 * present, the map goes to parseDataObject; any failure is logged and yields null. The static
 * helpers keep no state.
 */
package ru.raltenor.ux.ib.barcode;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.vision.barcode.Barcode;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Парсер для данных из QR-кода.
 */
public abstract class BarcodeParser<T> {

	/**
	 * Log tag for every error this parser writes.
	 */
	public static final String TAG = BarcodeParser.class.getSimpleName();

    /**
     * The byte order mark character that stripBom removes from the start of text.
     */
    public static final String UTF8_BOM = "\uFEFF";

    /**
     * Идентификатор формата QR-кода
     */
    public static final String FORMAT_IDENTIFIER = "ST0001";
    // идентификатор формата, тип кодировки и символ-разделитель
    public static final int SERVICE_BLOCK_LENGTH = 8;

    /**
     * Разделитель пар ключ-значение
     */
    public static final char KEY_VALUE_DELIMETER = '=';

    public static final char ENCODING_TYPE_WIN1251 = '1';
    public static final char ENCODING_TYPE_UTF8 = '2';
    public static final char ENCODING_TYPE_KOI8R = '3';

    /**
     * Charset names used by tryEncodingCharset to re-encode text with one charset and decode it
     * with another.
     */
    public static final String CHARSET_NAME_WIN1251 = "windows-1251";
    public static final String CHARSET_NAME_KOI8R = "koi8-r";
    public static final String CHARSET_NAME_CP1251 = "cp1251";
    public static final String CHARSET_NAME_ISO88591 = "ISO-8859-1";
    public static final String CHARSET_NAME_UTF8 = "UTF-8";
    public static final String CHARSET_NAME_CP1252 = "cp1252";
    /**
     * 33 lowercase and 33 uppercase letters including ё; isCyrillicText counts upper and lower
     * forms as different characters.
     */
    public static final String RU_ALPHABET = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
    /**
     * Used as the threshold in isCyrillicText: text needs more than 2, so at least 3, distinct
     * letters from RU_ALPHABET.
     */
    public static final int RU_ALPHABET_INDEX = 2;

    /**
     * Field keys are compared after toLowerCase, because parseBarcode lowercases every key it
     * stores, so the key's case in the code does not matter.
     */
    public static final String FIELD_NAME = "Name";
    /**
     * Дата рождения
     */
    public static final String FIELD_BIRTHDATE = "BirthDate";
    public static final String FIELD_FIRSTNAME = "FirstName";
    public static final String FIELD_LASTNAME = "LastName";
    public static final String FIELD_MIDDLENAME = "MiddleName";
    public static final String FIELD_PAYERADDRESS = "PayerAddress";
    public static final String FIELD_PERSONALACC = "PersonalAcc";

    /**
     * Лицевой счет
     */
    public static final String FIELD_PERSONALACCOUNT = "PersonalAccount";

    public static final String FIELD_CORRESPACC = "CorrespAcc";
    public static final String FIELD_BANKNAME = "BankName";
    public static final String FIELD_BIC = "BIC";
    public static final String FIELD_PAYMPERIOD = "PaymPeriod";
    public static final String FIELD_PAYTREASON = "PaytReason";
    public static final String FIELD_TAXPERIOD = "TaxPeriod";
    public static final String FIELD_DRAWERSTATUS = "DrawerStatus";

    public static final String FIELD_KPP = "KPP";
    /**
     * Код бюджетной классификации
     */
    public static final String FIELD_CBC = "CBC";

    /**
     * Код Общероссийского классификатора территорий муниципальных образований
     */
    public static final String FIELD_OKTMO = "OKTMO";
    public static final String FIELD_PAYERIDNUM = "PayerIdNum";
    public static final String FIELD_CHILDFIO = "ChildFio";
    public static final String FIELD_PERSACC = "PersAcc";
    public static final String FIELD_PAYEEINN = "PayeeINN";
    public static final String FIELD_TAXPAYTKIND = "TaxPaytKind";
    public static final String FIELD_QUITTDATE = "QuittDate";
    public static final String FIELD_SUM = "Sum";
    public static final String FIELD_CLASSNUM = "ClassNum";
    public static final String FIELD_REGTYPE = "RegType";
    public static final String FIELD_PAYMTERM = "PaymTerm";
    public static final String FIELD_UIN = "UIN";
    public static final String FIELD_DOCNO = "DocNo";
    public static final String FIELD_FLAT = "Flat";
    public static final String FIELD_PAYERIDTYPE = "PayerIdType";
    public static final String FIELD_EXECID = "ExecId";

    public static final String FIELD_PENSACC = "PensAcc";
    public static final String FIELD_COUNTERID = "CounterId";
    public static final String FIELD_SPECFIO = "SpecFio";
    public static final String FIELD_QUITTID = "QuittId";
    public static final String FIELD_RULEID = "RuleId";
    public static final String FIELD_TECHCODE = "TechCode";
    public static final String FIELD_DOCIDX = "DocIdx";
    public static final String FIELD_INSTNUM = "InstNum";
    public static final String FIELD_COUNTERVAL = "CounterVal";
    public static final String FIELD_PHONE = "Phone";
    public static final String FIELD_ADDAMOUNTV = "AddAmount";
    public static final String FIELD_CONTRACT = "Contract";
    public static final String FIELD_SERVICENAME = "ServiceName";
    public static final String FIELD_CATEGORY = "Category";
    public static final String FIELD_DOCDATE = "DocDate";
    public static final String FIELD_PURPOSE = "Purpose";
    public static final String FIELD_PAYERINN = "PayerINN";

    /**
     * Looked up by the subclass after lowercasing, giving the keys persacc and paymperiod.
     */
    public static final String PERS_ACC = "persAcc";
    public static final String PAYMENT_PERIOD = "paymperiod";

    /**
     * The subclass compares the start of the recipient account with this prefix to choose the tax
     * status.
     */
    public static final String PAY_TYPE_NALOGOVIY_PLATEJ_ACC_PREFIX = "40101";

    /**
     * Collects the distinct characters of the text that occur in RU_ALPHABET and reports true when
     * there are more than 2; for example "Иван" gives 4 and is true, while "ааа" gives 1 and is
     * false. Null or empty text is false.
     */
    public static boolean isCyrillicText(String decoded) {
        boolean result = false;
        if (!TextUtils.isEmpty(decoded)) {
            Set<Character> cyrillicSymbols = new HashSet<>();
            for (int i = 0; i < decoded.length(); i++) {
                if (RU_ALPHABET.indexOf(decoded.charAt(i)) != -1) {
                    cyrillicSymbols.add(decoded.charAt(i));
                }
            }
            result = !cyrillicSymbols.isEmpty() && cyrillicSymbols.size() > RU_ALPHABET_INDEX;
        }
        return result;
    }

    /**
     * Removes one leading U+FEFF if present and otherwise returns the text unchanged; the text
     * must not be null.
     */
    public static String stripBom(String decoded) {
        String result;
        if (decoded.startsWith(UTF8_BOM)) {
            result = decoded.substring(1);
        } else {
            result = decoded;
        }
        return result;
    }

    /**
     * Text that already reads as Cyrillic only loses its BOM. Otherwise four repairs are tried in
     * order: ISO-8859-1 to UTF-8, cp1252 to cp1251, windows-1251 to UTF-8 and koi8-r to UTF-8. The
     * first result that isCyrillicText accepts wins. If none is accepted, the input is returned as
     * it was. displayValue must be non-null, since getBytes is called on it.
     */
    public static String tryEncodingCharset(String displayValue) {
        String decoded;
        String result = displayValue;
        if (isCyrillicText(displayValue)) {
            result = stripBom(displayValue);
        } else {
            try {
                // Undoes text whose UTF-8 bytes were read as Latin-1: each character turns back
                // into one byte, and those bytes are decoded again as UTF-8.
                decoded = new String(displayValue.getBytes(CHARSET_NAME_ISO88591), CHARSET_NAME_UTF8);
            } catch (UnsupportedEncodingException exc) {
                Log.e(TAG, exc.getMessage());
                // A null result makes isCyrillicText return false, so the next repair is tried.
                decoded = null;
            }
            if (isCyrillicText(decoded)) {
                result = decoded;
            } else {
                try {
                    // Undoes cp1251 bytes that were shown as cp1252 characters.
                    decoded = new String(displayValue.getBytes(CHARSET_NAME_CP1252), CHARSET_NAME_CP1251);
                } catch (UnsupportedEncodingException exc) {
                    Log.e(TAG, exc.getMessage());
                    decoded = null;
                }
                if (isCyrillicText(decoded)) {
                    result = decoded;
                } else {
                    try {
                        decoded = new String(displayValue.getBytes(CHARSET_NAME_WIN1251), CHARSET_NAME_UTF8);
                    } catch (UnsupportedEncodingException exc) {
                        Log.e(TAG, exc.getMessage());
                        decoded = null;
                    }
                    if (isCyrillicText(decoded)) {
                        result = decoded;
                    } else {
                        try {
                            decoded = new String(displayValue.getBytes(CHARSET_NAME_KOI8R), CHARSET_NAME_UTF8);
                        } catch (UnsupportedEncodingException exc) {
                            Log.e(TAG, exc.getMessage());
                            decoded = null;
                        }
                        if (isCyrillicText(decoded)) {
                            result = decoded;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * These checks compare the barcode's format against the Vision library's format constants.
     */
    public boolean isAztec(@NonNull Barcode barcode) {
        return Barcode.AZTEC == barcode.format;
    }

    public boolean isDataMatrix(@NonNull Barcode barcode) {
        return Barcode.DATA_MATRIX == barcode.format;
    }

    public boolean isQrCode(@NonNull Barcode barcode) {
        return Barcode.QR_CODE == barcode.format;
    }

    public boolean isTextBarcode(@NonNull Barcode barcode) {
        return Barcode.TEXT == barcode.valueFormat;
    }

    /**
     * Парсинг QR-кода.
     * @param barcode штрихкод в формате QR-кода
     * @return реквизиты платежа
     */
    public T parseBarcode(@NonNull Barcode barcode) {
        // Only the three 2D formats are parsed, with the text repaired first; any other format is
        // logged and gives null.
        T result;
        if (isQrCode(barcode) || isAztec(barcode) || isDataMatrix(barcode)) {
            result = parseBarcode(tryEncodingCharset(barcode.displayValue));
        } else {
            Log.e(TAG, "Unsupported barcode format : " + barcode.format);
            result = null;
        }
        return result;
    }

    /**
     * Парсинг QR-кода.
     * @param qrCode текстовое содержимое QR-кода
     * @return реквизиты платежа
     */
    public T parseBarcode(@NonNull String qrCode) {
        T result;

        // Text shorter than 8 characters gives an empty block and is rejected. The block is the
        // 6-character format id, one more character, and the delimiter at index 7.
        String serviceBlock = qrCode.length() < SERVICE_BLOCK_LENGTH ? "" : qrCode.substring(0, SERVICE_BLOCK_LENGTH);
        if (serviceBlock.startsWith(FORMAT_IDENTIFIER)) {
            // The separator is whatever character sits at index 7, so each code chooses its own
            // data delimiter.
            char delimeter = serviceBlock.charAt(SERVICE_BLOCK_LENGTH - 1);
            String dataBlock = qrCode.substring(SERVICE_BLOCK_LENGTH);
            // The delimiter is wrapped in brackets so the regex treats it as a literal character.
            // For example, "ST00012|Name=A|BIC=1" yields the delimiter '|' and the parts "Name=A"
            // and "BIC=1"; trailing empty parts are dropped.
            String[] dataObjects = dataBlock.split("[" + delimeter + "]");
            HashMap<String, String> barcodeData = new HashMap<>();
            // каждый объект данных состоит из пары ключ-значение, разделенных знаком "="
            for (String dataObject : dataObjects) {
                // Parts without '=' are ignored.
                if (dataObject.contains(String.valueOf(KEY_VALUE_DELIMETER))) {
                    // A limit of 2 keeps any '=' inside the value, so "Purpose=a=b" stores
                    // "purpose" with the value "a=b". Only the key is lowercased, and when a key
                    // repeats, the later value replaces the earlier one.
                    String[] tupleObject = dataObject.split("[" + KEY_VALUE_DELIMETER + "]", 2);
                    barcodeData.put(tupleObject[0].toLowerCase(), tupleObject[1]);
                }
            }

            // проверка обязательных реквизитов
            if (!barcodeData.containsKey(FIELD_NAME.toLowerCase()) // Наименование получателя
                || !barcodeData.containsKey(FIELD_PERSONALACC.toLowerCase()) // Номер счета получателя
                || !barcodeData.containsKey(FIELD_BANKNAME.toLowerCase()) // Наименование банка получателя
                || !barcodeData.containsKey(FIELD_BIC.toLowerCase()) // БИК
                || !barcodeData.containsKey(FIELD_CORRESPACC.toLowerCase()) // Номер счета банка получателя
            ) {
                // A single missing key out of the five rejects the whole code; only presence is
                // checked, so values may still be empty strings.
                Log.e(TAG, "Required requisites are missing");
                result = null;
            } else {
                result = parseDataObject(barcodeData);
            }

        } else {
            Log.e(TAG, "The barcode format does not match the supported standard");
            result = null;
        }
        return result;
    }

    /**
     * Builds the result from the map whose keys are lowercased; callers pass it only when Name,
     * PersonalAcc, BankName, BIC and CorrespAcc are present.
     */
    public abstract T parseDataObject(HashMap<String, String> barcodeData);

}
