/*
 * Answers local HTTP requests with the media asset named by MediaProxy's shared state. serve picks
 * a MIME type, rejects storage paths outside the app root and sets owner.filePath, opening a zip
 * entry when the URI is outside baseDir. serveRange then reads from one of three sources: a plain
 * file under storage/, a zip entry, or the encrypted file store. It returns either a byte range or
 * the whole stream. serve is synchronized because every request rewrites the shared owner fields.
 */
package com.tordenex.reader.server;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import com.tordenex.download.AssetDownloader;
import com.tordenex.util.FileNameUtils;
import com.tordenex.util.StoragePaths;

class MediaRequestHandler extends HttpServer {

	private InputStream currentStream;
	final MediaProxy owner;
	private String logTag = "JSLogs";

	public MediaRequestHandler(MediaProxy owner) {
		super(8080, "127.0.0.1");
		this.owner = owner;
	}

	/**
	 * Every response carries Accept-Ranges: bytes, which tells clients that byte-range requests
	 * are accepted.
	 */
	private Response createResponse(Status status, String mimeType,
			InputStream message) {
		Response res = new Response(status, mimeType, message);
		res.addHeader("Accept-Ranges", "bytes");
		return res;

	}

	// Serves the current file, honouring an HTTP Range header if present.
	private Response serveRange(String uri, Map<String, String> header,
			String mime) {
		Log.d("JSLog", "filePath2 ----  " + uri);
		Response res;
		try {
			String etag = "";
			File entry;
			entry = null;
			// For a plain file the ETag hashes its path, modification time and length; for a zip
			// it hashes the path and two entry values; for the file store it stays empty.
			if (owner.filePath.contains("storage/")) {
				if (owner.filePath.toLowerCase().contains(".zip")) {
					if (owner.zipStore.isOpen()) {

						net.a.a.e.f zipEntry = owner.zipStore.findEntry(owner.zipEntryPath);

						etag = Integer
								.toHexString((owner.filePath + zipEntry.b() + zipEntry
										.e()).hashCode());
					}
				} else {
					entry = new File(owner.filePath);
					etag = Integer.toHexString((entry.getAbsolutePath()
							+ entry.lastModified() + entry.length())
							.hashCode());
				}
			}

			long startFrom = 0;
			long endAt = -1;
			String range = header.get("range");
			Log.d("reader", "range:" + range);
			// For example, bytes=100-199 gives 100 and 199. bytes=100- sets startFrom 100 before
			// the empty end fails to parse, leaving endAt -1. bytes=-500 has its dash at index 0
			// and keeps the defaults 0 and -1.
			if (range != null) {
				if (range.startsWith("bytes=")) {
					range = range.substring("bytes=".length());
					int minus = range.indexOf('-');
					try {
						if (minus > 0) {
							startFrom = Long.parseLong(range.substring(0,
									minus));
							endAt = Long.parseLong(range.substring(minus + 1));
						}
					} catch (NumberFormatException ignored) {
					}
				}
			}

			long assetSize = 0;
			if (owner.filePath.contains("storage/")) {
				if (owner.filePath.toLowerCase().contains(".zip")) {
					assetSize = owner.zipStore.getEntrySize(owner.zipEntryPath);
				} else {
					assetSize = entry.length();
				}
			} else {
				assetSize = owner.fileStore.getEntrySize(owner.filePath);

			}

			// Any Range header reaches this branch, because the parsed start never contains a
			// minus sign. A start at or past the size gets 416.
			if (range != null && startFrom >= 0) {
				if (startFrom >= assetSize) {
					res = createResponse(Status.RANGE_NOT_SATISFIABLE,
							"text/plain", null);
					res.addHeader("Content-Range", "bytes 0-0/" + assetSize);
					res.addHeader("ETag", etag);
				} else {
                // For example, size 1000 with bytes=200- gives endAt 999, newLen 800 and
                // Content-Range bytes 200-999/1000.
                if (endAt < 0) {
                    endAt = assetSize - 1;
                }
				long newLen = endAt - startFrom + 1;
                InputStream fis = null;
                if (newLen < 0) {
					newLen = 0;
				}
                if (owner.filePath.contains("storage/")) {
                    if (owner.filePath.toLowerCase().contains(".zip")) {
                        fis = owner.zipStore.openEntry(owner.zipEntryPath);
                    } else {
                        fis = new SizedFileInputStream(this, entry, newLen);
                    }
                } else {
                    fis = owner.fileStore.openEntry(owner.filePath);
                }
                fis.skip(startFrom);


					res = createResponse(Status.PARTIAL_CONTENT,
                mime, fis);
                res.addHeader("Content-Length", "" + newLen);
                res.addHeader("Content-Range", "bytes " + startFrom + "-"
                        + endAt + "/" + assetSize);

					res.addHeader("ETag", etag);

				}
			} else {
				// With no Range header the whole asset is streamed. The field is cleared so a
				// later openStream does not close the stream now held by this response.
				openStream();
				InputStream stream = currentStream;
				currentStream = null;
				if (stream == null) {
					res = createResponse(Status.FORBIDDEN, "text/plain", null);
				} else {
					res = createResponse(Status.OK, mime, stream);
					res.addHeader("Content-Length", "" + assetSize);
					res.addHeader("ETag", etag);
				}
			}
		} catch (IOException ioe) {
			res = createResponse(Status.FORBIDDEN, "text/plain", null);
		}

		return res;
	}

	/**
	 * Closes any previous stream, then opens the asset from the same three sources. A missing
	 * plain file leaves currentStream null, which serveRange answers with 403.
	 */
	private void openStream() {

		try {
			if (currentStream != null)
				currentStream.close();
		} catch (Exception e1) {
			Log.d(logTag, "Exc" + e1.getMessage());

		}
		if (owner.filePath.contains("storage/")) {
			try {
				if (owner.filePath.toLowerCase().contains(".zip")) {
					currentStream = owner.zipStore.openEntry(owner.zipEntryPath);
				} else {
					currentStream = new FileInputStream(new File(owner.filePath));
				}
			} catch (FileNotFoundException e) {
				currentStream = null;
				e.printStackTrace();
			}
		} else {
			currentStream = owner.fileStore.openEntry(owner.filePath);
		}
	}

	@Override
	public synchronized Response serve(String uri, Method method,
			Map<String, String> header, Map<String, String> parms,
			Map<String, String> files) {

		Log.d("JSLog", "filePath ----  " + uri);

		String mime = "audio/mp3";
		Response res;
		// Only mp3 and mp4 URIs get the path handling below; other URIs are served as audio/mp3
		// from whatever filePath is already set.
		if (FileNameUtils.getExtension(uri)
				.equalsIgnoreCase("mp3") || FileNameUtils.getExtension(uri).equalsIgnoreCase("mp4")) {
			if (uri.toLowerCase().contains(".mp4")) {
				mime = "video/mp4";
			}
			// For example, ///storage//a.mp3 becomes /storage/a.mp3 before the containment check.
			uri = uri.replace("///", "/").replace("//", "/");
			// A file on storage is served only from inside the app's folder.
			if (uri.contains("storage/") && !AssetDownloader.isWithin(StoragePaths.getInstance().getRootPath(), uri.substring(1))) {
				return createResponse(Status.FORBIDDEN, "text/plain", null);
			}

			// Dropping the leading slash yields filePath.
			if (uri.contains(owner.baseDir)
					|| uri.toLowerCase().endsWith(".opf")) {
				owner.filePath = (uri.substring(1));
				res = serveRange(uri, header, mime);

			} else {

				if (owner.zipStore != null) {
					uri = owner.openZip(uri);

				}
				Log.d("JSLog", "filePath ----  " + uri);
				owner.filePath = (uri.substring(1));
				res = serveRange(uri, header, mime);

			}
		} else {
			res = serveRange(uri, header, "audio/mp3");
		}
		return res;
	}
}
