/*
 * Checks the signed-in taxpayer's profile screen. Each test opens the screen with the extras the
 * signed-in home passes, waits until the activity descriptions have filled in, and then reads the
 * rendered text. The SignedIn rule signs in and resets shared state around each test. One test
 * first serves an edited data file in which the taxpayer has an activity id the local catalogue
 * lacks.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth.DependenciaMapActivity;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewProfileActivityTest {

    /**
     * JUnit applies the rule only if it is a public field. Its before and after both reset the
     * session, the stored settings and the data overlays, so no test sees another test's state.
     */
    @Rule
    public SignedIn signedIn = new SignedIn();

    @Test
    public void showsTheTaxpayerWithTheCatalogueDescriptionAndOpensTheAgencyMap() throws Exception {
        // open() performs a full sign-in first, so every test starts from the app's start and not
        // from a prepared session.
        Activity profile = open();
        // 741000 comes without a description: it is the catalogue's (assets/actividades.json).
        assertTrue(AppDriver.await(() -> AppDriver.screen(profile).contains("Servicios de diseño especializado")));
        // The text is read only after the wait, because the descriptions arrive asynchronously.
        // The first assertion passes the whole screen as its failure message, which makes a layout
        // change easy to diagnose.
        String screen = AppDriver.screen(profile);
        assertTrue(screen, screen.contains("Mi perfil\nGomez Lucia Andrea\n27-30123456-8\n"));
        assertTrue(screen.contains("Domicilio: Calle Falsa 123, Villa Ejemplo"));
        assertTrue(screen.contains("Agencia N° 12\nAv. Siempreviva 742\nCiudad Ejemplo, C.P.:1000"));
        assertTrue(screen.contains("Servicios de consultores en informática"));

        // The click does not launch the map. Robolectric records the started intent, and the check
        // reads its target class.
        profile.findViewById(R.id.dependencia_details_view).performClick();
        assertEquals(DependenciaMapActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anActivityTheCatalogueLacksShowsAsUnavailableAfterOneReload() throws Exception {
        // taxpayer() parses the served file into a new object each time, so the edit below changes
        // only this copy. serve() writes it to a temporary overlay, which the rule removes when
        // the test ends.
        JSONObject taxpayer = signedIn.taxpayer();
        taxpayer.getJSONObject("perfil").getJSONArray("actividades").put(new JSONObject("{\"idActividad\": 999999}"));
        signedIn.serve(taxpayer);
        Activity profile = open();
        // The unknown id has to end up labelled as unavailable, while the activity the catalogue
        // does know is still described.
        assertTrue(AppDriver.await(() -> AppDriver.screen(profile).contains("Información no disponible")));
        assertTrue(AppDriver.screen(profile).contains("Servicios de diseño especializado"));
    }

    /** As AuthenticatedMainActivity.viewProfile does. */
    private Activity open() throws Exception {
        // session() signs in again and takes the user from the intent that the home starts.
        ContribuyenteMonotributista user = signedIn.session();
        // The agency travels both inside the user and as its own extra, matching the intent the
        // home builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewProfileActivity.class)
                .putExtra("user", user).putExtra("dependencia", user.getDependencia());
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before the test reads them.
        return Robolectric.buildActivity(ViewProfileActivity.class, intent).setup().get();
    }
}
