// Plays the host's part: Android's DownloadManager, which the app hands its book, search-database
// and asset downloads to, is a service of the device, not of the app. Under Robolectric it only
// records the requests; this fetches one request's URI (the stub server's files) to the
// destination file the app asked for, as the device's service would. The part that reads the
// recorded requests and reports them done is com.tordenex.testing.HostDownloads (test code, since
// it needs Robolectric's shadows); tests and the start command (AppLauncher) call it.
package stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadManagerHost {

    private DownloadManagerHost() {
    }

    /**
     * Fetches uri to destination (its folders made as needed) and returns the bytes written, or -1
     * when the server answers with an error status or can't be reached (the file is then removed).
     */
    public static long fetch(String uri, File destination) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    return -1;
                }
                File parent = destination.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                long total = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        total += n;
                    }
                }
                return total;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            destination.delete();
            return -1;
        }
    }
}
