// Stand-in for the app's server, which can't be had here. JDK only:
//   java stubs/ManseServerStub.java [port] [reviewId] [reviewPassword]
// (the review pair may also come from MANSE_REVIEW_ID and MANSE_REVIEW_PASSWORD; without it every
// login is refused). The app's R.string.server_url points at port 18421 on this machine.
//
// Protocol (ManseServer): POST /start, /stop, /save, /load, /loadAll, /login, each with a
// form-encoded body carrying device=<android id> and the call's fields; the answer is form-encoded
// lines (one per record for /load and /loadAll). Per device it counts uses (each /stop adds
// calcCount; /start answers the total) and keeps the saved records in the order saved.
// Billing: every device is unpaid ("instance=false", reason "limit"); a payment report (/stop with
// paid=true) changes nothing. Only markPaid, called by a test, makes a device paid from a date; a
// payment more than a year old is answered unpaid with reason "renewal".
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ManseServerStub {
    static class Device {
        int uses;
        LocalDate paidOn;
        int usesAtPaid;
        final List<Map<String, String>> records = new ArrayList<>();
    }

    private final HttpServer server;
    private final String reviewId;
    private final String reviewPassword;
    private final Map<String, Device> devices = new HashMap<>();
    private int nextPersonId = 1;

    public ManseServerStub(int port, String reviewId, String reviewPassword) throws IOException {
        this.reviewId = reviewId;
        this.reviewPassword = reviewPassword;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Test-only: the device paid on that date. */
    public synchronized void markPaid(String device, LocalDate date) {
        Device d = device(device);
        d.paidOn = date;
        d.usesAtPaid = d.uses;
    }

    private Device device(String id) {
        return devices.computeIfAbsent(id, k -> new Device());
    }

    private synchronized String answer(String path, Map<String, String> in) {
        Device d = device(in.getOrDefault("device", ""));
        switch (path) {
            case "/start": {
                boolean paid = d.paidOn != null && LocalDate.now().isBefore(d.paidOn.plusYears(1));
                Map<String, String> out = new LinkedHashMap<>();
                out.put("instance", paid ? "true" : "false");
                out.put("useNum", String.valueOf(d.uses));
                out.put("reason", d.paidOn != null && !paid ? "renewal" : "limit");
                if (paid) out.put("useNumAtPaid", String.valueOf(d.usesAtPaid));
                return encode(out);
            }
            case "/stop":
                d.uses += Integer.parseInt(in.getOrDefault("calcCount", "0"));
                return "ok=true";
            case "/save": {
                if (in.getOrDefault("name", "").isBlank()) return null;
                Map<String, String> record = new LinkedHashMap<>();
                record.put("personId", String.valueOf(nextPersonId++));
                for (String key : List.of("name", "year", "month", "day", "hour", "minute", "isLunar", "isLeap", "isFemale")) {
                    record.put(key, in.getOrDefault(key, ""));
                }
                d.records.add(record);
                return "ok=true";
            }
            case "/load":
                return d.records.stream().filter(r -> r.get("name").equals(in.get("name")))
                        .map(ManseServerStub::encode).collect(Collectors.joining("\n"));
            case "/loadAll":
                return d.records.stream().map(ManseServerStub::encode).collect(Collectors.joining("\n"));
            case "/login":
                boolean ok = reviewId != null && reviewPassword != null
                        && reviewId.equals(in.get("id")) && reviewPassword.equals(in.get("password"));
                return "success=" + ok;
            default:
                return null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> in = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            in.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String out = "POST".equals(exchange.getRequestMethod()) ? answer(exchange.getRequestURI().getPath(), in) : null;
        byte[] bytes = (out == null ? "bad request" : out).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(out == null ? 400 : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String encode(Map<String, String> fields) {
        return fields.entrySet().stream()
                .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18421;
        String id = args.length > 1 ? args[1] : System.getenv("MANSE_REVIEW_ID");
        String password = args.length > 2 ? args[2] : System.getenv("MANSE_REVIEW_PASSWORD");
        new ManseServerStub(port, id, password);
        System.out.println("ManseServerStub on 127.0.0.1:" + port);
    }
}
