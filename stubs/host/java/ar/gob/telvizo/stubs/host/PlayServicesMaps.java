package ar.gob.telvizo.stubs.host;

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

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' map (play-services-maps), which needs Play services on the
 * device and which Robolectric lacks. Registered for every Robolectric run in
 * src/test/resources/robolectric.properties. The fragment still shows its "needs Google Play
 * services" notice; getMapAsync hands the screen a map that keeps its markers (id and title) and
 * its info-window listener; camera moves and marker colours are taken and not drawn.
 */
public final class PlayServicesMaps {

    private PlayServicesMaps() {
    }

    /** A delegate that does nothing: each call answers null, or a like delegate for an interface. */
    private static Object nothing(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getReturnType().isInterface() ? nothing(method.getReturnType()) : null);
    }

    @Implements(SupportMapFragment.class)
    public static class ShadowSupportMapFragment {
        private GoogleMap map;

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            if (map == null) {
                map = new GoogleMap((IGoogleMapDelegate) nothing(IGoogleMapDelegate.class));
            }
            // Called at once, inside getMapAsync; the real fragment calls back later, when its map
            // is ready.
            callback.onMapReady(map);
        }

        /** The map handed to the screen, or null before getMapAsync. */
        public GoogleMap getMap() {
            return map;
        }
    }

    @Implements(GoogleMap.class)
    public static class ShadowGoogleMap {
        private final List<Marker> markers = new ArrayList<>();
        private GoogleMap.OnInfoWindowClickListener infoWindowClickListener;

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            Marker marker = Shadow.newInstanceOf(Marker.class);
            ShadowMarker shadow = Shadow.extract(marker);
            shadow.id = "m" + markers.size();
            shadow.options = options;
            markers.add(marker);
            return marker;
        }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
        }

        @Implementation
        protected void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
            infoWindowClickListener = listener;
        }

        public List<Marker> getMarkers() {
            return markers;
        }

        public GoogleMap.OnInfoWindowClickListener getOnInfoWindowClickListener() {
            return infoWindowClickListener;
        }
    }

    @Implements(Marker.class)
    public static class ShadowMarker {
        private String id;
        private MarkerOptions options;

        @Implementation
        protected String getId() {
            return id;
        }

        @Implementation
        protected String getTitle() {
            return options.getTitle();
        }

        @Implementation
        protected String getSnippet() {
            return options.getSnippet();
        }
    }

    @Implements(CameraUpdateFactory.class)
    public static class ShadowCameraUpdateFactory {
        @Implementation
        protected static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
            // Null in this stub; the real factory returns a camera update.
            return null;
        }
    }

    @Implements(BitmapDescriptorFactory.class)
    public static class ShadowBitmapDescriptorFactory {
        @Implementation
        protected static BitmapDescriptor defaultMarker(float hue) {
            // Null here; the real factory returns a marker icon.
            return null;
        }
    }
}
