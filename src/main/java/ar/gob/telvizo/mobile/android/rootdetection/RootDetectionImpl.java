/*
 * Decides whether the device looks rooted and reports one verdict to a listener.
 * detectRootedDevice asks RootChecker first, then RootTools, then three XposedDetector checks, and
 * stops at the first hit. Every callback also carries whether the build looks like an emulator,
 * judged from Build fields compared with decoded constants. Callers share one instance obtained
 * from getInstance.
 */
package ar.gob.telvizo.mobile.android.rootdetection;

import android.content.Context;
import android.os.Build;

import ar.gob.telvizo.mobile.android.rootdetection.utils.rootchecker.RootChecker;
import ar.gob.telvizo.mobile.android.rootdetection.utils.roottools.RootTools;
import ar.gob.telvizo.mobile.android.rootdetection.utils.xposed.XposedDetector;

public class RootDetectionImpl implements RootDetection {


    private static RootDetectionImpl ourInstance;

    private RootDetectionImpl() {

    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public synchronized static RootDetectionImpl getInstance() {
        if (ourInstance == null) {
            ourInstance = new RootDetectionImpl();
        }
        return ourInstance;
    }


    @Override
    public boolean isRunningOnATestBuild() {
        return isEmulatorBuild() || hasTestKeys();
    }

    private boolean hasTestKeys() {
        return RootChecker.isTestBuild();
    }

    @Override
    public void detectRootedDevice(Context context, RootDetectionListener rootDetectionListener) {
        // With no listener there is nobody to report to, so no check runs at all.
        if (rootDetectionListener == null) {
            return;
        }

        RootMethod rootMethod = RootChecker.isRooted(context);

        // A RootChecker finding wins; the other detectors are consulted only when it returns NONE.
        if (rootMethod != RootMethod.NONE) {
            rootDetectionListener.deviceRooted(RootChecker.class, rootMethod, isEmulatorBuild());
        } else {
            if (RootTools.isAccessGiven()) {
                rootDetectionListener.deviceRooted(RootTools.class, RootMethod.ROOT_TOOLS, isEmulatorBuild());
            } else if (XposedDetector.xposedPackageDetected(context)) {
                rootDetectionListener.deviceRooted(XposedDetector.class, RootMethod.XPOSED_PACKAGE_INSTALLED, isEmulatorBuild());
            } else if (XposedDetector.hasAnAlteredStackTrace()) {
                rootDetectionListener.deviceRooted(XposedDetector.class, RootMethod.EXCEPTION_STACKTRACE, isEmulatorBuild());
            } else if (XposedDetector.detectsSuspiciousObjectsInMemory()) {
                rootDetectionListener.deviceRooted(XposedDetector.class, RootMethod.SUSPICIOUS_OBJECTS_IN_MEMORY, isEmulatorBuild());
            } else {
                // Reached only when every check came back negative; cannotVerifyIfRooted is never
                // called from this method.
                rootDetectionListener.rootNotDetected(isEmulatorBuild());
            }
        }
    }



    /**
     * Each clause decodes its constant anew, so one call can decode up to nine strings; the brand
     * clause needs brand and device to share the decoded prefix.
     */
    private boolean isEmulatorBuild() {
        return Build.FINGERPRINT.startsWith(EncryptedConstants.decode(EncryptedConstants.generic))
                || Build.FINGERPRINT.startsWith(EncryptedConstants.decode(EncryptedConstants.unknown))
                || Build.MODEL.contains(EncryptedConstants.decode(EncryptedConstants.google_sdk))
                || Build.MODEL.contains(EncryptedConstants.decode(EncryptedConstants.Emulator))
                || Build.MODEL.contains(EncryptedConstants.decode(EncryptedConstants.android_sdk_built_for_x86))
                || Build.MANUFACTURER.contains(EncryptedConstants.decode(EncryptedConstants.genymotion))
                || (Build.BRAND.startsWith(EncryptedConstants.decode(EncryptedConstants.generic)) && Build.DEVICE.startsWith(EncryptedConstants.decode(EncryptedConstants.generic)))
                || EncryptedConstants.decode(EncryptedConstants.google_sdk).equals(Build.PRODUCT);
    }
}
