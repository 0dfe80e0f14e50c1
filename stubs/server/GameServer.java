// Stand-in for the game server: login, score list, user accounts and definitions index, kept in memory.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Answers POST /login, GET and POST /scores, POST /useraccounts and POST /definitions on a free
 * local port. Every call but the login needs the Authorization header given to the constructor.
 * Whatever is posted is kept and given back: the score list, and each account with its id in "word".
 */
public class GameServer {

    public final String token;
    public final JsonArray scores = new JsonArray();
    public final JsonArray accounts = new JsonArray();
    public final JsonArray definitions = new JsonArray();
    /** One line per request: method, path and body. */
    public final List<String> traffic = Collections.synchronizedList(new ArrayList<>());
    public HttpServer http;

    public GameServer(String token) throws IOException {
        this.token = token;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        traffic.add(method + " " + path + (body.isEmpty() ? "" : " " + body));
        synchronized (this) {
            if (method.equals("POST") && path.equals("/login")) {
                JsonObject credentials = JsonParser.parseString(body).getAsJsonObject();
                if (credentials.has("username") && credentials.has("password")) {
                    reply(exchange, 200, UUID.randomUUID().toString());
                } else {
                    reply(exchange, 401, "");
                }
            } else if (!token.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, "");
            } else if (method.equals("GET") && path.equals("/scores")) {
                reply(exchange, 200, scores.toString());
            } else if (method.equals("POST") && path.equals("/scores")) {
                scores.add(JsonParser.parseString(body));
                reply(exchange, 200, "");
            } else if (method.equals("POST") && path.equals("/useraccounts")) {
                reply(exchange, 200, saveAccount(JsonParser.parseString(body).getAsJsonObject()).toString());
            } else if (method.equals("POST") && path.equals("/definitions")) {
                definitions.add(JsonParser.parseString(body));
                reply(exchange, 200, "");
            } else {
                reply(exchange, 404, "");
            }
        }
    }

    /**
     * A new account gets the next id; an account posted with its id replaces the stored one.
     */
    JsonObject saveAccount(JsonObject account) {
        if (account.has("word")) {
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).getAsJsonObject().get("word").equals(account.get("word"))) {
                    accounts.set(i, account);
                    return account;
                }
            }
        } else {
            account.addProperty("word", String.valueOf(accounts.size() + 1));
        }
        accounts.add(account);
        return account;
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
