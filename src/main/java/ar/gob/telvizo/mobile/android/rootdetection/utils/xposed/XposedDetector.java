/*
 * Runs three separate checks for hooking frameworks in the current process. Each check returns
 * true on the first match. Every comparison string is decoded from EncryptedConstants at call
 * time. The package check and the memory-map check also return false when their try block throws.
 * The methods share only the static suspiciousPackages array and need no particular call order.
 */
package ar.gob.telvizo.mobile.android.rootdetection.utils.xposed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import ar.gob.telvizo.mobile.android.rootdetection.EncryptedConstants;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XposedDetector {

    /**
     * Built once when the class loads, from two decoded constants. xposedPackageDetected compares
     * installed package names against these entries for exact equality.
     */
    private static String[] suspiciousPackages = {EncryptedConstants.decode(EncryptedConstants.xposed_installer),
            EncryptedConstants.decode(EncryptedConstants.com_saurik_substrate)};

    /**
     * Detection for installed packages that belong to Xposed Module.
     *
     * @param context Android's context.
     * @return True or False.
     */
    public static boolean xposedPackageDetected(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // GET_META_DATA is requested, but only packageName is read. The nested loops return on
            // the first exact match.
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo : packages) {
                for (String suspiciousPackage: suspiciousPackages) {
                    if (packageInfo.packageName.equals(suspiciousPackage)) {
                        return true;
                    }
                }
            }
        } catch(Exception ignored) {}
        // Reached both when no package matched and when the package query threw, so the two cases
        // look the same to callers.
        return false;
    }

    /**
     * Detection that searches for a modified call stack and present in Xposed, Cydia Substrate, etc.
     *
     * @return True or False
     */
    public static boolean hasAnAlteredStackTrace() {
        try {
            // Throwing and catching at once captures the current thread's stack. The loop walks it
            // from the innermost frame outward.
            throw new Exception();
        } catch (Exception e) {
            // The first frame whose class equals the decoded ZygoteInit constant only clears this
            // flag. Any later frame of that class returns true. For example, frames [A,
            // ZygoteInit, B, ZygoteInit] return true at the fourth frame.
            boolean isFirstZygoteInit = true;
            for (StackTraceElement element : e.getStackTrace()) {
                if (element.getClassName().equals(EncryptedConstants.decode(EncryptedConstants.ZygoteInit)) && isFirstZygoteInit) {
                    isFirstZygoteInit = false;
                } else if (element.getClassName().equals(EncryptedConstants.decode(EncryptedConstants.ZygoteInit)) && !isFirstZygoteInit) {
                    return true;
                } else if (element.getClassName().equals(EncryptedConstants.decode(EncryptedConstants.saurik_substrate_MS)) && element.getMethodName().equals(EncryptedConstants.decode(EncryptedConstants.invoked))) {
                    return true;
                } else if (element.getClassName().equals(EncryptedConstants.decode(EncryptedConstants.xposed_bridge_package)) && element.getMethodName().equals(EncryptedConstants.decode(EncryptedConstants.main))) {
                    return true;
                } else if (element.getClassName().equals(EncryptedConstants.decode(EncryptedConstants.xposed_bridge_package)) && element.getMethodName().equals(EncryptedConstants.decode(EncryptedConstants.handleHookedMethod))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Detection for objects injected into the process.
     *
     * @return True or False
     */
    public static boolean detectsSuspiciousObjectsInMemory() {

        try {
            Set<String> libraries = new HashSet<>();
            // Builds the memory-map file path for this process from two decoded pieces around the
            // process id.
            String mapsFilename = EncryptedConstants.decode(EncryptedConstants.proc_dir) + android.os.Process.myPid() + EncryptedConstants.decode(EncryptedConstants.maps_dic);
            BufferedReader reader = new BufferedReader(new FileReader(mapsFilename));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.endsWith(EncryptedConstants.decode(EncryptedConstants.dot_so)) || line.endsWith(EncryptedConstants.decode(EncryptedConstants.dot_jar))) {
                    // Takes the text after the last space as the mapped path. The set stores a
                    // path that appears on several lines only once.
                    int n = line.lastIndexOf(" ");
                    libraries.add(line.substring(n + 1));
                }
            }
            // Uses contains rather than equals, so a path matches if either decoded constant
            // appears anywhere in it.
            for (String library: libraries) {
                if (library.contains(EncryptedConstants.decode(EncryptedConstants.com_saurik_substrate))) {
                    reader.close();
                    return true;
                }
                if (library.contains(EncryptedConstants.decode(EncryptedConstants.XposedBridge_jar))) {
                    reader.close();
                    return true;
                }
            }
            // Reached only when nothing matched; a read error leaves the reader open.
            reader.close();
            return false;
        } catch (Exception ignored) {}
        // Also returned when the file cannot be opened or read.
        return false;
    }

}
