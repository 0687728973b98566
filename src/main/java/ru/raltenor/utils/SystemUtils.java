/*
 * Android system helpers: API-level flags, a developer-option check, connectivity, device name,
 * view measuring and a cached OpenGL ES major version. The main path is class discovery.
 * findClasses uses the static instantRunEnabled flag to choose between scanning only the package
 * code file and scanning every path returned by getAllDexPaths. getAllDexPaths combines the base
 * APK, the numbered secondary dex archives counted in a multidex preference file, and every APK in
 * the base APK's directory.
 */
package ru.raltenor.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SystemUtils {

    /**
     * Evaluated once at class load from the running SDK level; isFinishActivitiesOptionEnabled
     * uses the JELLY_BEAN_MR1 flag to pick a settings table.
     */
    public static boolean SUPPORTS_GINGERBREAD =
            Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;

    public static boolean SUPPORTS_HONEYCOMB =
            Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;

    public static boolean SUPPORTS_JELLY_BEAN_MR1 =
            Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;

    /**
     * Together with the folder, file and key constants below, these give the names that
     * getAllDexPaths combines to locate the extracted secondary dex archives and the dex count.
     */
    public static final String EXTRACTED_NAME_EXT = ".classes";
    public static final String EXTRACTED_SUFFIX = ".zip";
    
    public static final String SECONDARY_FOLDER_NAME = "code_cache" +
            File.separator + "secondary-dexes";
    public static final String PREFS_FILE = "multidex.version";
    public static final String KEY_DEX_NUMBER = "dex.number";
    /**
     * Null until getGLVersionFromPackageManager first runs, then holds its result for every later
     * call.
     */
    public static Integer glVersionCache = null;

    /** флаг поиска классов с учётом InstantRun */
    public static boolean instantRunEnabled = false;

    /**
     * A missing setting reads as 0, which callers treat as off.
     */
    public static int getAlwaysFinishActivitiesLegacy(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
    }

    /**
     * Since Android 4.2 {@link Settings.Global#ALWAYS_FINISH_ACTIVITIES} is
     * available for global API settings access.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getAlwaysFinishActivitiesGlobal(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
    }

    
    public static SharedPreferences getMultidexPrefs(Context context) {
        // MODE_MULTI_PROCESS makes the file be rechecked for changes made by other processes.
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_MULTI_PROCESS);
    }

    
    /**
     * Get the list of dex/apk files for the application's code and resources.
     * @param context the application's context.
     * @return a list of files to open as dex files.
     * @throws PackageManager.NameNotFoundException
     * @throws IOException
     */
    public static Collection<String> getAllDexPaths(Context context) throws PackageManager.NameNotFoundException, IOException {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        
        File sourceApk = new File(applicationInfo.sourceDir);

        File dexDir = new File(applicationInfo.dataDir, SECONDARY_FOLDER_NAME);

        // A set, so the base APK path is not added twice when the directory scan below finds it
        // again.
        Collection<String> paths = new HashSet<String>();
        paths.add(applicationInfo.sourceDir); //add the default apk path
        
        //the prefix of extracted file, ie: test.classes
        String extractedFilePrefix = sourceApk.getName() + EXTRACTED_NAME_EXT;
        
        //the total dex numbers
        int totalDexNumber = getMultidexPrefs(context).getInt(KEY_DEX_NUMBER, 1);
        
        // The count includes the base dex, so numbering starts at 2 and the default of 1 adds
        // nothing. Example: base.apk with dex.number 3 looks for base.apk.classes2.zip and
        // base.apk.classes3.zip.
        for (int secondaryNumber = 2; secondaryNumber <= totalDexNumber; secondaryNumber++) {
            //for each dex file, ie: test.classes2.zip, test.classes3.zip...
            String fileName = extractedFilePrefix + secondaryNumber + EXTRACTED_SUFFIX;
            File extractedFile = new File(dexDir, fileName);
            if (extractedFile.isFile()) {
                paths.add(extractedFile.getAbsolutePath());
            } else {
                // Any missing archive aborts the whole call with IOException, unlike failures in
                // the directory scan below.
                throw new IOException("Missing extracted secondary dex file '" +
                        extractedFile.getPath() + "'");
            }
        }


        // проверяю все apk-файлы в папке и добавляю их
        try {
            // Adds every .apk file in the base APK's directory. Any error here is only logged, and
            // the paths gathered so far are returned.
            File apkDir = new File(sourceApk.getParent());
            if (apkDir.exists() && apkDir.isDirectory()) {
                final File[] files = apkDir.listFiles();
                for (File file : files) {
                    if (file != null) {
                        if (file.exists() && file.isFile()) {
                            final String fileName = file.getName();
                            if (fileName.endsWith(".apk")) {
                                paths.add(file.getAbsolutePath());
                            }

                        }
                    }

                }
            }
        } catch (Throwable throwable) {
            Logger.e(throwable);
        }

        return paths;
    }

    /**
     * @param context        The execution context
     * @param packageName    The package to search in. Childs included
     * @param annotationType The required annotation type
     * @return A list containing all classes in the specified package which are annotated with the specified annotation
     */
    public static Collection<Class> findClasses(Context context, String packageName, Class annotationType) {
        if (instantRunEnabled) {
            return findClassesWithInstantRunEnabled(context, packageName, annotationType);
        } else {
            return findClassesDefault(context, packageName, annotationType);
        }
    }

    /**
     * Scans only context.getPackageCodePath() with a case-sensitive prefix test. Class.forName
     * loads and initializes each matching class, so its static initializers run even when the
     * annotation is absent. A class that cannot be found is logged and skipped; if the file cannot
     * be opened, the error is logged and an empty list is returned.
     */
    public static Collection<Class> findClassesDefault(Context context, String packageName, Class annotationType) {
        List<Class> classes = new ArrayList<Class>();
        DexFile dexFile;
        try {
            String packageCodePath = context.getPackageCodePath();
            dexFile = new DexFile(packageCodePath);
            Enumeration<String> apkClassNames = dexFile.entries();

            while (apkClassNames.hasMoreElements()) {
                String className = apkClassNames.nextElement();

                if (!className.startsWith(packageName)) {
                    continue;
                }
                try {
                    Class<?> clazz = Class.forName(className);
                    if (clazz.isAnnotationPresent(annotationType)) {
                        classes.add(clazz);
                    }
                } catch (ClassNotFoundException e) {
                    Logger.e(e);
                }
            }
        } catch (IOException e1) {
            Logger.e(e1);
        }
        return classes;
    }

    /**
     * Walks every path from getAllDexPaths and loads classes through the thread's context class
     * loader, without initializing them. The prefix test ignores case, and the Set drops classes
     * found in more than one file. A failure in one file is logged and the remaining files are
     * still scanned.
     */
    public static Collection<Class> findClassesWithInstantRunEnabled(Context context, String packageName, Class annotationType) {
        Set<Class> classes = new HashSet<Class>();
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            Collection<String> dexs = getAllDexPaths(context);
            for (String dexPath : dexs) {
                try {
                    DexFile dexFile;
                    // извлечённые .zip загружаются через DexFile.loadDex()
                    if (dexPath.endsWith(EXTRACTED_SUFFIX)) {
                        // The optimized output is written next to the archive, with a .tmp suffix.
                        dexFile = DexFile.loadDex(dexPath, dexPath + ".tmp", 0);
                    } else {
                        dexFile = new DexFile(dexPath);
                    }

                    Enumeration<String> apkClassNames = dexFile.entries();
                    while (apkClassNames.hasMoreElements()) {
                        String className = apkClassNames.nextElement();
                        if (className.toLowerCase().startsWith(packageName.toLowerCase())) {
                            final Class<?> clazz = classLoader.loadClass(className);
                            if (clazz.isAnnotationPresent(annotationType)) {
                                classes.add(clazz);
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    Logger.e(throwable);
                }
            }
        } catch (Throwable th) {
            Logger.e(th);
        }
        return classes;
    }

    /**
     * Search in package and childs for classes implementing/extending the specified superClass
     *
     * @return A list containing all subclasses of the superClass
     */
    public static List<Class> findSubClasses(Context context, String packageName, Class typeClass) {
        // The scan and error handling match findClassesDefault, including initialization by
        // Class.forName. isAssignableFrom also matches typeClass itself and any sub-interfaces
        // found in the package.
        List<Class> classes = new ArrayList<Class>();
        DexFile dexFile;
        try {
            String packageCodePath = context.getPackageCodePath();
            dexFile = new DexFile(packageCodePath);

            Enumeration<String> apkClassNames = dexFile.entries();
            while (apkClassNames.hasMoreElements()) {
                String className = apkClassNames.nextElement();

                if (!className.startsWith(packageName)) {
                    continue;
                }
                try {
                    Class<?> clazz = Class.forName(className);
                    if (typeClass.isAssignableFrom(clazz)) {
                        classes.add(clazz);
                    }
                } catch (ClassNotFoundException e) {
                    Logger.e(e);
                }
            }
        } catch (IOException e1) {
            Logger.e(e1);
        }

        return classes;
    }

    /**
     * Возвращает старшую версию OpenGL ES по системным фичам (по умолчанию 1), результат кешируется
     */
    public static int getGLVersionFromPackageManager(Context context) {
        // The feature with a null name carries the GL ES version, and the first such entry decides
        // the value. 1 is used when there is no such entry or its version is undefined. Example:
        // reqGlEsVersion 0x00030000 gives 3.
        if (glVersionCache == null) {
            PackageManager pm = context.getPackageManager();
            FeatureInfo[] infosArray = pm.getSystemAvailableFeatures();
            if (infosArray != null && infosArray.length > 0) {
                for (FeatureInfo item : infosArray) {
                    if (item.name == null) {
                        if (item.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
                            glVersionCache = getGlMajorVersion(item.reqGlEsVersion);
                            break;
                        } else {
                            glVersionCache = 1;
                            break;
                        }
                    }
                }
            }
            if (glVersionCache == null) {
                glVersionCache = 1;
            }
        }
        return glVersionCache;
    }

    /**
     * The major version is in the upper 16 bits and the minor in the lower. Example: 0x00030001
     * gives 3.
     */
    public static int getGlMajorVersion(int reqGlEsVersion) {
        return (reqGlEsVersion & 0xffff0000) >> 16;
    }

    // вычислить высоту view при wrap_content
    public static int getHeightForWrapContent(View view, int height) {
        // measure takes the width spec first, so it receives heightMeasureSpec (screen width,
        // EXACTLY) as the width and widthMeasureSpec (the given height, UNSPECIFIED) as the
        // height. The result is the height the content wants at full screen width.
        final int width = view.getResources().getDisplayMetrics().widthPixels;
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        view.measure(heightMeasureSpec, widthMeasureSpec);
        return view.getMeasuredHeight();
    }

    // название телефона
    public static String getPhoneName() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    /**
     * Проверка наличия интернета
     */
    public static boolean hasInternet(Context context) {
        // Stays false when the connectivity service is unavailable; it is true only when an active
        // network reports connected.
        boolean haveConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                haveConnected = true;
            } else {
                haveConnected = false;
            }
        }
        return haveConnected;
    }

    /**
     * @return true, если по настройке телефона надо завершать Activity
     */
    public static boolean isFinishActivitiesOptionEnabled(Context context) {

        boolean finishActivitiesSelected = false;

        // Settings.Global holds the option from 4.2 on, and earlier versions read Settings.System;
        // only the value 1 counts as enabled.
        if (SUPPORTS_JELLY_BEAN_MR1) {
            finishActivitiesSelected = SystemUtils.getAlwaysFinishActivitiesGlobal(context) == 1;

        } else {
            finishActivitiesSelected = SystemUtils.getAlwaysFinishActivitiesLegacy(context) == 1;
        }
        return finishActivitiesSelected;
    }

    /**
     * Reports whether any activity handles the developer settings action; any exception is logged
     * and treated as unavailable.
     */
    public static boolean isResolvedActionApplicationDevelopment(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            ComponentName info = intent.resolveActivity(context.getPackageManager());
            return info != null;
        } catch (Exception ex) {
            Logger.e(ex);
            return false;
        }
    }

    /**
     * Включает поиск классов по всем dex-файлам приложения (InstantRun)
     */
    public static void setInstantRunEnabled(boolean isRunning) {
        instantRunEnabled = isRunning;
    }

    /**
     * Does nothing when no activity resolves the action; FLAG_ACTIVITY_NEW_TASK opens the settings
     * screen in its own task.
     */
    public static void startActionApplicationDevelopment(Activity activity) {
        if (isResolvedActionApplicationDevelopment(activity)) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
