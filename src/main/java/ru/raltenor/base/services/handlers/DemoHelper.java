/*
 * Records server responses as files in a "demo" folder on external storage and serves them back
 * for matching requests. Each request becomes an IndexObj keyed by its rewritten URL and form-body
 * parameters. The static indexArray is loaded lazily from a Gson JSON index file and maps those
 * keys to content file names. saveResponse adds or replaces an entry, writes the content and
 * rewrites the whole index; getAvailableContent finds an equal entry and reads its file.
 */
package ru.raltenor.base.services.handlers;

import android.content.Context;
import android.os.Environment;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Request;

import okio.Buffer;

import ru.raltenor.base.services.requests.BaseRequest;
import ru.raltenor.utils.Logger;

public class DemoHelper {

    public static final String FOLDER_NAME = "demo";
    public static final String INDEX_FILENAME = "indexesFile.txt";
    /**
     * Null until the first readIndexFile; both entry points load it on demand, and later calls
     * reuse the copy in memory.
     */
    public static IndexObjArray indexArray;
    public static final String LOG_TAG = DemoHelper.class.getSimpleName();

    /**
     * Writes the body of a rebuilt copy into an okio Buffer and reads it as UTF-8. On IOException
     * it returns placeholder text, which parseParams turns into an empty list because the text has
     * no '='.
     */
    public static String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    @NonNull
    public static IndexObj createIndexObj(Context context, BaseRequest request) {
        IndexObj curObj = new IndexObj();
        curObj.setBaseUrl(request.getUrl());
        List<ParamObj> params = parseParams(bodyToString(request.getRequest(context)));
        curObj.setParams(params);
        curObj.setContentFileName(generateContentFileName(curObj));
        return curObj;
    }

    /**
     * Splits on '&' and then '=' with no URL decoding; only the first two parts are kept and
     * pieces without a value are dropped. Example: "x=1&y&z=2=3" gives x=1 and z=2.
     */
    public static List<ParamObj> parseParams(String paramStr) {
        String[] paramsStrArray = paramStr.split("&");
        List<ParamObj> paramObjList = new ArrayList<>();
        for (String paramItem : paramsStrArray) {
            ParamObj paramObj = new ParamObj();
            String[] keyValPair = paramItem.split("=");
            if (keyValPair.length >= 2) {
                paramObj.setParamName(keyValPair[0]);
                paramObj.setParamValue(keyValPair[1]);
                paramObjList.add(paramObj);
            }
        }
        return paramObjList;
    }

    public static String generateContentFileName(IndexObj indexObjItem) {
        String paramsStrSet = "";
        if (indexObjItem.haveParams()) {
            for (ParamObj paramItem : indexObjItem.getParams()) {
                if (!Arrays.asList(ParamObj.ignoreParams).contains(paramItem.getParamName())) {
                    paramsStrSet += paramItem.getParamName() + "=" + paramItem.getParamValue();
                }
            }
        }
        String formedBaseUrlPart = indexObjItem.getBaseUrl().replaceAll(":", "").replaceAll("/", "_").toLowerCase();
        return formedBaseUrlPart + paramsStrSet;
    }

    public static String getAvailableContent(Context context, BaseRequest request) {
        if (indexArray == null) readIndexFile(context);
        IndexObj curIndexObj = createIndexObj(context, request);
        String content = null;
        // The lookup uses IndexObj.equals and takes the stored entry's file name; null is returned
        // when no entry matches.
        if (indexArray.contains(curIndexObj)) {
            curIndexObj = indexArray.get(curIndexObj);
            content = readContentFile(context, curIndexObj.getContentFileName());
        }
        return content;
    }

    /**
     * Creates the folder and an empty file when they are missing, so an unrecorded name reads as
     * an empty string. A null name selects the index file.
     */
    public static File getStorageDir(String filename) {
        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
        if (!folder.exists()) folder.mkdirs();

        if (filename == null) filename = INDEX_FILENAME;
        File fileObj = new File(folder, filename);
        if (!fileObj.exists()) {
            try {
                fileObj.createNewFile();
            } catch (IOException e) {
                Logger.e(e);
            }
        }
        return fileObj;
    }

    /* Checks if external storage is available for read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    /* Checks if external storage is available for write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static String readContentFile(Context context, String filename) {
        if (!(isExternalStorageReadable())) throw new IllegalStateException("isExternalStorageReadable == false");
        File file = getStorageDir(filename);
        // Stays null if opening or reading fails, because those exceptions are swallowed.
        String fileContent = null;
        FileInputStream fis;
        BufferedReader reader = null;
        try {
            fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators, so line breaks in the stored content are lost.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            fileContent = sb.toString();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                Logger.e(e);
            }
        }
        return fileContent;
    }

    public static void readIndexFile(Context context) {
        if (!(isExternalStorageReadable())) throw new IllegalStateException("isExternalStorageReadable == false");
        File file = getStorageDir(null);
        FileInputStream fis;
        BufferedReader reader = null;
        try {
            fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String fileContent = sb.toString();
            // Gson returns null for an empty file, and the finally block then installs an empty
            // index. The same happens when Gson throws on malformed JSON, before that exception
            // propagates.
            indexArray = new Gson().fromJson(fileContent, IndexObjArray.class);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (indexArray == null) {
                indexArray = new IndexObjArray();
                indexArray.setArray(new ArrayList<IndexObj>());
            }
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
            }
        }
    }

    public static String replaceContentParts(String data) {
        List<Pair<String, String>> replacements = new ArrayList<>();
        // Each pair's first string is replaced by its second; replaceAll reads the first string as
        // a regex.
        replacements.add(new Pair<String, String>("40702810100000004619", "40702810800000001111"));
        for (Pair<String, String> item : replacements) {
            if (data.contains(item.first))
                data = data.replaceAll(item.first, item.second);
        }
        return data;
    }

    /**
     * Overwrites the file with the text after replaceContentParts, encoded in the platform default
     * charset; failures are only logged.
     */
    public static void saveContentFile(String data, String filename) {
        if (!(isExternalStorageWritable())) throw new IllegalStateException("isExternalStorageWritable == false");
        data = replaceContentParts(data);
        File file = getStorageDir(filename);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);

            stream.write(data.getBytes());
            stream.flush();
            stream.close();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public static void saveIndexFile(Context context) {
        if (!(isExternalStorageWritable())) throw new IllegalStateException("isExternalStorageWritable == false");
        File file = getStorageDir(null);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);

            String string = new Gson().toJson(indexArray);
            stream.write(string.getBytes());
            stream.flush();
            stream.close();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public static void saveResponse(Context context, BaseRequest request, String response) {
        if (indexArray == null) readIndexFile(context);
        IndexObj curIndexObj = createIndexObj(context, request);

        // Nothing is recorded if any parameter value equals "demo_ticket" or the URL contains an
        // exceptionUrls entry.
        for (ParamObj paramItem : curIndexObj.getParams()) {
            if (paramItem.getParamValue().equals("demo_ticket")) curIndexObj = null;
        }
        if (curIndexObj != null) {
            if (curIndexObj.containException(request.getUrl())) curIndexObj = null;
        }

        if (curIndexObj != null) {
            if (!indexArray.contains(curIndexObj)) {
                indexArray.add(curIndexObj);
                saveContentFile(response, curIndexObj.getContentFileName());
            } else {
                // replace removes the equal entry and appends the new one. The freshly generated
                // file name is kept and the entry moves to the end.
                indexArray.replace(curIndexObj);
                saveContentFile(response, curIndexObj.getContentFileName());
            }
        }
        // The index file is rewritten even when nothing was recorded.
        saveIndexFile(context);
    }

}
