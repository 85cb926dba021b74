package com.solrilix.service;

import android.os.Handler;

import com.solrilix.utils.HttpComm;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One request to a web service. It runs on its own thread; the answer comes back through
 * HttpRespond on the thread that built this object (that thread needs a Looper), once.
 */
public class CoomixHttp {
	public enum HTTP_TYPE { GET }

	/**
	 * PARAM_ERROR: the request could not be built. SERVICE_ERROR: the server answered, but not
	 * with 200 (or, for the caller, not with what it expects). CONNECT_ERROR: no connection, or it
	 * broke. TIMEOUT: no connection or no answer within set_timeout.
	 */
	public enum Reasion { PARAM_ERROR, SERVICE_ERROR, CONNECT_ERROR, TIMEOUT }

	public interface HttpRespond {
		void received(String rec_string);
		void error(Reasion reasion, String error_string);
	}

	private final String mUrl;
	private final Map<String, String> mParams;
	private final HttpRespond mRespond;
	private final Handler mHandler = new Handler();
	private int mTimeout = 30 * 1000;
	private volatile boolean mStopped = false;

	public CoomixHttp(String url, HTTP_TYPE type, Map<String, String> params, HttpRespond respond) {
		mUrl = url;
		mParams = params;
		mRespond = respond;
	}

	/** Connect and read time-out, in milliseconds. */
	public void set_timeout(int ms) {
		mTimeout = ms;
	}

	public void star() {
		new Thread("CoomixHttp") {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// GET: the params, URL-encoded, after the URL's own query
					StringBuilder url = new StringBuilder(mUrl);
					for (Map.Entry<String, String> e : mParams.entrySet()) {
						url.append(url.indexOf("?") < 0 ? '?' : '&')
							.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
					conn = (HttpURLConnection) new URL(url.toString()).openConnection();
					conn.setConnectTimeout(mTimeout);
					conn.setReadTimeout(mTimeout);
					final int code = conn.getResponseCode();
					if (HttpURLConnection.HTTP_OK == code) {
						answer(new String(HttpComm.read(conn.getInputStream()), "UTF-8"), null);
					} else {
						answer(code + " " + conn.getResponseMessage(), Reasion.SERVICE_ERROR);
					}
				} catch (MalformedURLException | UnsupportedEncodingException e) {
					answer(e.toString(), Reasion.PARAM_ERROR);
				} catch (SocketTimeoutException e) {
					answer(e.toString(), Reasion.TIMEOUT);
				} catch (IOException e) {
					answer(e.toString(), Reasion.CONNECT_ERROR);
				} finally {
					if (null != conn) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/** No answer comes after this. */
	public void stop() {
		mStopped = true;
	}

	private void answer(final String text, final Reasion reasion) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mStopped) {
					return;
				}
				if (null == reasion) {
					mRespond.received(text);
				} else {
					mRespond.error(reasion, text);
				}
			}
		});
	}
}
