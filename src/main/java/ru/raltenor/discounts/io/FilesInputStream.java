package ru.raltenor.discounts.io;

import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads data from several files or raw resources one after another. When the current one ends,
 * {@link #advanceToNextStream()} opens the next one.
 */
public class FilesInputStream extends InputStream {
	public final Resources resources;
	public final int[] rawResIds;
	public ArrayList<File> files;
	public InputStream currentStream;
	public int currentIndex = 0;
	public NextInputStreamCallback callback;

	public FilesInputStream(Resources resources, NextInputStreamCallback callback, int... rawResIds) {
		this.resources = resources;
		this.rawResIds = rawResIds;
		this.callback = callback;
	}

	public FilesInputStream(ArrayList<File> files) {
		this.resources = null;
		this.rawResIds = null;
		this.files = files;
	}

	/**
	 * Opens the stream at currentIndex only if none is open yet; files are used only when there
	 * are no resource ids. Past the end it returns null.
	 */
	public final InputStream openCurrentStream() throws FileNotFoundException {
		if (currentStream == null) {
			if (this.rawResIds == null && files != null && files.size() > currentIndex) {
				currentStream = new FileInputStream(files.get(currentIndex));
			} else if (rawResIds != null && rawResIds.length > currentIndex) {
				currentStream = resources.openRawResource(rawResIds[currentIndex]);
			}
		}
		return currentStream;
	}

	/**
	 * Closes the current stream, ignoring any close error, and moves to the next index.
	 */
	public final InputStream advanceToNextStream() throws FileNotFoundException {
		if (null != currentStream) {
			try {
				currentStream.close();
			} catch (IOException ioe) {

			}
			currentStream = null;
			System.gc();
		}
		currentIndex++;
		if (callback != null) {
			// The callback reports the total from rawResIds, so it needs the resource-id
			// constructor, the only one that sets a callback.
			callback.nextInputStream(currentIndex, rawResIds.length);
		}
		return openCurrentStream();
	}

	public interface NextInputStreamCallback {
		void nextInputStream(int current, int total);
	}

	@Override
	public void close() throws IOException {
		super.close();
		if (null != currentStream) {
			currentStream.close();
		}
	}


	@Override
	public int read() throws IOException {
		// get stream
		InputStream inputStream = openCurrentStream();

		if (null != inputStream) {
			// Read from the stream
			int byteRead = inputStream.read();

			/* If we've reached the end, open the next file */
			while (-1 == byteRead) {
				// Open the next file
				inputStream = advanceToNextStream();
				// inputStream is null if we're out of files
				if (null != inputStream) {
					// Read the first byte of the next file
					byteRead = openCurrentStream().read();
				} else {
					break;
				}
			}
			return byteRead;
		}

		// No stream to read from, so return end of stream
		return -1;
	}

	/**
	 * Describes the part at currentIndex for logs, with its index and total count; for a file also
	 * its path and length.
	 */
	public String getCurrentFileDescription() {
		if (rawResIds == null && files != null && files.size() > currentIndex) {
			final File currentFile = files.get(currentIndex);
			return "File:" + currentIndex + "/" + files.size() + "; " + currentFile + "; length=" + currentFile.length();
		}
		if (rawResIds != null && rawResIds.length > currentIndex) {
			return "RawFile:" + currentIndex + "/" + rawResIds.length;
		}
		return "The array of files not declared.";
	}
}
