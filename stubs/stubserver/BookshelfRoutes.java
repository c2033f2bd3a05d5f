// Part of the stand-in for the app's server (see StubServer): each user's bookshelf (memberships and
// the books they hold, with a subscription per membership type), access codes to redeem, returning a
// borrowed book, the last-read location, and the books' cover images. Request and reply fields are
// the ones the app's BookshelfFetchTask / BookshelfUpdateTask (POST bookshelfUrl {"books":[...]} ->
// {"membership":[...],"books":[...]}), CodeRequestTask (POST bookAccessUrl {"code"}), ReturnBookTask
// (POST returnToLibraryUrl {"subscriptionId"} -> {"success"}) and XapiSendTask (POST lastReadUrl,
// the location) send and read. Error codes are the ones ExceptionHandler and BookshelfViewMediator
// map: -1 unknown token, 33 invalid code, 34 no such book, 39 activation deadline passed, 40 not yet
// started, 19 expired, 21 membership type already held.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BookshelfRoutes implements StubServer.Route {

    private static final Pattern SHELF = Pattern.compile("/user/([^/]+)/bookshelf/?");
    private static final Pattern ACCESS = Pattern.compile("/user/([^/]+)/bookaccess/?");
    private static final Pattern RETURN = Pattern.compile("/user/([^/]+)/library/return/?");
    private static final Pattern LAST_READ = Pattern.compile("/user/([^/]+)/books/([^/]+)/lastread/?");
    private static final Pattern COVER = Pattern.compile("/books/([^/]+)/cover\\.png");

    /** A far expiry, the "perpetual" one the app recognises by its year. */
    public static final String FAR = "2599-12-31T00:00:00Z";

    /** One user's shelf. */
    public static final class Shelf {
        /** Memberships by type: {type, name, expiry, status, drmMobileEnabled, maxBooksAllowed}. */
        public final Map<String, JSONObject> memberships = new LinkedHashMap<>();
        /** The user's books by id, as the reply lists them (subscriptions included). */
        public final Map<String, JSONObject> books = new LinkedHashMap<>();
    }

    /** An access code: grants a book (under a subscription type) or a membership. */
    public static final class AccessCode {
        final String bookId;
        final String type;
        final String startDate;
        final String deadline;
        final String expiry;

        AccessCode(String bookId, String type, String startDate, String deadline, String expiry) {
            this.bookId = bookId;
            this.type = type;
            this.startDate = startDate;
            this.deadline = deadline;
            this.expiry = expiry;
        }
    }

    private final Store store;
    /** Shelves by user id (made on the user's first request). */
    public final Map<String, Shelf> shelves = new LinkedHashMap<>();
    /** Access codes by code (upper case). */
    public final Map<String, AccessCode> codes = new LinkedHashMap<>();

    public BookshelfRoutes(Store store) {
        this.store = store;
        synchronized (BookshelfRoutes.class) {
            current = this;
        }
        String past = Instant.now().minus(400, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
        String yesterday = Instant.now().minus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
        String nextMonth = Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
        String nextYear = Instant.now().plus(365, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
        codes.put("ORG-2026", new AccessCode(null, "organization", past, nextYear, nextYear));
        codes.put("BOOK-102", new AccessCode("102", "organization", past, nextYear, nextYear));
        codes.put("NOBOOK-999", new AccessCode("999", "portal", past, nextYear, nextYear));
        codes.put("OLD-2019", new AccessCode("102", "portal", past, nextYear, yesterday));
        codes.put("LATE-2025", new AccessCode("102", "portal", past, yesterday, nextYear));
        codes.put("SOON-2027", new AccessCode("102", "portal", nextMonth, nextYear, nextYear));
    }

    private static BookshelfRoutes current;

    /** The routes the running server registered (for tests that read or change a shelf). */
    public static synchronized BookshelfRoutes current() {
        return current;
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) throws Exception {
        Matcher cover = COVER.matcher(request.path);
        if (request.method.equals("GET") && cover.matches()) {
            return new StubServer.Reply(200, "image/png", coverPng(cover.group(1)));
        }
        if (!request.method.equals("POST")) {
            return null;
        }
        Matcher m;
        if ((m = SHELF.matcher(request.path)).matches()) {
            Shelf shelf = shelfFor(m.group(1), request.accessToken);
            return StubServer.Reply.json(shelf == null ? LoginRoutes.error(-1) : shelfReply(m.group(1), shelf, request.text()));
        }
        if ((m = ACCESS.matcher(request.path)).matches()) {
            Shelf shelf = shelfFor(m.group(1), request.accessToken);
            return StubServer.Reply.json(shelf == null ? LoginRoutes.error(-1)
                    : redeem(shelf, new JSONObject(request.text()).optString("code")));
        }
        if ((m = RETURN.matcher(request.path)).matches()) {
            Shelf shelf = shelfFor(m.group(1), request.accessToken);
            return StubServer.Reply.json(shelf == null ? LoginRoutes.error(-1)
                    : giveBack(shelf, new JSONObject(request.text()).optString("subscriptionId")));
        }
        if ((m = LAST_READ.matcher(request.path)).matches()) {
            Shelf shelf = shelfFor(m.group(1), request.accessToken);
            synchronized (store) {
                if (shelf == null || !shelf.books.containsKey(m.group(2))) {
                    return StubServer.Reply.json(LoginRoutes.error(34));
                }
                store.lastRead.put(m.group(1) + "/" + m.group(2), new JSONObject(request.text()));
            }
            return StubServer.Reply.json(new JSONObject().put("success", "true"));
        }
        return null;
    }

    /** The shelf of the user the token belongs to, when the path names that user; null otherwise. */
    public Shelf shelfFor(String userId, String token) throws JSONException {
        synchronized (store) {
            if (!userId.equals(store.userIdFor(token))) {
                return null;
            }
            Shelf shelf = shelves.get(userId);
            if (shelf == null) {
                shelf = new Shelf();
                shelf.memberships.put("portal", membership("portal", "Portal", FAR));
                shelf.memberships.put("library", membership("library", "Library", FAR).put("maxBooksAllowed", 2));
                // Every book is on the portal (the full one bought for good, the sample free for a
                // month), added a day apart; the full book is also borrowed from the library, for half a year.
                int day = store.books.size();
                for (Books.Book book : store.books.values()) {
                    String start = Instant.now().minus(day--, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
                    if (!book.sample) {
                        add(shelf, book.id, "library", Instant.now().plus(180, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString(), start);
                    }
                    add(shelf, book.id, "portal", book.sample ? Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString() : FAR, start);
                }
                shelves.put(userId, shelf);
            }
            return shelf;
        }
    }

    /**
     * The memberships and the books the client lacks or holds in another state (version, status,
     * subscriptions); a book whose only news is a later last-read location goes with just that.
     */
    private JSONObject shelfReply(String userId, Shelf shelf, String body) throws JSONException {
        Map<String, JSONObject> known = new LinkedHashMap<>();
        JSONArray sent = body.isEmpty() ? new JSONArray() : new JSONObject(body).optJSONArray("books");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            known.put(sent.getJSONObject(i).optString("id"), sent.getJSONObject(i));
        }
        synchronized (store) {
            JSONArray memberships = new JSONArray();
            for (JSONObject membership : shelf.memberships.values()) {
                memberships.put(new JSONObject(membership.toString()).put("status", statusOf(membership.getString("expiry"))));
            }
            JSONArray books = new JSONArray();
            for (JSONObject book : shelf.books.values()) {
                JSONObject reply = new JSONObject(book.toString());
                JSONObject location = store.lastRead.get(userId + "/" + book.getString("id"));
                reply.put("lastReadLocation", location == null ? "" : location.toString());
                JSONArray subscriptions = reply.getJSONArray("subscriptions");
                for (int i = 0; i < subscriptions.length(); i++) {
                    JSONObject subscription = subscriptions.getJSONObject(i);
                    subscription.put("status", statusOf(subscription.getString("expiry")));
                }
                JSONObject client = known.get(book.getString("id"));
                if (client == null || !client.optString("version").equals(reply.getString("version"))
                        || client.optInt("bookStatus") != reply.optInt("bookStatus")
                        || !sameSubscriptions(client.optJSONArray("subscriptions"), subscriptions)) {
                    books.put(reply);
                } else if (!reply.optString("lastReadLocation").isEmpty()
                        && timestamp(reply.optString("lastReadLocation")) > timestamp(client.optString("lastReadLocation"))) {
                    books.put(new JSONObject().put("id", reply.getString("id")).put("version", reply.getString("version"))
                            .put("lastReadLocation", reply.getString("lastReadLocation")));
                }
            }
            return new JSONObject().put("membership", memberships).put("books", books);
        }
    }

    private JSONObject redeem(Shelf shelf, String text) throws Exception {
        AccessCode code = codes.get(text.trim().toUpperCase());
        if (code == null) {
            return LoginRoutes.error(33);
        }
        Instant now = Instant.now();
        if (Instant.parse(code.startDate).isAfter(now)) {
            return LoginRoutes.error(40);
        }
        if (Instant.parse(code.deadline).isBefore(now)) {
            return LoginRoutes.error(39);
        }
        if (Instant.parse(code.expiry).isBefore(now)) {
            return LoginRoutes.error(19);
        }
        synchronized (store) {
            if (code.bookId == null) {
                if (shelf.memberships.containsKey(code.type)) {
                    return LoginRoutes.error(21);
                }
                shelf.memberships.put(code.type, membership(code.type, "Sample School", code.expiry));
                return new JSONObject().put("success", "true");
            }
            if (!store.books.containsKey(code.bookId)) {
                return LoginRoutes.error(34);
            }
            if (!shelf.memberships.containsKey(code.type)) {
                shelf.memberships.put(code.type, membership(code.type, "Sample School", code.expiry));
            }
            add(shelf, code.bookId, code.type, code.expiry, code.startDate);
            return new JSONObject().put("success", "true");
        }
    }

    /** Ends a library subscription; a book left with none leaves the shelf. */
    private JSONObject giveBack(Shelf shelf, String subscriptionId) throws Exception {
        synchronized (store) {
            for (JSONObject book : shelf.books.values()) {
                JSONArray subscriptions = book.getJSONArray("subscriptions");
                for (int i = 0; i < subscriptions.length(); i++) {
                    JSONObject subscription = subscriptions.getJSONObject(i);
                    if (subscription.getString("id").equals(subscriptionId) && subscription.getString("type").equals("library")) {
                        subscriptions.remove(i);
                        if (subscriptions.length() == 0) {
                            shelf.books.remove(book.getString("id"));
                        }
                        return new JSONObject().put("success", "true");
                    }
                }
            }
            return new JSONObject().put("success", "false");
        }
    }

    /** Puts a book on the shelf under one more subscription (a new book, or a new type for one held). */
    private void add(Shelf shelf, String bookId, String type, String expiry, String startDate) throws JSONException {
        JSONObject book = shelf.books.get(bookId);
        if (book == null) {
            book = store.books.get(bookId).toJson();
            if (book.optString("cover").startsWith("/")) {
                book.put("cover", StubServer.baseUrl() + book.getString("cover").substring(1));
            }
            book.put("subscriptions", new JSONArray()).put("expiry", expiry).put("lastReadLocation", "");
            shelf.books.put(bookId, book);
        }
        JSONArray subscriptions = book.getJSONArray("subscriptions");
        for (int i = 0; i < subscriptions.length(); i++) {
            if (subscriptions.getJSONObject(i).getString("type").equals(type)) {
                return;
            }
        }
        subscriptions.put(new JSONObject().put("id", type + "-" + bookId).put("type", type).put("status", "active")
                .put("expiry", expiry).put("startDate", startDate).put("isSample", store.books.get(bookId).sample));
    }

    private static JSONObject membership(String type, String name, String expiry) throws JSONException {
        return new JSONObject().put("type", type).put("name", name).put("expiry", expiry).put("status", "active")
                .put("drmMobileEnabled", true).put("maxBooksAllowed", -1);
    }

    private static String statusOf(String expiry) {
        return Instant.parse(expiry).isBefore(Instant.now()) ? "expired" : "active";
    }

    private static boolean sameSubscriptions(JSONArray client, JSONArray server) throws JSONException {
        if (client == null || client.length() != server.length()) {
            return false;
        }
        for (int i = 0; i < server.length(); i++) {
            JSONObject a = client.getJSONObject(i);
            JSONObject b = server.getJSONObject(i);
            for (String key : new String[]{"id", "type", "status", "expiry"}) {
                if (!a.optString(key).equals(b.optString(key))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The "timestamp" of a location (a zoned date as the app writes it, or millis), 0 when there is none. */
    private static long timestamp(String location) {
        try {
            Object value = location.isEmpty() ? null : new JSONObject(location).opt("timestamp");
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            return value == null ? 0 : java.time.OffsetDateTime.parse(value.toString()).toInstant().toEpochMilli();
        } catch (JSONException | java.time.format.DateTimeParseException e) {
            return 0;
        }
    }

    /** A small cover: a colour made from the book id, with a darker spine band. */
    static byte[] coverPng(String bookId) throws Exception {
        int rgb = 0x203040 + Math.abs(bookId.hashCode() % 0xA0A0A0);
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 60; x++) {
                image.setRGB(x, y, x < 8 ? (rgb >> 1) & 0x7F7F7F : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
