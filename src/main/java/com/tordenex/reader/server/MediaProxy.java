package com.tordenex.reader.server;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.taldatra.util.AppUtils;
import com.taldatra.util.EncryptedFileReader;
import com.tordenex.util.AppConstants;
import com.tordenex.util.FileNameUtils;

import vn.icp.ebook365.R;

public class MediaProxy {
	private static MediaProxy instance;
	String filePath = "";
	String zipEntryPath = "";
	String zipBasePath = "";
	EncryptedFileReader fileStore;
	EncryptedFileReader zipStore;
	String baseDir = "";
	Context context;

	public MediaProxy(Context ctx) {
		context = ctx;
		server = new MediaRequestHandler(this);
		try {
			server.start();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private MediaRequestHandler server;

	public static MediaProxy getInstance() {
		return instance;
	}

	public static void init(Context ctx) {
		if (instance == null) {
			instance = new MediaProxy(ctx);
		}
	}

	/**
	 * Points the zip store at the archive for filePath. The file name becomes the entry path, the
	 * extension is replaced with zip, and the archive is opened with a password derived from
	 * zipBasePath. Returns the archive path.
	 */
	final String openZip(String filePath) {
		zipStore.close();
		this.zipEntryPath = FileNameUtils.getFileName(filePath);
		filePath = FileNameUtils.replaceExtension(filePath, "zip");

		String pass = zipBasePath;
		pass = AppUtils.xorDecode(pass, AppConstants.keyBytes);
		zipStore.open(filePath, pass);
		return filePath;
	}

	public void setFileStore(EncryptedFileReader fileStore) {
		this.fileStore = fileStore;
	}

	public void setZipBasePath(String zipBasePath) {
		this.zipBasePath = zipBasePath;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:8080";
	}

	public void setZipStore(EncryptedFileReader zipStore) {
		this.zipStore = zipStore;
	}

	/**
	 * Keeps the directory part, with a trailing slash and no leading slash. For example,
	 * /book/OEBPS/ch1.html gives book/OEBPS/, and a path with no slash is kept whole.
	 */
	public void setBaseDir(String uri) {
		if (uri.indexOf("/") == 0) {
			uri = uri.substring(1, uri.length());
		}
		if (uri.contains("/"))
			uri = uri.substring(0, uri.lastIndexOf('/') + 1);
		this.baseDir = uri;
	}

	public synchronized InputStream fetchStream(String uri) throws IOException {

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(uri);
		String headerKey = context.getResources().getString(
				R.string.MEDIA_PROXY_HEADER_KEY);
		request.setHeader(headerKey, "http://media.example/");

		HttpResponse response = httpclient.execute(request);
		InputStream istream = response.getEntity().getContent();
		return istream;
	}

	public void shutdown() {
		instance = null;
		server.stop();
		server = null;
	}
}
