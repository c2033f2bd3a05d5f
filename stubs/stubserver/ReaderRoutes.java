// Part of the stand-in for the app's server (see StubServer): what the reader reports while a book
// is open. POST /user/<userId>/books/<bookId>/lastread/ (BookshelfManager's XapiSendTask, sent when
// the reader saves its reading location online) carries the location JSON the page gave; it is
// kept per user and book in Store.lastRead. The caller must be the user the path names (header
// accessToken) and the book must be one the server has.
package stubserver;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReaderRoutes implements StubServer.Route {

    private static final Pattern LAST_READ = Pattern.compile("/user/([^/]+)/books/([^/]+)/lastread/?");

    private final Store store;

    public ReaderRoutes(Store store) {
        this.store = store;
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) throws Exception {
        Matcher lastRead = LAST_READ.matcher(request.path);
        if (!request.method.equals("POST") || !lastRead.matches()) {
            return null;
        }
        synchronized (store) {
            String userId = lastRead.group(1);
            if (!userId.equals(store.userIdFor(request.accessToken))) {
                return StubServer.Reply.json(LoginRoutes.error(-1));
            }
            if (!store.books.containsKey(lastRead.group(2))) {
                return StubServer.Reply.notFound();
            }
            JSONObject location = new JSONObject(request.text());
            location.put("timestamp", location.optString("timestamp", String.valueOf(System.currentTimeMillis())));
            store.lastRead.put(userId + "/" + lastRead.group(2), location);
            return StubServer.Reply.json(new JSONObject().put("success", "true"));
        }
    }
}
