/*
 * Provides a per-install device identifier: a 15-digit random string read from shared preferences,
 * generated and stored on first use, and cached in a static field.
 */
package ru.raltenor.utils.project;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Утилита для генерирования device uid
 */
public class IdUtils
{
    public static String cachedDeviceUuid;

    /**
     * @return Строка из 15 случайных цифр
     */
    public static String generateRandomId()
    {
        StringBuffer sb = new StringBuffer();
        Random rand = new SecureRandom();
        while ( sb.length() < 15 )
        {
            // Each step appends one digit from 0 to 9, so leading zeros are possible.
            sb.append( String.valueOf( rand.nextInt( 10 ) ) );
        }
        return sb.toString();
    }

    public static synchronized String getDeviceUUID( Context context )
    {
        // Synchronization keeps two concurrent first calls from generating different ids.
        if ( cachedDeviceUuid == null )
        {
            SharedPreferences sp = context.getSharedPreferences( "ru.raltenor_preferences", 0 );
            cachedDeviceUuid = sp.getString( "device_uid", null );
            if ( TextUtils.isEmpty( cachedDeviceUuid ) )
            {
                cachedDeviceUuid = generateRandomId();
                SharedPreferences.Editor editor = sp.edit();
                editor.putString( "device_uid", cachedDeviceUuid );
                PrefsExchanger.commit( editor );
            }
        }
        return cachedDeviceUuid;
    }
}
