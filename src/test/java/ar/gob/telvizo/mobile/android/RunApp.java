package ar.gob.telvizo.mobile.android;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;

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
        AppDriver.await(() -> shadowOf(splash).peekNextStartedActivity() != null || !AppDriver.dialog().isEmpty()
                || advanced());
        if (!AppDriver.dialog().isEmpty()) {
            System.out.println("[dialog]\n" + AppDriver.dialog());
            return;
        }
        Activity home = AppDriver.follow(splash).get();
        AppDriver.await(() -> home.findViewById(R.id.carousel_loading_view).getVisibility() != View.VISIBLE);
        print(home);
        System.out.println("[banners] " + (home.findViewById(R.id.banner_base_view).getVisibility() == View.VISIBLE
                ? "shown" : "hidden"));
    }

    private static boolean advanced() {
        AppDriver.advance(100);
        return false;
    }

    private static void print(Activity activity) {
        System.out.println("[" + activity.getClass().getSimpleName() + "]\n" + AppDriver.screen(activity));
    }
}
