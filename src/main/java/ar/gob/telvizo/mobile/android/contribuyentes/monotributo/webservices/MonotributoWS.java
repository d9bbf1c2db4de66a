/*
 * Downloads PDF documents and fetches JSON data from the monotributo web services, all through one
 * Volley RequestQueue taken from the application. The four download methods save each response to
 * a file in a "tmp" folder under the app's files directory. When a response arrives, they reread
 * that file: if it parses as a JSON object it is reported to the FileDownloadListener as a server
 * error, otherwise the saved path and body are passed on as a good download. The three JSON
 * methods add the headers built by addAuthenticatedHeaders, including the session cookie, before
 * queueing, and report results through their own listener interfaces. Every callback maps HTTP 401
 * or 403 to sessionExpired true.
 */
package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.webservices;

import android.content.Context;
import android.content.res.Resources;

import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.MonotributoApplication;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.R;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.analytics.MonotributoFirebaseService;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley.DownloadRequest;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley.JsonArrayRequest;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley.JsonObjectRequest;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley.ProgressListener;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley.ResponseErrorListener;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.extensions.volley.ResponseListener;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers.TextUtils;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.environment.Environment;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.ContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.DeudaContribuyenteMonotributista;
import ar.gob.telvizo.mobile.android.contribuyentes.monotributo.model.monotributo.VencimientoMonotributo;
import ar.gob.telvizo.mobile.android.internal.seginfo.AFIPCookieManager;
import ar.gob.telvizo.mobile.android.kickstart.helpers.AppUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase que modela la interaccion con los WebServices de Monotributo
 */
public class MonotributoWS {
    /**
     * Header names and values used only by addAuthenticatedHeaders; the "dts" header gets the
     * device clock in milliseconds as a decimal string, computed anew for each request.
     */
    private static final String COOKIE_PARAM = "Cookie";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
    private static final String USER_AGENT = "User-Agent";
    private static final String DEVICE_TIMESTAMP_PARAM = "dts";
    /**
     * Taken once from the application in the constructor, so every request made by any method goes
     * through this same queue.
     */
    private final RequestQueue mRequestQueue;
    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static MonotributoWS mOurInstance;

    /**
     * Private, so the only way to get an instance is getInstance, which keeps a single queue
     * owner.
     */
    private MonotributoWS(MonotributoApplication application) {
        super();
        mRequestQueue = application.getRequestQueue();
    }

    /**
     * The application argument only matters on the first call; later calls return the stored
     * instance and ignore it. The method is synchronized, so two threads calling it first at the
     * same time still produce one instance.
     */
    public static synchronized MonotributoWS getInstance(MonotributoApplication application) {
        if(mOurInstance == null){
            mOurInstance = new MonotributoWS(application);
        }
        return mOurInstance;
    }

    /**
     * Returns the queued Request, which the caller can keep to cancel it, or null when setup
     * fails. On each null return the listener has already been called synchronously with a null
     * path and a message. The file name is built from the CUIT alone, so for a cuit value X the
     * file is tmp/insc_X.pdf, and a second download for the same CUIT replaces the first.
     */
    public Request downloadConstanciaDeInscripcion(final String cuit, final Context context,
                                                   ProgressListener progressListener,
                                                   final FileDownloadListener downloadListener){
        // Si el CUIT es invalido, cancelamos la peticion
        if(!TextUtils.verifyCUIT(cuit)) {
            // The CUIT is checked before any file or network work, so an invalid value never
            // creates a request; sessionExpired is false because no server was contacted.
            downloadListener.handleDownload(null, null, context.getString(R.string.error_invalid_cuit), false);
            return null;
        }

        // The URL is built from the context and the CUIT by ServicesURL, not taken from
        // MonotributoConfig as in the other download methods.
        String downloadURL = ServicesURL.getConstanciaDeInscripcionServiceURL(context, cuit);
        try {
            // All four download methods share this tmp folder. The condition only fails when the
            // folder is missing and mkdir returns false; mkdir creates a single level, which is
            // enough because the app files directory is its parent.
            final File contextFilesDir = new File(context.getFilesDir(), "tmp");
            if(!contextFilesDir.exists() && !contextFilesDir.mkdir()){
                downloadListener.handleDownload(null, null, context.getString(R.string.error_general), false);
                return null;
            }

            // The name is kept final so the response callbacks below can capture the path built
            // from it.
            final String filename = "insc_"+cuit+".pdf";
            final File downloadFile = new File(contextFilesDir, filename);

            // Deleting a leftover file with the same name means the later reread of
            // downloadLocalPath sees only this response. The boolean result of delete is ignored.
            if(downloadFile.exists())
                downloadFile.delete();

            // getCanonicalPath can throw IOException, and the catch at the end of the method turns
            // that into a general error.
            final String downloadLocalPath = downloadFile.getCanonicalPath();
            DownloadRequest downloadRequest = new DownloadRequest(
                    Request.Method.GET,
                    downloadURL,
                    downloadLocalPath,
                    new ResponseListener<String>() {
                        @Override
                        public void onResponse(int responseCode, String blob, List<Header> headers, String file) {
                            // 401 and 403 only set the flag here; the body is still inspected
                            // below and the listener is still called with the path.
                            boolean sessionExpired = false;

                            if (responseCode == 401 || responseCode == 403) {
                                sessionExpired = true;
                            }

                            // Stays null unless the saved body parses as JSON, and a null value is
                            // how the listener can tell the file is the expected document.
                            String jsonErrorMessage = null;

                            // When blob is null, the file is not read and the listener receives
                            // the path, a null body, a null message and the session flag.
                            if(blob != null){
                                // Hubo respuesta del server, validamos el blob actual
                                String jsonData = null;
                                try {
                                    // Maps the whole saved file read-only and decodes it with the
                                    // platform default charset. A read failure is only printed,
                                    // and jsonData stays null.
                                    final File responseFile = new File(downloadLocalPath);
                                    FileInputStream stream = new FileInputStream(responseFile);
                                    FileChannel fc = stream.getChannel();
                                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                                    jsonData = Charset.defaultCharset().decode(bb).toString();
                                    stream.close();
                                } catch (Exception ex){
                                    ex.printStackTrace();
                                }

                                // Any body that parses as a JSON object leads to an error message,
                                // even with success true. A PDF does not parse, so
                                // jsonErrorMessage stays null.
                                try{
                                    // Si es json es porque hubo un contratiempo ejecutando nuestro ws
                                    JSONObject jsonObject = new JSONObject(jsonData);
                                    Resources resources = context.getResources();

                                    String defaultErrorMessage = resources.getString(R.string.error_general);

                                    // A missing "success" key counts as true. For example,
                                    // {"success":false,"error":{"mensaje":"X"}} gives "X",
                                    // {"success":false} gives the general error, and {"a":1} also
                                    // gives the general error.
                                    boolean success = jsonObject.optBoolean("success", true);
                                    if(!success){
                                        JSONObject errorMessageObj = jsonObject.optJSONObject("error");
                                        if(errorMessageObj != null)
                                            jsonErrorMessage = errorMessageObj.optString("mensaje", defaultErrorMessage);
                                        else
                                            jsonErrorMessage = defaultErrorMessage;
                                    } else {
                                        jsonErrorMessage = defaultErrorMessage;
                                    }

                                } catch (Exception ex){
                                    // No hay contenido JSON en la respuesta, es un blob valido
                                }
                            }

                            // The blob is passed even when jsonErrorMessage is set, so in this
                            // method callers must check serverErrorMsg before using the file,
                            // because the file then holds the JSON error text.
                            if(downloadListener != null){
                                downloadListener.handleDownload(downloadLocalPath, blob, jsonErrorMessage, sessionExpired);
                            }
                        }
                    },
                    new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(int responseCode, VolleyError volleyError) {
                            // Transport or HTTP failures skip the file check entirely; the message
                            // is the Volley error's localized message, which can be null.
                            boolean sessionExpired = false;

                            if(responseCode == 401 || responseCode == 403){
                                sessionExpired = true;
                            }

                            if(downloadListener != null){
                                downloadListener.handleDownload(downloadLocalPath, null, volleyError.getLocalizedMessage(), sessionExpired);
                            }
                        }
                    });
            // Progress callbacks go to the caller's listener, set before the request is built by
            // create.
            downloadRequest.setOnProgressListener(progressListener);

            // Volley's RequestQueue.add returns the request it was given, so the caller gets the
            // live queued request.
            return mRequestQueue.add( downloadRequest.create() );
        } catch (Exception e) {
            // Any setup exception, such as the IOException from getCanonicalPath, is reported as a
            // general error with a null path and sessionExpired false.
            e.printStackTrace();

            downloadListener.handleDownload(null, null, context.getString(R.string.error_general), false);

            return null;
        }
    }

    /**
     * The URL comes from MonotributoConfig and does not depend on cuit, which here only names the
     * file and is not validated. With cuit "123" and a clock reading of 42 ms, the file is
     * tmp/credencial_123_42.pdf. Unlike downloadConstanciaDeInscripcion, a JSON response reads its
     * message from "error_message" and is reported with a null blob.
     */
    public Request downloadCredencialDePago(String cuit, final Context context,
                                         ProgressListener progressListener,
                                         final FileDownloadListener downloadListener){
        MonotributoConfig config = MonotributoConfig.getInstance();

        String downloadURL = config.getCredencialDePagoEndpoint(context);

        try {
            final File contextFilesDir = new File(context.getFilesDir(), "tmp");
            if(!contextFilesDir.exists() && !contextFilesDir.mkdir()){
                downloadListener.handleDownload(null, null, context.getString(R.string.error_general), false);
                return null;
            }

            // The millisecond suffix gives each call its own file, so the delete below only acts
            // when two calls with the same cuit land in the same millisecond. Earlier files in tmp
            // are not removed here.
            final String filename = "credencial_" + cuit + "_" + String.valueOf(System.currentTimeMillis()) + ".pdf";
            final File downloadFile = new File(contextFilesDir, filename);

            if(downloadFile.exists())
                downloadFile.delete();

            final String downloadLocalPath = downloadFile.getCanonicalPath();
            DownloadRequest downloadRequest = new DownloadRequest(
                    Request.Method.GET,
                    downloadURL,
                    downloadLocalPath,
                    new ResponseListener<String>() {
                        @Override
                        public void onResponse(int responseCode, String blob, List<Header> headers, String file) {
                            // 401 and 403 set the flag that goes with either callback below; the
                            // body is still inspected.
                            boolean sessionExpired = false;

                            if (responseCode == 401 || responseCode == 403) {
                                sessionExpired = true;
                            }

                            // A successful parse reports the error and returns early. If reading
                            // or parsing throws, control falls through to the success callback at
                            // the end.
                            if(blob != null){
                                // Hubo respuesta del server, validamos el blob actual
                                String jsonData = null;
                                try {
                                    // This default is what the listener receives when the JSON has
                                    // success true or missing, or success false with no
                                    // "error_message" object.
                                    String jsonErrorMessage = context.getResources().getString(R.string.error_general);

                                    final File responseFile = new File(downloadLocalPath);
                                    FileInputStream stream = new FileInputStream(responseFile);
                                    FileChannel fc = stream.getChannel();
                                    // Reads the entire saved file through a read-only memory map,
                                    // decoded with the platform default charset.
                                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                                    jsonData = Charset.defaultCharset().decode(bb).toString();
                                    stream.close();

                                    // For example,
                                    // {"success":false,"error_message":{"mensaje":"Sin datos"}}
                                    // gives "Sin datos", and {"success":true} gives the general
                                    // error.
                                    JSONObject jsonObject = new JSONObject(jsonData);
                                    boolean success = jsonObject.optBoolean("success", true);
                                    if(!success){
                                        // El JSON es la descripcion del error, obtenemos el mensaje de error
                                        JSONObject errorObject = jsonObject.optJSONObject("error_message");
                                        if(errorObject != null)
                                            jsonErrorMessage = errorObject.optString("mensaje", context.getResources().getString(R.string.error_general));
                                        else
                                            jsonErrorMessage = context.getResources().getString(R.string.error_general);
                                    }

                                    // La respuesta es JSON y no el archivo esperado: se informa como error
                                    if (downloadListener != null) {
                                        // The blob is passed as null, so a non-null download
                                        // argument in this method always means the body did not
                                        // parse as JSON.
                                        downloadListener.handleDownload(downloadLocalPath, null, jsonErrorMessage, sessionExpired);
                                    }

                                    // Without this return the listener would also get the success
                                    // call below, so it would be called twice for one response.
                                    return;
                                } catch (Exception ex){
                                    // Reaching here means the body was not JSON (for example a
                                    // PDF) or the file could not be read; either way it is
                                    // reported as a good download below.
                                    ex.printStackTrace();
                                }
                            }

                            if (downloadListener != null) {
                                // This is the success case: the path and body are passed with a
                                // null message.
                                downloadListener.handleDownload(downloadLocalPath, blob, null, sessionExpired);
                            }
                        }
                    },
                    new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(int responseCode, VolleyError volleyError) {
                            boolean sessionExpired = false;

                            if(responseCode == 401 || responseCode == 403){
                                // Error responses never read the file; 401 and 403 mark the
                                // session as expired.
                                sessionExpired = true;
                            }

                            if(downloadListener != null){
                                downloadListener.handleDownload(downloadLocalPath, null, volleyError.getLocalizedMessage(), sessionExpired);
                            }
                        }
                    });
            // Forwards download progress for this request to the caller's listener.
            downloadRequest.setOnProgressListener(progressListener);

            return mRequestQueue.add( downloadRequest.create() );
        } catch (Exception e) {
            e.printStackTrace();

            // Setup failures produce a null path and sessionExpired false, the same as in the
            // other download methods.
            downloadListener.handleDownload(null, null, context.getString(R.string.error_general), false);

            return null;
        }
    }


    /**
     * Follows the same flow as downloadCredencialDePago, but the caller supplies the full URL and
     * the file name uses only the clock. A reading of 42 ms gives tmp/credencial_cuit_42.pdf,
     * where "cuit" is literal text. Two calls in the same millisecond get the same name, and the
     * second deletes the first one's file before downloading.
     */
    public Request downloadCredencial(String credencialEndpoint, final Context context,
                                      ProgressListener progressListener,
                                      final FileDownloadListener downloadListener){

        try {
            final File contextFilesDir = new File(context.getFilesDir(), "tmp");
            if(!contextFilesDir.exists() && !contextFilesDir.mkdir()){
                downloadListener.handleDownload(null, null, context.getString(R.string.error_general), false);
                return null;
            }

            // No CUIT is available here, so the millisecond timestamp alone keeps the names apart.
            final String filename = "credencial_cuit_" + String.valueOf(System.currentTimeMillis()) + ".pdf";
            final File downloadFile = new File(contextFilesDir, filename);

            if(downloadFile.exists())
                downloadFile.delete();

            final String downloadLocalPath = downloadFile.getCanonicalPath();
            DownloadRequest downloadRequest = new DownloadRequest(
                    Request.Method.GET,
                    credencialEndpoint,
                    downloadLocalPath,
                    new ResponseListener<String>() {
                        @Override
                        public void onResponse(int responseCode, String blob, List<Header> headers, String file) {
                            boolean sessionExpired = false;

                            // 401 and 403 set sessionExpired but do not stop the body inspection
                            // below.
                            if (responseCode == 401 || responseCode == 403) {
                                sessionExpired = true;
                            }

                            // Only a non-null body is inspected; a null body goes straight to the
                            // success callback with a null message.
                            if(blob != null){
                                // Hubo respuesta del server, validamos el blob actual
                                String jsonData = null;
                                try {
                                    // The general error is the message unless the JSON has success
                                    // false and an "error_message" object with "mensaje".
                                    String jsonErrorMessage = context.getResources().getString(R.string.error_general);

                                    final File responseFile = new File(downloadLocalPath);
                                    FileInputStream stream = new FileInputStream(responseFile);
                                    FileChannel fc = stream.getChannel();
                                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                                    jsonData = Charset.defaultCharset().decode(bb).toString();
                                    stream.close();

                                    // Any body that parses as a JSON object is treated as a server
                                    // error, whatever its "success" value.
                                    JSONObject jsonObject = new JSONObject(jsonData);
                                    boolean success = jsonObject.optBoolean("success", true);
                                    if(!success){
                                        // El JSON es la descripcion del error, obtenemos el mensaje de error
                                        JSONObject errorObject = jsonObject.optJSONObject("error_message");
                                        if(errorObject != null)
                                            jsonErrorMessage = errorObject.optString("mensaje", context.getResources().getString(R.string.error_general));
                                        else
                                            jsonErrorMessage = context.getResources().getString(R.string.error_general);
                                    }

                                    // La respuesta es JSON y no el archivo esperado: se informa como error
                                    if (downloadListener != null) {
                                        // A null blob with a non-null message tells the caller the
                                        // downloaded file holds JSON, not the expected document.
                                        downloadListener.handleDownload(downloadLocalPath, null, jsonErrorMessage, sessionExpired);
                                    }

                                    // Ends the callback so the success call below is not also
                                    // made.
                                    return;
                                } catch (Exception ex){
                                    // Falling through from here reports the download as
                                    // successful.
                                    ex.printStackTrace();
                                }
                            }

                            if (downloadListener != null) {
                                // Success case: the path and body, with no error message.
                                downloadListener.handleDownload(downloadLocalPath, blob, null, sessionExpired);
                            }
                        }
                    },
                    new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(int responseCode, VolleyError volleyError) {
                            boolean sessionExpired = false;

                            if(responseCode == 401 || responseCode == 403){
                                sessionExpired = true;
                            }

                            if(downloadListener != null){
                                downloadListener.handleDownload(downloadLocalPath, null, volleyError.getLocalizedMessage(), sessionExpired);
                            }
                        }
                    });
            // Progress for this request goes to the caller's listener.
            downloadRequest.setOnProgressListener(progressListener);

            return mRequestQueue.add( downloadRequest.create() );
        } catch (Exception e) {
            e.printStackTrace();

            downloadListener.handleDownload(null, null, context.getString(R.string.error_general), false);

            return null;
        }
    }


    /**
     * Identical to downloadCredencial except for the file name prefix; credencialDePago is used as
     * the full request URL. A reading of 42 ms gives tmp/credencial_pago_42.pdf.
     */
    public Request downloadCredencialesDePago(String credencialDePago, final Context context,
                                              ProgressListener progressListener,
                                              final FileDownloadListener downloadListener){

        try {
            final File contextFilesDir = new File(context.getFilesDir(), "tmp");
            if(!contextFilesDir.exists() && !contextFilesDir.mkdir()){
                downloadListener.handleDownload(null, null, context.getString(R.string.error_general), false);
                return null;
            }

            // Same-millisecond calls share a name, so the delete below would remove the earlier
            // file.
            final String filename = "credencial_pago_" + String.valueOf(System.currentTimeMillis()) + ".pdf";
            final File downloadFile = new File(contextFilesDir, filename);

            if(downloadFile.exists())
                downloadFile.delete();

            final String downloadLocalPath = downloadFile.getCanonicalPath();
            DownloadRequest downloadRequest = new DownloadRequest(
                    Request.Method.GET,
                    credencialDePago,
                    downloadLocalPath,
                    new ResponseListener<String>() {
                        @Override
                        public void onResponse(int responseCode, String blob, List<Header> headers, String file) {
                            boolean sessionExpired = false;

                            // 401 and 403 set the session flag passed to whichever callback runs
                            // below.
                            if (responseCode == 401 || responseCode == 403) {
                                sessionExpired = true;
                            }

                            if(blob != null){
                                // Hubo respuesta del server, validamos el blob actual
                                String jsonData = null;
                                try {
                                    // Default message used when the JSON carries no
                                    // "error_message" object with "mensaje".
                                    String jsonErrorMessage = context.getResources().getString(R.string.error_general);

                                    final File responseFile = new File(downloadLocalPath);
                                    FileInputStream stream = new FileInputStream(responseFile);
                                    FileChannel fc = stream.getChannel();
                                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                                    jsonData = Charset.defaultCharset().decode(bb).toString();
                                    stream.close();

                                    // JSON parsing is the check that separates an error response
                                    // from the expected binary file.
                                    JSONObject jsonObject = new JSONObject(jsonData);
                                    boolean success = jsonObject.optBoolean("success", true);
                                    if(!success){
                                        // El JSON es la descripcion del error, obtenemos el mensaje de error
                                        JSONObject errorObject = jsonObject.optJSONObject("error_message");
                                        if(errorObject != null)
                                            jsonErrorMessage = errorObject.optString("mensaje", context.getResources().getString(R.string.error_general));
                                        else
                                            jsonErrorMessage = context.getResources().getString(R.string.error_general);
                                    }

                                    // La respuesta es JSON y no el archivo esperado: se informa como error
                                    if (downloadListener != null) {
                                        // The blob is passed as null so callers can tell the JSON
                                        // error apart from a file.
                                        downloadListener.handleDownload(downloadLocalPath, null, jsonErrorMessage, sessionExpired);
                                    }

                                    // Prevents the success callback below from also running for
                                    // the same response.
                                    return;
                                } catch (Exception ex){
                                    // The body was not JSON or could not be read; it is then
                                    // reported as a good download.
                                    ex.printStackTrace();
                                }
                            }

                            if (downloadListener != null) {
                                downloadListener.handleDownload(downloadLocalPath, blob, null, sessionExpired);
                            }
                        }
                    },
                    new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(int responseCode, VolleyError volleyError) {
                            boolean sessionExpired = false;

                            // Error responses keep the path, so the listener knows where a file
                            // would have been saved.
                            if(responseCode == 401 || responseCode == 403){
                                sessionExpired = true;
                            }

                            if(downloadListener != null){
                                downloadListener.handleDownload(downloadLocalPath, null, volleyError.getLocalizedMessage(), sessionExpired);
                            }
                        }
                    });
            // Progress callbacks go to the caller's listener.
            downloadRequest.setOnProgressListener(progressListener);

            return mRequestQueue.add( downloadRequest.create() );
        } catch (Exception e) {
            e.printStackTrace();

            downloadListener.handleDownload(null, null, context.getString(R.string.error_general), false);

            return null;
        }
    }

    /**
     * Obtenemos la configuracion actual de todos los servicios soportados por la aplicacion
     * @param endpoint URL alternativa; si es nula o vacia se usa la configurada
     * @param context Instancia de Context
     * @param listener Instancia de completion handler de tipo ConfigurationListener
     * @return true si la peticion fue encolada, false en caso de error
     */
    public boolean getServicesConfiguration(String endpoint, final Context context, final ConfigurationListener listener){
        String ENDPOINT_SERVICIOS_MOBILE = MonotributoConfig.getInstance().getConfigEndpoint(context);

        if (endpoint != null && !endpoint.trim().isEmpty())
            ENDPOINT_SERVICIOS_MOBILE = endpoint;


        Request request = null;

        // On 401 or 403 the listener gets a fixed "session expired" exception. Otherwise the array
        // is passed to onResult as received, with no success or error inspection.
        JsonArrayRequest arrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                ENDPOINT_SERVICIOS_MOBILE, new ResponseListener<JSONArray>() {
            @Override
            public void onResponse(int httpStatus, JSONArray elements, List<Header> headers, String file) {
                boolean sessionExpired = false;

                if(httpStatus == 401 || httpStatus == 403){
                    sessionExpired = true;
                }

                if(sessionExpired){
                    if(listener != null){
                        listener.onRequestFailed(new Exception("Su sesión ha vencido."), true);
                    }
                } else {
                    try {
                        if(listener != null){
                            listener.onResult(elements);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        MonotributoFirebaseService.logException(e);

                        if(listener != null){
                            listener.onRequestFailed(e, true);
                        }
                    }
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(int httpStatus, VolleyError error) {
                // Every error response is logged before the listener is told; 401 and 403 mark the
                // session as expired.
                MonotributoFirebaseService.logException(error);

                boolean sessionExpired = false;

                if(httpStatus == 401 || httpStatus == 403){
                    sessionExpired = true;
                }

                if(listener != null){
                    listener.onRequestFailed(error, sessionExpired);
                }
            }
        });
        try {
            // Headers are built before queueing. If building them throws, the listener is told
            // synchronously with sessionExpired true, the method returns false, and nothing is
            // queued.
            arrayRequest.addHeaders(addAuthenticatedHeaders(new HashMap<String, String>(), context));
        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
            if(listener != null){
                listener.onRequestFailed(e, true);
            }

            return false;
        }

        // Volley's add returns the request it was given, so the result is true whenever this line
        // runs without an exception.
        request = mRequestQueue.add(arrayRequest.getVolleyRequest());

        return request != null;
    }

    /**
     * Obtenemos la informacion del monotributista actualmente autenticado
     * @param context Instancia de Context
     * @param listener Instancia de completion handler de tipo InformacionMonotributistaListener
     * @return true si la peticion fue encolada, false en caso de error
     */
    public boolean getInformacionDeMonostributista(final Context context,
                                                   final InformacionMonotributistaListener listener){
        // Fetches the authenticated user's profile and due dates from the profile endpoint in
        // MonotributoConfig.
        MonotributoConfig config = MonotributoConfig.getInstance();
        // Endpoint del WS
        String ENDPOINT_PERFIL_MOBILE = config.getPerfilEndpoint(context);

        Request request = null;

        JsonObjectRequest objectRequest = new JsonObjectRequest(
                Request.Method.GET,
                ENDPOINT_PERFIL_MOBILE, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(int httpStatus, JSONObject rawResponse, List<Header> headers, String file) {
                boolean sessionExpired = false;

                if(httpStatus == 401 || httpStatus == 403){
                    sessionExpired = true;
                }

                // On 401 or 403 the body is ignored and the listener gets a fixed "session
                // expired" exception.
                if(sessionExpired){
                    if(listener != null){
                        listener.onRequestFailed(new Exception("Su sesión ha vencido."), true);
                    }
                } else {
                    try {
                        // A missing "success" key counts as true. When success is false, the
                        // defaults are "" for the message and "MOB000" for the code. For example,
                        // {"success":false,"error_code":"MOB003"} gives onError("MOB003", "",
                        // true).
                        boolean success = rawResponse.optBoolean("success", true);

                        if(!success){
                            // El JSON es valido, pero es la descripcion del error, obtenemos el mensaje
                            // de error y lanzamos el completion handler
                            String jsonErrorMessage = rawResponse.optString("error_message", "");
                            String errorCode = rawResponse.optString("error_code", "MOB000");

                            if(listener != null){
                                // compareTo returning 0 means exact, case-sensitive string
                                // equality, so only the code "MOB003" sets notMonotributista to
                                // true.
                                listener.onError(errorCode, jsonErrorMessage, ErrorCode.CONTRIBUYENTE_NO_MONOSTRIBUTISTA.compareTo(errorCode) == 0);
                            }

                            return;
                        }

                        // Convertimos el JSONObject en nuestro modelo de negocio
                        ContribuyenteMonotributista contributyente = ContribuyenteMonotributista.fromJSONObject(context, rawResponse);
                        // optJSONArray returns null when "vencimientos" is missing or not an
                        // array, and that null is passed on to the list builder.
                        ArrayList<VencimientoMonotributo> vencimientos = VencimientoMonotributo.listFromWSResponseJSONArray(rawResponse.optJSONArray("vencimientos"));

                        if(listener != null){
                            // The raw response is passed along so listeners can read fields the
                            // models do not carry.
                            listener.onResult(contributyente, vencimientos, rawResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        MonotributoFirebaseService.logException(e);

                        if(listener != null){
                            listener.onRequestFailed(e, true);
                        }
                    }
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(int httpStatus, VolleyError error) {
                // Logged before the listener is told; 401 and 403 become sessionExpired true.
                MonotributoFirebaseService.logException(error);

                boolean sessionExpired = false;

                if(httpStatus == 401 || httpStatus == 403){
                    sessionExpired = true;
                }

                if(listener != null){
                    listener.onRequestFailed(error, sessionExpired);
                }
            }
        });
        try {
            // If header building throws, the listener gets a synchronous failure, the method
            // returns false, and nothing is queued.
            objectRequest.addHeaders(addAuthenticatedHeaders(new HashMap<String, String>(), context));
        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
            if(listener != null){
                listener.onRequestFailed(e, true);
            }

            return false;
        }

        // True whenever the request is handed to the queue without an exception.
        request = mRequestQueue.add(objectRequest.getVolleyRequest());

        return request != null;
    }

    /**
     * Obtenemos la informacion de la deuda actual de un monotributista
     * @param context Instancia de Context
     * @param listener Instancia de completion handler de tipo DeudaMonotributistaListener
     * @return true si la peticion fue encolada, false en caso de error
     */
    public boolean getDeudaConsolidadaDeMonostributista(final Context context,
                                                  final DeudaMonotributistaListener listener){
        // Fetches the consolidated debt from the debt endpoint in MonotributoConfig.
        MonotributoConfig config = MonotributoConfig.getInstance();
        // Endpoint del WS
        String ENDPOINT_DEUDA_MOBILE = config.getDeudaEndpoint(context);

        Request request = null;

        JsonObjectRequest objectRequest = new JsonObjectRequest(
                Request.Method.GET,
                ENDPOINT_DEUDA_MOBILE, null, new ResponseListener<JSONObject>() {
                        @Override
                        public void onResponse(int httpStatus, JSONObject rawResponse, List<Header> headers, String file) {
                            boolean sessionExpired = false;

                            if(httpStatus == 401 || httpStatus == 403){
                                sessionExpired = true;
                            }

                            // On 401 or 403 the body is ignored and the listener gets a fixed
                            // "session expired" exception.
                            if(sessionExpired) {
                                if(listener != null){
                                    listener.onRequestFailed(new Exception("Su sesión ha vencido."), true);
                                }
                            } else {
                                try {
                                    // The body is parsed only when there is a listener, and unlike
                                    // the profile call it is not checked for "success" first; all
                                    // interpretation is left to
                                    // DeudaContribuyenteMonotributista.fromJSONObject.
                                    if(listener != null){
                                        DeudaContribuyenteMonotributista deuda = DeudaContribuyenteMonotributista.fromJSONObject(rawResponse);

                                        listener.onResult(deuda);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    MonotributoFirebaseService.logException(e);

                                    // Parsing failures here are reported with sessionExpired
                                    // false, unlike the other JSON calls, which report true.
                                    listener.onRequestFailed(e, false);
                                }
                            }
                        }
                    }, new ResponseErrorListener() {
                @Override
                public void onErrorResponse(int httpStatus, VolleyError error) {
                    // Every error response is logged; 401 and 403 set sessionExpired.
                    MonotributoFirebaseService.logException(error);

                    boolean sessionExpired = false;

                    if(httpStatus == 401 || httpStatus == 403){
                        sessionExpired = true;
                    }

                    if(listener != null){
                        listener.onRequestFailed(error, sessionExpired);
                    }
                }
            });
        try {
            // A failure while building headers ends the call with false before any retry policy is
            // set or anything is queued.
            objectRequest.addHeaders(addAuthenticatedHeaders(new HashMap<String, String>(), context));
        } catch (Exception e) {
            MonotributoFirebaseService.logException(e);
            if(listener != null){
                listener.onRequestFailed(e, true);
            }

            return false;
        }

        // Only this call overrides the retry policy. With a 3000 ms initial timeout, 2 retries and
        // a backoff of 1.0, Volley doubles the timeout each retry: 3000, 6000, then 12000 ms. The
        // worst case before the error listener runs is about 21 s over three attempts.
        Request<JSONObject> jsonObjectRequest = objectRequest.getVolleyRequest();
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(3000, 2, 1.0f));

        // Queued after the retry policy is set, so the policy applies from the first attempt.
        request = mRequestQueue.add(jsonObjectRequest);

        return request != null;
    }

    // Metodo para inicializar las cabeceras HTTP en las peticiones
    private HashMap<String, String> addAuthenticatedHeaders(Map<String, String> headers,
                                                            Context context) throws AuthFailureError {
        // Works on a copy, so the caller's map is left unchanged; the puts below replace any
        // caller entries with the same names.
        HashMap<String, String> newHeaders = new HashMap<>(headers);

        // User agent built by AppUtils from the context.
        newHeaders.put(USER_AGENT, AppUtils.getAppUserAgent(context));
        newHeaders.put(CONTENT_TYPE, CONTENT_TYPE_APPLICATION_JSON);
        // The device clock at header build time, not at send time, since the headers are built
        // before queueing.
        newHeaders.put(DEVICE_TIMESTAMP_PARAM, String.valueOf(System.currentTimeMillis()));

        AFIPCookieManager cookieManager = AFIPCookieManager.getInstance();
        Environment environment = Environment.getDefaultInstance();

        // The cookie is looked up for the default environment's app base URL, not for the request
        // URL, so every call sends the same session cookie.
        String cookieValue = cookieManager.getCookieValue(environment.getAppBaseURL());
        newHeaders.put(COOKIE_PARAM, cookieValue);

        return newHeaders;
    }

    /**
     * Listener que modela la ejecucion de la peticion de configuracion de servicios
     */
    public interface ConfigurationListener {
        /**
         * Receives the configuration array exactly as the server sent it.
         */
        void onResult(JSONArray response);

        void onError(String code, String message, boolean notMonotributista);

        /**
         * sessionExpired is true for 401 or 403, for header-building failures, and for exceptions
         * thrown by onResult; for other error responses it is false.
         */
        void onRequestFailed(Exception error, boolean sessionExpired);
    }

    /**
     * Listener que modela la ejecucion de la peticion de informacion del monotributista
     */
    public interface InformacionMonotributistaListener {
        /**
         * Called only when "success" is true or missing and both models were built without an
         * exception.
         */
        void onResult(ContribuyenteMonotributista contribuyenteMonotributista,
                      ArrayList<VencimientoMonotributo> vencimientos,
                      JSONObject responseDict);

        /**
         * notMonotributista is true only when code equals the ErrorCode constant "MOB003".
         */
        void onError(String code, String message, boolean notMonotributista);

        /**
         * sessionExpired is true for 401 or 403, for header failures and for parsing failures; for
         * other error responses it is false.
         */
        void onRequestFailed(Exception error, boolean sessionExpired);
    }

    /**
     * Listener que modela la ejecucion de la peticion de deuda del monotributista
     */
    public interface DeudaMonotributistaListener {
        /**
         * Called only when a listener was given and fromJSONObject returned without an exception.
         */
        void onResult(DeudaContribuyenteMonotributista deuda);

        /**
         * sessionExpired is false when parsing the debt fails, and true for 401 or 403 and for
         * header-building failures.
         */
        void onRequestFailed(Exception error, boolean sessionExpired);
    }

    public interface FileDownloadListener {
        /**
         * localPath is null only for synchronous setup failures. A non-null serverErrorMsg signals
         * failure, but in downloadConstanciaDeInscripcion it can come with a non-null download
         * argument, so check the message first.
         */
        void handleDownload(String localPath, String download, String serverErrorMsg, boolean sessionExpired);
    }

    /**
     * Clase que modela los errores posibles de todas las peticiones
     */
    private class ErrorCode {
        // Contribuyente no es monotributista
        public static final String CONTRIBUYENTE_NO_MONOSTRIBUTISTA = "MOB003";
    }
}
