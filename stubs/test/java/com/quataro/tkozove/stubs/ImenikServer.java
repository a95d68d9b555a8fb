/*
 * Stand-in for the imenik.hr directory, for the start and the tests: a small HTTP server on
 * 127.0.0.1 that answers GET /imenik/trazi/1/<number>.html from a data file of entries, one a line
 * as number;name;address, with a page in the markup that WhoCallsTask reads (.list_content,
 * .list_naslov a, .adresa a) holding each entry of the number in the file's order, an empty
 * address with no link, or a page with no result.
 */
package com.quataro.tkozove.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.nodes.Entities;

public class ImenikServer {

    private static final String PATH = "/imenik/trazi/1/";

    private final Map<String, String> results = new HashMap<>();
    private final HttpServer server;

    public ImenikServer(File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] entry = line.split(";", 3);
            if (entry.length == 3) {
                String address = entry[2].isEmpty() ? ""
                        : "<div class=\"adresa\"><a href=\"#\">" + Entities.escape(entry[2]) + "</a></div>";
                results.merge(digits(entry[0]), "<div class=\"list_content\"><div class=\"list_naslov\"><a href=\"#\">"
                        + Entities.escape(entry[1]) + "</a></div>" + address + "</div>", String::concat);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::answer);
        server.start();
    }

    /**
     * The prefix for Constants.IMENIK_URL.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String number = exchange.getRequestURI().getPath().substring(PATH.length()).replace(".html", "");
        String body = results.getOrDefault(digits(number), "<p>Nema rezultata.</p>");
        byte[] page = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }

    /**
     * The digits of a number without leading zeros, so that 01 2345 678 and 12345678 match.
     */
    private static String digits(String number) {
        return number.replaceAll("\\D", "").replaceFirst("^0+", "");
    }
}
