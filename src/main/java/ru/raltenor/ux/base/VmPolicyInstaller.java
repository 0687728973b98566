package ru.raltenor.ux.base;

public class VmPolicyInstaller {
    /**
     * Kept as a hook for callers. It has no effect.
     */
    public static void setVmPolicy() {
        // No VM policy is installed.
    }
}
