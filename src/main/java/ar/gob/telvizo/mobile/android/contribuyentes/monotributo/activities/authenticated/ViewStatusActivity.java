/*
 * Displays one monthly obligation of the signed-in taxpayer. onCreate takes the user from saved
 * state or from the launching intent and picks the obligation with currentObligacion. If there is
 * none, the screen closes with a message. Otherwise loadUi fills each section, writing a dash or
 * the no-tributa text where a part is missing. Every amount goes through formatAmount.
 * onSaveInstanceState stores the user again, so a recreated screen shows the same data.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.activities.authenticated;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.TextUtils;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ObligacionAutonomo;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ObligacionImpositiva;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ObligacionObraSocial;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.Obligaciones;
import ar.gob.telvizo.mobile.android.kickstart.activities.SessionAwareActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Shows the parts of the user's current monthly obligation: impositiva (category, services,
 * amount, billing limit), autónomo, obra social with its adherentes, and the total.
 */
public class ViewStatusActivity extends SessionAwareActivity {

    /**
     * Key for the user both in the launching intent's extras and in the saved state bundle.
     */
    public static final String USER = "user";

    private ContribuyenteMonotributista mUser;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when there is no user; on recreation onCreate then falls back to the
        // intent.
        if (mUser != null) {
            outState.putParcelable(USER, mUser);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_status);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Saved state is checked first, so a recreated screen uses the user it saved rather than
        // rereading the intent.
        if (savedInstanceState != null && savedInstanceState.getParcelable(USER) != null) {
            mUser = savedInstanceState.getParcelable(USER);
        } else if (getIntent() != null) {
            mUser = getIntent().getParcelableExtra(USER);
        }

        // With no user this is null, which is handled the same way as a user that has no
        // obligation.
        Obligaciones obligacion = (mUser != null) ? currentObligacion(mUser) : null;
        // Without an obligation there is nothing to show, so the screen closes.
        if (obligacion == null) {
            Toast.makeText(this, R.string.error_obligaciones, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        loadUi(obligacion);
    }

    /**
     * The same obligation the home screen shows: the current one when the next due date points to
     * "obligacionActual", otherwise next period's; without a next due date, the current one.
     */
    private static Obligaciones currentObligacion(ContribuyenteMonotributista user) {
        // Example: the next due date has obligation id "obligacionActual" and a current obligation
        // exists, so the current one is returned. Any other id with a next-period obligation
        // returns next period. With no next due date, or no next-period obligation, the current
        // one is returned.
        if (user.getProximoVencimiento() != null) {
            if ("obligacionActual".equals(user.getProximoVencimiento().getObligacionId()) && user.getObligacionActual() != null) {
                return user.getObligacionActual();
            }
            if (user.getObligacionProximoPeriodo() != null) {
                return user.getObligacionProximoPeriodo();
            }
        }
        // May be null; onCreate then shows the error and finishes.
        return user.getObligacionActual();
    }

    private void loadUi(Obligaciones obligacion) {
        // The subtitle is set only for a non-empty period; otherwise the toolbar keeps what its
        // layout shows.
        if (getSupportActionBar() != null && obligacion.getPeriodo() != null && !obligacion.getPeriodo().isEmpty()) {
            getSupportActionBar().setSubtitle(obligacion.getPeriodo());
        }

        TextView categoria = findViewById(R.id.impositiva_categoria);
        TextView servicio = findViewById(R.id.impositiva_servicio);
        TextView impositivaImporte = findViewById(R.id.impositiva_importe);
        TextView limiteFacturacion = findViewById(R.id.impositiva_limite_facturacion);

        ObligacionImpositiva impositiva = obligacion.getImpositiva();
        ObligacionAutonomo autonomo = obligacion.getAutonomo();

        // As on the home screen, the autónomo category stands in when there is no impositiva one,
        // and "A LOCACIONES Y SERVICIOS" is split into "A" and "Locaciones Y Servicios".
        String categoriaMonotributo = null;
        if (impositiva != null && impositiva.getCategoria() != null && !impositiva.getCategoria().trim().isEmpty()) {
            categoriaMonotributo = impositiva.getCategoria().trim();
        } else if (autonomo != null && autonomo.getCategoria() != null && !autonomo.getCategoria().trim().isEmpty()) {
            categoriaMonotributo = autonomo.getCategoria().trim();
        }

        if (categoriaMonotributo != null) {
            // Example: "A LOCACIONES Y SERVICIOS" has its first space at index 1, giving "A" and
            // the trimmed, camel-cased rest. A value without a space gives -1, so it shows whole
            // with a dash for the service. The value was trimmed above, so the index is never 0.
            int space = categoriaMonotributo.indexOf(" ");
            if (space > 0) {
                categoria.setText(categoriaMonotributo.substring(0, space));
                servicio.setText(TextUtils.toCamelCase(categoriaMonotributo.substring(space).trim()));
            } else {
                categoria.setText(categoriaMonotributo);
                servicio.setText("-");
            }
        } else {
            categoria.setText("-");
            servicio.setText("-");
        }

        // Without an impositiva part the amount shows the no-tributa text and the billing limit
        // shows a dash.
        if (impositiva != null) {
            impositivaImporte.setText(formatAmount(impositiva.getImporte()));
            limiteFacturacion.setText(formatAmount(impositiva.getLimiteFacturacion()));
        } else {
            impositivaImporte.setText(R.string.no_tributa);
            limiteFacturacion.setText("-");
        }

        TextView autonomoImporte = findViewById(R.id.autonomo_importe);
        // The autónomo amount is independent of the impositiva part; only its own absence gives
        // no-tributa.
        if (autonomo != null) {
            autonomoImporte.setText(formatAmount(autonomo.getImporte()));
        } else {
            autonomoImporte.setText(R.string.no_tributa);
        }

        TextView obraSocialImporte = findViewById(R.id.obrasocial_importe);
        TextView obraSocialAdherentes = findViewById(R.id.obrasocial_adherentes);
        ObligacionObraSocial obraSocial = obligacion.getObraSocial();
        // Without an obra social part the adherentes count shows 0 rather than a dash.
        if (obraSocial != null) {
            obraSocialImporte.setText(formatAmount(obraSocial.getImporte()));
            obraSocialAdherentes.setText(String.valueOf(obraSocial.getAdherentes()));
        } else {
            obraSocialImporte.setText(R.string.no_tributa);
            obraSocialAdherentes.setText("0");
        }

        ((TextView) findViewById(R.id.total_importe)).setText(formatAmount(obligacion.getPagoMensual()));
    }

    /**
     * es-ES format with two decimals, as on the home screen: 1234.5 gives "1.234,50".
     */
    private String formatAmount(double amount) {
        // A new formatter is built on each call. es-ES uses a dot for thousands and a comma for
        // decimals.
        NumberFormat format = NumberFormat.getInstance(new Locale("es", "ES"));
        if (format instanceof DecimalFormat) {
            ((DecimalFormat) format).setDecimalSeparatorAlwaysShown(true);
            // Fixing both minimum and maximum at 2 gives exactly two decimals; with one integer
            // digit, 0.5 gives "0,50" and 7 gives "7,00".
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);
            format.setMinimumIntegerDigits(1);
        }
        // The formatted number is inserted into the amount string resource rather than shown bare.
        return getString(R.string.amount, format.format(amount));
    }

    /**
     * Connection changes are ignored here, because everything shown comes from the user passed in.
     */
    @Override
    public void onConnectionStatusChanged(boolean connected) {

    }

    @Override
    public String screenName() {
        return "view_status";
    }
}
