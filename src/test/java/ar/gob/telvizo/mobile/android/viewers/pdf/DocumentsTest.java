/*
 * Checks the app's PDF handling. The credencial de pago and the constancia de inscripción reach
 * PDFViewActivity as a file path, and the viewer pages through the document and shares it through
 * a file provider. It closes on content that is not a usable PDF. Some tests drive the real
 * screens through AppDriver, and others build PDFViewActivity or InternalWebViewActivity directly
 * with Robolectric. Results reach the test through a shadow's next started intent, the latest
 * toast, or the opened and error slots that the credencial callback fills. signOut resets the
 * Session, the cookies and the server overlays after each test, because these outlive any single
 * activity.
 */
package ar.gob.telvizo.mobile.android.viewers.pdf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.CookieHandler;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.helpers.CredencialDePagoHelper;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth.MainActivity;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.IntentHelper;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.internal.seginfo.AFIPCookieManager;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;
import ar.gob.telvizo.mobile.android.kickstart.activities.webview.InternalWebViewActivity;
import ar.gob.telvizo.mobile.android.kickstart.activities.webview.WebPagesTest;
import ar.gob.telvizo.stubs.SignInService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * Filled by finished from the credencial callback; null means the callback has not delivered
     * that value.
     */
    private final Intent[] opened = new Intent[1];
    private final String[] error = new String[1];

    @After
    public void signOut() {
        // Session and the cookie manager are process-wide instances, so anything left here would
        // carry a signed-in state into the next test.
        Session.setDefault(null);
        AFIPCookieManager.getInstance().clear();
        AppDriver.server().clearOverlays();
    }

    @Test
    public void theCredencialDePagoFromTheDrawerShowsItsPageAndSharesWithReadPermission() throws Exception {
        // follow gives the signed-in home, whose drawer holds the credencial entry.
        Activity home = AppDriver.follow(AppDriver.signedIn(AppDriver.CUIT, AppDriver.PASSWORD)).get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.view_credencial_de_pago, 0);
        // The document is prepared in the background, so the test waits for the started intent. It
        // is only peeked, which leaves it for follow below.
        assertTrue(AppDriver.await(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent opened = shadowOf(home).peekNextStartedActivity();
        // ISO-8859-1 maps each byte to one char, so the binary PDF reads back without decoding
        // errors and its text operands can be searched.
        String pdf = new String(Files.readAllBytes(Paths.get(opened.getStringExtra("file_path"))), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(GOMEZ LUCIA ANDREA)") && pdf.contains("CUIT 27301234568"));

        Activity viewer = AppDriver.follow(home).get();
        // The share button shows once the page has loaded.
        assertTrue(AppDriver.await(() -> viewer.findViewById(R.id.shareFAB).isShown()));
        // The screen shows the title followed by page and count, here 1 de 1.
        assertTrue(AppDriver.screen(viewer).contains("Credencial de pago\n1 de 1\n"));
        assertFalse(viewer.isFinishing());
        // A one-page document shows neither paging button.
        assertFalse(viewer.findViewById(R.id.next).isShown() || viewer.findViewById(R.id.previous).isShown());
        viewer.findViewById(R.id.shareFAB).performClick();
        // Sharing goes through a chooser, so the send intent itself is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertEquals("ar.gob.telvizo.mobile.android.contribuyentes.monotributo.fileprovider",
                ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // The read grant lets the receiving app open the content URI through the file provider.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void previousAndNextFollowThePageCount() throws Exception {
        // A minimal hand-built PDF: a Pages node with Count 2 and two Page children, the first
        // with a 595 by 842 MediaBox and the second without one.
        Activity viewer = viewer("%PDF-1.4\n1 0 obj\n<< /Type /Pages /Kids [2 0 R 3 0 R] /Count 2 >>\nendobj\n"
                + "2 0 obj\n<< /Type /Page /Parent 1 0 R /MediaBox [0 0 595 842] >>\nendobj\n"
                + "3 0 obj\n<< /Type /Page /Parent 1 0 R >>\nendobj\n%%EOF\n");
        assertTrue(AppDriver.await(() -> AppDriver.screen(viewer).contains("1 de 2")));
        // Previous is hidden on page 1 and next on page 2, so each button shows only where a page
        // lies in its direction.
        assertFalse(viewer.findViewById(R.id.previous).isShown());
        viewer.findViewById(R.id.next).performClick();
        assertTrue(AppDriver.await(() -> AppDriver.screen(viewer).contains("2 de 2")));
        assertFalse(viewer.findViewById(R.id.next).isShown());
        viewer.findViewById(R.id.previous).performClick();
        assertTrue(AppDriver.await(() -> AppDriver.screen(viewer).contains("1 de 2")));
    }

    @Test
    public void aFileThatIsNotAPdfClosesTheViewer() throws Exception {
        // HTML in place of a PDF makes the viewer finish during setup, so no wait is needed.
        assertTrue(viewer("<html>Servicio no disponible</html>").isFinishing());
    }

    /** The page is opened on the viewer's worker thread; the error shows on the UI thread. */
    @Test
    public void aPdfWithoutPagesShowsTheErrorAndClosesTheViewer() throws Exception {
        // A valid header and Count 0 with no Kids, so the document has no page to open.
        Activity viewer = viewer("%PDF-1.4\n1 0 obj\n<< /Type /Pages /Kids [] /Count 0 >>\nendobj\n%%EOF\n");
        // isFinishing is polled rather than checked once, because the close follows the worker's
        // result.
        assertTrue(AppDriver.await(viewer::isFinishing));
        assertEquals(viewer.getString(R.string.error_general), ShadowToast.getTextOfLatestToast());
    }

    /** The viewer, from the app's start, on a downloaded file with this content. */
    private static Activity viewer(String content) throws Exception {
        // The app is launched first so its start-up state is in place; the viewer is then built
        // directly rather than reached through a screen.
        AppDriver.launch();
        // The file's path, passed as FILE_PATH, is the only input the viewer receives.
        File file = File.createTempFile("documento", ".pdf");
        // ISO-8859-1 writes each char as one byte, so the file holds the content byte for byte as
        // written.
        Files.writeString(file.toPath(), content, StandardCharsets.ISO_8859_1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFViewActivity.class)
                .putExtra(PDFViewActivity.FILE_PATH, file.getPath());
        return Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
    }

    @Test
    public void aTaxpayerWithoutCredencialGetsTheServiceMessage() throws Exception {
        // This CUIT signs in but has no credencial, so the service answers with a message instead
        // of a file.
        Activity home = AppDriver.signedIn("27287654329", AppDriver.PASSWORD);
        // The helper is called directly and the callback records the intent and the message; its
        // third value is ignored.
        CredencialDePagoHelper.viewCredencial(home, "27287654329", "", MonotributoApplication.getInstance(),
                (intent, message, logout) -> finished(intent, message));
        assertTrue(AppDriver.await(() -> error[0] != null));
        assertEquals("No tenés una credencial de pago disponible.", error[0]);
        assertNull(opened[0]);
    }

    @Test
    public void aCredencialLinkInAWebPageOpensTheViewer() throws Exception {
        // With the service session, the intercepted credencial link starts PDFViewActivity.
        InternalWebViewActivity page = portal(true);
        assertTrue(AppDriver.await(() -> shadowOf(page).peekNextStartedActivity() != null));
        assertEquals(PDFViewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCredencialLinkWithoutTheServiceSessionClosesTheSession() throws Exception {
        // Without that session, the same link ends in the public home with the expired-session
        // toast.
        InternalWebViewActivity page = portal(false);
        assertTrue(AppDriver.await(() -> shadowOf(page).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(page.getString(R.string.tu_sesion_ha_expirado), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aConstanciaForACuitInTheDataOpensInTheViewer() throws Exception {
        MainActivity home = (MainActivity) AppDriver.home();
        // The server has a constancia for AppDriver.CUIT; the viewer intent carries the title and
        // the file path.
        askConstancia(home, AppDriver.CUIT);
        assertTrue(AppDriver.await(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals("Constancia de inscripción", viewer.getStringExtra("title"));
        String pdf = new String(Files.readAllBytes(Paths.get(viewer.getStringExtra("file_path"))), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.contains("(Constancia de inscripción)") && pdf.contains("CUIT 27301234568"));
    }

    @Test
    public void anUnknownOrMalformedCuitShowsItsError() throws Exception {
        MainActivity home = (MainActivity) AppDriver.home();
        // An unknown but well-formed CUIT gets the service's own error text as a toast.
        askConstancia(home, "20111111112");
        assertTrue(AppDriver.await(() -> "No existe un contribuyente con el CUIT ingresado.".equals(ShadowToast.getTextOfLatestToast())));
        // An error body without its message gets the general error, not the viewer.
        Path error = Files.createTempDirectory("constancia");
        // The overlay folder mirrors the host and path layout of the server's data, so the file
        // takes the place of the one at that path.
        Files.createDirectories(error.resolve("seti.telvizo.gob.ar/sr-padron/v1"));
        Files.writeString(error.resolve("seti.telvizo.gob.ar/sr-padron/v1/constancia.error.json"), "{\"success\": false}");
        AppDriver.server().overlay(error);
        // Reset so the toast checked next can only come from this request.
        ShadowToast.reset();
        askConstancia(home, "20111111112");
        assertTrue(AppDriver.await(() -> home.getString(R.string.error_general).equals(ShadowToast.getTextOfLatestToast())));
        // The failed request started no viewer.
        assertNull(shadowOf(home).getNextStartedActivity());
        String invalid = RuntimeEnvironment.getApplication().getString(R.string.error_invalid_cuit);
        // A seven-digit value and an eleven-digit value are both rejected with error_invalid_cuit,
        // which shows that the check goes beyond length.
        for (String cuit : new String[] {"2030123", "20301234560"}) {
            ShadowToast.reset();
            askConstancia(home, cuit);
            assertTrue(AppDriver.await(() -> invalid.equals(ShadowToast.getTextOfLatestToast())));
        }
    }

    private void finished(Intent intent, String message) {
        // A later call overwrites both values.
        error[0] = message;
        opened[0] = intent;
    }

    /** A signed-in page that meets a credencial link, with or without the service's session. */
    private static InternalWebViewActivity portal(boolean serviceSession) throws Exception {
        Activity home = AppDriver.signedIn(AppDriver.CUIT, AppDriver.PASSWORD);
        // Started-activity intents are read through a record that activities share, so consuming
        // this one leaves the page's own starts as the next ones read.
        shadowOf(home).getNextStartedActivity(); // the signed-in home, left unstarted
        if (!serviceSession) {
            // Runs after sign-in, so the app keeps a session that the service no longer accepts.
            SignInService.endSessions();
        }
        Intent intent = IntentHelper.viewURLInInternalBrowserIntent(home, "https://monotributo.telvizo.gob.ar/app/", "Portal");
        InternalWebViewActivity page = Robolectric.buildActivity(InternalWebViewActivity.class, intent).setup().get();
        // A hand-made main-frame GET with a gesture and no headers, like the request a tapped link
        // would make.
        WebResourceRequest link = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://monotributo.telvizo.gob.ar/app/Credencial.aspx?periodo=actual"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // Called directly, as the WebView would for that request; the return value is unused, and
        // the outcome shows as a started activity.
        shadowOf(WebPagesTest.webView(page)).getWebViewClient().shouldInterceptRequest(WebPagesTest.webView(page), link);
        return page;
    }

    /** The public home's constancia entry: asks for the CUIT and accepts. */
    private static void askConstancia(MainActivity home, String cuit) {
        // Firing the drawer item shows the dialog that asks for the CUIT.
        WebPagesTest.select(home, R.id.view_constancia_inscripcion);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The EditText is found by walking the dialog's view tree rather than by id.
        editText(dialog.getWindow().getDecorView()).setText(cuit);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches depth-first with children in order: returns the view itself if it is an EditText,
     * else the first match under a ViewGroup, else null. For a view that is not a ViewGroup, the
     * instanceof test ends the loop at once.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
