/*
 * Shows the signed-in user's agency (name, address and locality) and three buttons whose taps are
 * forwarded to the host activity. The user comes in through the arguments bundle filled by
 * newInstance, so it is still there when the fragment is recreated. onCreateView reads the agency
 * from the user and hides whatever the agency lacks. The listener is the host activity: it is
 * taken in onAttach and dropped in onDetach, and a tap with no listener does nothing.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.TextUtils;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Dependencia;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.DomicilioDependencia;

/**
 * Signed-in home panel with the user's own agency and its actions. Each action is passed to the
 * host as one of the action strings below.
 */
public class MainUserAgencyFragment extends Fragment {

    /**
     * The host tells the three buttons apart by comparing the action string it receives with these
     * constants.
     */
    public static final String SEARCH_AGENCY = "SEARCH_AGENCY";
    public static final String REQUEST_APPOINTMENT = "REQUEST_APPOINTMENT";
    public static final String USER_ON_MAP = "USER_ON_MAP";

    private static final String ARG_USER = "user";

    private ContribuyenteMonotributista mUser;
    private OnUserAgencyFragmentInteractionListener mListener;

    /**
     * The framework needs this empty constructor to recreate the fragment; data travels in the
     * arguments instead.
     */
    public MainUserAgencyFragment() {
    }

    /**
     * @param user the signed-in user; may be null, then no agency is shown
     */
    public static MainUserAgencyFragment newInstance(ContribuyenteMonotributista user) {
        MainUserAgencyFragment fragment = new MainUserAgencyFragment();
        Bundle args = new Bundle();
        // Stored in the arguments rather than a field, so the framework hands the user back when
        // it recreates the fragment.
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUser = getArguments().getParcelable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_user_agency, container, false);

        // A missing user and a user without an agency are treated the same: the "not specified"
        // text shows and both address lines hide.
        Dependencia dependencia = (mUser != null) ? mUser.getDependencia() : null;

        TextView name = view.findViewById(R.id.dependencia_nro_textview);
        TextView direccion = view.findViewById(R.id.dependencia_details_direccion);
        TextView localidad = view.findViewById(R.id.dependencia_details_localidad);

        if (dependencia != null) {
            name.setText(TextUtils.toCamelCase(dependencia.getDescripcion()));
            DomicilioDependencia domicilio = dependencia.getDomicilio();
            // The address lines appear only for a domicilio that reports itself valid. Otherwise
            // both hide while the agency name stays.
            if (domicilio != null && domicilio.isDomicilioValido()) {
                direccion.setText(TextUtils.toCamelCase(domicilio.getDireccion()));
                // The postal code is appended after the ", C.P.:" label as given, without
                // camel-casing.
                localidad.setText(TextUtils.toCamelCase(domicilio.getLocalidad()) + ", C.P.:" + domicilio.getCodigoPostal());
            } else {
                direccion.setVisibility(View.GONE);
                localidad.setVisibility(View.GONE);
            }
        } else {
            name.setText(R.string.dependencia_no_especificada);
            direccion.setVisibility(View.GONE);
            localidad.setVisibility(View.GONE);
        }

        // The map needs the agency's position; without one only search and appointment remain.
        View showOnMap = view.findViewById(R.id.show_me_on_map);
        // The map button shows only when the agency reports a valid position; otherwise only
        // search and appointment remain.
        showOnMap.setVisibility(dependencia != null && dependencia.hasPosicionValida() ? View.VISIBLE : View.GONE);

        // The map button gets its listener even when hidden. A gone view receives no taps, so the
        // listener fires only when the button is visible.
        setAction(showOnMap, USER_ON_MAP);
        setAction(view.findViewById(R.id.search_agency), SEARCH_AGENCY);
        setAction(view.findViewById(R.id.request_appointment), REQUEST_APPOINTMENT);

        return view;
    }

    private void setAction(View button, final String action) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null between onDetach and the next onAttach, or when the host
                // does not implement the interface; the tap is then dropped.
                if (mListener != null) {
                    mListener.onUserAgencyFragmentInteraction(action);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves the listener null, so the buttons do
        // nothing instead of throwing.
        if (context instanceof OnUserAgencyFragmentInteractionListener) {
            mListener = (OnUserAgencyFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity so the fragment does not keep it after detaching.
        mListener = null;
    }

    /**
     * Implemented by the host activity.
     */
    public interface OnUserAgencyFragmentInteractionListener {
        /**
         * @param action SEARCH_AGENCY, REQUEST_APPOINTMENT or USER_ON_MAP
         */
        void onUserAgencyFragmentInteraction(String action);
    }
}
