/*
 * Displays a map of dependencias: an optional selected one, taken from saved state or the intent,
 * gets a red marker and a detail panel, and every other loaded one with a valid position gets an
 * orange marker. Creation fills the panel and builds a location-services client, then requests the
 * map asynchronously. onMapReady sets up info windows and the bottom sheet, centers the camera,
 * draws the others and asks for fine location permission. Once connected with permission, the
 * client streams location updates that recenter the camera once, or removes them when the selected
 * marker exists. Marker ids map back to dependencias so that info-window taps can open share and
 * directions actions.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Dependencia;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.DomicilioDependencia;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.AppPreferences;
import ar.gob.telvizo.mobile.android.kickstart.activities.BaseAppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own map-ready, connection and location listener, so map, client and location
 * callbacks all arrive on this instance and share its fields.
 */
public class DependenciaMapActivity extends BaseAppCompatActivity
        implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int ACCESS_LOCATION = 1;
    /**
     * Extra and saved-state key for the selected Dependencia parcelable; leaving it out gives a
     * map with no selection.
     */
    public static final String DEPENDENCIA = "dependencia";
    /**
     * Boolean extra and saved-state key; when true the camera starts on the user instead of the
     * selected dependencia.
     */
    public static final String CENTER_MAP_ON_USER = "center_on_user";
    /**
     * Saved-state key only, so a recreated activity reuses the loaded list instead of reloading
     * it.
     */
    private static final String ALL_DEPENDENCIAS = "dependencias";

    /**
     * Selected dependencia; null hides the detail panel and the second menu item and lets the map
     * recenter on the user.
     */
    private Dependencia mDependencia;
    /**
     * Stays null until loaded; loadOtherDependencias only loads while it is null.
     */
    private ArrayList<Dependencia> mAllDependencias;
    private boolean mCenterMapOnUserOnStart;
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    /**
     * Becomes true after the first recenter from a location update or after any user action (menu
     * item, info-window tap, detail panel tap), so later updates no longer move the camera.
     */
    private boolean mShouldStopFollowingUserPosition;
    /**
     * Keyed by Marker.getId(), filled for the selected marker and for the others, and read by
     * dependenciaFromMarker.
     */
    private HashMap<String, Dependencia> mMarkerDependencias;
    /**
     * Non-null once the selected marker has been added; this keeps it from being added twice and
     * makes the location callbacks remove updates.
     */
    private MarkerOptions mDependenciaMarker;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set only by startLocationRequest; null means updates were never requested.
     */
    private LocationRequest mLocationRequest;

    @Override
    public String screenName() {
        return "view_map_dependencia";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null values are skipped, so onCreate falls back to the intent when no dependencia was
        // saved.
        if ( mDependencia != null )
            outState.putParcelable(DEPENDENCIA, mDependencia);
        if ( mAllDependencias != null)
            outState.putParcelableArrayList(ALL_DEPENDENCIAS, mAllDependencias);
        // Always saved, but onCreate reads it back from the bundle only when a dependencia was
        // saved as well.
        outState.putBoolean(CENTER_MAP_ON_USER, mCenterMapOnUserOnStart);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dependencia_map);

        // Follow the user's position until the user navigates the map elsewhere
        mShouldStopFollowingUserPosition = false;
        // Created before the map exists because goToMyAgencyLocation and drawOtherDependencias
        // both put into it.
        mMarkerDependencias = new HashMap<>();
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Saved state wins over the intent, and the center flag is read from the same source as
        // the dependencia.
        if ( savedInstanceState != null && savedInstanceState.getParcelable(DEPENDENCIA) != null ) {
            mDependencia = savedInstanceState.getParcelable(DEPENDENCIA);
            mCenterMapOnUserOnStart = savedInstanceState.getBoolean(CENTER_MAP_ON_USER, false);
        } else if ( getIntent() != null && getIntent().getParcelableExtra(DEPENDENCIA) != null ){
            mDependencia = getIntent().getParcelableExtra(DEPENDENCIA);
            mCenterMapOnUserOnStart = getIntent().getBooleanExtra(CENTER_MAP_ON_USER, false);
        }
        // The list is restored only from saved state; if it is absent, onResume loads it.
        if ( savedInstanceState != null
                && savedInstanceState.getParcelableArrayList(ALL_DEPENDENCIAS) != null ) {
            mAllDependencias = savedInstanceState.getParcelableArrayList(ALL_DEPENDENCIAS);
        }
        if ( mDependencia == null ) {
            // No dependencia selected
            setTitle(getString(R.string.agencias));
        }
        // Must follow the selection lookup because it fills or hides the detail panel from
        // mDependencia.
        loadUi();
        buildGoogleApiClient();
        // The worker thread only posts back, so getMapAsync still runs on the main thread, after
        // onCreate has returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMapFragment.getMapAsync(DependenciaMapActivity.this);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A connection leads to onConnected, which decides whether location updates start.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_dependencia_map, menu);
        // Hides the second inflated item when nothing is selected; which item that is depends on
        // the order in the menu resource.
        if ( mDependencia == null )
            menu.getItem(1).setVisible(false);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a list that failed to load is tried again the next time the
        // screen returns.
        loadOtherDependencias();
    }

    /**
     * Asks Dependencia.updateDatabase to refresh (passing true) and, on success, reads the full
     * list from AppPreferences and draws it. Failures are only logged, and the list stays null so
     * a later call retries.
     */
    private void loadOtherDependencias() {
        if ( mAllDependencias == null ) {
            try {
                Dependencia.updateDatabase((MonotributoApplication) getApplication(),
                        new Dependencia.DependenciasUpdateListener() {
                            @Override
                            public void updated(boolean success, Exception error) {
                                if ( success ) {
                                    try {
                                        mAllDependencias =
                                                AppPreferences.getInstance(DependenciaMapActivity.this)
                                                    .getAllDependencias();
                                        // Needed when the update finishes after onMapReady; if the
                                        // map is not ready yet this returns early and onMapReady
                                        // draws instead.
                                        drawOtherDependencias();
                                    } catch (Exception e) {
                                        MonotributoFirebaseService.logException(e);
                                    }
                                }
                            }
                        },
                        true
                );
            } catch ( Exception e ) {
                MonotributoFirebaseService.logException(e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any menu choice stops automatic recentering, including items handled only by super.
        mShouldStopFollowingUserPosition = true;
        if (id == R.id.open_in) {
            // Builds a geo URI from the selected address, e.g. latitude -34.6 and longitude -58.4
            // give geo:-34.6,-58.4; it is started only if some app resolves it.
            Uri gmmIntentUri = Uri.parse("geo:"+mDependencia.getDomicilio().getLatitud()
                    +","+mDependencia.getDomicilio().getLongitud());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            }
        } else if ( id == R.id.search ) {
            startActivity(new Intent(this, DependenciaSearchActivity.class));
        }
        // The result of super is returned even for the two items handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Until this point mMap is null, and the drawing and camera methods return early or do
        // nothing.
        this.mMap = googleMap;
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        // Returning null from getInfoWindow keeps the default frame; getInfoContents fills it with
        // a vertical layout of a bold centered title over a dark gray snippet.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                LinearLayout info = new LinearLayout(DependenciaMapActivity.this);
                info.setOrientation(LinearLayout.VERTICAL);

                TextView title = new TextView(DependenciaMapActivity.this);
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());

                TextView snippet = new TextView(DependenciaMapActivity.this);
                snippet.setText(marker.getSnippet());
                snippet.setTextColor(Color.DKGRAY);

                info.addView(title);
                info.addView(snippet);

                return info;
            }
        });
        // Tapping an info window opens a bottom sheet for that marker's dependencia, found through
        // mMarkerDependencias by marker id.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final Marker marker) {
                mShouldStopFollowingUserPosition = true;
                final BottomSheetDialog bottomSheetDialog =
                        new BottomSheetDialog(DependenciaMapActivity.this,
                                R.style.BottomSheetDialog);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_dependencias);

                final ConstraintLayout bottomSheetLayout =
                        bottomSheetDialog.findViewById(R.id.bottom_sheet_layout);
                final BottomSheetBehavior bottomSheetBehavior =
                        BottomSheetBehavior.from(bottomSheetLayout);
                bottomSheetBehavior.setDraggable(true);
                // onSlide pins the layout at once (duration 0). At offset v of zero or less, its y
                // becomes sheet y plus peek height minus layout height, e.g. 1000 + 300 - 500 =
                // 800. Above zero it becomes sheet height minus layout height.
                bottomSheetBehavior.setBottomSheetCallback(
                        new BottomSheetBehavior.BottomSheetCallback() {
                            @Override
                            public void onStateChanged(@NonNull View view, int i) {
                                Log.d("Dependencias", "onChanged");
                            }

                            @Override
                            public void onSlide(@NonNull View view, float v) {
                                Log.d("Dependencias", "onSlide");
                                if (v <= 0) {
                                    bottomSheetLayout.animate()
                                            .y(view.getY() + bottomSheetBehavior.getPeekHeight()
                                                    - bottomSheetLayout.getHeight())
                                            .setDuration(0)
                                            .start();
                                } else {
                                    bottomSheetLayout.animate()
                                            .y(view.getHeight() - bottomSheetLayout.getHeight())
                                            .setDuration(0)
                                            .start();
                                }
                            }
                        });
                TextView dependenciaNameTextView = bottomSheetDialog.
                        findViewById(R.id.bottom_sheet_dependencias_title);
                dependenciaNameTextView.setText(marker.getTitle());
                final Dependencia d = dependenciaFromMarker(marker);
                LinearLayout comoLlegar =
                        bottomSheetDialog.findViewById(R.id.como_llegar);
                LinearLayout compartir =
                        bottomSheetDialog.findViewById(R.id.compartir);
                compartir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The message is the description, then the uppercased direccion label with
                        // the address, then the telefono label with the number when it is not
                        // empty; the subject is the description alone.
                        String message = d.getDescripcion();
                        if (d.getDomicilio() != null ) {
                            message += getString(R.string.direccion)
                                    .toUpperCase() + d.getDomicilio().toString();
                        }
                        if (!TextUtils.isEmpty(d.getTelefono()))
                            message += getString(R.string.telefono) + d.getTelefono();
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, d.getDescripcion());
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                        // A chooser makes the user pick the sharing app each time.
                        startActivity(Intent.createChooser(sendIntent,
                                getResources().getString(R.string.compartir_usando)));
                    }
                });
                comoLlegar
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Without an address this shows a toast; with one it sends the
                                // same geo URI form as the open_in item.
                                if (d.getDomicilio() != null ) {
                                    Uri gmmIntentUri = Uri.parse("geo:"
                                            +d.getDomicilio().getLatitud()+","
                                            +d.getDomicilio().getLongitud());
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(mapIntent);
                                    }
                                } else {
                                    showError(getString(R.string.no_se_puede_realizar_la_operacion_solicitada));
                                }
                            }
                        });
                bottomSheetDialog.show();
            }
        });

        // The flag picks the user; otherwise the selected dependencia, which also adds its red
        // marker. With no flag and no selection the camera stays put here and may move below once
        // permission is granted.
        if ( mCenterMapOnUserOnStart )
            goToUserLocation();
        else
            goToMyAgencyLocation();

        // Loads the list if it is still missing, then draws a list that was restored or loaded
        // before the map was ready.
        loadOtherDependencias();
        drawOtherDependencias();
        // Without permission the flow continues in onRequestPermissionsResult; with it, the
        // my-location layer and button are enabled here.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_LOCATION);
        } else {
            // Permission has already been granted
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            // Only a map with no selection recenters on the user here; with a selection the camera
            // is already on the agency.
            if ( mDependencia == null )
                goToUserLocation();
        }
    }

    /**
     * Long toast for errors the user should see.
     */
    private void showError(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns null for a marker id that neither drawOtherDependencias nor goToMyAgencyLocation
     * recorded.
     */
    private Dependencia dependenciaFromMarker(Marker marker) {
        return mMarkerDependencias.get(marker.getId());
    }

    /**
     * Adds an orange marker for each loaded dependencia with a valid position except the selected
     * one (compared by ID) and records it by marker id. Earlier markers are not removed, so each
     * call adds a new set.
     */
    private void drawOtherDependencias() {
        if (mAllDependencias == null || mMap == null )
            return;

        for ( Dependencia dependencia : mAllDependencias ) {
            if ( !dependencia.hasPosicionValida() )
                continue;
            // The selected dependencia gets its own marker
            if ( mDependencia == null || dependencia.getID() != mDependencia.getID() ) {
                MarkerOptions marker = getMarkerForDependencia(dependencia);
                Marker createdMarker = mMap.addMarker(marker);
                mMarkerDependencias.put(createdMarker.getId(), dependencia);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since this code requests fine location alone.
        if (requestCode == ACCESS_LOCATION
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if ( mMap != null ) {
                try {
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setMyLocationButtonEnabled(true);
                    // After a grant: the flag means go to the user. Otherwise go to the agency if
                    // its marker is not yet added, else to the user; with no selection the
                    // condition is false, so the user branch runs.
                    if (mCenterMapOnUserOnStart)
                        goToUserLocation();
                    else {
                        if (mDependenciaMarker == null && mDependencia != null) {
                            goToMyAgencyLocation();
                        } else {
                            goToUserLocation();
                        }
                    }
                } catch ( SecurityException e ) {
                    // setMyLocationEnabled declares SecurityException for a missing permission;
                    // here it is only printed.
                    e.printStackTrace();
                }
            }

            // If the client connected before the grant, onConnected returned early and left
            // mLocationRequest null, so updates start now. If the client is idle it connects, and
            // onConnected starts them.
            if ( mLocationRequest == null && mGoogleApiClient.isConnected() ) {
                startLocationRequest();
            } else if ( !(mGoogleApiClient.isConnected() ||mGoogleApiClient.isConnecting()) ) {
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * By default the marker is orange with the address string as snippet. The selected dependencia
     * gets red and a snippet of 'Mi agencia', address, locality and postal code on separate lines.
     * Either snippet is uppercased.
     */
    private MarkerOptions getMarkerForDependencia(Dependencia d) {
        LatLng dependenciaLatLng = new LatLng(d.getDomicilio().getLatitud(), d.getDomicilio().getLongitud());
        DomicilioDependencia dom = d.getDomicilio();
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE);
        String snippet = d.getDomicilio().toString();
        if ( mDependencia != null && d.getID() == mDependencia.getID() ) {
            bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
            snippet = "Mi agencia\n" + dom.getDireccion() + "\n" + dom.getLocalidad() + "\n, C.P.: " + dom.getCodigoPostal();
        }
        return new MarkerOptions()
                .position(dependenciaLatLng)
                .title(d.getDescripcion())
                .draggable(false)
                .snippet(snippet.toUpperCase())
                .icon(bitmapDescriptor);
    }

    /**
     * Adds the selected marker once, guarded by mDependenciaMarker, then moves the camera to it at
     * zoom 13. Returns false when there is no selection or no map; every caller ignores the
     * result.
     */
    private boolean goToMyAgencyLocation() {
        // Before the map is ready there is nothing to move; onMapReady centers on the agency.
        if ( mDependencia == null || mMap == null )
            return false;
        if ( mDependenciaMarker == null ) {
            mDependenciaMarker = getMarkerForDependencia(mDependencia);
            Marker dependenciaMarker = mMap.addMarker(mDependenciaMarker);
            // From now on startLocationRequest and onLocationChanged remove location updates.
            mMarkerDependencias.put(dependenciaMarker.getId(), mDependencia);
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mDependenciaMarker.getPosition(), 13));
        return true;
    }

    /**
     * Reads LocationManager's last known fix from the best provider, with false so disabled
     * providers also count, rather than the fused client. It does nothing without permission, and
     * with no fix it falls back to the selected agency when there is one. Exceptions are printed
     * and ignored.
     */
    private void goToUserLocation() {
        try {
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;
            Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
            if ( location == null ) {
                if ( mDependencia != null )
                    goToMyAgencyLocation();
                return;
            }
            goToLocation(location);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the panel with camel-cased description, address and 'locality, C.P.:code'; a tap stops
     * following the user and recenters on the agency. With no selection the panel is hidden.
     */
    private void loadUi() {
        if ( mDependencia != null ) {
            DomicilioDependencia d = mDependencia.getDomicilio();
            TextView dependenciaNro = findViewById(R.id.dependencia_nro_textview);
            dependenciaNro.setText(ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.TextUtils.toCamelCase(mDependencia.getDescripcion()));


            TextView dependenciaDireccion = findViewById(R.id.dependencia_details_direccion);
            dependenciaDireccion.setText(ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.TextUtils.toCamelCase(d.getDireccion()));
            TextView dependenciaLocalidad = findViewById(R.id.dependencia_details_localidad);
            dependenciaLocalidad.setText(ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.TextUtils.toCamelCase(d.getLocalidad()) + ", C.P.:" + d.getCodigoPostal());
            findViewById(R.id.dependencia_details_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShouldStopFollowingUserPosition = true;
                    goToMyAgencyLocation();
                }
            });
        } else {
            findViewById(R.id.dependencia_details_view).setVisibility(View.GONE);
        }
    }

    /**
     * Registers this activity for both connection callbacks and adds only the LocationServices
     * API.
     */
    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs on each connection; startLocationRequest decides whether updates are needed.
        startLocationRequest();
    }

    /**
     * Does nothing without permission. If the selected marker exists, it removes updates, ignoring
     * errors, and returns. Otherwise it requests high-accuracy updates every 10 * 1000 ms to this
     * listener and jumps to the last fused location if there is one.
     */
    private void startLocationRequest() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        if ( mDependenciaMarker != null ) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            } catch ( Exception e ) {}
            return;
        }
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(10 * 1000);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        // This jump ignores mShouldStopFollowingUserPosition.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if ( lastLocation != null ) {
            goToLocation(lastLocation);
        }
    }

    /**
     * Suspension is not handled; reconnection happens only from onRequestPermissionsResult when
     * the client is idle.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Connection failures are ignored, so the map keeps working without location updates.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Once the selected marker exists, updates are removed and the fix is ignored.
        if ( mDependenciaMarker != null ) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            } catch ( Exception e ) {}
            return;
        }
        // Only the first fix that arrives while following is on and the map exists moves the
        // camera.
        if ( !mShouldStopFollowingUserPosition && mMap != null ) {
            // Set before moving, so an exception inside goToLocation still ends following.
            this.mShouldStopFollowingUserPosition = true;
            try {
                goToLocation(location);
            } catch ( Exception e ) {

            }
        }
    }

    /**
     * Moves the camera at once, without animation, to the fix at zoom 13, the same zoom as the
     * agency view; with no map it does nothing.
     */
    private void goToLocation(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        LatLng latLng = new LatLng(lat, lng);
        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 13);
            if ( mMap != null )
                mMap.moveCamera(cameraUpdate);
        } catch ( Exception e ) {}
    }

    /**
     * Overrides an inherited callback and takes no action on status changes.
     */
    @Override
    public void onConnectionStatusChanged(boolean success) {

    }
}
