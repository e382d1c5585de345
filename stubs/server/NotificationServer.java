// Stand-in for the app maker's notifications server, which can't be had here. It answers every
// request with {"notifications":[...]}: first an entry whose "userIP" is the caller's address as
// this server sees it, then the notification objects of ENTRIES.json, a JSON array, if given.
// Start: java stubs/server/NotificationServer.java PORT [ENTRIES.json]
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class NotificationServer {

    /**
     * Starts the server on port (0 picks a free one) and returns it running.
     */
    public static HttpServer start(int port, String entriesFile) throws IOException {
        String entries = "";
        if (entriesFile != null) {
            String array = new String(Files.readAllBytes(Paths.get(entriesFile)), StandardCharsets.UTF_8).trim();
            if (!array.startsWith("[") || !array.endsWith("]"))
                throw new IOException(entriesFile + " holds no JSON array");
            entries = array.substring(1, array.length() - 1).trim();
            if (!entries.isEmpty())
                entries = "," + entries;
        }
        final String rest = entries;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            String userIP = exchange.getRemoteAddress().getAddress().getHostAddress();
            byte[] body = ("{\"notifications\":[{\"userIP\":\"" + userIP + "\"}" + rest + "]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("Notification server listening on port " + server.getAddress().getPort());
    }
}
