/*
 * Defines a root check that reports through a listener, plus a test-build check.
 */
package ar.gob.telvizo.mobile.android.rootdetection;

import android.content.Context;

public interface RootDetection {
    void detectRootedDevice(Context context, RootDetectionListener rootDetectionListener);
    boolean isRunningOnATestBuild();

}
