/*
 * Checks the due-dates screen for the signed-in taxpayer. It opens the screen with the extra the
 * home drawer passes and polls until the refresh indicator has stopped and the list holds the
 * expected number of rows. It then inspects the row text, a row tap and a row's calendar action.
 * The second test trims the served due-date list so that no entry qualifies, and expects the empty
 * label instead. Each poll of loaded advances the clock, because the screen swaps its list in only
 * after a delay.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.vencimientos.ViewVencimientosActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewVencimientosActivityTest {

    /**
     * A public rule field, so JUnit signs out and clears settings and overlays before and after
     * each test.
     */
    @Rule
    public SignedIn signedIn = new SignedIn();

    @Test
    public void showsTheUpcomingVisibleDueDatesPaysOneAndAddsTheOtherToTheCalendar() throws Exception {
        Activity calendar = open();
        // Rows are read as the list's current children, which works here because each expected
        // count fits on screen.
        RecyclerView list = calendar.findViewById(R.id.vencimientos_listview);
        // Of 05/2020 (past), 01/2030, 02/2030 and 06/2030 (visible from May 2030): two rows.
        assertTrue(AppDriver.await(() -> loaded(list, 2)));
        String screen = AppDriver.screen(calendar);
        // Each row reads as day, month abbreviation, tax name and period, in the list's order.
        // Both visible rows carry the same period but different days.
        assertTrue(screen, screen.contains("20\nENE\nMonotributo\nPeríodo: 01/2030\n20\nFEB\nMonotributo\nPeríodo: 01/2030\n"));

        // Tapping the row body, rather than its action button, starts the status screen.
        list.getChildAt(0).performClick();
        assertEquals(ViewStatusActivity.class.getName(),
                shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
        // The second row's own action button starts an intent whose EXTRA_INTENT holds the
        // calendar event to insert.
        list.getChildAt(1).findViewById(R.id.action_on_due_date).performClick();
        Intent event = shadowOf(calendar).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // SimpleDateFormat parses in the default time zone at hour zero. So the begin time matches
        // only if the screen also places the event at local midnight of that due day.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").parse("20/02/2030").getTime(),
                event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void withNoUpcomingVisibleDueDateItSaysSo() throws Exception {
        JSONObject taxpayer = signedIn.taxpayer();
        JSONArray vencimientos = taxpayer.getJSONObject("perfil").getJSONArray("vencimientos");
        // Index 2 is removed before index 1 to keep the indices valid. Removing index 1 first
        // would shift the third entry down to index 1. What remains is the past entry and the one
        // not yet visible.
        vencimientos.remove(2);
        vencimientos.remove(1);
        signedIn.serve(taxpayer);
        Activity calendar = open();
        RecyclerView list = calendar.findViewById(R.id.vencimientos_listview);
        // A list with zero rows also exists before the fetch. loaded therefore also requires the
        // refresh indicator to have stopped, which ties the check to the finished fetch.
        assertTrue(AppDriver.await(() -> loaded(list, 0)));
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.no_hay_vencimientos_label).getVisibility());
        assertTrue(AppDriver.screen(calendar).contains("No encontramos próximos vencimientos para vos."));
    }

    /** As AuthenticatedMainActivity's drawer entry view_calendar does. */
    private Activity open() throws Exception {
        // The screen reads its user under the key "ACTIVE_USER", in capitals, unlike the key
        // session() reads from the home's intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewVencimientosActivity.class)
                .putExtra("ACTIVE_USER", signedIn.session());
        return Robolectric.buildActivity(ViewVencimientosActivity.class, intent).setup().get();
    }

    /** The fetch is over (its list is swapped in after 100 ms) with this many rows shown. */
    private static boolean loaded(RecyclerView list, int rows) {
        // Each poll moves the main looper's clock forward by 100 ms, so the delayed list swap runs
        // while the wait is still going.
        AppDriver.advance(100);
        // The list's parent must be the SwipeRefreshLayout, otherwise this cast fails. The row
        // count uses laid-out children, not the adapter's count.
        return !((SwipeRefreshLayout) list.getParent()).isRefreshing() && list.getChildCount() == rows;
    }
}
