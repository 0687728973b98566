/*
 * Prepares the local discounts database by copying it from the APK assets when the version
 * recorded in shared preferences does not match, then records the version and an update time.
 * initDiscounts is the entry point and returns a ResultPair. The code is 2 when the file is
 * current, missing from assets, or copied, and 3 with a user message when copying fails.
 */
package ru.raltenor.service.local;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import ru.raltenor.R;
import ru.raltenor.utils.Logger;

import unnamed.ResultPair;

public class LSDiscountsHelper {
	public static final String DISCOUNTS = "discounts.db";
	private Context context;
	private SharedPreferences prefs;

	public LSDiscountsHelper (Context context, SharedPreferences mainPrefs){
		this.context = context;
		this.prefs = mainPrefs;
	}

	public ResultPair initDiscounts(){
		ResultPair initResult;
		if (isActualDiscountsDB()){
			initResult = new ResultPair(2);
		} else if (!hasAssetDiscountsDB()){
			saveFileVersion();
			initResult = new ResultPair(2);
		} else {
			try {
				copyDiscountsFromAssets();
				saveUpdateTime();
				saveFileVersion();
				initResult = new ResultPair(2);
			} catch (Exception e) {
				Logger.e(e);

				initResult = new ResultPair(3);
				String msg;
				// The exception text is compared case-insensitively to pick the out-of-space
				// message over the generic one.
				if ("no space left on device".equalsIgnoreCase(e.getMessage())){
					msg = context.getString(R.string.nedostatochno_mesta_dlya_inicializacii_bazi_skidok);
				} else {
					msg = context.getString(R.string.oshibka_inicializacii_skidok);
				}
				LSMessageBox.setMessageToData(initResult.data, msg);
			}

		}
		return initResult;
	}

	private void copyDiscountsFromAssets() throws IOException{
		InputStream input = null;
		OutputStream output = null;

		try {
			// The asset is opened before the old database is deleted, so a missing asset leaves
			// the existing file in place.
			input = openAssetDiscountsStream();
			deleteExistingDatabase();
			output = new FileOutputStream(getDatabaseFile());
			byte[] buffer = new byte[4096];
			int l;
			// read returns -1 at end of stream, which ends the loop.
			while ((l = input.read(buffer)) > 0){
				output.write(buffer, 0, l);
			}
		} finally {
			if(output != null){
				output.flush();
				output.close();
			}
			if (input != null){
				input.close();
			}
		}
	}

	private boolean hasAssetDiscountsDB(){
		try {
			// An IOException while listing the asset root counts as no asset.
			return Arrays.asList(context.getAssets().list("")).contains(DISCOUNTS);
		} catch (IOException e) {
			return false;
		}
	}

	private void deleteExistingDatabase(){
		File dbFile = getDatabaseFile();
		if (dbFile.exists()){
			dbFile.delete();
		}
	}

	private File getDatabaseFile(){
		return context.getDatabasePath(DISCOUNTS);
	}

	private InputStream openAssetDiscountsStream() throws IOException{
		return context.getAssets().open(DISCOUNTS);
	}

	public boolean isActualDiscountsDB() {
        // An absent key reads as 0, so on a first run the database is never treated as current.
        int currentDiscountsFileVersion = prefs.getInt("discounts_file_version_id", 0);
        return 21 == currentDiscountsFileVersion;
    }

    private void saveFileVersion() {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("discounts_file_version_id", 21);
        prefsEditor.commit();
    }

    private void saveUpdateTime() {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("discounts_update_time", "2018-03-12T18:30:17+0300");
        prefsEditor.commit();
    }

}
