package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.MiMonotributoPreferences;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in taxpayer signed in from the app's start (AppDriver.signedIn); the screens are then
 * opened with the intents AuthenticatedMainActivity uses. Each test starts and ends signed out,
 * with the stored settings cleared and no data overlays.
 */
public class SignedIn extends ExternalResource {

    /**
     * Relative to the data root; serve writes the same relative path under its overlay root, so
     * that file is served in place of this one.
     */
    private static final String TAXPAYER = "taxpayers/" + AppDriver.CUIT + ".json";

    /** The user the app passes to the signed-in home (extra "active_user"). */
    ContribuyenteMonotributista session() throws Exception {
        Activity home = AppDriver.signedIn(AppDriver.CUIT, AppDriver.PASSWORD);
        // The sign-in returns the activity that started the signed-in home; the user rides on that
        // intent. Robolectric removes the intent from the queue as it is read.
        return shadowOf(home).getNextStartedActivity().getParcelableExtra("active_user");
    }

    /** The taxpayer's data file. */
    JSONObject taxpayer() throws Exception {
        // Parsed afresh on each call, so a test can edit the result without changing the file
        // being served.
        return new JSONObject(Files.readString(AppDriver.server().data(TAXPAYER)));
    }

    /** Serves this data file for the taxpayer instead, until the test ends. */
    void serve(JSONObject taxpayer) throws Exception {
        // A new directory on each call; only the file at TAXPAYER is written, so the overlay
        // replaces just the taxpayer's data.
        Path root = Files.createTempDirectory("taxpayer");
        Files.createDirectories(root.resolve("taxpayers"));
        Files.writeString(root.resolve(TAXPAYER), taxpayer.toString());
        AppDriver.server().overlay(root);
    }

    @Override
    protected void before() {
        // Also cleared before the test, so state left by a test that does not use this rule cannot
        // leak into this one.
        after();
    }

    @Override
    protected void after() {
        Session.setDefault(null);
        MiMonotributoPreferences.getInstance(RuntimeEnvironment.getApplication()).clear();
        AppDriver.server().clearOverlays();
    }
}
