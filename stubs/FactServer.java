// Stand-in for the fact server: answers fapp.php, tr.php and fr.php from stubs/facts.txt.
// Run from the project's root: java stubs/FactServer.java PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Random;

/**
 * Fact N is line N of stubs/facts.txt. "?id=N" picks fact N on every script; without it fapp.php
 * answers fact 1, tr.php today's fact and fr.php a random one. An id with no fact gets an empty
 * 200 reply; an unknown script gets a 404.
 */
public class FactServer {

    public static void main(String[] args) throws IOException {
        List<String> facts = Files.readAllLines(Path.of("stubs/facts.txt"));
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> answer(exchange, facts));
        server.start();
        System.out.println("FactServer listening on " + port);
    }

    private static void answer(HttpExchange exchange, List<String> facts) throws IOException {
        String script = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        int total = facts.size();
        int id = 0;
        if (query != null && query.startsWith("id=")) {
            try {
                id = Integer.parseInt(query.substring(3));
            } catch (NumberFormatException e) {
                id = 0;
            }
        } else if (script.endsWith("/fapp.php")) {
            id = 1;
        } else if (script.endsWith("/tr.php")) {
            id = LocalDate.now().getDayOfYear() % total + 1;
        } else if (script.endsWith("/fr.php")) {
            id = new Random().nextInt(total) + 1;
        }
        boolean known = script.matches(".*/(fapp|tr|fr)\\.php");
        String body = "";
        if (known && id >= 1 && id <= total) {
            body = "<fact><id>" + id + "</id><content>" + facts.get(id - 1) + "</content>"
                    + (id < total ? "<id-next>" + (id + 1) + "</id-next>" : "")
                    + (id > 1 ? "<id-prev>" + (id - 1) + "</id-prev>" : "")
                    + "<total>" + total + "</total></fact>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(known ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
