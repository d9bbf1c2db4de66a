package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;

/** The session the app sets up after sign-in (MonotributoWS:688-691, Session.setDefault). */
final class SignedIn {

    static final String TAXPAYER = "src/test/resources/taxpayer.json";

    static ContribuyenteMonotributista session() throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(TAXPAYER)), "UTF-8"));
        ContribuyenteMonotributista user = ContribuyenteMonotributista.fromJSONObject(RuntimeEnvironment.getApplication(), json);
        Session.setDefault(new Session(user));
        return user;
    }
}
