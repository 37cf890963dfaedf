/*
 * Stand-in for the rewards API that the SDK calls, which can't be had here (test side only): a
 * small HTTP server on 127.0.0.1 that answers the paths of BonnusServiceApi from its own state.
 */
package rewardsapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RewardsApiServer {

    private static class User {
        final long id;
        JsonObject data;
        String token;
        /** Times each moment alias was triggered. */
        final Map<String, Integer> moments = new HashMap<>();
        /** The reward number earned by each moment alias, in the order earned. */
        final Map<String, Integer> rewards = new LinkedHashMap<>();

        User(long id) {
            this.id = id;
        }
    }

    private final HttpServer server;
    private final Map<String, User> usersByPartnerId = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private int rewardCount;
    private int requests;

    /** Listens on 127.0.0.1 at port, or at any free port for 0. */
    public RewardsApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The user data last sent for a partner user id, or null for an unknown one. */
    public synchronized JsonObject userData(String partnerUserId) {
        User user = usersByPartnerId.get(partnerUserId);
        return user == null ? null : user.data;
    }

    /** How many requests reached the server. */
    public synchronized int requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        requests++;
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        int status = 200;
        switch (exchange.getRequestURI().getPath()) {
            case "/init": {
                String partnerUserId = request.getAsJsonObject("Id").get("TypeId").getAsString();
                User user = usersByPartnerId.get(partnerUserId);
                if (user == null) {
                    user = new User(users.size() + 1);
                    users.add(user);
                    usersByPartnerId.put(partnerUserId, user);
                }
                user.data = request.getAsJsonObject("data");
                user.token = exchange.getRequestHeaders().getFirst("Authorization");
                answer.addProperty("userId", user.id);
                break;
            }
            case "/trigger": {
                User user = user(request.get("userId").getAsLong());
                if (user == null) {
                    status = 404;
                } else if (!user.token.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    status = 401;
                } else {
                    String alias = request.get("momentAlias").getAsString();
                    String url = "";
                    if (user.moments.merge(alias, 1, Integer::sum) == 1) {
                        user.rewards.put(alias, ++rewardCount);
                        url = baseUrl() + "rewards/" + user.id + "/" + rewardCount;
                    }
                    answer.addProperty("url", url);
                }
                break;
            }
            case "/list": {
                User user = user(request.get("userId").getAsLong());
                if (user == null) {
                    status = 404;
                } else if ("isJson=true".equals(exchange.getRequestURI().getQuery())) {
                    JsonArray list = new JsonArray();
                    for (Map.Entry<String, Integer> reward : user.rewards.entrySet()) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", reward.getValue().toString());
                        item.addProperty("userId", Long.toString(user.id));
                        item.addProperty("name", reward.getKey());
                        item.addProperty("codeBonnus", "BN-" + user.id + "-" + reward.getValue());
                        list.add(item);
                    }
                    answer.addProperty("url", "");
                    answer.add("bonnuslist", list);
                } else {
                    answer.addProperty("url", baseUrl() + "rewards/" + user.id);
                }
                break;
            }
            default:
                status = 404;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private User user(long id) {
        return id >= 1 && id <= users.size() ? users.get((int) (id - 1)) : null;
    }
}
