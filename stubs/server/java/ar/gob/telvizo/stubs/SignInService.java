// Stand-in server (stubs/): a plain stand-in for the sign-in service and the session endpoints.
package ar.gob.telvizo.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plain stand-in for the sign-in service (Clave Fiscal) and for the app host's session
 * endpoints, answering from data files like the rest of {@link StubServer}:
 * <ul>
 * <li>https://auth.telvizo.gob.ar/contribuyente/ (the app's sign-in URL, with
 * ?action=SYSTEM&system=admin_mono): GET answers the sign-in page (auth.telvizo.gob.ar/contribuyente/login.html).
 * POST cuit=CUIT&clave=PASSWORD checks them against the taxpayer's data file: when they match it
 * opens a session (cookie {@value #COOKIE}) and redirects (302) to the page that
 * auth.telvizo.gob.ar/contribuyente/systems.json names for the query's system; otherwise it
 * answers the sign-in page again.</li>
 * <li>https://monotributo.telvizo.gob.ar/app/mobile/config.aspx: with a session, the services
 * configuration (the data file of the same path, [{"id": ..., "url": ...}, ...]); 401 without.</li>
 * <li>https://monotributo.telvizo.gob.ar/app/mobile/perfil.aspx: with a session, the "perfil" of
 * the session's taxpayer; 401 without.</li>
 * </ul>
 * A taxpayer's data file is taxpayers/CUIT.json: {"clave": PASSWORD, "perfil": ANSWER}. The
 * answer is what MonotributoWS.getInformacionDeMonostributista reads: "success": true, idPersona,
 * nombre, tipoPersona, fechaInscripcion, domicilioFiscal {direccion, localidad, codPostal,
 * idProvincia}, actividades [{idActividad, descActividad}], dependencia {idDependencia,
 * descDependencia, telefono, domicilio: a JSON text {direccion, localidad, codPostal, idProvincia,
 * lat, lng}}, emails [{direccion}], obligacionActual and obligacionProximoPeriodo {periodo,
 * pagoMensual, pagaObraSocial, impositiva {categoria "LETTER SERVICES", idCategoria,
 * limiteFacturacion, importe}, autonomo {categoria, idCategoria, importe}, obraSocial {adherentes,
 * importe, tieneOS}}, proximoVencimiento and vencimientos [{periodo, descImpuesto, descConcepto,
 * tipoOperacion (PAGO or PRESENTACION), vencimiento "dd/MM/yyyy", visibleDesde (epoch ms),
 * obligacion, infoLink, impuestos [{idImpuesto, idConcepto, descImpuesto, descConcepto,
 * importe}]}]. A taxpayer not adhered to the monotributo has {"success": false, "error_code":
 * "MOB003", "error_message": ...} instead. Other routes that answer per taxpayer use
 * {@link #taxpayer(HttpExchange, StubServer)}.
 */
public final class SignInService {

    public static final String COOKIE = "sesion_contribuyente";
    private static final String AUTH = "auth.telvizo.gob.ar/contribuyente/";
    private static final String APP = "monotributo.telvizo.gob.ar/app/mobile/";

    /** Session token to CUIT. */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();

    private SignInService() {
    }

    static void register(StubServer server) {
        server.route(AUTH, SignInService::signIn);
        server.route(APP + "config.aspx", (exchange, s) -> {
            if (taxpayer(exchange, s) == null) {
                unauthorized(exchange);
            } else {
                json(exchange, Files.readAllBytes(s.data(APP + "config.aspx")));
            }
        });
        server.route(APP + "perfil.aspx", (exchange, s) -> {
            JSONObject taxpayer = taxpayer(exchange, s);
            if (taxpayer == null) {
                unauthorized(exchange);
            } else {
                json(exchange, taxpayer.optJSONObject("perfil").toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** Ends every open session, as the real service's session time-out would. */
    public static void endSessions() {
        sessions.clear();
    }

    /** The data file of the session's taxpayer, or null without a valid session. */
    public static JSONObject taxpayer(HttpExchange exchange, StubServer server) throws IOException {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        for (String header : cookies == null ? List.<String>of() : cookies) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE) && sessions.containsKey(pair[1])) {
                    return read(server, sessions.get(pair[1]));
                }
            }
        }
        return null;
    }

    private static void signIn(HttpExchange exchange, StubServer server) throws IOException {
        Path page = server.data(AUTH + "login.html");
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(page));
            return;
        }
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject taxpayer = form.containsKey("cuit") ? read(server, form.get("cuit")) : null;
        if (taxpayer == null || !taxpayer.optString("clave").equals(form.get("clave"))) {
            StubServer.send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(page));
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, form.get("cuit"));
        String system = form(exchange.getRequestURI().getRawQuery()).get("system");
        JSONObject systems = json(server.data(AUTH + "systems.json"));
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Domain=telvizo.gob.ar; Path=/; Secure");
        exchange.getResponseHeaders().add("Location", systems.optString(system));
        StubServer.send(exchange, 302, "text/plain", new byte[0]);
    }

    private static JSONObject read(StubServer server, String cuit) throws IOException {
        Path file = cuit.matches("\\d{11}") ? server.data("taxpayers/" + cuit + ".json") : null;
        return file == null ? null : json(file);
    }

    private static JSONObject json(Path file) throws IOException {
        try {
            return new JSONObject(Files.readString(file));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> values = new ConcurrentHashMap<>();
        for (String pair : body == null ? new String[0] : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** With a body, as servers answer: Volley 1.2.1 fails on an error status without one. */
    private static void unauthorized(HttpExchange exchange) throws IOException {
        StubServer.send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange exchange, byte[] body) throws IOException {
        StubServer.send(exchange, 200, "application/json; charset=utf-8", body);
    }
}
