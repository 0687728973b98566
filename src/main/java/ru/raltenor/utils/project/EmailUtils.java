package ru.raltenor.utils.project;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

import ru.raltenor.BuildConfig;
import ru.raltenor.R;

public class EmailUtils
{
    public static final String TAG = "EmailUtils";

    /**
     * Returns true only if at least one activity can handle the intent; a null intent yields
     * false.
     */
    public static boolean available( Context context, Intent intent )
    {
        if ( intent == null )
        {
            return false;
        }

        return context.getPackageManager()
                .queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY )
                .size() > 0;
    }

    public static Intent createChooser( Context context, Intent intent, String title )
    {
        if ( available( context, intent ) )
        {
            return Intent.createChooser( intent, title );
        }
        // Returns null when no application can handle the intent, so callers must check before
        // starting it.
        return null;
    }

    public static Intent createEmailIntent( String emailAddress, String subject, String emailText )
    {
        // ACTION_SENDTO with a mailto: URI restricts handlers to mail clients. The subject and
        // body are URI-encoded, but the address is inserted as is.
        final Intent mailIntent = new Intent( Intent.ACTION_SENDTO );
        // The order matters here: setData after setType clears the type, so this intent ends up
        // carrying only the mailto: data.
        mailIntent.setType( "text/plain" );
        mailIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
        mailIntent.setData( Uri.parse( "mailto:" + emailAddress
                + "?subject=" + Uri.encode( subject )
                + "&body=" + Uri.encode( emailText ) ) );
        return mailIntent;
    }

    /**
     * @param emailAddress    - string адрес получателя
     * @param subject         - string email message subject
     * @param emailText       - string email message text
     * @param attachmentsPath - string внутренний путь на устройстве к файлу-вложению, чтобы получить полный путь
     *                        следует добавить с начала Environment.getExternalStorageDirectory()+pathToAttach
     */
    public static Intent createEmailIntent( Context context, String emailAddress, String subject, String emailText,
                                            String attachmentsPath )
    {
        final Intent mailIntent = new Intent( Intent.ACTION_SEND );
        mailIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
        mailIntent.setType( "text/plain" );
        mailIntent.putExtra( Intent.EXTRA_EMAIL, new String[]{ emailAddress } );
        mailIntent.putExtra( Intent.EXTRA_SUBJECT, subject );
        mailIntent.putExtra( Intent.EXTRA_TEXT, emailText );
        if ( !TextUtils.isEmpty( attachmentsPath ) )
        {
            // The path is appended directly to the external storage root, so it must start with a
            // separator; the file goes out through the app's FileProvider, readable by the receiver.
            mailIntent.putExtra( Intent.EXTRA_STREAM, FileProvider.getUriForFile( context, BuildConfig.AUTHORITY_FILES,
                    new File( Environment.getExternalStorageDirectory() + attachmentsPath ) ) );
            mailIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
        }
        return mailIntent;
    }

    /**
     * @param pathToAttach - string внутренний путь на устройстве к файлу-вложению, чтобы получить полный путь следует
     *                     добавить с начала Environment.getExternalStorageDirectory()+pathToAttach
     * @param chooserTitle - Строка заголовка диалога выбора почтового клиента
     */
    public static boolean sendMail( Context context, String emailAddress, String subject, String emailText,
                                    String pathToAttach, String chooserTitle )
    {
        // The SEND variant is used only when there is an attachment; otherwise the SENDTO mailto
        // form is used.
        Intent mailIntent = !TextUtils.isEmpty( pathToAttach )
                ? createEmailIntent( context, emailAddress, subject, emailText, pathToAttach )
                : createEmailIntent( emailAddress, subject, emailText );

        Intent intent = createChooser( context, mailIntent, chooserTitle );
        if ( intent != null )
        {
            // Starts the chooser only after confirming a handler exists, so no
            // ActivityNotFoundException is expected here.
            context.startActivity( intent );
            return true;
        }
        return false;
    }

    public static String getDeviceInfo( Context c )
    {
        if ( c != null )
        {
            try
            {
                String str_version = c.getPackageManager().getPackageInfo( c.getPackageName(), 0 ).versionName;
                return c.getString( R.string.email_comment_system_info, String.valueOf( str_version ),
                        Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE + ". API " + Build.VERSION.SDK_INT,
                        Build.MANUFACTURER + " " + Build.MODEL );
            }
            catch ( Exception e )
            {
                Logger.e( TAG, "getDeviceInfo", e );
            }
        }
        // Returns "" on a null context or any failure, never null.
        return "";
    }
}
