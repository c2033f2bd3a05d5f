// Part of the stand-in for the app's server (see StubServer): what a book download fetches, for the
// books in Store.books (built by Books):
// - GET  /user/<userId>/books/<bookId>/details/   the details reply (DetailFetchTask), for the token's
//   own user; error 34 (bad book) for a book the server doesn't have, 1 for a wrong token;
// - GET  /books/<bookId>/web/<path>               the book's source files under its web path
//   (src_url), e.g. OEBPS/TOCData.json, which the overview fetches for a book not yet downloaded;
// - GET  /books/<bookId>/<isbn>.epub              the encrypted package (Books.Book.packageBytes);
// - GET  /books/<bookId>/<isbn>.db                the search database, written for the request;
// - GET  /books/<bookId>/assets/<name>.zip        an enrichment asset: the folder
//   books/<content>-assets/<name>/ zipped (the "html" assets the app unzips with zip4j). The asset
//   base is the book's opcr_url, its path the enrichment's downloadUrl (enrichments.json).
// Other paths under /books/ (the cover) are left to the other routes.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BookRoutes implements StubServer.Route {

    private static final Pattern DETAILS = Pattern.compile("/user/([^/]+)/books/([^/]+)/details/?");
    private static final Pattern FILE = Pattern.compile("/books/([^/]+)/(web/.+|[^/]+\\.epub|[^/]+\\.db|assets/[^/]+\\.zip)");

    private final Store store;

    public BookRoutes(Store store) {
        this.store = store;
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) throws Exception {
        if (!request.method.equals("GET")) {
            return null;
        }
        Matcher details = DETAILS.matcher(request.path);
        if (details.matches()) {
            if (!details.group(1).equals(store.userIdFor(request.accessToken))) {
                return StubServer.Reply.json(LoginRoutes.error(1));
            }
            Books.Book book = book(details.group(2));
            return StubServer.Reply.json(book == null ? LoginRoutes.error(34) : book.detailsJson());
        }
        Matcher file = FILE.matcher(request.path);
        if (!file.matches()) {
            return null;
        }
        Books.Book book = book(file.group(1));
        String name = file.group(2);
        if (book == null || name.contains("..")) {
            return StubServer.Reply.notFound();
        }
        if (name.startsWith("web/")) {
            try {
                return new StubServer.Reply(200, "application/octet-stream",
                        Books.sourceText(book, name.substring(4)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } catch (IllegalStateException missing) {
                return StubServer.Reply.notFound();
            }
        }
        if (name.equals(book.isbn + ".epub")) {
            return new StubServer.Reply(200, "application/epub+zip", book.packageBytes());
        }
        if (name.equals(book.isbn + ".db")) {
            File db = File.createTempFile("search", ".db");
            try {
                book.writeSearchDb(db);
                return new StubServer.Reply(200, "application/octet-stream", Files.readAllBytes(db.toPath()));
            } finally {
                db.delete();
            }
        }
        if (name.startsWith("assets/")) {
            File folder = new File(Books.SOURCE_DIR, book.content + "-assets/"
                    + name.substring("assets/".length(), name.length() - ".zip".length()));
            return folder.isDirectory() ? new StubServer.Reply(200, "application/zip", zip(folder.toPath()))
                    : StubServer.Reply.notFound();
        }
        return StubServer.Reply.notFound();
    }

    private Books.Book book(String id) {
        synchronized (store) {
            return store.books.get(id);
        }
    }

    /** The folder's files, their paths relative to it. */
    static byte[] zip(Path folder) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path path : files) {
                zip.putNextEntry(new ZipEntry(folder.relativize(path).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(path));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
