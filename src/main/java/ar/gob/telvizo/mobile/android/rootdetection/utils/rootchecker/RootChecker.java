/*
 * Reports whether and how the device looks rooted by running three independent checks: whether a
 * file exists, whether a package is installed, and whether a binary can be found, either in a
 * fixed list of directories or through two external lookup commands. Every path, name and command
 * comes from a statically imported constant passed through decode. The class keeps no state, and
 * every method is static.
 */
package ar.gob.telvizo.mobile.android.rootdetection.utils.rootchecker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import ar.gob.telvizo.mobile.android.rootdetection.RootMethod;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import static ar.gob.telvizo.mobile.android.rootdetection.EncryptedConstants.*;

public class RootChecker {

    /**
     * All three checks run before any branch, so the cost is the same whatever the result.
     * Priority is APK, then package, then binary: if the package and the binary are both found,
     * CHAIN_SUPERUSER is returned.
     */
    public static RootMethod isRooted(Context context) {
        boolean apkExists = hasSuperuserAPK();
        boolean packageFound = hasChainfiresupersu(context);
        boolean binFound = hasSU();


        if (apkExists) return RootMethod.SUPERUSER_APK;
        else if (packageFound) return RootMethod.CHAIN_SUPERUSER;
        else if (binFound) return RootMethod.SU;
        else return RootMethod.NONE;
    }

    public static boolean isTestBuild() {
        String buildTag = Build.TAGS;
        // A null TAGS value yields false instead of a NullPointerException.
        return (buildTag != null && buildTag.contains(decode(test_keys)));
    }

    private static boolean hasSuperuserAPK() {
        try {
            File file = new File(decode(system_app_Superuser_apk));
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasChainfiresupersu(Context context) {
        return isPackageInstalled(decode(eu_chainfire_supersu), context);
    }

    private static boolean hasSU() {
        // The || operators short-circuit, so no process is spawned if the directory search
        // succeeds, and the second command runs only if the first prints nothing.
        return findBinary(decode(su)) ||
                executeCommand(new String[]{decode(system_xbin_which), decode(su)}) ||
                executeCommand(new String[]{decode(which), decode(su)});
    }

    private static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only a NameNotFoundException means absent; the GET_ACTIVITIES flag has no bearing on
            // whether the lookup succeeds.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean findBinary(String binaryName) {
        boolean found = false;
        String[] places = {decode(sbin),
                decode(system_bin),
                decode(system_xbin),
                decode(data_local_xbin),
                decode(data_local_bin),
                decode(system_sd_xbin),
                decode(system_bin_failsafe),
                decode(data_local)};
        // The loop keeps going after a hit. Each directory string is joined to the name with no
        // separator added.
        for (String where : places) {
            if (new File(where + binaryName).exists()) {
                found = true;
            }
        }
        return found;
    }


    // True when the command prints at least one line of output.
    private static boolean executeCommand(String[] command) {
        boolean success = false;
        Process process = null;
        try {
            // If exec fails, for example because the command is missing, the outer catch is
            // reached and the result stays false.
            process = Runtime.getRuntime().exec(command);
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(
                        process.getInputStream()));
                // Only the first line is read, and the exit code is ignored.
                if (in.readLine() != null) success = true;
            } finally {
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
            }
        } catch (Exception e) {
        } finally {
            // destroy runs even after a success, ending the child process instead of waiting for
            // it.
            if (process != null)
                process.destroy();
        }
        return success;
    }
}
