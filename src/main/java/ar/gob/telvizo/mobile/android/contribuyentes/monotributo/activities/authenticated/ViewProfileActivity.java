/*
 * Shows the user's profile: name, fiscal address, assigned office with its address, CUIT and the
 * list of registered activities. The user and office come from saved state or intent extras, and
 * the screen closes if either is still missing after falling back to the user's own office. loadUi
 * fills the fixed fields once in onCreate. The activity list is rebuilt on every onResume, filling
 * missing descriptions from a local cache and, once per resume, from a background refresh of the
 * activities table before showing a placeholder.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.nonauth.DependenciaMapActivity;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.TextUtils;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Actividad;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Dependencia;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.DomicilioDependencia;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.DomicilioFiscal;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.AppPreferences;
import ar.gob.telvizo.mobile.android.internal.seginfo.Session;
import ar.gob.telvizo.mobile.android.kickstart.activities.SessionAwareActivity;

public class ViewProfileActivity extends SessionAwareActivity {

    public static final String USER                                                 = "user";
    public static final String DEPENDENCIA                                          = "dependencia";

    private ContribuyenteMonotributista mUser;
    private Dependencia mDependenciaUser;

    /**
     * Both objects are stored so a recreated activity restores them in onCreate instead of reading
     * the intent; a null office is left out and is then taken from the user again.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mUser != null) {
            outState.putParcelable(USER, mUser);
        }

        if (mDependenciaUser != null) {
            outState.putParcelable(DEPENDENCIA, mDependenciaUser);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Saved state wins over the intent, but only when it holds a user; the office is read from
        // the same source as the user even if it is null there.
        if (savedInstanceState != null && savedInstanceState.getParcelable(USER) != null) {
            mUser = savedInstanceState.getParcelable(USER);
            mDependenciaUser = savedInstanceState.getParcelable(DEPENDENCIA);
        } else {
            if (getIntent() != null && getIntent().getParcelableExtra(USER) != null) {
                mUser = getIntent().getParcelableExtra(USER);
                mDependenciaUser = getIntent().getParcelableExtra(DEPENDENCIA);
            }
        }

        if (mUser == null) {
            finish();
            return;
        }

        // Falls back to the office carried inside the user object when none was passed separately.
        if (mDependenciaUser == null) {
            mDependenciaUser = mUser.getDependencia();
        }

        if (mDependenciaUser == null) {
            finish();
            return;
        }

        if (Session.getInstance() != null) {
            Session.getInstance().getUserEmail();
            Session.getInstance().getUserPhone();
        }

        loadUi();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadUi() {
        TextView text = findViewById(R.id.nombre_contribuyente);
        text.setText(TextUtils.toCamelCase(mUser.getNombre()));

        text = findViewById(R.id.address_textview);

        if (mUser.getDomicilioFiscal() != null && mUser.getDomicilioFiscal().hasDomicilioFiscal()) {
            text.setText(getString(R.string.domicilio_details_label,
                    TextUtils.toCamelCase(mUser.getDomicilioFiscal().getDireccion()) + ", " +
                            TextUtils.toCamelCase(mUser.getDomicilioFiscal().getLocalidad())));
        } else {
            text.setText(R.string.domicilio_no_declarado);
        }

        text = findViewById(R.id.dependencia_nro_textview);

        // IDs of zero or below are treated as no office assigned.
        if (mDependenciaUser.getID() > 0) {
            text.setText(getString(R.string.dependencia_nro_label, String.valueOf(mDependenciaUser.getID())));
        } else {
            text.setText(R.string.dependencia_no_especificada);
        }

        findViewById(R.id.dependencia_details_direccion).setVisibility((mDependenciaUser != null) ?
                View.VISIBLE : View.GONE);
        findViewById(R.id.dependencia_details_localidad).setVisibility((mDependenciaUser != null) ?
                View.VISIBLE : View.GONE);


        // A valid office address replaces the number text set above with the office description;
        // all three fields here change only when the street text is non-empty, otherwise they keep
        // the number text or their layout defaults.
        if(mDependenciaUser != null && mDependenciaUser.getDomicilio() != null && mDependenciaUser.getDomicilio().isDomicilioValido()) {

            final DomicilioDependencia domDependencia = mDependenciaUser.getDomicilio();

            text = findViewById(R.id.dependencia_nro_textview);

            if (!domDependencia.getDireccion().isEmpty())
                text.setText(TextUtils.toCamelCase(mDependenciaUser.getDescripcion()));

            text = findViewById(R.id.dependencia_details_direccion);
            if (!domDependencia.getDireccion().isEmpty())
                text.setText(TextUtils.toCamelCase(domDependencia.getDireccion()));

            text = findViewById(R.id.dependencia_details_localidad);
            if (!domDependencia.getDireccion().isEmpty())
                text.setText(TextUtils.toCamelCase(domDependencia.getLocalidad()) + ", " + "C.P.:" + domDependencia.getCodigoPostal());

        }

        final View viewDependencia = findViewById(R.id.dependencia_details_view);
        viewDependencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The map opens only for offices with a valid position; otherwise the tap does
                // nothing.
                if (mDependenciaUser != null && mDependenciaUser.getDomicilio() != null && mDependenciaUser.getDomicilio().hasPosicionValida()) {
                    Intent intent = new Intent(ViewProfileActivity.this, DependenciaMapActivity.class);
                    intent.putExtra(DEPENDENCIA, mDependenciaUser);
                    startActivity(intent);
                }
            }
        });

        text = findViewById(R.id.cuit_textview);
        // The numeric person ID is turned into text before it is formatted as a CUIT.
        text.setText(TextUtils.formatCUIT(String.valueOf(mUser.getIdPersona())));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing true allows one background refresh of the activities table per resume when a
        // description cannot be found.
        loadActividades(true);
    }

    private void loadActividades(final boolean retry) {
        // With no activities the whole activities section is hidden and nothing is loaded.
        if (mUser.getActividades() == null || mUser.getActividades().isEmpty()) {
            findViewById(R.id.activities_view).setVisibility(View.GONE);
            return;
        }

        //  Oculto la lista de detalles y muestro un circulito indicando que se está cargando la información.
        findViewById(R.id.actividades_list).setVisibility(View.GONE);
        findViewById(R.id.loading_actividades).setVisibility(View.VISIBLE);

        LinearLayout detallesView = findViewById(R.id.actividades_list);

        // Old rows must go because this runs on every resume and again after a refresh; without
        // clearing, items would be appended twice.
        if (detallesView.getChildCount() > 0) {
            detallesView.removeAllViews();
        }

        final MonotributoApplication app = (MonotributoApplication) getApplication();

        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        for (Actividad act : mUser.getActividades()) {
            String description = "";

            if (act != null) {
                description = act.getDescripcion();
            }

            //  Si no tengo el detalle de la actividad, lo obtengo de la cache.
            if (android.text.TextUtils.isEmpty(description) && act != null) {
                // Looked up by ID only for a non-null activity whose own description is empty; a
                // failing lookup is printed and leaves the description empty.
                try {
                    Actividad nuevaAct = AppPreferences.getInstance(app).getActividadById(act.getID());
                    if (nuevaAct != null) {
                        description = nuevaAct.getDescripcion();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Example with three activities where the second has no description anywhere: the
            // first row is added, then the loop stops at the second, starts a refresh and leaves
            // the loading indicator showing; when the refresh reports back the whole list is
            // rebuilt with retry false, so the second row gets the unavailable text if it is still
            // missing.
            if (android.text.TextUtils.isEmpty(description)) {
                if (retry) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Actividad.updateDatabase(app, new Actividad.ActividadesUpdateListener() {
                                @Override
                                public void updated(boolean ok, Exception ignored) {
                                    // The result flag and exception are ignored, so the rebuild
                                    // runs whether or not the refresh succeeded; posting to the
                                    // list view makes it run on the UI thread.
                                    findViewById(R.id.actividades_list).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadActividades(false);
                                        }
                                    });
                                }
                            }, true);
                        }
                    }).start();
                    return;
                } else {
                    description = getString(R.string.informacion_no_disponible);
                }
            }

            // Each row is inflated without a parent and then added to the list.
            LinearLayout itemView = (LinearLayout)inflater.inflate(R.layout.activity_view_profile_detalle_actividad, null);

            if (itemView != null) {
                TextView descriptionView = itemView.findViewById(R.id.actividad_description);
                descriptionView.setText(TextUtils.toProperCase(description));
                detallesView.addView(itemView);
            }
        }

        //  Oculto el indicador de carga, muestro la lista de detalles.
        findViewById(R.id.actividades_list).setVisibility(View.VISIBLE);
        findViewById(R.id.loading_actividades).setVisibility(View.GONE);
    }

    @Override
    public void onConnectionStatusChanged(boolean connected) {

    }

    @Override
    public String screenName() {
        return "view_profile";
    }

}
