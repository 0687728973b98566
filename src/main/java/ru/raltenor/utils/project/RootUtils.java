package ru.raltenor.utils.project;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Признаки root-доступа на устройстве.
 */
public class RootUtils {

    /**
     * Places where su and Superuser are installed on rooted devices.
     */
    public static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    /**
     * The device's own which tools; a bare "which" would search the host PATH.
     */
    public static final String[][] WHICH_SU_COMMANDS = {
            {"/system/xbin/which", "su"},
            {"/system/bin/which", "su"}
    };

    /**
     * Rooted if the system is signed with test keys, an su binary is installed, or which finds
     * one.
     */
    public static boolean isDeviceRooted() {
        return isBuiltWithTestKeys() || hasSuBinary() || canFindSuWithWhich();
    }

    public static boolean isBuiltWithTestKeys() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    public static boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean canFindSuWithWhich() {
        for (String[] command : WHICH_SU_COMMANDS) {
            if (!new File(command[0]).exists()) {
                continue;
            }
            if (executeCommand(command)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the command prints at least one line.
     */
    public static boolean executeCommand(String[] command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
