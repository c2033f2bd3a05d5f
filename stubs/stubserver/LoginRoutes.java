// Part of the stand-in for the app's server (see StubServer): log in (by name and password, or by a
// user id and a token it gave out), register, and log out, with the request and reply fields the
// app's LoginTask, AutoLoginTask, SignupTask and WarmUpTask send and read. Error codes are the ones
// the app's ExceptionHandler and LoginViewMediator map: 1 wrong name or password, 35 name taken,
// 36 wrong organisation code. Password recovery (a code kept for the user name, which the real
// server would mail as a reset link) and reset (that code and a new password) answer 23 for an
// unknown user name and 31 for an unknown recovery code.
package stubserver;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LoginRoutes implements StubServer.Route {

    private static final Pattern LOGOUT = Pattern.compile("/user/([^/]+)/logout/?");

    private final Store store;

    public LoginRoutes(Store store) {
        this.store = store;
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) throws Exception {
        if (!request.method.equals("POST")) {
            return null;
        }
        if (request.path.equals("/user/login/")) {
            return StubServer.Reply.json(login(new JSONObject(request.text())));
        }
        if (request.path.equals("/user/register/")) {
            return StubServer.Reply.json(register(new JSONObject(request.text())));
        }
        if (request.path.equals("/user/password/recover/")) {
            return StubServer.Reply.json(recover(new JSONObject(request.text())));
        }
        if (request.path.equals("/user/password/reset/")) {
            return StubServer.Reply.json(reset(new JSONObject(request.text())));
        }
        Matcher logout = LOGOUT.matcher(request.path);
        if (logout.matches()) {
            synchronized (store) {
                store.tokens.remove(request.accessToken);
            }
            return StubServer.Reply.json(new JSONObject().put("success", "true"));
        }
        return null;
    }

    private JSONObject login(JSONObject body) throws Exception {
        synchronized (store) {
            JSONObject user;
            if (body.has("userId") && !body.optString("userId").isEmpty()) {
                // A returning device: the user id and a token this server gave out.
                user = store.userById(body.getString("userId"));
                String token = body.optString("accessToken", body.optString("authToken"));
                if (user == null || !user.getString("userId").equals(store.userIdFor(token))) {
                    return error(1);
                }
            } else {
                String name = body.has("userName") ? body.optString("userName") : body.optString("name");
                user = store.users.get(name);
                if (user == null || !user.getString("password").equals(body.optString("password"))) {
                    return error(1);
                }
                // A user registered without an organisation (the app's organisationCode is empty) has none to check.
                if (body.has("organizationCode") && !body.isNull("organizationCode") && !user.optString("organizationCode").isEmpty()
                        && !user.optString("organizationCode").equalsIgnoreCase(body.optString("organizationCode"))) {
                    return error(36);
                }
            }
            JSONObject reply = new JSONObject();
            for (String key : new String[]{"userId", "name", "userName", "role", "organizationCode", "email", "imageUrl"}) {
                reply.put(key, user.optString(key));
            }
            reply.put("orgId", user.optString("organizationCode"));
            reply.put("deviceId", body.optString("deviceId"));
            reply.put("accessToken", store.newToken(user.getString("userId")));
            return reply;
        }
    }

    private JSONObject register(JSONObject body) throws Exception {
        synchronized (store) {
            String name = body.optString("userName");
            if (store.users.containsKey(name)) {
                return error(35);
            }
            JSONObject user = store.addUser(name, body.optString("password"), body.optString("orgCode"), "student");
            user.put("name", body.optString("name", name));
            return new JSONObject().put("success", "true").put("userId", user.getString("userId"));
        }
    }

    private JSONObject recover(JSONObject body) throws Exception {
        synchronized (store) {
            String name = body.optString("userName");
            if (!store.users.containsKey(name)) {
                return error(23);
            }
            String code = java.util.UUID.randomUUID().toString();
            store.recoveryCodes.put(code, name);
            return new JSONObject().put("success", "true");
        }
    }

    private JSONObject reset(JSONObject body) throws Exception {
        synchronized (store) {
            String name = store.recoveryCodes.remove(body.optString("recoveryCode"));
            if (name == null || body.optString("password").isEmpty()) {
                return error(31);
            }
            store.users.get(name).put("password", body.getString("password"));
            return new JSONObject().put("success", "true");
        }
    }

    static JSONObject error(int code) throws Exception {
        return new JSONObject().put("error", String.valueOf(code));
    }
}
