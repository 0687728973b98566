/*
 * Writes byte arrays, optionally Base64-decoded first, into the app's private files directory,
 * either at a caller-given relative path or under a downloads subfolder. saveFromBase64 picks one
 * of the two routes, and savePdfFile always takes the downloads one. The downloads route first
 * calls createDownloadsDir, then writeBytesToFile opens, writes and closes the stream. Write
 * failures are logged and reported as false.
 */
package ru.raltenor.utils.project;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils
{
    /**
     * File(parent, child) accepts the leading separator, and file names are appended directly
     * after the trailing one.
     */
    public static final String DOWNLOADS = File.separator + "downloads" + File.separator;

    public static void createDownloadsDir( Context context )
    {
        final File downloadFolder = new File( context.getFilesDir(), DOWNLOADS );
        if ( !downloadFolder.exists() )
        {
            // mkdir makes just this one level, and a failure here surfaces later as a false result
            // from the write.
            downloadFolder.mkdir();
        }
    }

    public static boolean writeBytesToFile( Context context, String filePath, byte[] rawBytes )
    {
        boolean result = false;
        FileOutputStream stream = null;
        try
        {

            File file = getFile( context, filePath );
            // Opening the stream truncates any existing file, and the parent directory must
            // already exist.
            stream = new FileOutputStream( file );
            stream.write( rawBytes );
            stream.flush();
            result = true;
        }
        catch ( IOException e )
        {
            Logger.e( e );
        }
        finally
        {
            if ( stream != null )
            {
                try
                {
                    stream.close();
                }
                catch ( IOException e )
                {
                    Logger.e( e );
                }
            }
        }
        return result;
    }

    public static boolean saveToDownloads( Context context, String fileName, byte[] rawBytes )
    {
        createDownloadsDir( context );
        return writeBytesToFile( context, DOWNLOADS + fileName, rawBytes );
    }

    public static File getFile( String filePath )
    {
        return new File( filePath );
    }

    public static File getFile( Context context, String filePath )
    {
        return new File( context.getFilesDir(), filePath );
    }

    public static File getFromPrivateDownloads( Context context, String fileName )
    {
        return getFile( context, DOWNLOADS + fileName );
    }

    public static String getShortFileName( String fullFileName )
    {
        // When there is no separator, lastIndexOf gives -1, so the whole name is returned.
        return fullFileName.substring( fullFileName.lastIndexOf( File.separator ) + 1 );
    }

    public static boolean saveFromBase64( Context context, String stringData, String fileName, boolean saveToDownloads )
    {
        boolean result = false;

        if ( saveToDownloads )
        {
            // Base64.decode throws IllegalArgumentException on malformed input, and nothing here
            // catches it.
            result = saveToDownloads( context, fileName, Base64.decode( stringData, Base64.DEFAULT ) );
        }
        else
        {
            result = writeBytesToFile( context, fileName, Base64.decode( stringData, Base64.DEFAULT ) );
        }
        return result;
    }

    public static boolean savePdfFile( Context context, String stringData, String fileName )
    {
        return saveFromBase64( context, stringData, fileName, true );
    }
}
