package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ar.gob.telvizo.mobile.android.AppDriver;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Dependencia;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home drawer's "view agencies" entry starts this screen with no extra; the signed-in home
 * (IntentHelper.viewAgencyForContribuyente) with the user's agency. Robolectric has no Play
 * services: the real map fragment shows its notice, and getMapAsync hands the screen a stand-in
 * map that records markers and the info-window listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms.maps", shadows = {
        DependenciaMapActivityTest.ShadowMapFragment.class, DependenciaMapActivityTest.ShadowMap.class,
        DependenciaMapActivityTest.ShadowMarker.class, DependenciaMapActivityTest.ShadowCameras.class,
        DependenciaMapActivityTest.ShadowIcons.class})
public class DependenciaMapActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theMapOfOneAgencyShowsItMarksItAndItsMenuOpensDirections() throws Exception {
        // the agency that the start stored from the assets
        assertTrue(AppDriver.await(() -> agency(4) != null));
        Intent intent = new Intent(context, DependenciaMapActivity.class)
                .putExtra(DependenciaMapActivity.DEPENDENCIA, agency(4));
        Activity map = Robolectric.buildActivity(DependenciaMapActivity.class, intent).setup().get();
        assertTrue(AppDriver.screen(map).contains("Agencia Cordoba\nAv. Colon 350\nCordoba, C.P.:5000\n"));
        assertTrue(AppDriver.screen(map).contains("Google Play services"));
        assertTrue(AppDriver.await(() -> ShadowMap.markers.size() == 6));
        assertEquals("MI AGENCIA\nAV. COLON 350\nCORDOBA\n, C.P.: 5000", ShadowMap.markers.get(0).getSnippet());

        assertTrue(menu(map).findItem(R.id.open_in).isVisible());
        DependenciaSearchActivityTest.mapsApp();
        shadowOf(map).clickMenuItem(R.id.open_in);
        assertEquals("geo:-31.4135,-64.1811", shadowOf(map).getNextStartedActivity().getDataString());
    }

    @Test
    public void theMapOfAllAgenciesOpensASheetPerMarkerAndItsMenuTheSearch() throws Exception {
        Activity map = Robolectric.buildActivity(DependenciaMapActivity.class,
                new Intent(context, DependenciaMapActivity.class)).setup().get();
        assertEquals("Agencias", map.getTitle().toString());
        assertFalse(map.findViewById(R.id.dependencia_details_view).isShown());
        assertTrue(AppDriver.await(() -> ShadowMap.markers.size() == 6));

        int rosario = ShadowMap.markers.stream().map(MarkerOptions::getTitle).collect(Collectors.toList()).indexOf("AGENCIA ROSARIO");
        assertEquals("CORDOBA 1450\nROSARIO C.P.: 2000", ShadowMap.markers.get(rosario).getSnippet());
        ShadowMap.infoWindowClick.onInfoWindowClick(ShadowMap.marker(rosario));
        assertTrue(AppDriver.dialog().contains("AGENCIA ROSARIO"));
        DependenciaSearchActivityTest.mapsApp();
        ShadowDialog.getLatestDialog().findViewById(R.id.como_llegar).performClick();
        assertEquals("geo:-32.9468,-60.6393", shadowOf(map).getNextStartedActivity().getDataString());
        ShadowDialog.getLatestDialog().findViewById(R.id.compartir).performClick();
        Intent share = shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("AGENCIA ROSARIO\nDIRECCIÓN: CORDOBA 1450"));

        assertFalse(menu(map).findItem(R.id.open_in).isVisible());
        shadowOf(map).clickMenuItem(R.id.search);
        assertEquals(DependenciaSearchActivity.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    private Dependencia agency(long id) {
        try {
            return AppPreferences.getInstance(context).getDependenciaById(id);
        } catch (Exception e) {
            return null;
        }
    }

    private static Menu menu(Activity activity) {
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** A delegate that does nothing: each call answers null, or a like stand-in for an interface. */
    private static Object stub(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getReturnType().isInterface() ? stub(method.getReturnType()) : null);
    }

    @Implements(SupportMapFragment.class)
    public static class ShadowMapFragment {
        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            ShadowMap.markers.clear();
            callback.onMapReady(new GoogleMap((IGoogleMapDelegate) stub(IGoogleMapDelegate.class)));
        }
    }

    @Implements(GoogleMap.class)
    public static class ShadowMap {
        static final List<MarkerOptions> markers = new ArrayList<>();
        static GoogleMap.OnInfoWindowClickListener infoWindowClick;

        static Marker marker(int index) throws Exception {
            Constructor<?> constructor = java.util.Arrays.stream(Marker.class.getDeclaredConstructors())
                    .filter(c -> c.getParameterCount() == 1).findFirst().get();
            constructor.setAccessible(true);
            Marker marker = (Marker) constructor.newInstance(stub(constructor.getParameterTypes()[0]));
            ((ShadowMarker) Shadow.extract(marker)).id = "m" + index;
            ((ShadowMarker) Shadow.extract(marker)).title = markers.get(index).getTitle();
            return marker;
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) throws Exception {
            markers.add(options);
            return marker(markers.size() - 1);
        }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
        }

        @Implementation
        protected void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
            infoWindowClick = listener;
        }
    }

    @Implements(Marker.class)
    public static class ShadowMarker {
        String id;
        String title;

        @Implementation
        protected String getId() {
            return id;
        }

        @Implementation
        protected String getTitle() {
            return title;
        }
    }

    /** Camera moves and marker colours need Play services: the stand-in map takes none. */
    @Implements(CameraUpdateFactory.class)
    public static class ShadowCameras {
        @Implementation
        protected static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
            return null;
        }
    }

    @Implements(BitmapDescriptorFactory.class)
    public static class ShadowIcons {
        @Implementation
        protected static BitmapDescriptor defaultMarker(float hue) {
            return null;
        }
    }
}
