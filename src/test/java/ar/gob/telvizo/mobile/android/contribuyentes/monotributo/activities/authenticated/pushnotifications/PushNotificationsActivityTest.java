/*
 * Drives push notifications end to end. A message goes through the messaging library's broadcast
 * processor and then the app's messaging service, run as the system would. The notifications list
 * is opened from the signed-in home's drawer and checked for its text, unread count, swipes and
 * taps. deliver returns only after the service has stopped itself, so each message is stored
 * before the next step. The tear-down clears the session, every stored notification and the
 * preferences, since all three outlive a single test.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.pushnotifications;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FcmBroadcastProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.database.MonotributoDB;
import ar.gob.telvizo.mobile.android.contribuyentes.database.dao.PushNotificationsDAO;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.PushNotification;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.MiMonotributoPreferences;
import ar.gob.telvizo.mobile.android.contribuyentes.services.MonotributoFirebaseMessagingService;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsActivityTest {

    /**
     * The text the list shows once nothing is unread. It is checked after each action that should
     * bring the count to zero.
     */
    private static final String NONE = "No tenés notificaciones sin leer.";

    private Application app;
    /**
     * Taken in each setup and used both to count stored rows in assertions and to delete every row
     * afterwards.
     */
    private PushNotificationsDAO dao;
    /** The public home, once the taxpayer signed in from the app's start. */
    private Activity main;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dao = MonotributoDB.getInstance(app).pushNotificationsDAO();
        // main is kept so that openList can follow it to the signed-in home each time it is
        // called.
        main = AppDriver.signedIn(AppDriver.CUIT, AppDriver.PASSWORD);
    }

    @After
    public void tearDown() {
        // The session, the database and the preferences are process-wide: they outlive the test.
        Session.getInstance().clear();
        // Deleting one row at a time empties the table, so a later test starts with no
        // notifications.
        for (PushNotification n : dao.get_all_notifications()) {
            dao.delete(n);
        }
        MiMonotributoPreferences.getInstance(app).clear();
    }

    @Test
    public void aMessageHandedToTheServiceIsListedOnceWithTheUnreadCount() throws Exception {
        // The app in the foreground: the library hands the message on to onMessageReceived too.
        deliver("Vence tu cuota", "La cuota de enero vence el 20.");

        // The list is opened after delivery, so it shows the stored message without needing a
        // refresh.
        String screen = AppDriver.screen(openList().get());
        assertTrue(screen.contains("Tenés 1 notificación sin leer"));
        // A split with limit -1 keeps trailing empty parts, so the number of pieces minus one
        // counts the occurrences. The title once gives two pieces, so 1. A duplicated listing
        // would give 3 pieces, so 2.
        assertEquals(1, screen.split("Vence tu cuota", -1).length - 1);
        assertTrue(screen.contains("La cuota de enero vence el 20."));
    }

    @Test
    public void markAllAsReadClearsTheUnreadCount() throws Exception {
        // Two messages put the count in its plural form before the button has to clear it.
        deliver("Primera", "Uno");
        deliver("Segunda", "Dos");
        Activity list = openList().get();
        assertTrue(AppDriver.screen(list).contains("Tenés 2 notificaciones sin leer"));

        list.findViewById(R.id.mark_all_as_read).performClick();
        // advance(0) runs the tasks already posted to the main looper, so the label and the button
        // update before they are read.
        AppDriver.advance(0);
        assertTrue(AppDriver.screen(list).contains(NONE));
        assertEquals(View.GONE, list.findViewById(R.id.mark_all_as_read).getVisibility());
    }

    @Test
    public void swipingARowRightDeletesIt() throws Exception {
        deliver("Primera", "Uno");
        deliver("Segunda", "Dos");
        Activity list = openList().get();

        // A positive dx drags the first row to the right, which must remove it from both the
        // database and the list, and lower the count.
        swipe(list, 1000);
        String screen = AppDriver.screen(list);
        assertEquals(1, dao.get_all_notifications().size());
        // The regex alternation counts either title, so exactly one of the two rows may remain on
        // screen.
        assertEquals(1, screen.split("Primera|Segunda", -1).length - 1);
        assertTrue(screen.contains("Tenés 1 notificación sin leer"));
    }

    @Test
    public void swipingARowLeftTogglesItsReadState() throws Exception {
        deliver("Primera", "Uno");
        Activity list = openList().get();

        // The first left swipe marks the single message as read, and the second marks it unread
        // again, so the action toggles.
        swipe(list, -1000);
        assertTrue(AppDriver.screen(list).contains(NONE));
        swipe(list, -1000);
        assertTrue(AppDriver.screen(list).contains("Tenés 1 notificación sin leer"));
    }

    @Test
    public void tappingARowShowsItAndMarksItRead() throws Exception {
        deliver("Vence tu cuota", "La cuota de enero vence el 20.");
        ActivityController<? extends Activity> list = openList();

        // Tapping the first row starts the detail screen, which AppDriver.follow builds from the
        // recorded intent.
        rows(list.get()).getChildAt(0).performClick();
        String shown = AppDriver.screen(AppDriver.follow(list.get()).get());
        assertTrue(shown.contains("Vence tu cuota"));
        assertTrue(shown.contains("La cuota de enero vence el 20."));

        // The list shows the new read state only after a pause and resume, so the activity is
        // cycled before the check.
        list.pause().resume();
        assertTrue(AppDriver.screen(list.get()).contains(NONE));
    }

    @Test
    public void aMessageWhileNotificationsAreSwitchedOffIsStoredButNotShown() throws Exception {
        // A locked screen: the messaging library then shows a notification itself.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        // With the screen locked, the library posts the first message itself, and only this title
        // is in the notification manager.
        deliver("Primera", "Uno");
        assertEquals("Primera\n", shownTitles());

        // With the preference switched off, the second message is not posted. It is still stored
        // and listed, which the last assertion shows.
        MiMonotributoPreferences.getInstance(app).setNotificationsEnabled(false);
        deliver("Segunda", "Dos");
        assertEquals("Primera\n", shownTitles());
        assertTrue(AppDriver.screen(openList().get()).contains("Segunda"));
    }

    /**
     * A notification message as the messaging host broadcasts it: the library's broadcast processor
     * starts the app's service, which is then run as the system would.
     */
    private void deliver(String title, String body) throws Exception {
        // High priority (foreground flag); a fresh id, since the library drops ids it has seen.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("google.message_id", "0:" + System.nanoTime())
                .putExtra("google.c.a.ts", "1700000000")
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.notification.title", title)
                .putExtra("gcm.notification.body", body)
                .putExtra("periodo", "202401");
        // The processor hands the message on to the library, which starts the app's service. The
        // wait polls until Robolectric has recorded that start.
        new FcmBroadcastProcessor(app).process(message);
        assertTrue(AppDriver.await(() -> shadowOf(app).peekNextStartedService() != null));
        // The recorded intent is run through create and then startCommand, with flags 0 and start
        // id 1, as the system would for a first start.
        ServiceController<MonotributoFirebaseMessagingService> service = Robolectric.buildService(
                MonotributoFirebaseMessagingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waiting until the service stops itself means its work on this message, including storing
        // it, is over.
        assertTrue(AppDriver.await(() -> shadowOf(service.get()).isStoppedBySelf()));
    }

    /** Opened from the signed-in home's drawer. */
    private ActivityController<? extends Activity> openList() throws Exception {
        // The signed-in home is the activity that main started. follow builds it from that
        // recorded intent.
        Activity home = AppDriver.follow(main).get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.view_push_notifications, 0);
        // The drawer action starts the list, and follow returns a controller for it, which lets
        // the tap test pause and resume it.
        return AppDriver.follow(home);
    }

    private static RecyclerView rows(Activity list) {
        return list.findViewById(R.id.notifications_listview);
    }

    /** Drags the first row sideways by dx pixels, through the list as a finger would. */
    private static void swipe(Activity list, float dx) {
        // Only the first row is dragged, and the list must already be laid out for it to have a
        // size.
        RecyclerView rows = rows(list);
        View row = rows.getChildAt(0);
        // getTop is relative to the RecyclerView, so the touch starts at the row's centre in the
        // list's own coordinates.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // A press, two moves and a release. The first move covers a quarter of dx, so the drag
        // shows motion before it reaches the full distance, as a finger would.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {x, x + dx / 4, x + dx, x + dx};
        for (int i = 0; i < actions.length; i++) {
            // Event times are 0, 10, 20 and 30 ms, from i * 10, and each event goes through the
            // list so its touch handling sees the whole gesture.
            rows.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], xs[i], y, 0));
        }
        // Advancing 1000 ms lets the swipe's animation and any updates it posts finish before the
        // test reads the screen.
        AppDriver.advance(1000);
    }

    /**
     * Joins the titles of the notifications posted to the notification manager, one per line. With
     * none posted, the result is an empty string.
     */
    private String shownTitles() {
        StringBuilder titles = new StringBuilder();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            titles.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append('\n');
        }
        return titles.toString();
    }
}
