/*
 * Loads taxpayer-registry data in two ways: Volley GET requests built from URLs that ServicesURL
 * reads from string resources, and JSON files bundled in the app's assets for the dependency and
 * activity lists. Each public method takes a listener that may be null and reports through it,
 * with either onResult and the parsed model objects or onRequestFailed and the exception. The
 * network methods return as soon as the request is queued, and their results arrive later through
 * the Volley callbacks. The two asset readers call their listener before they return. Category
 * loading chains two requests, and the second one appends to the list built by the first. All
 * requests go through the one RequestQueue held by the shared instance.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.webservices;

import android.content.Context;
import android.content.res.AssetManager;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Actividad;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Categoria;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Concepto;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Dependencia;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Impuesto;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.padron.Vencimiento;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PadronWS {

    /**
     * Every request this class builds is added to this queue, and the queue dispatches it and
     * delivers the callbacks.
     */
    private final RequestQueue mRequestQueue;

    /**
     * Lazily created shared instance, built on the first getInstance call.
     */
    private static PadronWS mPadronWS;

    /**
     * Contructor
     * @param queue
     */
    private PadronWS(RequestQueue queue){
        mRequestQueue = queue;
    }

    /**
     * Obtiene una instancia del WS de Padron de Contribuyentes
     * @param queue
     * @return
     */
    public static synchronized PadronWS getInstance(RequestQueue queue){
        // Only the first call's queue is kept, and later calls get the existing instance whatever
        // queue they pass. The method is synchronized so that two threads calling at once cannot
        // create two instances.
        if (mPadronWS == null) {
            mPadronWS = new PadronWS(queue);
        }

        return mPadronWS;
    }

    /**
     * Obtiene la informacion de un determinado Contribuyente en el Padron de Contribuyentes
     * @param context
     * @param listener
     * @return
     */
    public boolean getContribuyenteFromPadron(final Context context, final String cuit, final ContribuyenteFromPadronListener listener) {
        // Obtengo la URL del servicio
        String url = ServicesURL.getContribuyenteFromPadronURL(context, cuit);

        // The null argument is the request body, so the GET is sent without a JSON payload.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A single exception serves the three bad-shape cases below, so the
                            // caller sees the same user-facing message whether the body is null,
                            // flagged as a failure, or missing "data".
                            Exception genericException = new Exception("Ha ocurrido un error al obtener su informaci\u00f3n");

                            if (response == null) {

                                throw genericException;

                            } else if (!response.optBoolean("result", false)) {
                                // A false or missing "result" flag is a failure, the same as a
                                // missing body; only a true flag lets parsing continue.
                                throw genericException;
                            }

                            // Only the nested "data" object is handed to the parser, not the whole
                            // envelope.
                            JSONObject jsonData = response.optJSONObject("data");

                            if (jsonData == null) {

                                throw genericException;
                            }

                            // Any exception thrown while building the contributor falls into the
                            // same catch as the shape checks.
                            ContribuyenteMonotributista contribuyente = ContribuyenteMonotributista.fromJSONObject(context, jsonData);

                            // With a null listener the request still runs and the parsed result is
                            // dropped.
                            if (listener != null) {
                                listener.onResult(contribuyente);
                            }

                        } catch (Exception e) {
                            // Parse and shape failures are printed and also sent to analytics
                            // before the listener hears of them. If onResult itself throws, this
                            // catch calls onRequestFailed after onResult has already run.
                            e.printStackTrace();
                            MonotributoFirebaseService.logException(e);

                            if (listener != null) {
                                listener.onRequestFailed(e);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport and HTTP errors are only printed and are not sent to
                        // analytics. The VolleyError is handed to the listener as the Exception.
                        error.printStackTrace();

                        if (listener != null) {
                            listener.onRequestFailed(error);
                        }
                    }
                }
        );

        // True means the queue's add returned a request. It says nothing about whether the call
        // succeeds, which is reported later through the listener.
        return (mRequestQueue.add(request) != null);
    }

    /**
     * Obtiene las dependencias AFIP desde el archivo dependencias.json en assets
     * @param context
     * @param listener
     * @return
     */
    public boolean getDependencias(Context context, final DependenciasListener listener) {
        // Declared outside the try so the finally block can close it.
        BufferedInputStream is = null;
        String fileName = "dependencias.json";
        StringBuilder builder = new StringBuilder();

        // The asset is read synchronously on the calling thread.
        try {
            AssetManager assetManager = context.getAssets();
            is = new BufferedInputStream(assetManager.open(fileName));

            String line;
            // The reader decodes with the platform default charset. readLine strips line
            // terminators, so the builder holds the whole file joined without breaks, which JSON
            // tolerates because line breaks only separate tokens.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

        } catch (Exception e) {

            if (listener != null) {
                listener.onRequestFailed(e);
            }

            // Here true signals failure, the reverse of the network methods, where true means
            // queued. The finally block still runs before this return, so the stream is closed.
            return true;

        } finally {

            // is stays null when opening the asset threw, and then there is nothing to close.
            if (is != null) {
                try {
                    is.close();

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // Surrounding whitespace is trimmed before the text goes to JSONObject, and malformed
            // text makes the constructor throw into the catch below.
            String data = builder.toString().trim();
            JSONObject jsonObject = new JSONObject(data);
            // Exceptions from Dependencia's parser are caught the same way and reported through
            // onRequestFailed.
            List<Dependencia> dependencias = Dependencia.listFromWSResponseObject(jsonObject);

            if (listener != null) {
                listener.onResult(dependencias);
            }

        } catch (Exception e) {

            if (listener != null) {
                listener.onRequestFailed(e);
            }

            return true;
        }

        // False means the file was read, parsed and passed to onResult.
        return false;
    }

    /**
     * Obtiene las Actividades AFIP desde el archivo actividades.json en assets
     * @param context
     * @param listener
     * @return
     */
    public boolean getActividades(Context context, final ActividadesListener listener) {
        // Same read-then-parse flow, finally-close and return convention as getDependencias, with
        // a different asset file and parser.
        BufferedInputStream is = null;
        String fileName = "actividades.json";
        StringBuilder builder = new StringBuilder();

        try {
            AssetManager assetManager = context.getAssets();
            is = new BufferedInputStream(assetManager.open(fileName));

            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

        } catch (Exception e) {

            if (listener != null) {
                listener.onRequestFailed(e);
            }

            // True reports that the asset could not be opened or read, and the listener has
            // already been told.
            return true;

        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            String data = builder.toString().trim();
            JSONObject jsonObject = new JSONObject(data);
            // Parse failures reach onRequestFailed, and the method returns true.
            ArrayList<Actividad> actividades = Actividad.listFromActivitiesFromWSResponseObject(jsonObject);

            if (listener != null) {
                listener.onResult(actividades);
            }
        } catch (Exception e) {

            if (listener != null) {
                listener.onRequestFailed(e);
            }

            return true;
        }

        // False means onResult was called with the parsed activities.
        return false;
    }

    /**
     * Obtiene la lista de Impuestos AFIP del Padron de Contribuyentes
     * @param context
     * @param listener
     * @return
     */
    public boolean getImpuestos(Context context, final ImpuestosListener listener) {
        // Obtengo la URL del servicio
        String url = ServicesURL.getImpuestosServiceURL(context);

        // Overriding getPriority to HIGH lets Volley dispatch this request ahead of lower-priority
        // requests still waiting in the queue.
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The whole response goes straight to the parser, without the
                            // "result"/"data" checks the contributor request makes. Whatever the
                            // parser rejects ends in onRequestFailed.
                            List<Impuesto> impuestos = Impuesto.listFromWSResponseJSONObject(response);

                            if (listener != null) {
                                listener.onResult(impuestos);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            MonotributoFirebaseService.logException(e);

                            if (listener != null) {
                                listener.onRequestFailed(e);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                        if (listener != null) {
                            listener.onRequestFailed(error);
                        }
                    }
                }
        ) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        return (mRequestQueue.add(mRequest) != null);
    }

    /**
     * Obtiene las Categorias/Escalas de Monotributo en Actividad Autonoma desde el Padron de
     * Contribuyentes
     * @param context
     * @param listener
     * @return
     */
    private boolean getCategoriasMonotributoAutonomo(Context context, final CategoriasListener listener, final ArrayList<Categoria> categoriasMonotributo) {
        // Second stage of category loading. It is called only from getCategoriasMonotributo's
        // success callback and receives the list that stage already parsed.
        final String url = ServicesURL.getCategoriasMonotributoAutonomoServiceURL(context);

        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Parsed with the flag set to true, whereas the first stage passes
                            // false for its response.
                            ArrayList<Categoria> categorias = Categoria.listFromCategoriaFromWSResponseObject(response, true);
                            // Appends to the first stage's list, so the listener gets one combined
                            // list only after both requests succeed. For example, if the first
                            // response yields 3 categories and this one 2, onResult receives 5,
                            // with the first 3 coming from the general request.
                            categoriasMonotributo.addAll(categorias);

                            if (listener != null) {
                                listener.onResult(categoriasMonotributo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MonotributoFirebaseService.logException(e);

                            if (listener != null) {
                                listener.onRequestFailed(e);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                        if (listener != null) {
                            listener.onRequestFailed(error);
                        }
                    }
                }
        ) {
            @Override
            public Priority getPriority() {

                // IMMEDIATE, Volley's highest priority, is the same priority the first stage uses,
                // so the chained request is not held behind normal traffic.
                return Request.Priority.IMMEDIATE;
            }
        };

        // The caller at the first stage ignores this return value.
        return (mRequestQueue.add(mRequest) != null);
    }

    /**
     * Obtiene la lista de Categorias/Escalas de Monotributo desde el Padron de Contribuyentes
     * @param listener
     * @return
     */
    public boolean getCategoriasMonotributo(final Context context, final CategoriasListener listener) {

        final String url = ServicesURL.getCategoriasMonotributoServiceURL(context);

        // First stage of category loading. Its success does not call the listener and instead
        // queues the autonomous-category request with the parsed list.
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            ArrayList<Categoria> categorias = Categoria.listFromCategoriaFromWSResponseObject(response, false);
                            // The boolean from queueing the second request is discarded, so this
                            // callback cannot tell whether the second stage was queued.
                            getCategoriasMonotributoAutonomo(context, listener, categorias);
                        } catch (Exception e) {
                            e.printStackTrace();
                            MonotributoFirebaseService.logException(e);

                            // A failure in this stage reports to the listener and never starts the
                            // second request.
                            if (listener != null) {
                                listener.onRequestFailed(e);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                        if (listener != null) {
                            listener.onRequestFailed(error);
                        }
                    }
                }
        ) {
            @Override
            public Priority getPriority() {

                return Request.Priority.IMMEDIATE;
            }
        };

        return (mRequestQueue.add(mRequest) != null);
    }

    /**
     * Obtiene los Conceptos desde el Padron de Contribuyentes
     * @param context
     * @param listener
     * @return
     */
    public boolean getConceptos(Context context, final ConceptosListener listener) {
        // Obtengo la URL del servicio
        String url = ServicesURL.getConceptosServiceURL(context);

        // Same HIGH priority and single-parse flow as getImpuestos, with the concepts URL and
        // parser.
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET,
            url,
            null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The whole response goes to Concepto's parser, and any exception it
                        // throws is reported through onRequestFailed.
                        List<Concepto> conceptos = Concepto.listFromWSResponseJSONObject(response);

                        if (listener != null) {
                            listener.onResult(conceptos);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        MonotributoFirebaseService.logException(e);

                        if (listener != null) {
                            listener.onRequestFailed(e);
                        }
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if(listener != null){
                        listener.onRequestFailed(error);
                    }
                }
            }
            ){
                @Override
                public Priority getPriority() {
                    return Priority.HIGH;
                }
            };

        return (mRequestQueue.add(mRequest) != null);
    }

    /**
     * Obtiene el listado de Vencimientos de un Contribuyente sobre determinados impuestos asociados
     * @param context
     * @param cuit
     * @param listener
     */
    public boolean getVecimientosDeContribuyente(final Context context, final String cuit, final VencimientosListener listener){

        // Obtengo la URL del servicio
        final String url = ServicesURL.getVencimientosDeContribuyenteURL(context, cuit);

        // There is no getPriority override here, so Volley's default priority applies, below the
        // HIGH and IMMEDIATE requests above.
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            ArrayList<Vencimiento> vencimientos = Vencimiento.listFromWSResponseJSONObject(response);

                            if(listener != null){
                                // The cuit is passed back so that one listener serving requests
                                // for several taxpayers at once can match each result to its
                                // taxpayer.
                                listener.onResult(cuit, vencimientos);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            MonotributoFirebaseService.logException(e);

                            if(listener != null){
                                listener.onRequestFailed(cuit, e);
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if(listener != null){
                            // Network failures also carry the cuit, for the same matching.
                            listener.onRequestFailed(cuit, error);
                        }
                    }
                });

        return (mRequestQueue.add(mRequest) != null);
    }

    // Interfaces
    public interface ConceptosListener {
        public void onResult(List<Concepto> conceptos);
        public void onRequestFailed(Exception exception);
    }

    public interface ImpuestosListener {
        public void onResult(List<Impuesto> impuestos);
        public void onRequestFailed(Exception exception);
    }

    /**
     * The only interface here whose callbacks include the taxpayer's cuit.
     */
    public interface VencimientosListener {
        public void onResult(String cuit, ArrayList<Vencimiento> vencimientos);
        public void onRequestFailed(String cuit, Exception exception);
    }

    public interface DependenciasListener {
        public void onResult(List<Dependencia> dependencias);
        public void onRequestFailed(Exception exception);
    }

    public interface ActividadesListener {
        public void onResult(List<Actividad> actividades);
        public void onRequestFailed(Exception exception);
    }

    /**
     * onResult receives the combined list from both category requests, never one stage alone.
     */
    public interface CategoriasListener {
        public void onResult(List<Categoria> categorias);
        public void onRequestFailed(Exception exception);
    }

    /**
     * onRequestFailed here also receives the generic exception raised when the response body is
     * null, the "result" flag is not true, or "data" is missing.
     */
    public interface ContribuyenteFromPadronListener {
        public void onResult(ContribuyenteMonotributista contribuyente);
        public void onRequestFailed(Exception exception);
    }
}
