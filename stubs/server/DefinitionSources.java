// Stand-in for the definition sources (encyclopedia search, wiktionary extracts, dictionary API), answering from definitions.txt.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves, on a free local port, the three shapes the fetchers read: opensearch
 * ([search, [titles], [descriptions], [links]]) and query extracts ({"query":{"pages":{id:{"extract"}}}})
 * under /w/api.php, and dictionary entries ([{"word", "meanings":[{"partOfSpeech", "definitions"}]}])
 * under /api/v2/entries/fr/WORD. Each line of the data file is word|part of speech|definition|example.
 */
public class DefinitionSources {

    public final Map<String, String[]> entries = new TreeMap<>();
    public HttpServer http;

    public DefinitionSources(File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                String[] fields = line.split("\\|");
                entries.put(fields[0], fields);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/w/api.php", this::wiki);
        http.createContext("/api/v2/entries/fr/", this::dictionary);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String wikipediaTemplate() {
        return url() + "/w/api.php?action=opensearch&search=@WORD@&limit=1&namespace=0&format=json";
    }

    public String wiktionaryTemplate() {
        return url() + "/w/api.php?action=query&prop=extracts&exlimit=1&explaintext=true&exsectionformat=plain"
                + "&exchars=175&titles=@WORD@&format=json";
    }

    public String dictionaryTemplate() {
        return url() + "/api/v2/entries/fr/@WORD@";
    }

    public void stop() {
        http.stop(0);
    }

    void wiki(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        if ("opensearch".equals(query.get("action"))) {
            // titles starting with the search, as the encyclopedia writes them
            String search = query.get("search").toLowerCase();
            int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
            JsonArray titles = new JsonArray(), descriptions = new JsonArray(), links = new JsonArray();
            for (String[] entry : entries.values()) {
                if (entry[0].startsWith(search) && titles.size() < limit) {
                    String title = Character.toUpperCase(entry[0].charAt(0)) + entry[0].substring(1);
                    titles.add(title);
                    descriptions.add(entry[2]);
                    links.add(url() + "/wiki/" + title);
                }
            }
            JsonArray answer = new JsonArray();
            answer.add(query.get("search"));
            answer.add(titles);
            answer.add(descriptions);
            answer.add(links);
            GameServer.reply(exchange, 200, answer.toString());
        } else {
            // plain extract of the page, cut to exchars characters
            String title = query.get("titles");
            String[] entry = entries.get(title);
            JsonObject page = new JsonObject();
            page.addProperty("title", title);
            String id = "-1";
            if (entry == null) {
                page.addProperty("missing", "");
            } else {
                // The page id here is the title's one-based position among the sorted keys, so
                // adding data lines can change it; MediaWiki gives each page a fixed database id.
                id = String.valueOf(new ArrayList<>(entries.keySet()).indexOf(title) + 1);
                String extract = "Français\n" + entry[1] + "\n" + entry[0] + "\n" + entry[2] + "\n" + entry[3];
                int chars = Integer.parseInt(query.getOrDefault("exchars", "0"));
                if (chars > 0 && extract.length() > chars) {
                    extract = extract.substring(0, chars) + "…";
                }
                page.addProperty("pageid", Integer.parseInt(id));
                page.addProperty("extract", extract);
            }
            JsonObject pages = new JsonObject();
            pages.add(id, page);
            JsonObject result = new JsonObject();
            result.add("pages", pages);
            JsonObject answer = new JsonObject();
            answer.add("query", result);
            GameServer.reply(exchange, 200, answer.toString());
        }
    }

    void dictionary(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String word = path.substring(path.lastIndexOf('/') + 1);
        String[] entry = entries.get(word);
        if (entry == null) {
            JsonObject answer = new JsonObject();
            // A word with no entry gets a 404 whose body holds only the title, while the public
            // dictionary API also sends message and resolution fields.
            answer.addProperty("title", "No Definitions Found");
            GameServer.reply(exchange, 404, answer.toString());
            return;
        }
        JsonObject definition = new JsonObject();
        definition.addProperty("definition", entry[2]);
        definition.addProperty("example", entry[3]);
        definition.add("synonyms", new JsonArray());
        JsonArray definitions = new JsonArray();
        definitions.add(definition);
        JsonObject meaning = new JsonObject();
        meaning.addProperty("partOfSpeech", entry[1]);
        meaning.add("definitions", definitions);
        JsonArray meanings = new JsonArray();
        meanings.add(meaning);
        JsonObject hit = new JsonObject();
        hit.addProperty("word", entry[0]);
        hit.add("meanings", meanings);
        JsonArray answer = new JsonArray();
        answer.add(hit);
        GameServer.reply(exchange, 200, answer.toString());
    }
}
