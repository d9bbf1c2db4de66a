package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.vencimientos.ViewVencimientosActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewVencimientosActivityTest {

    private static final String PERFIL = "monotributo.telvizo.gob.ar/app/mobile/perfil.aspx";
    private static final long DAY = 86_400_000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public SignedIn signedIn = new SignedIn();

    @Test
    public void showsUpcomingDueDatesPaysOneAndAddsTheOtherToTheCalendar() throws Exception {
        Activity calendar = open("[" + due("Monotributo", "PAGO", 10, -1) + "," + due("Recategorizacion", "PRESENTACION", 20, -1) + "]");
        RecyclerView list = calendar.findViewById(R.id.vencimientos_listview);
        assertTrue(AppDriver.await(() -> loaded(list, 2)));
        String screen = AppDriver.screen(calendar);
        assertTrue(screen, screen.contains("Monotributo\nPeríodo: 2025/01\n"));
        assertTrue(screen.contains("Recategorizacion"));

        list.getChildAt(0).performClick();
        assertEquals(ViewStatusActivity.class.getName(),
                shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(1).findViewById(R.id.action_on_due_date).performClick();
        Intent event = shadowOf(calendar).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Recategorizacion", event.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void pastAndNotYetVisibleDueDatesLeaveTheEmptyLabel() throws Exception {
        Activity calendar = open("[" + due("Monotributo", "PAGO", -1, -30) + "," + due("Monotributo", "PAGO", 40, 10) + "]");
        RecyclerView list = calendar.findViewById(R.id.vencimientos_listview);
        assertTrue(AppDriver.await(() -> loaded(list, 0)));
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.no_hay_vencimientos_label).getVisibility());
        assertTrue(AppDriver.screen(calendar).contains("No encontramos próximos vencimientos para vos."));
    }

    /** A due date in days from now (sent in seconds), visible from the given day (in ms). */
    private static String due(String impuesto, String operacion, int inDays, int visibleInDays) {
        long now = System.currentTimeMillis();
        return "{\"descImpuesto\": \"" + impuesto + "\", \"tipoOperacion\": \"" + operacion + "\", \"periodo\": \"2025/01\", "
                + "\"vencimiento\": " + (now + inDays * DAY) / 1000 + ", \"visibleDesde\": " + (now + visibleInDays * DAY) + "}";
    }

    private Activity open(String vencimientos) throws Exception {
        Path root = folder.newFolder().toPath();
        Files.createDirectories(root.resolve(PERFIL).getParent());
        Files.write(root.resolve(PERFIL), signedIn.taxpayer().put("vencimientos", new JSONArray(vencimientos)).toString().getBytes("UTF-8"));
        AppDriver.server().overlay(root);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewVencimientosActivity.class)
                .putExtra("ACTIVE_USER", signedIn.session());
        return Robolectric.buildActivity(ViewVencimientosActivity.class, intent).setup().get();
    }

    /** The refresh is over (the list is swapped in after 100 ms) with this many rows shown. */
    private static boolean loaded(RecyclerView list, int rows) {
        AppDriver.advance(100);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) list.getParent();
        return !refresh.isRefreshing() && list.getChildCount() == rows;
    }
}
