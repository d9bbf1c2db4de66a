package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.MiMonotributoPreferences;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;

/**
 * The app started from its launcher up to the remote configuration, then the session it sets up
 * after sign-in (MonotributoWS:688-691, Session.setDefault). Each test starts and ends signed out,
 * with the stored settings cleared and no data overlays.
 */
public class SignedIn extends ExternalResource {

    static final String TAXPAYER = "src/test/resources/taxpayer.json";

    JSONObject taxpayer() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(TAXPAYER)), "UTF-8"));
    }

    ContribuyenteMonotributista session() throws Exception {
        MonotributoApplication app = (MonotributoApplication) RuntimeEnvironment.getApplication();
        AppDriver.launch();
        AppDriver.await(() -> app.getRequestQueue() != null);
        ContribuyenteMonotributista user = ContribuyenteMonotributista.fromJSONObject(app, taxpayer());
        Session.setDefault(new Session(user));
        return user;
    }

    @Override
    protected void before() {
        after();
    }

    @Override
    protected void after() {
        Session.setDefault(null);
        MiMonotributoPreferences.getInstance(RuntimeEnvironment.getApplication()).clear();
        AppDriver.server().clearOverlays();
    }
}
