/*
 * Checks the public home: the banner carousel, the grid of buttons and each drawer entry, reading
 * the intents it starts and the dialogs it shows. Web destinations are checked through assertPage.
 * It expects the internal browser with a start URL and the flag that keeps the browser open
 * without a session. The second test overlays an invalid banners file on the served data, so the
 * carousel hides while the buttons still open their pages. The tear-down removes overlays, so
 * later tests get the normal files.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.kickstart.activities.webview.InternalWebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The banners file's path inside the served data root, which the failure test replaces through
     * an overlay.
     */
    private static final String BANNERS = "www.telvizo.gob.ar/appMovil/monotributo/bannersMonotributo.json";

    /**
     * JUnit creates and deletes the folder around each test, so the overlay's files do not outlast
     * it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Overlays are shared by the whole server, so leaving them in place would feed the broken
        // banners to later tests.
        AppDriver.server().clearOverlays();
    }

    @Test
    public void homeShowsButtonsAndBannersAndOpensItsPages() throws Exception {
        MainActivity home = (MainActivity) AppDriver.home();
        View carousel = home.findViewById(R.id.carousel_view);
        // The carousel is ready once its front image view exists and holds a drawable, meaning a
        // banner image has loaded.
        assertTrue(AppDriver.await(() -> carousel.findViewById(R.id.front_imageview) != null
                && ((ImageView) carousel.findViewById(R.id.front_imageview)).getDrawable() != null));
        View front = carousel.findViewById(R.id.front_imageview);
        String screen = AppDriver.screen(home);
        assertTrue(screen, screen.contains("Ver constancia\nde inscripción") && screen.contains("Adhesión al\nMonotributo")
                && screen.contains("Micrositio\nMonotributo") && screen.contains("Monotributo Social"));

        ((View) front.getParent()).performClick();
        // The check accepts either page, because it is not fixed which banner is in front.
        assertTrue(Arrays.asList("https://www.telvizo.gob.ar/monotributo/", "https://www.telvizo.gob.ar/consultas/")
                .contains(next(home).getStringExtra("INITIAL_URL")));
        RecyclerView botonera = home.findViewById(R.id.botonera);
        // A holder recycled between the untitled first button and the titled last one.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> buttons = botonera.getAdapter();
        // The fourth child's holder is rebound first at position 0 and then at position 3. Each
        // check shows that a bind sets its own state instead of keeping the previous one.
        RecyclerView.ViewHolder holder = botonera.getChildViewHolder(botonera.getChildAt(3));
        buttons.bindViewHolder(holder, 0);
        assertEquals(Integer.MAX_VALUE, ((TextView) holder.itemView.findViewById(R.id.btn_subtext)).getMaxLines());
        buttons.bindViewHolder(holder, 3);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.btn_text).getVisibility());
        // The first button opens its page in the internal browser, checked the same way as the
        // drawer's web entries.
        botonera.getChildAt(0).performClick();
        assertPage(home, "https://seti.telvizo.gob.ar/padron-puc-constancia-internet/ConsultaConstanciaAction.do");

        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The drawer's version item shows the app's version name in its title.
        assertEquals("Versión 1.5.3", drawer.getMenu().findItem(R.id.app_version).getTitle().toString());
        // next() takes the oldest recorded start. Every select that starts something must
        // therefore be consumed before the next select, or later checks would read the wrong
        // intent.
        select(home, R.id.view_agencies);
        assertEquals(DependenciaMapActivity.class.getName(), next(home).getComponent().getClassName());
        select(home, R.id.search_agency);
        assertEquals(DependenciaSearchActivity.class.getName(), next(home).getComponent().getClassName());
        select(home, R.id.view_micrositio);
        assertPage(home, "https://www.telvizo.gob.ar/monotributo/");
        select(home, R.id.view_help);
        assertPage(home, "https://www.telvizo.gob.ar/consultas/");
        select(home, R.id.politicas_privacidad);
        assertPage(home, "https://www.telvizo.gob.ar/celular/apps/politicas-privacidad/default.asp");
        select(home, R.id.share_app);
        assertEquals(Intent.ACTION_SEND, next(home).getAction());
        // This entry opens a dialog asking for the CUIT instead of a page, so the dialog's text is
        // checked.
        select(home, R.id.view_constancia_inscripcion);
        assertTrue(AppDriver.dialog().contains("Ingresá el CUIT"));
        select(home, R.id.rate_this_app);
        assertTrue(AppDriver.dialog().contains("¿Te gusta"));
    }

    @Test
    public void aBannerFailureHidesTheCarouselAndTheButtonsStillWork() throws Exception {
        Path root = folder.newFolder().toPath();
        Files.createDirectories(root.resolve(BANNERS).getParent());
        // An HTML body where the banners file belongs makes loading the banners fail.
        Files.write(root.resolve(BANNERS), "<html>error</html>".getBytes("UTF-8"));
        AppDriver.server().overlay(root);

        MainActivity home = (MainActivity) AppDriver.home();
        // On that failure the whole banner area goes GONE, and the wait polls until it has.
        assertTrue(AppDriver.await(() -> home.findViewById(R.id.banner_base_view).getVisibility() == View.GONE));
        ((RecyclerView) home.findViewById(R.id.botonera)).getChildAt(3).performClick();
        // The fourth button still opens its own page, so the banner failure leaves the buttons
        // working.
        assertPage(home, "https://seti.telvizo.gob.ar/padron-puc-constancia-internet/ConsultaCredencialEfectorAction.do");
    }

    private static void select(MainActivity home, int item) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Calls the activity's handler directly with the drawer's menu item instead of opening the
        // drawer and tapping it.
        home.onNavigationItemSelected(drawer.getMenu().findItem(item));
        // advance(0) runs what the handler posted to the main looper, so any start or dialog is
        // recorded before the check.
        AppDriver.advance(0);
    }

    private static Intent next(Activity home) {
        return shadowOf(home).getNextStartedActivity();
    }

    /** The page opened in the internal browser, which stays open without a session. */
    private static void assertPage(Activity home, String url) {
        Intent page = next(home);
        assertEquals(InternalWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("INITIAL_URL"));
        // The default of true makes the check fail unless the extra is present and set to false.
        assertFalse(page.getBooleanExtra("EXIT_ON_EXPIRED_SESSION", true));
    }
}
