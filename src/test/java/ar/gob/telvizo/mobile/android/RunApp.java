/*
 * Drives the app from its launcher activity through the splash, the public home and sign-in to the
 * signed-in home, and prints each screen's visible text instead of asserting anything. Each step
 * runs the main looper through AppDriver and then starts the requested activity with follow. A
 * dialog at the splash, or a sign-in after which no activity is requested, ends the run early and
 * prints what was shown.
 */
package ar.gob.telvizo.mobile.android;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app from the manifest's launcher activity against the
 * stand-in server and prints what each screen shows. Not part of the test suite (its name keeps it
 * out); run it with -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Activity splash = AppDriver.launch().get();
        print(splash);
        // The clauses are checked left to right, so advanced() runs only while neither an activity
        // nor a dialog has appeared. Each such poll moves the app's clock 100 ms, which lets the
        // splash's delayed work fall due.
        AppDriver.await(() -> shadowOf(splash).peekNextStartedActivity() != null || !AppDriver.dialog().isEmpty()
                || advanced());
        // A dialog here means the splash stopped instead of moving on, so there is no home to
        // follow.
        if (!AppDriver.dialog().isEmpty()) {
            System.out.println("[dialog]\n" + AppDriver.dialog());
            return;
        }
        Activity home = AppDriver.follow(splash).get();
        // The carousel loads after the home starts, so the screen is printed only once its loading
        // view is gone.
        AppDriver.await(() -> home.findViewById(R.id.carousel_loading_view).getVisibility() != View.VISIBLE);
        print(home);
        System.out.println("[banners] " + (home.findViewById(R.id.banner_base_view).getVisibility() == View.VISIBLE
                ? "shown" : "hidden"));

        home.findViewById(R.id.login_clave_fiscal).performClick();
        AppDriver.signIn(home, AppDriver.CUIT, AppDriver.PASSWORD);
        // The result of signIn is not checked here. If the page did not redirect, no activity is
        // requested, this wait gives up after ten seconds, and the latest toast is printed
        // instead.
        if (!AppDriver.await(() -> shadowOf(home).peekNextStartedActivity() != null)) {
            System.out.println("[sign-in failed]\n" + ShadowToast.getTextOfLatestToast());
            return;
        }
        // The peek leaves the intent in place, so follow(home) below can still start it.
        ContribuyenteMonotributista user = shadowOf(home).peekNextStartedActivity().getParcelableExtra("active_user");
        System.out.println("[signed in] " + user.getNombre() + " " + user.getIdPersona());
        Activity signedIn = AppDriver.follow(home).get();
        AppDriver.await(() -> signedIn.findViewById(R.id.view_my_debts_loading).getVisibility() != View.VISIBLE);
        print(signedIn);
    }

    /**
     * This always returns false, so the wait above is never satisfied by it. It is there only for
     * the clock advance it makes.
     */
    private static boolean advanced() {
        AppDriver.advance(100);
        return false;
    }

    private static void print(Activity activity) {
        System.out.println("[" + activity.getClass().getSimpleName() + "]\n" + AppDriver.screen(activity));
    }
}
