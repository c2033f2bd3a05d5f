// Part of the stand-in for the app's server (see StubServer): annotation and bookmark sync, reading
// groups, and uploads of annotation recordings and files, with the request and reply fields the
// app's SyncManager/SyncTask, GroupsTask and UploadService's FileUploadThread send and read.
// Annotations are kept per book and shared: a user sees his own and those shared with one of his
// groups. Bookmarks and uploaded files are kept per user. Error -1 is the code the app's
// ExceptionHandler reads as an expired access token. Written from the app's callers.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SyncRoutes implements StubServer.Route {

    private static final Pattern BOOK = Pattern.compile("/user/([^/]+)/books/([^/]+)/(sync|groups)/?");
    private static final Pattern UPLOAD = Pattern.compile("/user/([^/]+)/upload/?");

    /** An annotation as the server keeps it: the JSON last sent, when it last changed, deleted or not. */
    public static final class Kept {
        public JSONObject json;
        public long time;
        public boolean deleted;
    }

    /** An uploaded file: the name it came with and its bytes. */
    public static final class Upload {
        public final String name;
        public final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** Annotations by book id, then by annotation id. */
    public final Map<String, Map<String, Kept>> annotations = new LinkedHashMap<>();
    /** Bookmarks by user id, then book id, then bookmark id. */
    public final Map<String, Map<String, Map<String, JSONObject>>> bookmarks = new LinkedHashMap<>();
    /** Shared groups (besides each user's private group and the public one) by id, and their member ids. */
    public final Map<String, JSONObject> groups = new LinkedHashMap<>();
    public final Map<String, Set<String>> members = new LinkedHashMap<>();
    /** Uploaded files by user id, then "annotationId:fileId". */
    public final Map<String, Map<String, Upload>> uploads = new LinkedHashMap<>();

    /** The instance the running server uses, for tests to read what it keeps. */
    public static SyncRoutes running;

    private final Store store;
    private long clock;

    public SyncRoutes(Store store) {
        this.store = store;
        running = this;
        try {
            groups.put("class-1", new JSONObject().put("id", "class-1").put("title", "Class 1").put("groupType", "class"));
            members.put("class-1", new LinkedHashSet<>(Arrays.asList("1", "2")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) throws Exception {
        Matcher book = BOOK.matcher(request.path);
        Matcher upload = UPLOAD.matcher(request.path);
        if (book.matches()) {
            String userId = store.userIdFor(request.accessToken);
            if (userId == null || !userId.equals(book.group(1))) {
                return StubServer.Reply.json(LoginRoutes.error(-1));
            }
            synchronized (this) {
                if (book.group(3).equals("sync") && request.method.equals("POST")) {
                    return StubServer.Reply.json(sync(userId, book.group(2), new JSONObject(request.text())));
                }
                if (book.group(3).equals("groups") && request.method.equals("GET")) {
                    return StubServer.Reply.json(groups(userId, request.param("groups")));
                }
            }
        } else if (upload.matches() && request.method.equals("POST")) {
            String userId = store.userIdFor(request.accessToken);
            if (userId == null || !userId.equals(upload.group(1))) {
                return new StubServer.Reply(401, "application/json", LoginRoutes.error(-1).toString().getBytes(StandardCharsets.UTF_8));
            }
            return upload(userId, request);
        }
        return null;
    }

    /** The groups a user belongs to: his private group, the public group and the shared ones he is in. */
    public synchronized List<JSONObject> groupsOf(String userId) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        result.add(group("private-" + userId, "Private", "private", Arrays.asList(userId)));
        result.add(group("public", "Public", "public", new ArrayList<>(idsOfAllUsers())));
        for (Map.Entry<String, Set<String>> entry : members.entrySet()) {
            if (entry.getValue().contains(userId)) {
                JSONObject shared = groups.get(entry.getKey());
                result.add(group(entry.getKey(), shared.getString("title"), shared.getString("groupType"),
                        new ArrayList<>(entry.getValue())));
            }
        }
        return result;
    }

    private Set<String> idsOfAllUsers() {
        Set<String> ids = new LinkedHashSet<>();
        synchronized (store) {
            for (JSONObject user : store.users.values()) {
                ids.add(user.optString("userId"));
            }
        }
        return ids;
    }

    private JSONObject group(String id, String title, String type, List<String> memberIds) throws Exception {
        JSONArray owners = new JSONArray();
        for (String memberId : memberIds) {
            JSONObject user = store.userById(memberId);
            owners.put(new JSONObject().put("id", memberId).put("name", user == null ? "" : user.optString("name")));
        }
        return new JSONObject().put("id", id).put("title", title).put("groupType", type)
                .put("owners", owners).put("totalSubscribers", owners.length()).put("lastModifiedTime", "0");
    }

    /** The groups the device lacks (as objects) and those it has that the user has left (as ids). */
    private JSONObject groups(String userId, String known) throws Exception {
        Set<String> has = new LinkedHashSet<>();
        if (known != null && !known.isEmpty()) {
            has.addAll(Arrays.asList(known.split(",")));
        }
        JSONArray subscribed = new JSONArray();
        Set<String> current = new HashSet<>();
        for (JSONObject group : groupsOf(userId)) {
            current.add(group.getString("id"));
            if (!has.contains(group.getString("id"))) {
                subscribed.put(group);
            }
        }
        JSONArray unsubscribed = new JSONArray();
        for (String id : has) {
            if (!current.contains(id)) {
                unsubscribed.put(id);
            }
        }
        return new JSONObject().put("subscribedGroups", subscribed).put("unsubscribedGroups", unsubscribed);
    }

    private boolean visible(String userId, JSONObject annotation) throws Exception {
        if (userId.equals(annotation.optString("owner"))) {
            return true;
        }
        JSONArray shared = annotation.optJSONArray("groups");
        Set<String> mine = new HashSet<>();
        for (JSONObject group : groupsOf(userId)) {
            mine.add(group.getString("id"));
        }
        for (int i = 0; shared != null && i < shared.length(); i++) {
            if (mine.contains(shared.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the device's changed annotations, deletions and bookmarks, and answers with what changed
     * since its lastSyncTime (its own changes included, so it can mark them synced), what it holds
     * that is gone, the user's bookmarks of the book, and the new lastSyncTime.
     */
    private JSONObject sync(String userId, String bookId, JSONObject body) throws Exception {
        if (body.has("syncData")) {
            body = new JSONObject(body.getString("syncData"));
        }
        long since = 0;
        try {
            since = Long.parseLong(body.optString("lastSyncTime", "0"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        long now = clock = Math.max(System.currentTimeMillis(), clock + 1);
        // The JavaScript Date form the app's feed reads ("EEE MMM dd yyyy kk:mm:ss zzzz").
        SimpleDateFormat stamp = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss 'GMT+00:00'", Locale.US);
        stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Kept> kept = annotations.computeIfAbsent(bookId, k -> new LinkedHashMap<>());

        JSONArray sent = body.optJSONArray("annotations");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject annotation = new JSONObject(sent.getJSONObject(i).toString());
            Kept old = kept.get(annotation.getString("id"));
            if (old != null && (old.deleted || !visible(userId, old.json))) {
                continue;
            }
            if (!annotation.has("owner") || annotation.optString("owner").isEmpty()) {
                annotation.put("owner", old == null ? userId : old.json.optString("owner"));
            }
            annotation.put("bookId", bookId).put("lastModifiedTime", stamp.format(new Date(now)));
            Kept entry = old == null ? new Kept() : old;
            entry.json = annotation;
            entry.time = now;
            kept.put(annotation.getString("id"), entry);
        }
        JSONArray deleted = body.optJSONArray("deletedAnnotations");
        for (int i = 0; deleted != null && i < deleted.length(); i++) {
            Kept entry = kept.get(deleted.getString(i));
            if (entry != null && entry.json.optString("owner").equals(userId)) {
                entry.deleted = true;
                entry.time = now;
            }
        }

        Set<String> existing = new HashSet<>();
        JSONArray held = body.optJSONArray("existingAnnotations");
        for (int i = 0; held != null && i < held.length(); i++) {
            existing.add(held.getString(i));
        }
        Set<String> asked = new LinkedHashSet<>(existing);
        for (int i = 0; deleted != null && i < deleted.length(); i++) {
            asked.add(deleted.getString(i));
        }
        JSONArray changed = new JSONArray();
        JSONArray gone = new JSONArray();
        for (Kept entry : kept.values()) {
            String id = entry.json.getString("id");
            boolean canSee = !entry.deleted && visible(userId, entry.json);
            if (canSee && (entry.time > since || !existing.contains(id))) {
                changed.put(entry.json);
            } else if (!canSee && asked.contains(id)) {
                gone.put(id);
            }
        }

        JSONObject reply = new JSONObject().put("lastSyncTime", String.valueOf(now))
                .put("annotations", changed).put("deletedAnnotations", gone);
        JSONArray filter = body.optJSONArray("syncFilter");
        if (filter == null || filter.toString().contains("\"bookmarks\"")) {
            reply.put("bookmarks", syncBookmarks(userId, bookId, body));
        }
        return reply;
    }

    private JSONArray syncBookmarks(String userId, String bookId, JSONObject body) throws Exception {
        Map<String, JSONObject> marks = bookmarks.computeIfAbsent(userId, k -> new LinkedHashMap<>())
                .computeIfAbsent(bookId, k -> new LinkedHashMap<>());
        JSONArray sent = body.optJSONArray("bookmarks");
        if (sent != null && !body.has("deletedBookmarks")) {
            // Without deletedBookmarks the device sent its whole list (SyncManager's first-run mode).
            marks.clear();
        }
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject mark = new JSONObject(sent.getJSONObject(i).toString());
            boolean remove = mark.optBoolean("isDeleted");
            mark.remove("isDirty");
            mark.remove("isDeleted");
            if (remove) {
                marks.remove(mark.getString("id"));
            } else {
                marks.put(mark.getString("id"), mark);
            }
        }
        JSONArray deleted = body.optJSONArray("deletedBookmarks");
        for (int i = 0; deleted != null && i < deleted.length(); i++) {
            marks.remove(deleted.getString(i));
        }
        return new JSONArray(marks.values());
    }

    /** Multipart with a file part "filename" and text parts annotationId and fileId (absent for recordings). */
    private StubServer.Reply upload(String userId, StubServer.Request request) throws Exception {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(request.contentType));
        if (boundary.find()) {
            readMultipart(request.body, boundary.group(1), parts, names);
        }
        if (!parts.containsKey("filename") || !parts.containsKey("annotationId")) {
            return new StubServer.Reply(400, "text/plain", "filename and annotationId are required".getBytes(StandardCharsets.UTF_8));
        }
        String fileId = parts.containsKey("fileId") ? new String(parts.get("fileId"), StandardCharsets.UTF_8) : "";
        String key = new String(parts.get("annotationId"), StandardCharsets.UTF_8) + ":" + fileId;
        synchronized (this) {
            uploads.computeIfAbsent(userId, k -> new LinkedHashMap<>())
                    .put(key, new Upload(names.get("filename"), parts.get("filename")));
        }
        return StubServer.Reply.json(new JSONObject().put("success", "true"));
    }

    private static void readMultipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> names) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headerEnd + 4, next));
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (file.find()) {
                    names.put(name.group(1), file.group(1));
                }
            }
            start = next + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
