/*
 * Receives one root-check verdict, and each callback also says whether the build looks like an
 * emulator.
 */
package ar.gob.telvizo.mobile.android.rootdetection;

public interface RootDetectionListener {
    void deviceRooted(Class root_detector_class, RootMethod rootMethod, boolean isEmulatorBuild);
    void rootNotDetected(boolean isEmulatorBuild) ;
    void cannotVerifyIfRooted(boolean isEmulatorBuild);
}
