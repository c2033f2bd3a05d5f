// Part of the stand-in for the app's server (see StubServer): the data it keeps in memory.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class Store {

    /** Users by user name: each a JSON object with at least userId, userName and password. */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** User ids by access token. */
    public final Map<String, String> tokens = new LinkedHashMap<>();

    public synchronized String newToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    public synchronized String userIdFor(String token) {
        return token == null ? null : tokens.get(token);
    }
}
