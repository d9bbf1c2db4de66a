/*
 * Drives the app through Robolectric to check its sign-in flows end to end. These are a successful
 * sign-in that starts the authenticated screen with the taxpayer, a failed sign-in followed by a
 * redirect into the error view and its retry, and a taxpayer who is not adhered being sent to the
 * adhesion guide. The last two are logout from the drawer and a session ended on the service side
 * that surfaces on pull-to-refresh. Each test starts from the AppDriver helpers home, signedIn and
 * follow. Each checks the shared Session singleton and the next intent recorded by an activity's
 * shadow.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.AuthenticatedMainActivity;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.MiMonotributoPreferences;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.webservices.MonotributoConfig;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;
import ar.gob.telvizo.stubs.SignInService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signingInOpensTheSignedInHomeWithTheTaxpayer() throws Exception {
        // signedIn hands back the activity that ran the sign-in; Robolectric only records the
        // activities it starts, so the authenticated screen is read as an intent from the shadow.
        Activity home = AppDriver.signedIn(AppDriver.CUIT, AppDriver.PASSWORD);

        Intent signedIn = shadowOf(home).getNextStartedActivity();
        assertEquals(AuthenticatedMainActivity.class.getName(), signedIn.getComponent().getClassName());
        // The authenticated screen receives the signed-in taxpayer as a Parcelable extra keyed
        // "active_user".
        ContribuyenteMonotributista user = signedIn.getParcelableExtra("active_user");
        assertEquals(27301234568L, user.getIdPersona());
        assertEquals("GOMEZ LUCIA ANDREA", user.getNombre());
        assertTrue(Session.getInstance().hasAnActiveSession());
        assertEquals("https://monotributo.telvizo.gob.ar/app/PagoMensual.aspx",
                MonotributoConfig.getInstance().getPagoMensualWebAPPURL(home));
        // The login form is hidden once sign-in succeeds.
        assertEquals(View.GONE, home.findViewById(R.id.login_base_view).getVisibility());
    }

    @Test
    public void aRedirectWithoutAValidSessionEndsInTheErrorWithItsRetry() throws Exception {
        Activity home = AppDriver.home();
        // The sign-in form is opened before signIn is tried; with the password "otra" signIn must
        // report failure.
        home.findViewById(R.id.login_clave_fiscal).performClick();
        assertFalse(AppDriver.signIn(home, AppDriver.CUIT, "otra"));

        // Redirecting to the config page without a valid session must end in the error view and a
        // toast with the default login error.
        AppDriver.redirect(home, "https://monotributo.telvizo.gob.ar/app/mobile/config.aspx");
        View error = home.findViewById(R.id.error_view);
        assertTrue(AppDriver.await(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(home.getString(R.string.default_login_error), ShadowToast.getTextOfLatestToast());
        // Retry hides the error view as INVISIBLE, not GONE, and loads the auth base page into the
        // web view again.
        home.findViewById(R.id.retry_load_button).performClick();
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertTrue(shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith("https://auth.telvizo.gob.ar/contribuyente/"));
    }

    @Test
    public void aTaxpayerNotAdheredIsOfferedTheAdhesion() throws Exception {
        Activity home = AppDriver.home();
        home.findViewById(R.id.login_clave_fiscal).performClick();
        // signIn's return value is ignored here; the outcome to check is the adhesion dialog.
        AppDriver.signIn(home, "20287654325", AppDriver.PASSWORD);

        assertTrue(AppDriver.await(() -> AppDriver.dialog().contains("No estás adherido al Monotributo")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // advance(0) lets the work posted by the click run before the started intent is read.
        AppDriver.advance(0);
        assertEquals("https://servicios1.afip.gov.ar/genericos/GuiaDeTramites/VerGuia.aspx?tr=12",
                shadowOf(home).getNextStartedActivity().getStringExtra("INITIAL_URL"));
        // This path leaves no Session at all, unlike logout, which keeps a Session that has no
        // active session.
        assertNull(Session.getInstance());
    }

    @Test
    public void loggingOutClearsTheSessionAndSettingsAndLeavesThePublicHomeBelow() throws Exception {
        Activity main = AppDriver.signedIn(AppDriver.CUIT, AppDriver.PASSWORD);
        // follow builds the activity that main last started, here the signed-in home with the
        // drawer.
        Activity home = AppDriver.follow(main).get();
        // Notifications are switched off first, so the check at the end shows that logout restored
        // the setting.
        MiMonotributoPreferences.getInstance(home).setNotificationsEnabled(false);

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.exit_session, 0);
        // Logout finishes the signed-in screen and starts nothing, so the public home it came
        // from, main, stays underneath and still running.
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(main.isFinishing());
        assertFalse(Session.getInstance().hasAnActiveSession());
        assertTrue(MiMonotributoPreferences.getInstance(home).notificationsEnabled());
    }

    @Test
    public void anUnauthorizedReloadReturnsToThePublicHomeWithTheExpiredMessage() throws Exception {
        // Waiting for the period text makes sure the first load finished before the service
        // sessions end, so the failure comes from the refresh and not from that load.
        Activity home = AppDriver.follow(AppDriver.signedIn(AppDriver.CUIT, AppDriver.PASSWORD)).get();
        assertTrue(AppDriver.await(() -> AppDriver.screen(home).contains("Período: 01/2030")));
        // After this the service no longer accepts the session the app holds.
        SignInService.endSessions();

        // Pull to refresh: a finger drags the home down from its top.
        ViewGroup refresh = home.findViewById(R.id.swipe_refresh_layout);
        // Down at y=10, two moves to 410 and 810, then up at 1210, 10 ms apart, so a drag long
        // enough that the layout starts a refresh.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], 100, 10 + i * 400, 0));
        }
        // Robolectric draws no frames, so the spinner (the layout's second child) never hears its
        // animation end, which is where the layout calls the app's refresh listener.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is not public, so it is made reachable through reflection.
        animationEnd.setAccessible(true);
        animationEnd.invoke(refresh.getChildAt(1));
        // Each poll moves the clock 100 ms so the refresh request and its failure handling can
        // run, until the home has started an activity.
        assertTrue(AppDriver.await(() -> {
            AppDriver.advance(100);
            return shadowOf(home).peekNextStartedActivity() != null;
        }));
        assertEquals(home.getString(R.string.tu_sesion_ha_expirado), ShadowToast.getTextOfLatestToast());
        Intent main = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // CLEAR_TOP makes the return drop the screens above the public home instead of stacking a
        // new one on top.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The Session object remains but is no longer active.
        assertFalse(Session.getInstance().hasAnActiveSession());
    }
}
