/*
 * Holds a taxpayer profile read from a JSON response and carries it between Android components as
 * a Parcelable. fromJSONObject maps JSON keys onto the setters. It fills defaults for absent flags
 * and flattens the phone and email objects into plain strings. Any exception during parsing is
 * logged and makes the result null. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must always be changed together. Most setters are
 * package-private, so only this class's parser or code in the same package fills a profile.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.DateUtils;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Actividad;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Dependencia;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.DomicilioFiscal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContribuyenteMonotributista implements Parcelable {

    private long idPersona;
    private String tipoPersona;
    private String tipoClave;
    private String estadoClave;
    private String nombre;
    private String tipoDocumento;
    private String numeroDocumento;
    private DomicilioFiscal domicilioFiscal;
    /**
     * Holds whatever DateUtils.dateStringToTimeStamp returns for the "fechaInscripcion" text,
     * which is an empty string when the key is absent.
     */
    private long fechaInscripcion;
    private ArrayList<Actividad> actividades;
    private Dependencia dependencia;
    private Obligaciones obligacionActual;
    private Obligaciones obligacionProximoPeriodo;
    private VencimientoMonotributo proximoVencimiento;
    /**
     * Both comparison flags default to true when the JSON omits them, but to false on an object
     * built with the no-argument constructor.
     */
    private boolean obligacionesIguales;
    private boolean categoriasIguales;
    private boolean esEmpleador;
    /**
     * These two initializers give a bare instance the same defaults that fromJSONObject uses for
     * absent keys: no blocking deviations, and category met.
     */
    private boolean desviosBloqueantes = false;
    private boolean cumplioMiCategoria = true;
    /**
     * Each entry is the area code directly followed by the number, with no separator.
     */
    private ArrayList<String> telefonos;

    /**
     * Each entry is the "direccion" value of one email object.
     */
    private ArrayList<String> emails;


    public ContribuyenteMonotributista() {
    }


    /**
     * Reads fields in the same sequence writeToParcel writes them. The last two booleans come
     * after the string lists because that is where they are written. Booleans travel as ints, and
     * any value other than 1 reads back as false.
     */
    protected ContribuyenteMonotributista(android.os.Parcel in) {
        idPersona = in.readLong();
        tipoPersona = in.readString();
        tipoClave = in.readString();
        estadoClave = in.readString();
        nombre = in.readString();
        tipoDocumento = in.readString();
        numeroDocumento = in.readString();
        domicilioFiscal = in.readParcelable(DomicilioFiscal.class.getClassLoader());
        fechaInscripcion = in.readLong();
        actividades = in.createTypedArrayList(Actividad.CREATOR);
        dependencia = in.readParcelable(Dependencia.class.getClassLoader());
        obligacionActual = in.readParcelable(Obligaciones.class.getClassLoader());
        obligacionProximoPeriodo = in.readParcelable(Obligaciones.class.getClassLoader());
        proximoVencimiento = in.readParcelable(VencimientoMonotributo.class.getClassLoader());
        obligacionesIguales = in.readInt() == 1;
        categoriasIguales = in.readInt() == 1;
        esEmpleador = in.readInt() == 1;
        telefonos = in.createStringArrayList();
        emails = in.createStringArrayList();
        desviosBloqueantes = in.readInt() == 1;
        cumplioMiCategoria = in.readInt() == 1;
    }

    public static final Creator<ContribuyenteMonotributista> CREATOR = new Creator<ContribuyenteMonotributista>() {
        @Override
        public ContribuyenteMonotributista createFromParcel(android.os.Parcel in) {
            return new ContribuyenteMonotributista(in);
        }

        @Override
        public ContribuyenteMonotributista[] newArray(int size) {
            return new ContribuyenteMonotributista[size];
        }
    };

    /**
     * Only "idPersona" is required, read with getLong. If it is absent or not numeric, if
     * jsonObject is null, or if any nested parser throws, the exception is logged and null is
     * returned. Callers must therefore handle a null profile. String fields read with optString
     * become "" rather than null when missing.
     */
    public static ContribuyenteMonotributista fromJSONObject(Context context, JSONObject jsonObject) {
        try {
            ContribuyenteMonotributista contribuyente = new ContribuyenteMonotributista();
            contribuyente.setIdPersona(jsonObject.getLong("idPersona"));
            contribuyente.setTipoPersona(jsonObject.optString("tipoPersona"));
            contribuyente.setEstadoClave(jsonObject.optString("estadoClave"));
            contribuyente.setTipoClave(jsonObject.optString("tipoClave"));
            contribuyente.setNombre(jsonObject.optString("nombre"));
            contribuyente.setTipoDocumento(jsonObject.optString("tipoDocumento"));
            contribuyente.setNumeroDocumento(jsonObject.optString("numeroDocumento"));
            contribuyente.setDomicilioFiscal(DomicilioFiscal.fromJSONObject(jsonObject.optJSONObject("domicilioFiscal")));
            contribuyente.setFechaInscripcion(DateUtils.dateStringToTimeStamp(jsonObject.optString("fechaInscripcion")));
            contribuyente.setActividades(Actividad.listWithActividadesFromJSONArray(jsonObject.optJSONArray("actividades")));
            // Uses "dependencia" when that key holds an object and otherwise looks under
            // "dependecia". If neither key holds an object, Dependencia.fromJSONObject receives
            // null.
            contribuyente.setDependencia(Dependencia.fromJSONObject(jsonObject.optJSONObject(jsonObject.optJSONObject("dependencia") !=
                    null ? "dependencia" : "dependecia")));

            // Next-period obligations and the upcoming due date are set only when their objects
            // exist; otherwise those fields stay null.
            JSONObject objetoObligaciones = jsonObject.optJSONObject("obligacionProximoPeriodo");
            if (objetoObligaciones != null) {
                contribuyente.setObligacionProximoPeriodo(Obligaciones.fromJSONObject(objetoObligaciones));
            }

            JSONObject objetoVencimiento = jsonObject.optJSONObject("proximoVencimiento");
            if (objetoVencimiento != null) {
                contribuyente.setProximoVencimiento(VencimientoMonotributo.fromJSONObject(objetoVencimiento));
            }

            contribuyente.setObligacionesIguales(jsonObject.optBoolean(
                    "obligacionesIguales", true));

            contribuyente.setCategoriasIguales(jsonObject.optBoolean(
                    "categoriasIguales", true));

            contribuyente.setEsEmpleador(jsonObject.optBoolean("esEmpleador", false));

            // A missing "obligacionActual", or a parser result of null, is reported. The analytics
            // user name is set to "CUIT:" plus idPersona, and a non-fatal exception is logged. The
            // null is still stored, so getObligacionActual can return null even on a successful
            // parse.
            JSONObject obligacionActualJson = jsonObject.optJSONObject("obligacionActual");
            Obligaciones o;
            if (obligacionActualJson != null) {
                o = Obligaciones.fromJSONObject(obligacionActualJson);
            } else {
                o = null;
            }
            if (o == null) {
                MonotributoFirebaseService.setUserName("CUIT:" + contribuyente.getIdPersona());
                MonotributoFirebaseService.logException(new Exception("Obligación Actual es null"));
            }
            contribuyente.setObligacionActual(o);

            // Keeps only elements that are objects carrying both "area" and "numero", and joins
            // the two. For example, area "11" and numero "45678900" become "1145678900". Other
            // elements are skipped silently.
            JSONArray telefonos = jsonObject.optJSONArray("telefonos");
            ArrayList<String> lista = new ArrayList<>();
            if (telefonos != null && telefonos.length() > 0) {
                for (int i = 0; i < telefonos.length(); i++) {
                    JSONObject object = telefonos.optJSONObject(i);
                    if (object != null) {
                        String area =
                                object.optString("area", null);
                        String numero =
                                object.optString("numero", null);
                        if (area != null && numero != null) {
                            lista.add(area + numero);
                        }
                    }
                }
            }
            // The stored list is never null; it is empty when no phone qualifies.
            contribuyente.setTelefonos(lista);

            JSONArray emails = jsonObject.optJSONArray("emails");
            // A new list is required because the previous one now belongs to the telefonos field.
            // Reusing or clearing it would alter the stored phones.
            lista = new ArrayList<>();
            if (emails != null && emails.length() > 0) {
                for (int i = 0; i < emails.length(); i++) {
                    JSONObject object = emails.optJSONObject(i);
                    if (object != null) {
                        String email =
                                object.optString("direccion", null);

                        if (email != null) {
                            lista.add(email);
                        }
                    }
                }
            }
            contribuyente.setEmails(lista);
            // The JSON key "poseeDesviosBloqueantes" maps to desviosBloqueantes and defaults to
            // false. "cumplioMiCategoria" defaults to true.
            contribuyente.setDesviosBloqueantes(jsonObject.optBoolean("poseeDesviosBloqueantes", false));
            contribuyente.setCumplioMiCategoria(jsonObject.optBoolean("cumplioMiCategoria", true));
            return contribuyente;
        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
            return null;
        }
    }

    public boolean isDesviosBloqueantes() {
        return desviosBloqueantes;
    }

    public void setDesviosBloqueantes(boolean desviosBloqueantes) {
        this.desviosBloqueantes = desviosBloqueantes;
    }

    public boolean isCumplioMiCategoria() {
        return cumplioMiCategoria;
    }

    public void setCumplioMiCategoria(boolean cumplioMiCategoria) {
        this.cumplioMiCategoria = cumplioMiCategoria;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order of the Parcel constructor. The flags argument is
     * passed on to the nested Parcelables.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(idPersona);
        parcel.writeString(tipoPersona);
        parcel.writeString(tipoClave);
        parcel.writeString(estadoClave);
        parcel.writeString(nombre);
        parcel.writeString(tipoDocumento);
        parcel.writeString(numeroDocumento);
        parcel.writeParcelable(domicilioFiscal, i);
        parcel.writeLong(fechaInscripcion);
        parcel.writeTypedList(actividades);
        parcel.writeParcelable(dependencia, i);
        parcel.writeParcelable(obligacionActual, i);
        parcel.writeParcelable(obligacionProximoPeriodo, i);
        parcel.writeParcelable(proximoVencimiento, i);
        parcel.writeInt(obligacionesIguales ? 1 : 0);
        parcel.writeInt(categoriasIguales ? 1 : 0);
        parcel.writeInt(esEmpleador ? 1 : 0);
        // writeStringList pairs with createStringArrayList on the reading side. The two booleans
        // after these lines must stay last on both sides.
        parcel.writeStringList(telefonos);
        parcel.writeStringList(emails);
        parcel.writeInt(desviosBloqueantes ? 1 : 0);
        parcel.writeInt(cumplioMiCategoria ? 1 : 0);
    }

    public long getIdPersona() {
        return idPersona;
    }

    /**
     * Package-private, like most setters here, so only code in this package can change a parsed
     * profile.
     */
    void setIdPersona(long idPersona) {
        this.idPersona = idPersona;
    }

    public String getTipoPersona() {
        return tipoPersona;
    }

    void setTipoPersona(String tipoPersona) {
        this.tipoPersona = tipoPersona;
    }

    public String getTipoClave() {
        return tipoClave;
    }

    void setTipoClave(String tipoClave) {
        this.tipoClave = tipoClave;
    }

    public String getEstadoClave() {
        return estadoClave;
    }

    void setEstadoClave(String estadoClave) {
        this.estadoClave = estadoClave;
    }

    public String getNombre() {
        return nombre;
    }

    void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getTipoDocumento() {
        return tipoDocumento;
    }

    void setTipoDocumento(String tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public String getNumeroDocumento() {
        return numeroDocumento;
    }

    void setNumeroDocumento(String numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }

    public DomicilioFiscal getDomicilioFiscal() {
        return domicilioFiscal;
    }

    void setDomicilioFiscal(DomicilioFiscal domicilioFiscal) {
        this.domicilioFiscal = domicilioFiscal;
    }

    public long getFechaInscripcion() {
        return fechaInscripcion;
    }

    void setFechaInscripcion(long fechaInscripcion) {
        this.fechaInscripcion = fechaInscripcion;
    }

    public ArrayList<Actividad> getActividades() {
        return actividades;
    }

    void setActividades(ArrayList<Actividad> actividades) {
        this.actividades = actividades;
    }

    public Dependencia getDependencia() {
        return dependencia;
    }

    public void setDependencia(Dependencia dependencia) {
        this.dependencia = dependencia;
    }

    public Obligaciones getObligacionActual() {
        return obligacionActual;
    }

    void setObligacionActual(Obligaciones obligacionActual) {
        this.obligacionActual = obligacionActual;
    }

    public Obligaciones getObligacionProximoPeriodo() {
        return obligacionProximoPeriodo;
    }

    void setObligacionProximoPeriodo(Obligaciones obligacionProximoPeriodo) {
        this.obligacionProximoPeriodo = obligacionProximoPeriodo;
    }

    public VencimientoMonotributo getProximoVencimiento() {
        return proximoVencimiento;
    }

    void setProximoVencimiento(VencimientoMonotributo proximoVencimiento) {
        this.proximoVencimiento = proximoVencimiento;
    }

    public boolean isObligacionesIguales() {
        return obligacionesIguales;
    }

    void setObligacionesIguales(boolean obligacionesIguales) {
        this.obligacionesIguales = obligacionesIguales;
    }

    public boolean isCategoriasIguales() {
        return categoriasIguales;
    }

    void setCategoriasIguales(boolean categoriasIguales) {
        this.categoriasIguales = categoriasIguales;
    }

    public boolean isEsEmpleador() {
        return esEmpleador;
    }

    void setEsEmpleador(boolean esEmpleador) {
        this.esEmpleador = esEmpleador;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller alter this profile.
     */
    public ArrayList<String> getTelefonos() {
        return telefonos;
    }

    void setTelefonos(ArrayList<String> telefonos) {
        this.telefonos = telefonos;
    }

    public ArrayList<String> getEmails() {
        return emails;
    }

    void setEmails(ArrayList<String> emails) {
        this.emails = emails;
    }
}
