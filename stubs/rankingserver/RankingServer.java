// Stand-in for the game's ranking server (ranking.php), which is not part of this project: it keeps
// the uploaded stats in memory, one entry a device, and lists them best first.
// Run: java stubs/rankingserver/RankingServer.java PORT   (listens on 127.0.0.1:PORT)
package rankingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RankingServer {
    private final Map<String, Map<String, String>> entries = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        new RankingServer().start(Integer.parseInt(args[0]));
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app-work/ranking.php", this::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer = "";
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> upload = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if ("upload".equals(upload.get("action")) && upload.keySet().containsAll(List.of("name", "best", "valid", "fail", "overall")))
                entries.put(upload.get("deviceId"), upload);
            else
                status = 400;
        } else {
            List<Map<String, String>> ranks = new ArrayList<>(entries.values());
            ranks.sort((a, b) -> Integer.parseInt(b.get("best")) - Integer.parseInt(a.get("best")));
            StringBuilder json = new StringBuilder("{\"error\":0,\"ranks\":[");
            for (Map<String, String> rank : ranks) {
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                        .append("{\"name\":\"").append(rank.get("name").replace("\\", "\\\\").replace("\"", "\\\""))
                        .append("\",\"doorsOpened\":").append(rank.get("best"))
                        .append(",\"validClicks\":").append(rank.get("valid"))
                        .append(",\"failClicks\":").append(rank.get("fail"))
                        .append(",\"overallClicks\":").append(rank.get("overall")).append("}");
            }
            answer = json.append("]}").toString();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads the flat JSON object of an upload: string values unescaped, numbers as written. */
    private static Map<String, String> parse(String json) {
        Map<String, String> values = new LinkedHashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(json);
        while (m.find())
            values.put(m.group(1), m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3));
        return values;
    }
}
