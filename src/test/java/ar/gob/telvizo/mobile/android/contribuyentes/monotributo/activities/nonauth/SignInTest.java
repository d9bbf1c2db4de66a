package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.AuthenticatedMainActivity;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.webservices.MonotributoConfig;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;
import ar.gob.telvizo.mobile.android.kickstart.activities.SessionAwareActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signingInOpensTheSignedInHomeWithTheTaxpayer() throws Exception {
        Activity home = AppDriver.signedIn(AppDriver.CUIT, AppDriver.PASSWORD);

        Intent signedIn = shadowOf(home).getNextStartedActivity();
        assertEquals(AuthenticatedMainActivity.class.getName(), signedIn.getComponent().getClassName());
        ContribuyenteMonotributista user = signedIn.getParcelableExtra("active_user");
        assertEquals(27301234568L, user.getIdPersona());
        assertEquals("GOMEZ LUCIA ANDREA", user.getNombre());
        assertTrue(Session.getInstance().hasAnActiveSession());
        assertEquals("https://monotributo.telvizo.gob.ar/app/PagoMensual.aspx",
                MonotributoConfig.getInstance().getPagoMensualWebAPPURL(home));
        assertEquals(View.GONE, home.findViewById(R.id.login_base_view).getVisibility());
    }

    @Test
    public void aRedirectWithoutAValidSessionEndsInTheErrorWithItsRetry() throws Exception {
        Activity home = AppDriver.home();
        home.findViewById(R.id.login_clave_fiscal).performClick();
        assertFalse(AppDriver.signIn(home, AppDriver.CUIT, "otra"));

        AppDriver.redirect(home, "https://monotributo.telvizo.gob.ar/app/mobile/config.aspx");
        View error = home.findViewById(R.id.error_view);
        assertTrue(AppDriver.await(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(home.getString(R.string.default_login_error), ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.retry_load_button).performClick();
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertTrue(shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith("https://auth.telvizo.gob.ar/contribuyente/"));
    }

    @Test
    public void aTaxpayerNotAdheredIsOfferedTheAdhesion() throws Exception {
        Activity home = AppDriver.home();
        home.findViewById(R.id.login_clave_fiscal).performClick();
        AppDriver.signIn(home, "20287654325", AppDriver.PASSWORD);

        assertTrue(AppDriver.await(() -> AppDriver.dialog().contains("No estás adherido al Monotributo")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.advance(0);
        assertEquals("https://servicios1.afip.gov.ar/genericos/GuiaDeTramites/VerGuia.aspx?tr=12",
                shadowOf(home).getNextStartedActivity().getStringExtra("INITIAL_URL"));
        assertNull(Session.getInstance());
    }

    /** Stands in for the signed-in home (its layouts are another job's): it needs the session. */
    public static class SignedInScreen extends SessionAwareActivity {
        @Override
        public void onConnectionStatusChanged(boolean connected) {
        }

        @Override
        public String screenName() {
            return "signed_in";
        }
    }

    @Test
    public void anEndedSessionReturnsToThePublicHomeWithTheExpiredMessage() throws Exception {
        Intent signedIn = shadowOf(AppDriver.signedIn(AppDriver.CUIT, AppDriver.PASSWORD)).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(SignedInScreen.class, signedIn).setup().get();
        assertNull(shadowOf(screen).peekNextStartedActivity());

        RuntimeEnvironment.getApplication().sendBroadcast(SessionAwareActivity.LOGOUT_BROADCAST_INTENT);
        AppDriver.advance(0);
        assertEquals(screen.getString(R.string.tu_sesion_ha_expirado), ShadowToast.getTextOfLatestToast());
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(Session.getInstance().hasAnActiveSession());
    }
}
