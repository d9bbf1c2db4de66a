/*
 * Pairs a category id with a tax id and optionally holds the resolved Categoria and Impuesto
 * objects. listFromJSONArray reads the two ids from each element, then takes each object from a
 * nested JSON object when present, otherwise looks it up by id in AppPreferences if a Context is
 * given. The displayed description is computed on demand from whichever of the two descriptions
 * are non-empty. Parceling writes both ids and then both objects, and the Parcel constructor reads
 * them back in that order.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.preferences.AppPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CategoriaImpuesto del contribuyente -> Tipo de monotributo.
 */
public class CategoriaImpuesto implements Parcelable {

    /**
     * The two ids are set in every instance; the matching objects below may remain null when
     * neither the JSON nor the local lookup supplies them.
     */
    private long idImpuesto;
    private long idCategoria;

    private Impuesto impuesto;
    private Categoria categoria;

    /**
     * Devuelve una CategoriaImpuesto.
     *
     * @param idCategoria El id de la categoria del contribuyente.
     * @param idImpuesto  El tipo de monotributo por el cual se esta monotributo.
     */
    public CategoriaImpuesto(long idCategoria, long idImpuesto) {
        this.idCategoria = idCategoria;
        this.idImpuesto = idImpuesto;
    }

    /**
     * Crea una categoría Impuesto a partir de un parcel (fuente de datos).
     *
     * @param in El parcel con la información.
     */
    protected CategoriaImpuesto(Parcel in) {
        // Reads in writeToParcel's order: both ids, then impuesto, then categoria, each nested
        // object through its own class loader.
        idImpuesto = in.readLong();
        idCategoria = in.readLong();
        impuesto = in.readParcelable(Impuesto.class.getClassLoader());
        categoria = in.readParcelable(Categoria.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoriaImpuesto> CREATOR = new Creator<CategoriaImpuesto>() {

        @Override
        public CategoriaImpuesto createFromParcel(Parcel in) {
            return new CategoriaImpuesto(in);
        }

        @Override
        public CategoriaImpuesto[] newArray(int size) {
            return new CategoriaImpuesto[size];
        }
    };

    // Si el JSON no trae la categoría o el impuesto, se buscan en la base de datos local.
    public static ArrayList<CategoriaImpuesto> listFromJSONArray(Context ctx, JSONArray array) {
        ArrayList<CategoriaImpuesto> list = new ArrayList<>();

        CategoriaImpuesto categoriaImpuesto;
        JSONObject categoriaImpuestoJSON;
        JSONObject categoriaJSON;
        JSONObject impuestoJSON;
        Categoria categoria;
        Impuesto impuesto;

        // A null or empty array gives an empty list.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for elements that are not objects, and those are
                // skipped.
                categoriaImpuestoJSON = array.optJSONObject(i);

                if (categoriaImpuestoJSON != null) {

                    // A missing or non-numeric id throws here; the catch below logs it and drops
                    // only this element, so the loop goes on.
                    try {
                        long idImpuesto = categoriaImpuestoJSON.getLong("idImpuesto");
                        long idCategoria = categoriaImpuestoJSON.getLong("idCategoria");

                        categoriaImpuesto = new CategoriaImpuesto(idCategoria, idImpuesto);

                        categoriaJSON = categoriaImpuestoJSON.optJSONObject("categoria");
                        impuestoJSON = categoriaImpuestoJSON.optJSONObject("impuesto");


                        // A nested "categoria" object takes priority over the local lookup;
                        // Categoria.fromJSONObject throws when it has no "id", which drops the
                        // whole element through the catch.
                        if (categoriaJSON != null) {
                            categoria = Categoria.fromJSONObject(categoriaJSON);

                            if (categoria != null) {
                                categoriaImpuesto.setCategoria(categoria);
                            }
                        } else {
                            // With a null Context no lookup happens and the category stays null.
                            if (ctx != null) {
                                categoria = AppPreferences.getInstance(ctx).getCategoriaById(idCategoria);

                                if (categoria != null) {
                                    categoriaImpuesto.setCategoria(categoria);
                                }
                            }
                        }

                        // Same precedence for the tax: nested "impuesto" first, the local store by
                        // id second.
                        if (impuestoJSON != null) {
                            impuesto = Impuesto.fromJSONObject(impuestoJSON);

                            if (impuesto != null) {
                                categoriaImpuesto.setImpuesto(impuesto);
                            }
                        } else {
                            if (ctx != null) {
                                Impuesto dbImpuesto = AppPreferences.getInstance(ctx).getImpuestoById(idImpuesto);
                                if (dbImpuesto != null) {
                                    categoriaImpuesto.setImpuesto(dbImpuesto);
                                }
                            }
                        }

                        // Added even when neither object was resolved, so callers may get null
                        // from getCategoria or getImpuesto.
                        list.add(categoriaImpuesto);

                    } catch (Exception e) {
                        e.printStackTrace();
                        MonotributoFirebaseService.logException(e);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Joins the tax and category descriptions with " - ", for example "A" and "B" give "A - B". An
     * empty or null tax description gives the category's description alone, an empty category
     * description gives the tax's, and either object being null gives "".
     */
    public static String descripcionForCategoriaImpuesto(Categoria categoria, Impuesto impuesto) {
        String descripcion;

        if (impuesto != null && categoria != null) {
            if (impuesto.getDescripcion() == null || "".equals(impuesto.getDescripcion())) {
                descripcion = categoria.getDescripcion();
            } else if (categoria.getDescripcion() == null || "".equals(categoria.getDescripcion())) {
                descripcion = impuesto.getDescripcion();
            } else {
                descripcion = impuesto.getDescripcion() + " - " + categoria.getDescripcion();
            }
        } else {
            descripcion = "";
        }

        return descripcion;
    }

    /*
     * Getters y Setters
     */

    /**
     * Devuelve el id del impuesto con el cual el contribuyente se monotributa.
     *
     * @return La id del impuesto.
     */
    public long getIDImpuesto() {
        return idImpuesto;
    }

    /**
     * Devuelve el id de la categoría del contribuyente.
     *
     * @return La id de la categoría.
     */
    public long getIDCategoria() {
        return idCategoria;
    }

    public Categoria getCategoria() {
        return categoria;
    }

    public void setCategoria(Categoria categoria) {
        this.categoria = categoria;
    }

    public Impuesto getImpuesto() {
        return impuesto;
    }

    public void setImpuesto(Impuesto impuesto) {
        this.impuesto = impuesto;
    }

    /*
     * Parcelable
     */

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Same order the Parcel constructor reads back.
        parcel.writeLong(idImpuesto);
        parcel.writeLong(idCategoria);
        parcel.writeParcelable(impuesto, i);
        parcel.writeParcelable(categoria, i);
    }

    /**
     * Recomputed on each call from the current objects, so a later setCategoria or setImpuesto
     * changes the result.
     */
    public String getDescripcion() {
        return descripcionForCategoriaImpuesto(this.categoria, this.impuesto);
    }
}
