/*
 * Fetches one URL off the main thread and reports back only through Handler messages, so callers
 * never block. get stores the URL and starts a new thread on this object. run sends DID_START,
 * then DID_SUCCEED or DID_ERROR, and the handler processes each message on its own thread.
 */
package com.brarino.ultimoprezzo;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL on a background thread and reports to the handler: DID_START when it starts,
 * then DID_SUCCEED with the body as a String, or DID_ERROR with the Exception (no answer or a
 * non-2xx status).
 */
public class HttpConnection implements Runnable {
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;

	private final Handler handler;
	private String url;

	public HttpConnection(Handler handler) {
		this.handler = handler;
	}

	public void get(String url) {
		this.url = url;
		new Thread(this).start();
	}

	public void run() {
		handler.sendMessage(Message.obtain(handler, DID_START));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				int status = conn.getResponseCode();
				// getResponseCode gives -1 when no valid status line arrives, so that and codes
				// such as 304 or 404 end as DID_ERROR, while a 204 passes and yields an empty
				// body.
				if (status < 200 || status > 299) {
					throw new IOException("HTTP " + status + " for " + url);
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				in.close();
				// The bytes are decoded only once, at the end, so a UTF-8 character split across
				// two 8192-byte reads still comes out whole.
				handler.sendMessage(Message.obtain(handler, DID_SUCCEED, body.toString("UTF-8")));
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
		}
	}
}
