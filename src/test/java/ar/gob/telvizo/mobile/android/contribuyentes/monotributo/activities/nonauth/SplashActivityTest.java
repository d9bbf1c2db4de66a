/*
 * Launches the app from its splash screen and checks how the remote configuration decides what
 * happens next. A valid config replaces the default Environment and opens the public home after
 * the delay. A min-version above the app's version shows a message that closes the splash. A
 * malformed config, or one that does not list this version, shows a configuration error. Changed
 * configs are written into a temporary folder laid over the server's data, and tearDown removes
 * every overlay so no test sees another's config.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.environment.Environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The config's path inside the server's data. It is relative so it resolves the same way there
     * and under an overlay folder.
     */
    private static final String CONFIG = "www.telvizo.gob.ar/appmovil/monotributo/config.2.json";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        AppDriver.server().clearOverlays();
    }

    @Test
    public void startLoadsTheRemoteConfigAndOpensTheHomeAfterTheDelay() throws Exception {
        // Captured before launch so the identity check below can tell the config load replaced the
        // instance.
        Environment fromApplication = Environment.getDefaultInstance();
        Activity splash = AppDriver.launch().get();
        // The version on screen, 1.5.3, is the one the served config lists.
        assertTrue(AppDriver.screen(splash).contains("1.5.3"));

        assertTrue(AppDriver.await(() -> Environment.getDefaultInstance() != fromApplication));
        assertEquals("https://monotributo.telvizo.gob.ar/app/", Environment.getDefaultInstance().getWsURL());
        assertEquals("https://auth.telvizo.gob.ar/contribuyente/", Environment.getDefaultInstance().getAuthBaseURL());
        // Nothing has started at 1000 ms and the home has started by 1500 ms, so the delay lies
        // between the two.
        AppDriver.advance(1000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppDriver.advance(500);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVersionBelowTheMinimumShowsTheServiceMessageAndClosesOnOk() throws Exception {
        String config = new String(Files.readAllBytes(AppDriver.server().data(CONFIG)), "UTF-8");
        // Raising min-version from 1.5.0 to 2.0.0 puts the running 1.5.3 below the minimum.
        overlay(config.replace("\"min-version\": \"1.5.0\"", "\"min-version\": \"2.0.0\""));

        Activity splash = AppDriver.launch().get();
        assertTrue(AppDriver.await(() -> AppDriver.dialog().contains("Version Minima")));
        assertTrue(AppDriver.dialog().contains("La versión de la App no esta soportada"));
        closeDialog();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aMalformedConfigOrOneWithoutThisVersionShowsTheConfigurationError() throws Exception {
        String config = new String(Files.readAllBytes(AppDriver.server().data(CONFIG)), "UTF-8");
        // There are two bad configs: JSON text cut off inside an object, and a valid config whose
        // version entry is 1.5.4, so it no longer lists the running 1.5.3.
        for (String served : new String[] {"{\"app\": {\"name\": ", config.replace("\"version\": \"1.5.3\"", "\"version\": \"1.5.4\"")}) {
            overlay(served);
            Activity splash = AppDriver.launch().get();
            assertTrue(AppDriver.await(() -> AppDriver.dialog().contains("Error de Configuración")));
            closeDialog();
            assertTrue(splash.isFinishing());
            // Cleared each round so the earlier overlay is no longer in effect when the next one
            // is added.
            AppDriver.server().clearOverlays();
        }
    }

    private void overlay(String config) throws Exception {
        // Each call gets a fresh folder, which the TemporaryFolder rule deletes after the test.
        // The file sits at the same relative path as the original, so it takes that file's place.
        Path root = folder.newFolder().toPath();
        Files.createDirectories(root.resolve(CONFIG).getParent());
        Files.write(root.resolve(CONFIG), config.getBytes("UTF-8"));
        AppDriver.server().overlay(root);
    }

    private static void closeDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // advance(0) lets the work posted by the click run before the finishing check.
        AppDriver.advance(0);
    }
}
