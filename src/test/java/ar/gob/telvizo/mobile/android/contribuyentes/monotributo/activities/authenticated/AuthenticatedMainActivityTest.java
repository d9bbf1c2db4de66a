/*
 * Checks the signed-in home against the stub server's default taxpayer. It covers the amounts and
 * texts shown, the screens that buttons and drawer entries open, the payment hand-off, and error
 * and retry states. Every test reaches the home through signIn(), which follows
 * AppDriver.signedIn. Tests that need other data first edit the JSON from the rule's taxpayer()
 * and pass it to serve() before signing in, so the app loads the changed record.
 * getNextStartedActivity removes the intent it returns, which lets one test check several launches
 * in a row.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatedMainActivityTest {

    /**
     * The default taxpayer's CUIT. The appointment entry's URL is expected to carry it as the cuil
     * parameter.
     */
    private static final String CUIT = AppDriver.CUIT;

    @Rule
    public SignedIn signedIn = new SignedIn();

    /**
     * The debt arrives after the rest of the home, so the test waits for the debt text first. All
     * the other strings are then checked against that single snapshot.
     */
    @Test
    public void theHomeShowsTheTaxpayersPaymentCategoryDueDatesAgencyAndDebt() throws Exception {
        Activity home = signIn().get();
        assertTrue(AppDriver.await(() -> AppDriver.screen(home).contains("Mi deuda\n$ 15.230,45\nAl 1 de Enero de 2030")));
        String screen = AppDriver.screen(home);
        for (String shown : new String[] {"Gomez Lucia Andrea\nCUIT: 27-30123456-8", "Importe mensual: $ 21.456,80\n01/2030",
                "Tu categoría\nB\nServicios", "Mi saldo a favor\n$ 1.200,00", "20\nENE\nMonotributo\nPeríodo: 01/2030",
                "Agencia N° 12\nAv. Siempreviva 742\nCiudad Ejemplo, C.P.:1000"}) {
            assertTrue(shown, screen.contains(shown));
        }
    }

    /**
     * The parts add up to the total: 4.300,50 + 7.500,30 + 9.656,00 = 21.456,80.
     */
    @Test
    public void theStatusShowsTheObligationThatThePaymentCarries() throws Exception {
        Activity home = signIn().get();
        home.findViewById(R.id.view_my_status).performClick();
        assertTrue(AppDriver.screen(AppDriver.follow(home).get()).contains("01/2030\nComponente impositivo\nB\nServicios\n$ 4.300,50\n"
                + "Límite de facturación\n$ 3.000.000,00\nComponente previsional\n$ 7.500,30\nObra social\n$ 9.656,00\n"
                + "Adherentes\n1\nImporte total\n$ 21.456,80"));
    }

    /**
     * Robolectric's WebView loads no pages, so the test fetches the page itself. It also reports
     * the redirect to the activity's WebView client, as a device's WebView would.
     */
    @Test
    public void payingTheMonthToastsTheVepThatThePaymentPageMade() throws Exception {
        Activity home = signIn().get();
        home.findViewById(R.id.view_my_payment_action).performClick();
        Activity payment = AppDriver.follow(home).get();
        // The WebView's part: load the payment page (with the session cookie) and report its redirect.
        WebView webView = payment.findViewById(R.id.webview);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the callback URL can be read from the Location header
        // instead of being requested.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        assertTrue(callback, callback.matches("https://afip\\.app\\.monotributo/vep\\?ep=\\d+"));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, callback);
        client.onPageFinished(webView, callback);
        // The VEP number is the text after '='. For example, ep=123 must produce "VEP 123 generado
        // y listo para pagar."
        assertEquals("VEP " + callback.substring(callback.indexOf('=') + 1) + " generado y listo para pagar.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(payment.isFinishing());
    }

    /**
     * When the debt record carries an error field, the error text takes the amount's place: "Mi
     * saldo a favor" follows the message directly.
     */
    @Test
    public void aFailingDebtServiceShowsTheDebtError() throws Exception {
        JSONObject taxpayer = signedIn.taxpayer();
        taxpayer.getJSONObject("deuda").put("error", "Servicio no disponible");
        signedIn.serve(taxpayer);
        Activity home = signIn().get();
        assertTrue(AppDriver.await(() -> AppDriver.screen(home).contains("Mi deuda\nDisculpá, tuvimos un problema al obtener tu deuda.\nMi saldo a favor\nPróximos")));
    }

    /**
     * This record has only montoTotal and actualizada, with no error field. It must still show the
     * same amount and date as the default record.
     */
    @Test
    public void theOlderDebtLayoutWithoutAnErrorFieldShowsTheDebt() throws Exception {
        JSONObject taxpayer = signedIn.taxpayer();
        taxpayer.put("deuda", new JSONObject("{\"montoTotal\": 15230.45, \"actualizada\": 1893499200}"));
        signedIn.serve(taxpayer);
        Activity home = signIn().get();
        assertTrue(AppDriver.await(() -> AppDriver.screen(home).contains("Mi deuda\n$ 15.230,45\nAl 1 de Enero de 2030")));
    }

    /**
     * A name sent in upper case with a leading space is shown trimmed and in title case.
     */
    @Test
    public void aNameWithALeadingSpaceIsShownCapitalized() throws Exception {
        JSONObject taxpayer = signedIn.taxpayer();
        taxpayer.getJSONObject("perfil").put("nombre", " GOMEZ LUCIA ANDREA");
        signedIn.serve(taxpayer);
        Activity home = signIn().get();
        assertTrue(AppDriver.screen(home).contains("Gomez Lucia Andrea\nCUIT: 27-30123456-8"));
    }

    /**
     * Binding the highlighted category row's holder to position 0 is what a RecyclerView does when
     * it reuses that row for another item. The title must then lose the highlight colour and
     * return to dark gray.
     */
    @Test
    public void aRowRecycledFromTheHighlightedCategoryDueDateGetsTheDarkTextBack() throws Exception {
        RecyclerView dueDates = withACategoryDueDate();
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = dueDates.getAdapter();
        RecyclerView.ViewHolder holder = dueDates.getChildViewHolder(categoryRow(dueDates));
        rows.bindViewHolder(holder, 0);
        assertEquals(dueDates.getContext().getColor(R.color.dark_gray),
                ((TextView) holder.itemView.findViewById(R.id.vencimiento_title)).getCurrentTextColor());
    }

    /** As after the process was restarted under the signed-in home: the session singleton is gone. */
    @Test
    public void withoutTheSessionThePortalAndTheCategoryDueDateStillOpenTheirPages() throws Exception {
        // The session is cleared after the home is already showing, and both taps must still start
        // InternalWebViewActivity.
        RecyclerView dueDates = withACategoryDueDate();
        // The list's context is cast to the activity that holds it.
        Activity home = (Activity) dueDates.getContext();
        Session.setDefault(null);
        home.findViewById(R.id.access_portal_monotributo).performClick();
        assertTrue(opened(shadowOf(home).getNextStartedActivity()).contains("InternalWebViewActivity"));
        categoryRow(dueDates).performClick();
        assertTrue(opened(shadowOf(home).getNextStartedActivity()).contains("InternalWebViewActivity"));
    }

    /** The signed-in home's due dates, with the highlighted category one (tax id 9998) among them. */
    private RecyclerView withACategoryDueDate() throws Exception {
        // The extra entry uses tax id 9998 and visibleDesde 0, so it is listed alongside the
        // taxpayer's other due dates. The wait on its title makes sure its row is bound before the
        // list is returned.
        JSONObject taxpayer = signedIn.taxpayer();
        taxpayer.getJSONObject("perfil").getJSONArray("vencimientos").put(new JSONObject("{\"idImpuesto\": 9998, "
                + "\"descImpuesto\": \"Mi categoría\", \"periodo\": \"03/2030\", \"vencimiento\": \"20/03/2030\", \"visibleDesde\": 0}"));
        signedIn.serve(taxpayer);
        Activity home = signIn().get();
        assertTrue(AppDriver.await(() -> AppDriver.screen(home).contains("Mi categoría")));
        return home.findViewById(R.id.list);
    }

    /**
     * Only rows currently attached to the list are searched, so a row scrolled out of view is not
     * found and null is returned. contentEquals is used because getText returns a CharSequence.
     */
    private static View categoryRow(RecyclerView dueDates) {
        for (int i = 0; i < dueDates.getChildCount(); i++) {
            if ("Mi categoría".contentEquals(((TextView) dueDates.getChildAt(i).findViewById(R.id.vencimiento_title)).getText())) {
                return dueDates.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The first load succeeds. The profile is then served as a failure, and recreating the
     * activity makes it load again against that record.
     */
    @Test
    public void aFailingProfileShowsTheDueDatesErrorAndRetries() throws Exception {
        ActivityController<? extends Activity> controller = signIn();
        assertTrue(AppDriver.await(() -> AppDriver.screen(controller.get()).contains("Período: 01/2030")));
        signedIn.serve(signedIn.taxpayer().put("perfil", new JSONObject("{\"success\": false, \"error_message\": \"no disponible\"}")));
        Activity home = controller.recreate().get();
        assertTrue(AppDriver.await(() -> AppDriver.screen(home).contains("Disculpá, tuvimos un problema al obtener tus próximos vencimientos.\nReintentar")));
        // The monthly amount is still shown, so a failing profile hides only the due dates.
        assertTrue(AppDriver.screen(home).contains("Importe mensual: $ 21.456,80"));
        // Clearing the server's overlays brings back the stored record, so the retry can succeed.
        // Advancing the clock 2 s lets any delayed work from the tap run before the wait.
        AppDriver.server().clearOverlays();
        home.findViewById(R.id.retry_load_button).performClick();
        AppDriver.advance(2000);
        assertTrue(AppDriver.await(() -> AppDriver.screen(home).contains("Período: 01/2030")));
    }

    /**
     * launch() leaves no one signed in. The home is then built with no intent and so no
     * active_user extra, and it must finish itself.
     */
    @Test
    public void withoutAUserTheHomeCloses() throws Exception {
        AppDriver.launch();
        assertTrue(Robolectric.buildActivity(AuthenticatedMainActivity.class).setup().get().isFinishing());
    }

    /**
     * Each drawer entry is matched to a fragment of the string from opened(): a class name, URL,
     * action or INITIAL_URL. The entries after the loop need a different check: a click through
     * the activity's menu handling, a wait for a launch that comes later, dialogs, and a button on
     * the home.
     */
    @Test
    public void eachDrawerEntryOpensItsScreen() throws Exception {
        Activity home = signIn().get();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        Object[][] entries = {
                {R.id.view_my_profile, "ViewProfileActivity"},
                {R.id.view_my_agency, "DependenciaMapActivity"},
                {R.id.view_calendar, "ViewVencimientosActivity"},
                {R.id.view_otras_constancia_inscripcion, "https://monotributo.telvizo.gob.ar/app/Constancias.aspx"},
                {R.id.make_an_appointment, "Turnos.aspx?cuil=" + CUIT},
                {R.id.view_push_notifications, "PushNotificationsActivity"},
                {R.id.view_micrositio, "https://www.telvizo.gob.ar/monotributo/"},
                {R.id.view_help, "https://www.telvizo.gob.ar/consultas/"},
                {R.id.setup_app, "ConfigurationActivity"},
                {R.id.share_app, "android.intent.action.SEND"},
                {R.id.politicas_privacidad, "politicas-privacidad"},
        };
        for (Object[] entry : entries) {
            drawer.performIdentifierAction((Integer) entry[0], 0);
            String opened = opened(shadowOf(home).getNextStartedActivity());
            assertTrue(opened, opened.contains((String) entry[1]));
        }
        shadowOf(home).clickMenuItem(R.id.domiciliofiscal);
        assertTrue(opened(shadowOf(home).getNextStartedActivity()).contains("https://monotributo.telvizo.gob.ar/app/Ventanilla.aspx"));
        drawer.performIdentifierAction(R.id.view_credencial_de_pago, 0);
        // Unlike the entries above, this intent is not started right away, so the looper is run
        // until it appears.
        assertTrue(AppDriver.await(() -> shadowOf(home).peekNextStartedActivity() != null));
        assertTrue(opened(shadowOf(home).getNextStartedActivity()).contains("PDFViewActivity"));
        drawer.performIdentifierAction(R.id.view_constatacion_comprobantes, 0);
        assertTrue(AppDriver.dialog().contains("Comprobante con CAI"));
        drawer.performIdentifierAction(R.id.rate_this_app, 0);
        assertTrue(AppDriver.dialog().contains("¿Te gusta Mi Monotributo?"));
        home.findViewById(R.id.access_billing_app).performClick();
        assertTrue(opened(shadowOf(home).getNextStartedActivity()).contains("details?id=ar.gob.telvizo.mobile.android.contribuyentes.facturadormovil"));
    }

    /**
     * Joins the parts an intent can use to name its target; a missing part shows as "null".
     * Callers then only need to check that the text contains one expected fragment.
     */
    private static String opened(Intent intent) {
        return intent.getAction() + " " + intent.getComponent() + " " + intent.getDataString() + " " + intent.getStringExtra("INITIAL_URL");
    }

    /**
     * If signing in did not lead to the signed-in home, signedIn returns null and follow fails, so
     * the test stops there.
     */
    private static ActivityController<? extends Activity> signIn() throws Exception {
        return AppDriver.follow(AppDriver.signedIn(CUIT, AppDriver.PASSWORD));
    }
}
