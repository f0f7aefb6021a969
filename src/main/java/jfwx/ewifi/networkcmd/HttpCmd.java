/*
 * Wraps blocking Apache HttpClient requests so each one runs on a freshly started thread while the
 * calling thread waits for it to finish. Every method uses the same handshake: a method-local
 * Result holder and lock object are shared with the worker, which fills in the result and then
 * sets done and notifies under the lock, while the caller waits in a loop until done is true.
 * Failures are only printed, so callers get a default value instead of an exception: an empty
 * string from get and the two-argument post, and null from the rest. Methods that return
 * HttpResponse leave the entity unread for the caller to consume.
 */
package jfwx.ewifi.networkcmd;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import jfwx.ewifi.utils.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpCmd {
	private static final String TAG = HttpCmd.class.getSimpleName();

	/**
	 * Sends a GET with 10-second connect and socket timeouts and without following redirects, then
	 * returns the body text. An empty string means the request failed or the body was empty.
	 */
	public static String get(final String url) {
		Log.d(TAG, "get - url = " + url);

		// Holder shared by the two threads. result is written before done is set inside the
		// synchronized block, so the waiting thread sees it once it observes done.
		class Result {
			String result = "";
			boolean done = false;
		};
		final Result result = new Result();
		final Object lock = new Object();

		new Thread() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					String realUrl = Utils.encodeUrl(url);
					HttpGet get = new HttpGet(realUrl);

					client.getParams().setParameter(
							HttpProtocolParams.HTTP_CONTENT_CHARSET, "UTF-8");

					client.getParams().setParameter(
							HttpProtocolParams.HTTP_ELEMENT_CHARSET, "UTF-8");

					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 10000);

					// Because redirects are not followed, a 3xx reply's own body is what gets
					// returned.
					client.getParams().setParameter(
							ClientPNames.HANDLE_REDIRECTS, false);

					String userAgent = Utils.getUserAgentString();
					get.addHeader("User-Agent", userAgent);

					HttpResponse res = client.execute(get);
					InputStream in = res.getEntity().getContent();
					StringBuilder sb = new StringBuilder();
					// InputStreamReader with no charset decodes using the platform default, and
					// readLine drops line terminators, so "a\nb" comes back as "ab".
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					String line = reader.readLine();
					while (line != null) {
						sb.append(line);
						line = reader.readLine();
					}

					result.result = sb.toString();

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after both success and a caught exception, so the caller is released
				// either way. Without this block the caller's wait would never end.
				synchronized (lock) {
					result.done = true;
					lock.notify();
				}
			}
		}.start();

		synchronized (lock) {
			try {
				// The loop guards against spurious wakeups. If the worker has already finished,
				// done is true and no wait happens, so a notify sent before the wait is not lost.
				while (!result.done) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				// An interrupt ends the wait early. The method then returns whatever result holds
				// at that moment, usually the default, while the worker keeps running.
				e.printStackTrace();
			}
		}

		Log.d(TAG, "get - response = " + result.result);
		return result.result;
	}

	/**
	 * Uses the same request setup as get but returns the raw HttpResponse (null on failure), so
	 * headers such as Set-Cookie can be read. The entity stream is left for the caller.
	 */
	public static HttpResponse get2(final String url) {
		Log.d(TAG, "get2 - url = " + url);

		class Result {
			HttpResponse result = null;
			boolean done = false;
		};
		final Result result = new Result();
		final Object lock = new Object();

		new Thread() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					String realUrl = Utils.encodeUrl(url);
					HttpGet get = new HttpGet(realUrl);

					client.getParams().setParameter(
							HttpProtocolParams.HTTP_CONTENT_CHARSET, "UTF-8");

					client.getParams().setParameter(
							HttpProtocolParams.HTTP_ELEMENT_CHARSET, "UTF-8");

					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 10000);
				
					client.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);
				
					String userAgent = Utils.getUserAgentString();
					get.addHeader("User-Agent", userAgent);
				
					result.result = client.execute(get);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				synchronized (lock) {
					result.done = true;
					lock.notify();
				}
			}
		}.start();

		synchronized (lock) {
			try {
				while (!result.done) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, "get2 - response = " + result.result);
		return result.result;
	}

	/**
	 * POSTs params as a UTF-8 URL-encoded form and returns the body text, or "" on failure. Unlike
	 * get, it leaves redirect handling at the client default and sets no User-Agent header.
	 */
	public static String post(final String url, final List<NameValuePair> params) {
		Log.d(TAG, "post - url = " + url);

		class Result {
			String result = "";
			boolean done = false;
		};
		final Result result = new Result();
		final Object lock = new Object();

		new Thread() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(
							HttpProtocolParams.HTTP_CONTENT_CHARSET, "UTF-8");

					client.getParams().setParameter(
							HttpProtocolParams.HTTP_ELEMENT_CHARSET, "UTF-8");
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 10000);

					String realUrl = Utils.encodeUrl(url);
					HttpPost post = new HttpPost(realUrl);

					// params must be non-null here. A null list makes building the entity throw,
					// and the method then returns "".
					post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					HttpResponse res = client.execute(post);

					InputStream in = res.getEntity().getContent();
					StringBuilder sb = new StringBuilder();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					String line = reader.readLine();
					while (line != null) {
						sb.append(line);
						line = reader.readLine();
					}

					result.result = sb.toString();

				} catch (Exception e) {
					e.printStackTrace();
				}
				synchronized (lock) {
					result.done = true;
					lock.notify();
				}
			}
		}.start();

		synchronized (lock) {
			try {
				while (!result.done) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, "post - response = " + result.result);
		return result.result;
	}

	/**
	 * Accepts a caller-supplied client and request, so state kept in a supplied client, such as
	 * its cookies, can carry over between calls. A null for either creates a fresh one, and url is
	 * used only when httpPost is null.
	 */
	public static HttpResponse post2(final HttpClient httpClient, final HttpPost httpPost,
			final String url, final List<NameValuePair> params) {
		Log.d(TAG, "post2 - url = " + url);

		class Result {
			HttpResponse result = null;
			boolean done = false;
		};
		final Result result = new Result();
		final Object lock = new Object();

		new Thread() {
			public void run() {
				try {
					HttpClient client = httpClient;
					if( client==null ){
						client = new DefaultHttpClient();
					}
					// These calls change the supplied client's own parameters, so they stay in
					// effect for that client's later requests.
					client.getParams().setParameter(
							HttpProtocolParams.HTTP_CONTENT_CHARSET, "UTF-8");

					client.getParams().setParameter(
							HttpProtocolParams.HTTP_ELEMENT_CHARSET, "UTF-8");
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 10000);

					HttpPost post = httpPost;
					if( post==null ){
						String realUrl = Utils.encodeUrl(url);
						post = new HttpPost(realUrl);
					}
					
					// With null params, the request keeps whatever entity the supplied httpPost
					// already carries.
					if( params!=null ){
						post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					}
					result.result = client.execute(post);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				synchronized (lock) {
					result.done = true;
					lock.notify();
				}
			}
		}.start();

		synchronized (lock) {
			try {
				while (!result.done) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, "post2 - response = " + result.result);
		return result.result;
	}
	
	/**
	 * Like post2, but with a fresh client and request on every call. Only the content charset is
	 * set, not the element charset, and redirect handling stays at the client default.
	 */
	public static HttpResponse post3(final String url, final List<NameValuePair> params) {
		Log.d(TAG, "post3 - url = " + url);

		class Result {
			HttpResponse result = null;
			boolean done = false;
		};
		final Result result = new Result();
		final Object lock = new Object();

		new Thread() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(
							HttpProtocolParams.HTTP_CONTENT_CHARSET, "UTF-8");					
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 10000);

					String realUrl = Utils.encodeUrl(url);
					HttpPost post = new HttpPost(realUrl);
					
					if( params!=null ){
						post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					}
					result.result = client.execute(post);
				} catch (Exception e) {
					e.printStackTrace();
				}
				synchronized (lock) {
					result.done = true;
					lock.notify();
				}
			}
		}.start();

		synchronized (lock) {
			try {
				while (!result.done) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, "post3 - response = " + result.result);
		
		return result.result;
	}

	/**
	 * POSTs with a caller-supplied Cookie header and returns the body text, or null on failure,
	 * unlike the two-argument post. The form entity is attached only for a non-empty list, so null
	 * or empty params send a POST with no body.
	 */
	public static String post(final String url, final List<NameValuePair> params,
			final String cookie) {
		class Result {
			String result = null;
			boolean done = false;
		};
		final Result result = new Result();
		final Object lock = new Object();
		new Thread() {
			public void run() {
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					
					String realUrl = Utils.encodeUrl(url);
					HttpPost httppost = new HttpPost(realUrl);
					
					HttpEntity httpentity = null;
					
					String userAgent = Utils.getUserAgentString();
					// These settings go into a separate parameter set attached to the request
					// rather than the client: HTTP/1.1, UTF-8 content charset, User-Agent, no
					// redirects and 10-second timeouts.
					HttpParams httpParams  = new BasicHttpParams(); 
					httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
					httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
					   
					HttpProtocolParams.setVersion(httpParams , HttpVersion.HTTP_1_1);
					HttpProtocolParams.setContentCharset(httpParams ,"UTF-8");			
					HttpProtocolParams.setUserAgent(httpParams ,userAgent);
					
					if( null!=params && params.size()>0 ){
						try {
							// If this constructor throws, httpentity stays null and the request is
							// sent without a body.
							httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
						} catch (Exception e) {
							e.printStackTrace();
						}

						httppost.setEntity(httpentity);
					}
					
					httppost.setParams(httpParams);
					httppost.addHeader(new BasicHeader("Cookie", cookie));
					
					HttpResponse res = client.execute(httppost);
					InputStream in = res.getEntity().getContent();
					StringBuilder sb = new StringBuilder();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					String line = reader.readLine();
					while (line != null) {
						sb.append(line);
						line = reader.readLine();
					}

					result.result = sb.toString();

					Log.d(TAG, "result.result = " + result.result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				synchronized (lock) {
					result.done = true;
					lock.notify();
				}
			}
		}.start();

		synchronized (lock) {
			try {
				while (!result.done) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return result.result;
	}
}
