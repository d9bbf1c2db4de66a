package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated;

import android.app.Activity;
import android.content.Intent;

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

    @Rule
    public SignedIn signedIn = new SignedIn();

    @Test
    public void showsTheTaxpayerAndFillsMissingActivitiesFromTheCatalogue() throws Exception {
        ContribuyenteMonotributista user = signedIn.session();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewProfileActivity.class)
                .putExtra("user", user).putExtra("dependencia", user.getDependencia());
        Activity profile = Robolectric.buildActivity(ViewProfileActivity.class, intent).setup().get();

        // 999999 is not in assets/actividades.json: it shows once the catalogue reload is done.
        assertTrue(AppDriver.await(() -> AppDriver.screen(profile).contains("Información no disponible")));
        String screen = AppDriver.screen(profile);
        assertTrue(screen, screen.contains("Mi perfil\nPerez Juan Carlos\n20-12345678-6\n"));
        assertTrue(screen.contains("Domicilio: Av Siempre Viva 742, San Isidro"));
        assertTrue(screen.contains("Agencia Nro 41\nAv Centenario 100\nSan Isidro, C.P.:1642"));
        assertTrue(screen.contains("Servicios de consultores en informática y suministros de programas de informática"));

        profile.findViewById(R.id.dependencia_details_view).performClick();
        assertEquals(DependenciaMapActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
