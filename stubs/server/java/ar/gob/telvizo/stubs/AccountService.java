// Stand-in server (stubs/): the signed-in taxpayer's debt and monthly payment page.
package ar.gob.telvizo.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the monotributo web app's account services of the signed-in taxpayer, answering
 * from the session taxpayer's data file (taxpayers/CUIT.json, see {@link SignInService}):
 * <ul>
 * <li>https://monotributo.telvizo.gob.ar/app/mobile/deuda.aspx: the file's "deuda", what
 * MonotributoWS.getDeudaConsolidadaDeMonostributista reads: {montoDeudaTotal,
 * montoSaldoAFavorTotal, actualizada (epoch seconds), detalleDeudas [], error ("" or a
 * message)}; 404 for a taxpayer without one.</li>
 * <li>https://monotributo.telvizo.gob.ar/app/PagoMensual.aspx (the "pago_mensual" page of
 * config.aspx): makes a VEP for the request and redirects (302) to the app's VEP callback
 * https://afip.app.monotributo/vep?ep=NUMBER.</li>
 * </ul>
 * Both answer 401 without a session.
 */
public final class AccountService {

    private static final AtomicLong VEPS = new AtomicLong(System.currentTimeMillis() % 100000000L);

    private AccountService() {
    }

    static void register(StubServer server) {
        server.route("monotributo.telvizo.gob.ar/app/mobile/deuda.aspx", (exchange, s) -> {
            JSONObject taxpayer = SignInService.taxpayer(exchange, s);
            JSONObject debt = taxpayer == null ? null : taxpayer.optJSONObject("deuda");
            if (debt == null) {
                StubServer.send(exchange, taxpayer == null ? 401 : 404, "text/plain", "sin deuda".getBytes(StandardCharsets.UTF_8));
            } else {
                StubServer.send(exchange, 200, "application/json; charset=utf-8", debt.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.route("monotributo.telvizo.gob.ar/app/PagoMensual.aspx", (exchange, s) -> {
            if (SignInService.taxpayer(exchange, s) == null) {
                StubServer.send(exchange, 401, "text/plain", "sin sesión".getBytes(StandardCharsets.UTF_8));
                return;
            }
            exchange.getResponseHeaders().set("Location", "https://afip.app.monotributo/vep?ep=" + VEPS.incrementAndGet());
            StubServer.send(exchange, 302, "text/plain", "VEP".getBytes(StandardCharsets.UTF_8));
        });
    }
}
