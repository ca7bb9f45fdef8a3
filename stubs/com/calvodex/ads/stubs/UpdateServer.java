/*
 * Stand-in for the update server (the maker's hosted record store) behind CreatorAPIHandler and
 * RoboUpdateUtil. It holds records per app and form, loaded from a JSON data file
 * {"app":{"form":[records]}}, and answers:
 *   GET  /api/{app}/report/{form}_Report?criteria=...  -> {"form":[the records matching the criteria]}
 *        (raw=true, sent by the patch check, is accepted: the reply is always plain JSON)
 *   POST /api/{app}/form/{form}/update  {"criteria":"...","data":{...}}  -> the fields set on the
 *        matching records (in memory), {"updated":n}
 *   GET  /files/{name}  -> a file next to the data file (the promotion images)
 * Criteria: FIELD==value, FIELD.contains("text"), &&, ||, parentheses; values quoted or bare; an
 * empty criteria matches every record.
 * Run: UpdateServer [port (8091)] [data file (stubs/update-server/data.json)]
 */
package com.calvodex.ads.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateServer {

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8091, args.length > 1 ? args[1] : "stubs/update-server/data.json");
    }

    /** Serves the records of the data file on localhost:port; stop it with stop(0). */
    public static HttpServer start(int port, String dataFile) throws IOException {
        File file = new File(dataFile).getAbsoluteFile();
        JSONObject data = new JSONObject(Files.readString(file.toPath()));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            byte[] body;
            try {
                String[] path = exchange.getRequestURI().getPath().split("/");
                if (path[1].equals("files")) {
                    body = Files.readAllBytes(new File(file.getParentFile(), new File(path[2]).getName()).toPath());
                } else {
                    boolean isReport = path[3].equals("report");
                    String form = isReport ? path[4].replaceFirst("_Report$", "") : path[4];
                    JSONArray records = data.optJSONObject(path[2], new JSONObject()).optJSONArray(form, new JSONArray());
                    JSONObject update = isReport ? null : new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    String criteria = isReport ? criteria(exchange.getRequestURI().getRawQuery()) : update.optString("criteria");
                    JSONArray matches = new JSONArray();
                    synchronized (data) {
                        for (Object record : records) {
                            if (matches(criteria, (JSONObject) record)) {
                                matches.put(record);
                                for (String key : isReport ? new String[0] : JSONObject.getNames(update.getJSONObject("data"))) {
                                    ((JSONObject) record).put(key, update.getJSONObject("data").get(key));
                                }
                            }
                        }
                    }
                    JSONObject reply = isReport ? new JSONObject().put(form, matches) : new JSONObject().put("updated", matches.length());
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    body = reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                status = e instanceof NoSuchFileException ? 404 : 400;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String criteria(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("criteria=")) {
                return URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** True when the record satisfies the criteria; throws on a malformed one. */
    static boolean matches(String criteria, JSONObject record) {
        Parser parser = new Parser(criteria, record);
        boolean result = parser.eat("") && parser.pos == criteria.length() || parser.or();
        parser.expect("");
        return result;
    }

    /** Recursive descent: or := and ("||" and)*, and := atom ("&&" atom)*, atom := "(" or ")" | FIELD ("==" value | ".contains(" value ")"). */
    private static class Parser {
        final String text;
        final JSONObject record;
        int pos;

        Parser(String text, JSONObject record) {
            this.text = text;
            this.record = record;
        }

        boolean or() {
            boolean value = and();
            while (eat("||")) {
                value |= and();
            }
            return value;
        }

        boolean and() {
            boolean value = atom();
            while (eat("&&")) {
                value &= atom();
            }
            return value;
        }

        boolean atom() {
            if (eat("(")) {
                boolean value = or();
                expect(")");
                return value;
            }
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                pos++;
            }
            if (start == pos) {
                expect("FIELD");
            }
            String field = record.optString(text.substring(start, pos));
            if (eat(".contains(")) {
                boolean value = field.contains(value());
                expect(")");
                return value;
            }
            expect("==");
            return field.equals(value());
        }

        String value() {
            eat("");
            int start = pos;
            if (eat("\"")) {
                pos = text.indexOf('"', pos);
                expect("\"");
                return text.substring(start + 1, pos - 1);
            }
            while (pos < text.length() && " )&|".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            return text.substring(start, pos);
        }

        /** Skips blanks, then consumes token when it comes next. */
        boolean eat(String token) {
            while (pos < text.length() && text.charAt(pos) == ' ') {
                pos++;
            }
            if (text.startsWith(token, pos)) {
                pos += token.length();
                return true;
            }
            return false;
        }

        /** Consumes token; "" expects the end of the text. */
        void expect(String token) {
            if (pos < 0 || !eat(token) || token.isEmpty() && pos < text.length()) {
                throw new IllegalArgumentException("'" + token + "' expected at " + pos + " in " + text);
            }
        }
    }
}
