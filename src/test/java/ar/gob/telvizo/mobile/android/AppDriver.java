package ar.gob.telvizo.mobile.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;
import ar.gob.telvizo.stubs.SignInService;
import ar.gob.telvizo.stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does: the stand-in server up, the manifest's launcher activity started,
 * the main looper driven while the network threads answer.
 */
public final class AppDriver {

    /** The stand-in's default taxpayer (stubs/server/data/taxpayers/27301234568.json) and password. */
    public static final String CUIT = "27301234568";
    public static final String PASSWORD = "clave1234";

    /**
     * Only static helpers, so no instances.
     */
    private AppDriver() {
    }

    public static StubServer server() {
        return StubServer.start();
    }

    /**
     * Starts the activity that the manifest names as launcher. The session lives in memory only,
     * so, as in a new process, no one is signed in (Robolectric keeps static state between tests);
     * the cookies that earlier tests left in the app's cookie store lead to no session either.
     */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        server();
        SignInService.endSessions();
        Session.setDefault(null);
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // resolveActivity returns null when this package declares no launcher activity, and the
        // next line then throws NullPointerException.
        ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
        main.setClassName(context, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // would.
        return Robolectric.buildActivity(launcher, main).setup();
    }

    /** Runs the app from its start (splash, remote configuration) to the public home, MainActivity. */
    public static Activity home() throws Exception {
        Activity splash = launch().get();
        await(() -> {
            // Each pass moves the looper clock by 100 ms so the splash's delayed work falls due.
            // The ten-second wall-clock limit of await bounds the loop.
            advance(100);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return follow(splash).get();
    }

    /**
     * From the app's start to a signed-in taxpayer: the public home, "Ingresar con Clave Fiscal",
     * then {@link #signIn}. Returns the home once the app has asked for the signed-in home
     * (AuthenticatedMainActivity with the extra "active_user"; follow(home) starts it), or null
     * when it did not. Taxpayers: stubs/server/data/taxpayers/CUIT.json (see SignInService).
     */
    public static Activity signedIn(String cuit, String password) throws Exception {
        Activity home = home();
        home.findViewById(R.id.login_clave_fiscal).performClick();
        signIn(home, cuit, password);
        // The app's own code finishes signing in after the redirect, so the looper is run until it
        // starts the next activity.
        return await(() -> shadowOf(home).peekNextStartedActivity() != null) ? home : null;
    }

    /**
     * Does the part of signing in that the WebView does on a device and not under Robolectric:
     * posts the CUIT and password to the sign-in page that the home's sign-in WebView was sent to
     * (the stand-in SignInService), keeps its session cookie in the WebView's cookie store for the
     * app's host and hands the page it redirects to to the WebView's client (see {@link #redirect}).
     * The app's own code does the rest. Returns false when the page did not redirect (wrong CUIT
     * or password).
     */
    public static boolean signIn(Activity home, String cuit, String password) throws IOException {
        WebView webView = home.findViewById(R.id.webview);
        HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header and the cookie of the sign-in
        // response itself can be read.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(("cuit=" + cuit + "&clave=" + password).getBytes(StandardCharsets.UTF_8));
        // Reading a header sends the request and waits for the response.
        String location = post.getHeaderField("Location");
        if (location == null) {
            return false;
        }
        // Into the cookie store that the WebView and the app's HTTP clients share (the app's
        // AFIPCookieManager, which Robolectric's per-test CookieManager reset does not reach).
        CookieHandler.getDefault().put(URI.create(location), Map.of("Set-Cookie", List.of(post.getHeaderField("Set-Cookie"))));
        redirect(home, location);
        return true;
    }

    /** Tells the home's sign-in WebView client that the WebView loaded this page. */
    public static void redirect(Activity home, String url) {
        WebView webView = home.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Started before finished, the order in which a WebView reports a page load.
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 10_000);
    }

    /** Runs the main looper until the condition holds, for up to the given time. */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        // Wall-clock time, unlike advance, which moves only the looper's clock.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // idle runs only work already due. The sleep gives the network threads time to post
            // their answers.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets the app's clock run on, firing the delayed work that falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the next activity that the given one asked for, as the system would. */
    public static ActivityController<? extends Activity> follow(Activity from) throws ClassNotFoundException {
        // Unlike peekNextStartedActivity, this removes the intent from the queue. When nothing was
        // started it throws NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The text that the activity's visible views show, one line a view. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The text of the dialog that the app showed last (title, message, buttons). */
    public static String dialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A dismissed dialog also gives the empty string, so callers can test isEmpty().
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
