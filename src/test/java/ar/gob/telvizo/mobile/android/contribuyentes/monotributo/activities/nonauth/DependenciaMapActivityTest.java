/*
 * Checks the agencies map screen in two forms. The single-agency form is built with a stored
 * agency as its extra. The all-agencies form is reached from the public home's drawer. Tests wait
 * until the shadowed map holds its markers and then read their titles and snippets. They also
 * trigger the options menu, the info-window sheet and its buttons, and read back the intents the
 * screen starts. googleMap and markers return null or an empty list while the map is not ready, so
 * await can poll them from the start.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Dependencia;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.AppPreferences;
import ar.gob.telvizo.mobile.android.kickstart.activities.webview.WebPagesTest;
import ar.gob.telvizo.stubs.host.PlayServicesMaps.ShadowGoogleMap;
import ar.gob.telvizo.stubs.host.PlayServicesMaps.ShadowSupportMapFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The public home drawer's "view agencies" entry starts this screen with no extra; the signed-in home
 * (IntentHelper.viewAgencyForContribuyente) with the user's agency. Robolectric has no Play
 * services: the map is the stand-in of stubs/host (PlayServicesMaps), which keeps the markers.
 */
@RunWith(RobolectricTestRunner.class)
public class DependenciaMapActivityTest {

    /**
     * The application context, used to reach the stored agencies.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theMapOfOneAgencyShowsItMarksItAndItsMenuOpensDirections() throws Exception {
        // the agency that the start stored from the assets
        assertTrue(AppDriver.await(() -> agency(4) != null));
        // agency(4) is read again after the wait, which has already confirmed that it is no longer
        // null.
        Intent intent = new Intent(context, DependenciaMapActivity.class)
                .putExtra(DependenciaMapActivity.DEPENDENCIA, agency(4));
        Activity map = Robolectric.buildActivity(DependenciaMapActivity.class, intent).setup().get();
        assertTrue(AppDriver.screen(map).contains("Agencia Cordoba\nAv. Colon 350\nCordoba, C.P.:5000\n"));
        assertTrue(AppDriver.screen(map).contains("Google Play services"));
        // Even with a single agency, the map holds six markers. The first one carries that agency,
        // labelled in capitals as the user's own.
        assertTrue(AppDriver.await(() -> markers(map).size() == 6));
        assertEquals("MI AGENCIA\nAV. COLON 350\nCORDOBA\n, C.P.: 5000", markers(map).get(0).getSnippet());

        // menu() builds a fresh menu, so visibility reflects the screen's current form. The
        // all-agencies form hides the same item later on.
        assertTrue(menu(map).findItem(R.id.open_in).isVisible());
        // Registers an activity that handles geo: view intents, so one exists to resolve the
        // intent before the item is tapped.
        DependenciaSearchActivityTest.mapsApp();
        shadowOf(map).clickMenuItem(R.id.open_in);
        // The started intent's data is a geo: URI with the agency's latitude and longitude.
        assertEquals("geo:-31.4135,-64.1811", shadowOf(map).getNextStartedActivity().getDataString());
    }

    @Test
    public void theMapOfAllAgenciesOpensASheetPerMarkerAndItsMenuTheSearch() throws Exception {
        // The all-agencies form comes from the drawer with no extra, which is why the details
        // panel is hidden below.
        MainActivity home = (MainActivity) AppDriver.home();
        WebPagesTest.select(home, R.id.view_agencies);
        Activity map = AppDriver.follow(home).get();
        assertEquals("Agencias", map.getTitle().toString());
        assertFalse(map.findViewById(R.id.dependencia_details_view).isShown());
        assertTrue(AppDriver.await(() -> markers(map).size() == 6));

        // The marker is found by title rather than by index. get() fails the test if no marker has
        // that title.
        Marker rosario = markers(map).stream().filter(m -> m.getTitle().equals("AGENCIA ROSARIO")).findFirst().get();
        assertEquals("CORDOBA 1450\nROSARIO C.P.: 2000", rosario.getSnippet());
        // Calls the listener the screen registered on the map directly, as a tap on the info
        // window would. This opens a dialog sheet for that agency.
        googleMap(map).getOnInfoWindowClickListener().onInfoWindowClick(rosario);
        assertTrue(AppDriver.dialog().contains("AGENCIA ROSARIO"));
        DependenciaSearchActivityTest.mapsApp();
        ShadowDialog.getLatestDialog().findViewById(R.id.como_llegar).performClick();
        assertEquals("geo:-32.9468,-60.6393", shadowOf(map).getNextStartedActivity().getDataString());
        ShadowDialog.getLatestDialog().findViewById(R.id.compartir).performClick();
        // The share action's text is wrapped as EXTRA_INTENT in the intent that was actually
        // started.
        Intent share = shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("AGENCIA ROSARIO\nDIRECCIÓN: CORDOBA 1450"));

        // Without a given agency, the open in item is hidden and the search item opens the search
        // screen instead.
        assertFalse(menu(map).findItem(R.id.open_in).isVisible());
        shadowOf(map).clickMenuItem(R.id.search);
        assertEquals(DependenciaSearchActivity.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns null while the stored agencies cannot be read yet. Any exception counts as not
     * ready, so await keeps polling.
     */
    private Dependencia agency(long id) {
        try {
            return AppPreferences.getInstance(context).getDependenciaById(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The shadow hands out the map only once the fragment has one. Before that, this returns null,
     * and markers returns an empty list.
     */
    private static ShadowGoogleMap googleMap(Activity map) {
        Fragment fragment = ((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap googleMap = ((ShadowSupportMapFragment) Shadow.extract(fragment)).getMap();
        return googleMap == null ? null : Shadow.extract(googleMap);
    }

    private static List<Marker> markers(Activity map) {
        ShadowGoogleMap googleMap = googleMap(map);
        return googleMap == null ? List.of() : googleMap.getMarkers();
    }

    /**
     * Fills a throwaway PopupMenu's menu through the activity's own onCreateOptionsMenu, so item
     * visibility matches the screen's state at the time of the call.
     */
    private static Menu menu(Activity activity) {
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }
}
