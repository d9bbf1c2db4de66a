/*
 * Checks the app's internal web view screens, opened either from the public home's navigation
 * drawer or from IntentHelper intents. Drawer cases are the four receipt-check pages chosen from a
 * bottom sheet, a public page with its home button, and printing. The intent cases check how the
 * web view client treats the session-expired page and the home page, depending on the
 * EXIT_ON_EXPIRED_SESSION and EXIT_ON_REDIRECTED_TO_HOME extras. Page loads are read from the
 * WebView shadow's last loaded URL. select and webView are public because DocumentsTest reuses
 * them.
 */
package ar.gob.telvizo.mobile.android.kickstart.activities.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth.MainActivity;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.IntentHelper;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;
import ar.gob.telvizo.mobile.android.viewers.pdf.DocumentsTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Base of the four receipt-check pages; each page's name is appended to it.
     */
    private static final String PAGES = "https://serviciosweb.telvizo.gob.ar/genericos/comprobantes/";

    @Test
    public void constatacionOpensEachOfItsFourPagesFromTheSheet() throws Exception {
        MainActivity home = (MainActivity) AppDriver.home();
        // The three arrays run in parallel: option i opens the page titled "Comprobante " +
        // titles[i] at PAGES + pages[i].
        int[] options = {R.id.comprobante_con_cai, R.id.comprobante_sin_cai, R.id.comprobante_con_cae, R.id.comprobante_con_caea};
        String[] titles = {"con CAI", "sin CAI", "con CAE", "con CAEA"};
        String[] pages = {"cai.aspx", "sincai.aspx", "cae.aspx", "caea.aspx"};
        for (int i = 0; i < options.length; i++) {
            // The sheet is reopened each round because choosing an option dismisses it.
            select(home, R.id.view_constatacion_comprobantes);
            BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
            sheet.findViewById(options[i]).performClick();
            assertFalse(sheet.isShowing());

            // follow builds the activity that home last started, so each round checks only the
            // page just chosen.
            Activity page = AppDriver.follow(home).get();
            assertEquals("Comprobante " + titles[i], page.getTitle().toString());
            assertEquals(PAGES + pages[i], lastLoaded(page));
        }
    }

    @Test
    public void aPublicPageOpensWithoutASessionAndHomeGoesBackToIt() throws Exception {
        MainActivity home = (MainActivity) AppDriver.home();
        String url = "https://www.telvizo.gob.ar/monotributo/";
        select(home, R.id.view_micrositio);
        Activity page = AppDriver.follow(home).get();
        assertFalse(page.isFinishing());
        assertEquals("Mi Monotributo", page.getTitle().toString());
        assertEquals(url, lastLoaded(page));

        // Loading another page first gives the home button something to undo.
        webView(page).loadUrl(url + "adhesion/");
        // Home reloads the URL the screen was opened with, not the previous page.
        page.findViewById(R.id.home).performClick();
        assertEquals(url, lastLoaded(page));
    }

    @Test
    public void printingAPageQueuesOneJobNamedAFIP() throws Exception {
        MainActivity home = (MainActivity) AppDriver.home();
        select(home, R.id.view_micrositio);
        Activity page = AppDriver.follow(home).get();
        page.findViewById(R.id.print).performClick();

        // The jobs come from the page's own PrintManager; one click must leave exactly one job,
        // still queued.
        List<PrintJob> jobs = ((PrintManager) page.getSystemService(Context.PRINT_SERVICE)).getPrintJobs();
        assertEquals(1, jobs.size());
        assertEquals("AFIP", jobs.get(0).getInfo().getLabel());
        assertTrue(jobs.get(0).isQueued());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theSessionExpiredPageClosesTheSessionAndReturnsToTheHome() throws Exception {
        Activity home = AppDriver.signedIn(AppDriver.CUIT, AppDriver.PASSWORD);
        // As the signed-in home opens the taxpayer's constancias.
        Intent intent = IntentHelper.viewURLInInternalBrowserIntent(home,
                "https://monotributo.telvizo.gob.ar/app/Constancias.aspx", "Portal");
        // With EXIT_ON_EXPIRED_SESSION set and EXIT_ON_REDIRECTED_TO_HOME off, the home page must
        // load normally while the expired page ends the session.
        intent.putExtra("EXIT_ON_EXPIRED_SESSION", true);
        intent.putExtra("EXIT_ON_REDIRECTED_TO_HOME", false);
        InternalWebViewActivity page = Robolectric.buildActivity(InternalWebViewActivity.class, intent).setup().get();
        WebViewClient client = shadowOf(webView(page)).getWebViewClient();

        // A false result means the web view loads the URL itself, and the page stays open.
        assertFalse(client.shouldOverrideUrlLoading(webView(page), "https://monotributo.telvizo.gob.ar/app/Admin/Inicio.aspx"));
        assertFalse(page.isFinishing());
        // A true result means the client took over: it clears the session's user, shows the
        // expired toast and starts the public home.
        assertTrue(client.shouldOverrideUrlLoading(webView(page), "https://monotributo.telvizo.gob.ar/app/SesionExpirada.aspx"));
        assertNull(Session.getInstance().getUser());
        assertEquals(page.getString(R.string.tu_sesion_ha_expirado), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomePageClosesTheScreenWhenAsked() throws Exception {
        // The title is null and only EXIT_ON_EXPIRED_SESSION is set, so EXIT_ON_REDIRECTED_TO_HOME
        // keeps the screen's default; under that default, reaching the home page finishes the
        // screen.
        Intent intent = IntentHelper.viewURLInInternalBrowserIntent(AppDriver.home(), "https://monotributo.telvizo.gob.ar/app/", null);
        intent.putExtra("EXIT_ON_EXPIRED_SESSION", false);
        InternalWebViewActivity page = Robolectric.buildActivity(InternalWebViewActivity.class, intent).setup().get();

        assertTrue(shadowOf(webView(page)).getWebViewClient()
                .shouldOverrideUrlLoading(webView(page), "https://monotributo.telvizo.gob.ar/app/Admin/Inicio.aspx"));
        assertTrue(page.isFinishing());
    }

    public static void select(MainActivity home, int item) {
        // Calls the activity's drawer listener with the menu item directly, without opening the
        // drawer.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    /**
     * Also used by DocumentsTest to reach a page's web view for its shadow and client.
     */
    public static WebView webView(Activity page) {
        return page.findViewById(R.id.webview);
    }

    private static String lastLoaded(Activity page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }
}
