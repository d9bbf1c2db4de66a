/*
 * Checks RootDetectionImpl's callback contract through a listener that records each answer as a
 * string. One call gives exactly one answer. A build whose tags and installed package are set from
 * EncryptedConstants is reported rooted through CHAIN_SUPERUSER. A call with a null context and
 * listener returns without throwing.
 */
package ar.gob.telvizo.mobile.android.rootdetection;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RootDetectionImplTest {

    /**
     * Whether this machine has su decides which answer comes, not how many.
     */
    @Test
    public void detectRootedDeviceAnswersItsListenerOnce() {
        // Only the size is asserted: exactly one of the three callbacks fires per call.
        assertEquals(1, readmeExample(RuntimeEnvironment.getApplication()).size());
    }

    /**
     * Rooted firmware is often signed with test-keys: such a build is checked like any other.
     */
    @Test
    public void aTestBuildWithTheSuperuserPackageIsReportedRooted() {
        // The build tags and the package name are passed through EncryptedConstants.decode rather
        // than written as literals.
        ShadowBuild.setTags(EncryptedConstants.decode(EncryptedConstants.test_keys));
        PackageInfo superuser = new PackageInfo();
        superuser.packageName = EncryptedConstants.decode(EncryptedConstants.eu_chainfire_supersu);
        Context context = RuntimeEnvironment.getApplication();
        // Registering the PackageInfo with the shadow package manager makes the package appear
        // installed to the detector.
        shadowOf(context.getPackageManager()).installPackage(superuser);
        // singletonList checks both that exactly one answer came and that it names
        // CHAIN_SUPERUSER.
        assertEquals(Collections.singletonList("rooted: CHAIN_SUPERUSER"), readmeExample(context));
    }

    @Test
    public void withoutAListenerNoCheckRuns() {
        // Passes as long as no exception is thrown.
        RootDetectionImpl.getInstance().detectRootedDevice(null, null);
    }

    /**
     * The README's example, as written there.
     */
    private static List<String> readmeExample(Context context) {
        // The list is read right after the call, so detectRootedDevice must have answered before
        // it returns for the list to hold anything.
        List<String> answers = new ArrayList<>();
        RootDetectionImpl.getInstance().detectRootedDevice(context, new RootDetectionListener() {
            @Override
            public void deviceRooted(Class detector, RootMethod rootMethod, boolean isEmulatorBuild) {
                // Only the RootMethod's name is kept; the detector class and the emulator flag are
                // dropped.
                answers.add("rooted: " + rootMethod.name());
            }

            @Override
            public void rootNotDetected(boolean isEmulatorBuild) {
                answers.add("not rooted, emulator: " + isEmulatorBuild);
            }

            @Override
            public void cannotVerifyIfRooted(boolean isEmulatorBuild) {
                answers.add("cannot verify");
            }
        });
        return answers;
    }
}
