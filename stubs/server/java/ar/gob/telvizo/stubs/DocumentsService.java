// Stand-in server (stubs/): the services that hand out the taxpayer's documents as PDF files.
package ar.gob.telvizo.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the services that hand out the taxpayer's documents as PDF files: the credencial de
 * pago of the signed-in taxpayer (monotributo.telvizo.gob.ar/app/Credencial.aspx) and the
 * constancia de inscripción of any CUIT (seti.telvizo.gob.ar/sr-padron/v1/constancia/CUIT). Each PDF
 * is made from the taxpayer's data file taxpayers/CUIT.json (the name of its "perfil"). The
 * credencial is the signed-in taxpayer's ({@link SignInService#taxpayer}); without a session it
 * answers 401. A taxpayer whose data say "credencialDePago": false gets the credencial's JSON
 * error, the data file
 * monotributo.telvizo.gob.ar/app/Credencial.aspx.error.json; a CUIT without data gets the
 * constancia's, seti.telvizo.gob.ar/sr-padron/v1/constancia.error.json.
 */
public final class DocumentsService {

    private static final String CREDENCIAL = "monotributo.telvizo.gob.ar/app/Credencial.aspx";
    private static final String CONSTANCIA = "seti.telvizo.gob.ar/sr-padron/v1/constancia";

    private DocumentsService() {
    }

    static void register(StubServer server) {
        server.route(CREDENCIAL, (exchange, s) -> {
            JSONObject session = SignInService.taxpayer(exchange, s);
            JsonObject taxpayer = session == null ? null : taxpayer(s, session.optJSONObject("perfil").optString("idPersona"));
            if (taxpayer == null) {
                StubServer.send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            } else if ("false".equals(String.valueOf(taxpayer.get("credencialDePago")))) {
                sendData(exchange, s, CREDENCIAL + ".error.json");
            } else {
                StubServer.send(exchange, 200, "application/pdf",
                        pdf("Credencial de pago", taxpayer, session.optJSONObject("perfil").optString("idPersona")));
            }
        });
        server.route(CONSTANCIA + "/", (exchange, s) -> {
            String path = exchange.getRequestURI().getPath();
            String cuit = path.substring(path.lastIndexOf('/') + 1);
            JsonObject taxpayer = taxpayer(s, cuit);
            if (taxpayer == null) {
                sendData(exchange, s, CONSTANCIA + ".error.json");
            } else {
                StubServer.send(exchange, 200, "application/pdf", pdf("Constancia de inscripción", taxpayer, cuit));
            }
        });
    }

    private static JsonObject taxpayer(StubServer server, String cuit) throws IOException {
        Path file = cuit == null ? null : server.data("taxpayers/" + cuit + ".json");
        if (file == null) {
            return null;
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void sendData(HttpExchange exchange, StubServer server, String hostAndPath) throws IOException {
        StubServer.send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(server.data(hostAndPath)));
    }

    /** A one-page PDF that shows the title, the taxpayer's name and the CUIT. */
    static byte[] pdf(String title, JsonObject taxpayer, String cuit) {
        JsonObject perfil = taxpayer.getAsJsonObject("perfil");
        String name = perfil.has("nombre") ? perfil.get("nombre").getAsString() : "";
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 56 800 Td 20 TL");
        for (String line : new String[] {title, name, "CUIT " + cuit}) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        // One byte a character, so the offsets above are byte offsets (WinAnsi covers Latin-1).
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
