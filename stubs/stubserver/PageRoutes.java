// Part of the stand-in for the app's server (see StubServer): the static pages the app opens in its
// web screen (AppConstants: about, help, user guide, xAPI report home, wiki), the quiz attempts
// SyncProxy posts to submitTestAttemptsUrl (answered with "submitTestAttemptsResult", as
// SyncProxy reads it) and the learning statements it posts to the statement service (answered with
// "message"), and the report the web pages ask for with a form POST (the user's stored attempts).
// Attempts and statements are kept per user, who is known by the accessToken header.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PageRoutes implements StubServer.Route {

    private static final List<String> PAGES = Arrays.asList("about", "help", "userguide", "home", "wiki");
    private static final Pattern PAGE = Pattern.compile("/pages/([a-z]+)\\.html");
    private static final Pattern ATTEMPTS = Pattern.compile("/user/([^/]+)/books/([^/]+)/testattempts/?");

    /** Quiz attempts received: each {userId, bookId, attempt}. */
    public static final List<JSONObject> attempts = new ArrayList<>();
    /** Attempt posts refused (token unknown or of another user). */
    public static int refusedAttemptPosts;
    /** Learning statements received: each {userId, statement}. */
    public static final List<JSONObject> statements = new ArrayList<>();

    private final Store store;

    public PageRoutes(Store store) {
        this.store = store;
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) throws Exception {
        Matcher page = PAGE.matcher(request.path);
        if (request.method.equals("GET") && page.matches() && PAGES.contains(page.group(1))) {
            String html = "<html><head><title>" + page.group(1) + "</title></head><body><h1>" + page.group(1)
                    + "</h1><p>The " + page.group(1) + " page.</p></body></html>";
            return new StubServer.Reply(200, "text/html", html.getBytes(StandardCharsets.UTF_8));
        }
        if (!request.method.equals("POST")) {
            return null;
        }
        String userId = store.userIdFor(request.accessToken);
        Matcher attempt = ATTEMPTS.matcher(request.path);
        if (attempt.matches()) {
            boolean accepted = userId != null && userId.equals(attempt.group(1));
            if (accepted) {
                JSONArray sent = new JSONArray(new JSONObject(request.text()).getString("jsonData"));
                synchronized (attempts) {
                    for (int i = 0; i < sent.length(); i++) {
                        attempts.add(new JSONObject().put("userId", userId).put("bookId", attempt.group(2))
                                .put("attempt", sent.getJSONObject(i)));
                    }
                }
            } else {
                synchronized (attempts) {
                    refusedAttemptPosts++;
                }
            }
            return StubServer.Reply.json(new JSONObject().put("submitTestAttemptsResult", accepted));
        }
        if (request.path.equals("/api/service/report")) {
            // Form fields userId and bookId, URL-encoded as the web screen's bridge sends them.
            String form = request.text();
            String bookId = formParam(form, "bookId");
            if (userId == null || !userId.equals(formParam(form, "userId"))) {
                return StubServer.Reply.json(new JSONObject().put("error", "-1"));
            }
            JSONArray found = new JSONArray();
            synchronized (attempts) {
                for (JSONObject sent : attempts) {
                    if (sent.getString("userId").equals(userId) && sent.getString("bookId").equals(bookId)) {
                        found.put(sent.getJSONObject("attempt"));
                    }
                }
            }
            return StubServer.Reply.json(new JSONObject().put("userId", userId).put("bookId", bookId)
                    .put("attempts", found));
        }
        if (request.path.equals("/api/service/quiz")) {
            if (userId == null) {
                return StubServer.Reply.json(new JSONObject().put("message", "unknown user"));
            }
            synchronized (statements) {
                statements.add(new JSONObject().put("userId", userId).put("statement", new JSONObject(request.text())));
            }
            return StubServer.Reply.json(new JSONObject().put("message", "success"));
        }
        return null;
    }

    /** One field of an application/x-www-form-urlencoded body, decoded, or null. */
    static String formParam(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
