// Part of the stand-in for the app's server (see StubServer): the data it keeps in memory.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class Store {

    /** Users by user name: each a JSON object with userId, userName, password, organizationCode, role. */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** User ids by access token. */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** The books this server hands out, by book id (see Books). */
    public final Map<String, Books.Book> books = new LinkedHashMap<>();
    /** The last-read location each user reported, by user id + "/" + book id. */
    public final Map<String, JSONObject> lastRead = new LinkedHashMap<>();

    Store() {
        try {
            addUser("reader@example.com", "secret1", "ORG1", "student").put("name", "Sample Reader");
            addUser("teacher@example.com", "secret1", "ORG1", "teacher").put("name", "Sample Teacher");
            for (Books.Book book : Books.samples()) {
                books.put(book.id, book);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized JSONObject addUser(String userName, String password, String organizationCode, String role)
            throws JSONException {
        JSONObject user = new JSONObject()
                .put("userId", String.valueOf(users.size() + 1))
                .put("userName", userName)
                .put("email", userName)
                .put("name", userName)
                .put("password", password)
                .put("organizationCode", organizationCode)
                .put("role", role)
                .put("imageUrl", "");
        users.put(userName, user);
        return user;
    }

    public synchronized JSONObject userById(String userId) {
        for (JSONObject user : users.values()) {
            if (user.optString("userId").equals(userId)) {
                return user;
            }
        }
        return null;
    }

    public synchronized String newToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    public synchronized String userIdFor(String token) {
        return token == null ? null : tokens.get(token);
    }
}
