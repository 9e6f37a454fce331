/*
 * STAND-IN, not the real thing: a small replacement for the subscription side of the PPG, the push
 * gateway that commands the devices and is not rebuilt here. It keeps a status per (push application,
 * address), seeded from its command line, answers the SDK's subscription status query (UNKNOWN for an
 * address it does not hold) and applies the SUSPEND and UNSUBSCRIBE notices the SDK sends. It listens
 * on localhost only and takes the push application id from the basic authentication of each request.
 *
 * Start: java -cp stubs/target/classes ppgstub.PpgSubscriptionStub PORT [APP/ADDRESS=STATUS ...]
 */
package ppgstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PpgSubscriptionStub {

    private final Map<String, String> statuses = new ConcurrentHashMap<String, String>();

    private final HttpServer server;

    /**
     * @param port the port to listen on, 0 for any free one
     * @param seeds initial statuses, each APP/ADDRESS=STATUS
     */
    public PpgSubscriptionStub(int port, String... seeds) throws IOException {
        for (String seed : seeds) {
            int slash = seed.indexOf('/');
            int equals = seed.lastIndexOf('=');
            statuses.put(key(seed.substring(0, slash), seed.substring(slash + 1, equals)), seed.substring(equals + 1));
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/subscription/query", this::query);
        server.createContext("/subscription/notify", this::notice);
    }

    public static void main(String[] args) throws IOException {
        String[] seeds = new String[args.length - 1];
        System.arraycopy(args, 1, seeds, 0, seeds.length);
        PpgSubscriptionStub stub = new PpgSubscriptionStub(Integer.parseInt(args[0]), seeds);
        stub.start();
        System.out.println("PPG subscription stand-in listening on localhost:" + stub.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The status held for an address, or null. */
    public String getStatus(String pushAppId, String address) {
        return statuses.get(key(pushAppId, address));
    }

    private void query(HttpExchange exchange) throws IOException {
        String app = appOf(exchange);
        StringBuilder answer = new StringBuilder();
        for (String[] field : form(exchange)) {
            String status = statuses.get(key(app, field[1]));
            answer.append(answer.length() == 0 ? "" : "&").append(URLEncoder.encode(field[1], "UTF-8"))
                    .append('=').append(status == null ? "UNKNOWN" : status);
        }
        reply(exchange, 200, answer.toString());
    }

    private void notice(HttpExchange exchange) throws IOException {
        String app = appOf(exchange);
        String type = null;
        String address = null;
        for (String[] field : form(exchange)) {
            if (field[0].equals("type")) {
                type = field[1];
            } else if (field[0].equals("address")) {
                address = field[1];
            }
        }
        if (address == null || !("SUSPEND".equals(type) || "UNSUBSCRIBE".equals(type))) {
            reply(exchange, 400, "type SUSPEND or UNSUBSCRIBE and an address are required");
            return;
        }
        statuses.put(key(app, address), type.equals("SUSPEND") ? "SUSPENDED" : "UNSUBSCRIBED");
        reply(exchange, 200, "OK");
    }

    private static String appOf(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String credentials = new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())));
        return credentials.substring(0, credentials.indexOf(':'));
    }

    private static List<String[]> form(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int read;
        while ((read = in.read(buf)) > 0) {
            body.write(buf, 0, read);
        }
        List<String[]> fields = new ArrayList<String[]>();
        for (String pair : body.toString("UTF-8").split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                fields.add(new String[] {field[0], URLDecoder.decode(field[1], "UTF-8")});
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String key(String pushAppId, String address) {
        return pushAppId + "\n" + address;
    }
}
