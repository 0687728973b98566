/*
 * Runs an external command and reports whether it printed any output. The enum holds three ready
 * argument arrays that look up su with which, each through a different which location.
 */
package ru.raltenor.biometric_auth.helper

import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Класс для обработки шелл комманд
 */
class ExecShell {
    /**
     * Each array goes to exec as separate arguments, with no shell parsing.
     */
    enum class SHELL_CMD(internal var command: Array<String>) {
        check_su_binary(arrayOf<String>("/system/xbin/which", "su")),
        check_su_binary1(arrayOf<String>("/system/bin/which", "su")),
        check_su_binary2(arrayOf<String>("which", "su"));
    }

    /**
     * Returns true only when the process writes at least one line to standard output, since which
     * prints a path only on a match; any failure, such as a missing binary, yields false.
     */
    fun executeCommand(command: Array<String>): Boolean {
        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec(command)
            val `in` = BufferedReader(InputStreamReader(process.getInputStream()))
            return `in`.readLine() != null
        } catch (e: Throwable) {
            return false
        } finally {
            if (process != null) {
                process.destroy()
            }
        }
    }
}
