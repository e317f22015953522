/*
 * Stand-in for the house-loan rate server that the mortgage calculator asks for its rates
 * (MortgageRepository). It is not that server: it answers GET /houseLoan on loopback with the
 * HouseLoanResp envelope around the rates kept in mortgage-rates.json beside this file, read anew
 * for every request.
 *
 * Run alone: java stubs/server/mortgageserver/MortgageRateServer.java [port] [rates file]   (port 8642 by default)
 * The app asks http://127.0.0.1:8642 unless the system property calculator.mortgage.server names
 * another address.
 */
package mortgageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

public final class MortgageRateServer {
    public static final int DEFAULT_PORT = 8642;
    public static final Path DEFAULT_RATES = Path.of("stubs", "server", "mortgageserver", "mortgage-rates.json");

    private MortgageRateServer() {
    }

    /** Starts the server on loopback; port 0 takes a free one (see getAddress().getPort()). */
    public static HttpServer start(int port, Path rates) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/houseLoan", exchange -> answer(exchange, rates));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path rates) throws IOException {
        byte[] body;
        int status;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
            body = new byte[0];
        } else {
            String data = Files.readString(rates, StandardCharsets.UTF_8).trim();
            long updated = Files.getLastModifiedTime(rates).toMillis();
            status = 200;
            body = ("{\"code\":0,\"msg\":\"success\",\"requestId\":\"" + UUID.randomUUID()
                    + "\",\"data\":{\"lastUpdateTime\":" + updated + ",\"lastVersion\":" + updated
                    + ",\"houseLoanData\":" + data + "}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path rates = args.length > 1 ? Path.of(args[1]) : DEFAULT_RATES;
        HttpServer server = start(port, rates);
        System.out.println("Mortgage rate stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + "/houseLoan serving " + rates);
    }
}
