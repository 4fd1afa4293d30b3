package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend, which can't be had here: a small working replacement on the JDK's
 * HTTP server, with Gson for JSON, that keeps its data in memory. It listens on localhost, port 8080
 * for the user service (/v1/...) and port 80 for the rest of the API (/api/...), with the endpoints
 * that the app calls. Every answer comes from what was stored; an unknown user, goal or team gets
 * 404, a body it can't read 400. Goals are made in the chat with the bot and teams by their owners,
 * neither of which is here: a run hands them over with addGoal and addTeam, as those sides would.
 */
public final class Backend {

    /** Reads JSON objects as maps, arrays as lists and whole numbers as Long; writes nulls too. */
    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** The two running servers; none while stopped. */
    private static final List<HttpServer> sServers = new ArrayList<>();
    /** Each user's profile by user id. */
    private static final Map<String, Map<String, Object>> sUsers = new LinkedHashMap<>();
    /** Each user's daily totals (move points) by user id, then by date. */
    private static final Map<String, Map<String, Object>> sDailyTotals = new HashMap<>();
    /** Each user's goal by user id. */
    private static final Map<String, Map<String, Object>> sGoals = new HashMap<>();
    /** Each team by team id. */
    private static final Map<String, Map<String, Object>> sTeams = new LinkedHashMap<>();

    private Backend() {
    }

    /** Starts both ports once; later calls do nothing until stop. */
    public static synchronized void start() throws IOException {
        if (sServers.isEmpty()) {
            for (int port : new int[]{8080, 80}) {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                server.createContext("/", Backend::handle);
                server.start();
                sServers.add(server);
            }
        }
    }

    /**
     * Takes the backend off the network, as an outage would; the data stays for the next start.
     * Not under the handlers' lock, so an answer in progress can finish.
     */
    public static void stop() {
        for (HttpServer server : sServers) {
            server.stop(0);
        }
        sServers.clear();
    }

    /** The bot's side: the user's new goal, with dates as "yyyy-MM-dd HH:mm:ss". */
    public static synchronized void addGoal(String userId, int goalPoints, String startDate, String endDate) {
        Map<String, Object> goal = new LinkedHashMap<>();
        goal.put("goal_points", goalPoints);
        goal.put("current_points", 0);
        goal.put("start_date", startDate);
        goal.put("end_date", endDate);
        sGoals.put(userId, goal);
    }

    /** The team owners' side: a new team. Returns its id. */
    public static synchronized String addTeam(String name, String imageUrl) {
        Map<String, Object> team = new LinkedHashMap<>();
        String id = String.valueOf(sTeams.size() + 1);
        team.put("id", id);
        team.put("name", name);
        team.put("image_url", imageUrl);
        sTeams.put(id, team);
        return id;
    }

    /** A copy of the user's stored profile, or null. */
    public static synchronized Map<String, Object> getUser(String userId) {
        return sUsers.containsKey(userId) ? new LinkedHashMap<>(sUsers.get(userId)) : null;
    }

    /** A copy of the user's stored goal, or null. */
    public static synchronized Map<String, Object> getGoal(String userId) {
        return sGoals.containsKey(userId) ? new LinkedHashMap<>(sGoals.get(userId)) : null;
    }

    /** A copy of the user's stored daily totals by date. */
    public static synchronized Map<String, Object> getDailyTotals(String userId) {
        return new TreeMap<>(sDailyTotals.getOrDefault(userId, new TreeMap<>()));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String route = exchange.getRequestMethod() + " " + exchange.getLocalAddress().getPort()
                + exchange.getRequestURI().getPath();
        int status = 200;
        Object answer;
        synchronized (Backend.class) {
            try {
                answer = answer(route, form(exchange.getRequestURI().getRawQuery()), body);
            } catch (RuntimeException e) {
                status = 400;
                answer = error(e.toString());
            }
        }
        if (answer == null) {
            status = 404;
            answer = error("not found");
        }
        boolean page = answer instanceof String;
        byte[] bytes = (page ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @SuppressWarnings("unchecked")
    private static Object answer(String route, Map<String, String> query, String body) {
        switch (route) {
            case "POST 8080/v1/user":
                return findOrCreateUser(form(body));
            case "POST 8080/v1/user/add": {
                // The body is the user as the app stores it; it replaces the stored profile's keys.
                Map<String, Object> profile = GSON.fromJson(body, Map.class);
                Map<String, Object> user = sUsers.get(String.valueOf(profile.get("id")));
                if (user != null) {
                    user.putAll(profile);
                }
                return user;
            }
            case "POST 8080/v1/user/tracker_connected": {
                Map<String, Object> user = sUsers.get(form(body).get("user_id"));
                if (user != null) {
                    user.put("tracker_connected", 1);
                }
                return user;
            }
            case "POST 80/api/daily_total/index.php": {
                List<Object> totals = (List<Object>) GSON.fromJson(body, Map.class).get("daily_totals");
                for (Object item : totals) {
                    Map<String, Object> total = (Map<String, Object>) item;
                    sDailyTotals.computeIfAbsent(String.valueOf(total.get("user_id")), id -> new TreeMap<>())
                            .put((String) total.get("date"), total.get("kcal"));
                }
                return map("stored", totals.size());
            }
            case "GET 80/api/active_goal/index.php":
                // A user with no goal gets an empty object.
                return sGoals.getOrDefault(query.get("user_id"), new LinkedHashMap<>());
            case "POST 80/api/active_goal/index.php": {
                Map<String, Object> points = GSON.fromJson(body, Map.class);
                Map<String, Object> goal = sGoals.get(String.valueOf(points.get("user_id")));
                if (goal != null) {
                    goal.put("current_points", points.get("currentPoints"));
                }
                return goal;
            }
            case "GET 80/api/team_details/index.php":
                return sTeams.get(query.get("team_id"));
            case "GET 80/api/team_list/index.php":
                return new ArrayList<>(sTeams.values());
            case "POST 80/api/team_join/post.php": {
                Map<String, Object> join = GSON.fromJson(body, Map.class);
                Map<String, Object> user = sUsers.get(String.valueOf(join.get("user_id")));
                Map<String, Object> team = sTeams.get(String.valueOf(join.get("team_id")));
                if (user == null || team == null) {
                    return null;
                }
                user.put("team_id", team.get("id"));
                return team;
            }
            case "GET 80/api/profile/index.php":
                return profilePage(query.get("user_id"));
            default:
                return null;
        }
    }

    /**
     * Finds the user by Facebook id, or registers a new one. The answer is the profile, with the
     * user's ids again under "user" and the whole profile under "profile".
     */
    private static Map<String, Object> findOrCreateUser(Map<String, String> form) {
        String facebookId = form.get("fb_app_id");
        Map<String, Object> profile = null;
        for (Map<String, Object> user : sUsers.values()) {
            if (facebookId != null && facebookId.equals(user.get("fb_app_id"))) {
                profile = user;
            }
        }
        if (profile == null) {
            profile = new LinkedHashMap<>();
            profile.put("id", String.valueOf(sUsers.size() + 1));
            profile.put("fb_app_id", facebookId);
            profile.put("platform", form.get("platform"));
            profile.put("tracker_connected", 0);
            sUsers.put((String) profile.get("id"), profile);
        }
        Map<String, Object> answer = new LinkedHashMap<>(profile);
        Map<String, Object> user = map("id", profile.get("id"));
        user.put("fb_app_id", facebookId);
        answer.put("user", user);
        answer.put("profile", profile);
        return answer;
    }

    private static String profilePage(String userId) {
        Map<String, Object> user = sUsers.get(userId);
        if (user == null) {
            return null;
        }
        Map<String, Object> goal = sGoals.getOrDefault(userId, new HashMap<>());
        StringBuilder page = new StringBuilder("<html><body><h1>Jolt profile</h1><dl>");
        for (Object[] row : new Object[][]{
                {"User", user.get("id")},
                {"Facebook id", user.get("fb_app_id")},
                {"Name", user.get("first_name") + " " + user.get("last_name")},
                {"Weight (kg)", user.get("weight")},
                {"Height (cm)", user.get("height")},
                {"Team", user.get("team_id")},
                {"Goal points", goal.get("goal_points")},
                {"Current points", goal.get("current_points")},
                {"Days synced", sDailyTotals.getOrDefault(userId, new TreeMap<>()).size()}}) {
            page.append("<dt>").append(row[0]).append("</dt><dd>")
                    .append(String.valueOf(row[1]).replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</dd>");
        }
        return page.append("</dl></body></html>").toString();
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static Map<String, Object> error(String message) {
        return map("error", message);
    }

    /** Reads a form body or a query: name=value pairs joined by '&'. */
    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }
}
