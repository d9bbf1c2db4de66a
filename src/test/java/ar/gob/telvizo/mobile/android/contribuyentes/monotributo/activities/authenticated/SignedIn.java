package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;

/**
 * The app started from its launcher up to the remote configuration, then the session it sets up
 * after sign-in (MonotributoWS:688-691, Session.setDefault).
 */
final class SignedIn {

    static final String TAXPAYER = "src/test/resources/taxpayer.json";

    static JSONObject taxpayer() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(TAXPAYER)), "UTF-8"));
    }

    static ContribuyenteMonotributista session() throws Exception {
        MonotributoApplication app = (MonotributoApplication) RuntimeEnvironment.getApplication();
        AppDriver.launch();
        AppDriver.await(() -> app.getRequestQueue() != null);
        ContribuyenteMonotributista user = ContribuyenteMonotributista.fromJSONObject(app, taxpayer());
        Session.setDefault(new Session(user));
        return user;
    }
}
