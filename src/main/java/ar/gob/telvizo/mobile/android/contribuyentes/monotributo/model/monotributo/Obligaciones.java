/*
 * Aggregates one query result: the three obligation parts (impositiva, autonomo, obraSocial) plus
 * a monthly payment, three flags and a period string. fromJSONObject reads the nested objects by
 * key, delegates each one to the matching child's fromJSONObject, and then assembles the whole
 * through setters. Parcelling writes each child with writeParcelable so that the child's own
 * CREATOR rebuilds it, followed by the scalars. The Parcel constructor reads everything back in
 * the same order, and both methods must stay in step.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo;

import android.os.Parcel;
import android.os.Parcelable;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;

import org.json.JSONObject;

/**
 * Datos de una consulta, extraídos del resultado en formato JSON
 */
public class Obligaciones implements android.os.Parcelable {

    private ObligacionImpositiva impositiva;
    private ObligacionAutonomo autonomo;
    private ObligacionObraSocial obraSocial;
    private double pagoMensual;
    private boolean pagaObraSocial;
    private boolean unificaAportes;
    private boolean esTrabajadorPromovido;

    private String periodo;

    /**
     * Starts with periodo "" and all flags false; the three child objects stay null and
     * pagoMensual stays 0.0 until they are set.
     */
    public Obligaciones() {
        this.periodo = "";
        this.unificaAportes = false;
        this.pagaObraSocial = false;
        this.esTrabajadorPromovido = false;
    }

    /**
     * Each child's class loader is passed so that readParcelable can locate that child's CREATOR;
     * these reads must match the write order in writeToParcel exactly.
     */
    protected Obligaciones(Parcel in) {
        impositiva = in.readParcelable(ObligacionImpositiva.class.getClassLoader());
        autonomo = in.readParcelable(ObligacionAutonomo.class.getClassLoader());
        obraSocial = in.readParcelable(ObligacionObraSocial.class.getClassLoader());
        pagoMensual = in.readDouble();
        pagaObraSocial = in.readInt() == 1;
        unificaAportes = in.readInt() == 1;
        esTrabajadorPromovido = in.readInt() == 1;
        periodo = in.readString();
    }


    /**
     * Returns null for a null argument, or when any step throws after the exception is handed to
     * MonotributoFirebaseService.logException. A missing nested object does not fail the whole
     * parse: optJSONObject gives null, the child's fromJSONObject returns null from its own catch,
     * and the matching field is left null. Callers must therefore null-check getImpositiva,
     * getAutonomo and getObraSocial.
     */
    public static Obligaciones fromJSONObject(JSONObject jConsultaPosicion) {

        if (jConsultaPosicion == null) {
            return null;
        }

        try {
            JSONObject jObligacionImpositiva = jConsultaPosicion.optJSONObject("impositiva");
            JSONObject jObligacionAutonomo = jConsultaPosicion.optJSONObject("autonomo");
            JSONObject jObligacionObraSocial = jConsultaPosicion.optJSONObject("obraSocial");
            double pagoMensual = jConsultaPosicion.optDouble("pagoMensual", 0.0);
            boolean pagaObraSocial = jConsultaPosicion.optBoolean("pagaObraSocial", false);
            boolean unificaAportes = jConsultaPosicion.optBoolean("unificaAportes", false);
            boolean esTrabajadorPromovido = jConsultaPosicion.optBoolean("esTrabajadorPromovido", false);
            // Called without a default, optString returns "" when the key is absent, so periodo is
            // not null in that case.
            String periodo = jConsultaPosicion.optString("periodo");

            // Each child is parsed independently. For example,
            // {"impositiva":{...},"pagoMensual":1500.5} gives a populated impositiva, a null
            // autonomo and obraSocial, and pagoMensual 1500.5.
            ObligacionAutonomo autonomo = ObligacionAutonomo.fromJSONObject(jObligacionAutonomo);
            ObligacionImpositiva impositiva = ObligacionImpositiva.fromJSONObject(jObligacionImpositiva);
            ObligacionObraSocial obraSocial = ObligacionObraSocial.fromJSONObject(jObligacionObraSocial);

            Obligaciones ob = new Obligaciones();
            ob.setPagoMensual(pagoMensual);
            ob.setAutonomo(autonomo);
            ob.setImpositiva(impositiva);
            ob.setObraSocial(obraSocial);
            ob.setPeriodo(periodo);
            ob.setPagaObraSocial(pagaObraSocial);
            ob.setEsTrabajadorPromovido(esTrabajadorPromovido);
            ob.setUnificaAportes(unificaAportes);

            return ob;
        } catch (Exception ex) {
            MonotributoFirebaseService.logException(ex);
        }
        // Reached only after the catch; the success path returns inside the try.
        return null;
    }

    public ObligacionImpositiva getImpositiva() {
        return impositiva;
    }

    public void setImpositiva(ObligacionImpositiva impositiva) {
        this.impositiva = impositiva;
    }

    public ObligacionAutonomo getAutonomo() {
        return autonomo;
    }

    public void setAutonomo(ObligacionAutonomo autonomo) {
        this.autonomo = autonomo;
    }

    public ObligacionObraSocial getObraSocial() {
        return obraSocial;
    }

    public void setObraSocial(ObligacionObraSocial obraSocial) {
        this.obraSocial = obraSocial;
    }

    public double getPagoMensual() {
        return pagoMensual;
    }

    public void setPagoMensual(double pagoMensual) {
        this.pagoMensual = pagoMensual;
    }

    public boolean isPagaObraSocial() {
        return pagaObraSocial;
    }

    public void setPagaObraSocial(boolean pagaObraSocial) {
        this.pagaObraSocial = pagaObraSocial;
    }

    public boolean isUnificaAportes() {
        return unificaAportes;
    }

    public void setUnificaAportes(boolean unificaAportes) {
        this.unificaAportes = unificaAportes;
    }

    public boolean isEsTrabajadorPromovido() {
        return esTrabajadorPromovido;
    }

    public void setEsTrabajadorPromovido(boolean esTrabajadorPromovido) {
        this.esTrabajadorPromovido = esTrabajadorPromovido;
    }

    public String getPeriodo() {
        return this.periodo;
    }

    public void setPeriodo(String periodo) {
        this.periodo = periodo;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Null children are allowed here: writeParcelable records a null marker, and
        // readParcelable returns null on the reading side.
        parcel.writeParcelable(this.impositiva, i);
        parcel.writeParcelable(this.autonomo, i);
        parcel.writeParcelable(this.obraSocial, i);
        parcel.writeDouble(this.pagoMensual);
        // Each boolean is encoded as 1 or 0 and decoded with == 1 in the Parcel constructor.
        parcel.writeInt(this.pagaObraSocial ? 1 : 0);
        parcel.writeInt(this.unificaAportes ? 1 : 0);
        parcel.writeInt(this.esTrabajadorPromovido ? 1 : 0);
        parcel.writeString(this.periodo);
    }


    public static final Parcelable.Creator<Obligaciones> CREATOR = new Parcelable.Creator<Obligaciones>() {
        @Override
        public Obligaciones createFromParcel(Parcel parcel) {
            return new Obligaciones(parcel);
        }

        @Override
        public Obligaciones[] newArray(int i) {
            return new Obligaciones[i];
        }
    };
}
