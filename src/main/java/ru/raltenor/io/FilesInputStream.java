/*
 * Presents a sequence of sources as one continuous InputStream, read back to back; the sources are
 * either raw resources given by id or local files. openCurrentStream opens the source at fileIndex
 * lazily. When that source reports end of stream, read calls advanceToNextStream, which closes it,
 * moves the index on and opens the next, so only one source is open at a time. Raw resources take
 * precedence over the file list, and the callback, set only by the resource constructor, is told
 * of each advance.
 */
package ru.raltenor.io;

import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FilesInputStream extends InputStream {
    public final int[] resourceIds;
    /**
     * Source at fileIndex, opened lazily; it is null before the first read and after each advance.
     */
    public InputStream currentStream;
    public final Resources resources;
    public int fileIndex = 0;
    public ArrayList<File> files;

    public static interface NextInputStreamCallback {
        public void nextInputStream(int currentIndex, int count);
    }

    public NextInputStreamCallback callback;

    public FilesInputStream(Resources resources, NextInputStreamCallback callback, int... resIds) {
        this.resources = resources;
        this.resourceIds = resIds;
        this.callback = callback;
    }

    public FilesInputStream(ArrayList<File> files) {
        this.resources = null;
        this.resourceIds = null;
        this.files = files;
    }

    @Override
    public int read() throws IOException {
        // Only the single-byte read is overridden, so InputStream's default array reads call this
        // method once per byte.
        InputStream localStream = openCurrentStream();
        if (localStream != null) {
            // An empty source also yields -1 here, and the loop then moves ahead, so empty files
            // in the middle of the sequence are passed over.
            int result = localStream.read();
            // if the stream is finished -> try to read from next
            while (-1 == result && advanceToNextStream() != null) {
                // try to read from next stream
                result = openCurrentStream().read();
            }
            return result;
        }
        return -1;
    }

    /**
     * If the current not null - close it.
     * Increment the file index.
     * 
     * @return current stream
     * @throws FileNotFoundException
     */
    public final InputStream advanceToNextStream() throws FileNotFoundException {
        if (currentStream != null) {
            try {
                currentStream.close();
            } catch (IOException e) {
                // ignore
            }
            currentStream = null;
            System.gc();
        }
        // define next file index
        fileIndex++;
        // The count passed is the number of resources, and only the resource constructor supplies
        // them together with a callback.
        if (callback != null) {
            callback.nextInputStream(fileIndex, resourceIds.length);
        }
        return openCurrentStream();
    }

    public final InputStream openCurrentStream() throws FileNotFoundException {
        if (currentStream == null) {
            // Past the last source neither branch matches and null is returned, which ends the
            // loop in read.
            if (resourceIds == null && files != null && files.size() > fileIndex) {
                currentStream = new FileInputStream(files.get(fileIndex));
            } else if (resourceIds != null && resourceIds.length > fileIndex) {
                currentStream = resources.openRawResource(resourceIds[fileIndex]);
            }
        }

        return currentStream;
    }

    @Override
    public void close() throws IOException {
        super.close();
        if (currentStream != null) {
            currentStream.close();
        }
    }

    public String getCurrentFileDescription() {
        if (resourceIds == null && files != null && files.size() > fileIndex) {
            File currentFile = files.get(fileIndex);
            return "File:" + fileIndex + "/" + files.size() + "; " + currentFile + "; length=" + currentFile.length();
        } else if (resourceIds != null && resourceIds.length > fileIndex) {
            return "RawFile:" + fileIndex + "/" + resourceIds.length;
        } else {
            return "The array of files not declared.";
        }
    }
}
