/*
 * Sends HTTP GET and POST requests with Apache HttpClient, each with 30-second timeouts, and
 * returns the response body as text. GET reads the entity through retrieveInputStream, which
 * decodes UTF-8 in chunks sized from the Content-Length, while POST uses EntityUtils. The two
 * paths report failure differently: POST catches every exception and returns null, while GET
 * returns an empty string for a non-OK status and rethrows exceptions wrapped in a new Exception.
 */
package com.hp.phone.answer.webservice;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class WebDataGetApi {

	private static final int TIMEOUT_MS = 30 * 1000;
	private static final String USER_AGENT = "Mozilla/4.5";

	/**
	 * Applies one value, in milliseconds, to the connection-manager wait, the socket read and the
	 * connect timeout, so each phase may take up to that long before failing.
	 */
	public HttpParams setTimeout(int timeout) {
		HttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		return httpParams;
	}
	/**
	 * Use http post request to get the json data
	 * @param url
	 * @param strJson
	 * @return the response body, or null on failure
	 */
	protected String getRequestPost(String url, String strJson) throws Exception {
		String strRet = null;
		try {
			HttpResponse httpResponse;
			HttpPost httppost = getHttpPost(url,strJson);
			httppost.setParams(setTimeout(TIMEOUT_MS));
			httpResponse = getHttpResponse(httppost);
			// Any status other than 200, including other 2xx codes, leaves strRet null, just as an
			// exception does.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strRet = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
			strRet = null;
		}
		return strRet;
	}

	private static HttpPost getHttpPost(String url,String strJson) {
		HttpPost httppost = new HttpPost(url);
		httppost.setHeader("Accept", "application/json");
		httppost.setHeader("Content-Type", "application/json");
		httppost.setHeader("User-Agent", USER_AGENT);
		httppost.setHeader("AppKey", "YOUR_APP_KEY");
		try {
            // If the encoding is rejected, the exception is only logged and the request goes out
            // with no body.
            StringEntity se = new StringEntity(strJson, HTTP.UTF_8);  
            httppost.setEntity(se);  
        } catch (UnsupportedEncodingException e) {  
           Log.i("StringEntity", e.toString());  
        }  
		return httppost;
	}
	private static HttpResponse getHttpResponse(HttpPost httprequest)
			throws ClientProtocolException, IOException {
		// A new client is created per call, so no connection is shared between POST requests.
		return new DefaultHttpClient().execute(httprequest);
	}
	
	
	protected String getRequest(String url) throws Exception {
		return getRequest(url,
				new DefaultHttpClient(new BasicHttpParams()));
	}
	/**
	 * Use get request add the header
	 * @param url
	 * @param httpclient
	 * @return the response body, or "" when the status is not OK
	 * @throws Exception
	 */
	protected String getRequest(String url,
			DefaultHttpClient httpclient) throws Exception {

		HttpGet httpget = new HttpGet(url);
		String strReturn;
		try {
			httpget.setParams(setTimeout(TIMEOUT_MS));
			Log.d("WebDataGetAPI", "do the getRequest,url=" + url);
			httpget.setHeader("User-Agent", USER_AGENT);
			httpget.setHeader("AppKey", "YOUR_APP_KEY");
			HttpResponse httpResponse = httpclient.execute(httpget);
		
			// A non-OK status yields an empty string rather than null, which JsonDataGetApi treats
			// the same as no data.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strReturn = retrieveInputStream(httpResponse.getEntity());
			} else {
				strReturn = "";
			}

		} catch (Exception e) {
			strReturn = null;
			Log.e("WebDataGetAPI---", e.getMessage());
			// Callers receive the failure as the cause of a new exception instead of a null body.
			throw new Exception(e);
		} finally {
			// Runs on every path, including after the body has already been copied into strReturn.
			httpget.abort();
		}
		
		return strReturn;

	}

	protected String retrieveInputStream(HttpEntity httpEntity)
			throws IllegalStateException, IOException {
		String strReturn = null;
		char buffer[];
		StringBuffer sb;
		int readed;
		// getContentLength gives -1 when the length is unknown, which takes the first branch; a
		// length above Integer.MAX_VALUE wraps when cast to int.
		int len = (int) httpEntity.getContentLength();
		InputStreamReader isr = new InputStreamReader(httpEntity.getContent(),
				HTTP.UTF_8);
		if (len <= 0) {

			// unknown length: read in chunks of a default size
			buffer = new char[10000];
			sb = new StringBuffer(10000);

			// Each read fills at most 9999 of the 10000 chars, and the loop ends when read returns
			// -1 at end of stream.
			while ((readed = isr.read(buffer, 0, 10000 - 1)) > 0) {
				sb.append(buffer, 0, readed);
			}

			strReturn = sb.toString();

		} else if (len == 1) {
			// A one-byte body has its own branch because the general branch reads size - 1 chars,
			// which would be zero here.
			buffer = new char[len];
			sb = new StringBuffer(len);
			do {

				readed = isr.read(buffer);

				if (readed == -1) {
					break;
				}

				sb.append(buffer, 0, readed);

			} while (true);

			strReturn = sb.toString();

		} else {

			// Caps the buffer at 10000 chars; for example, a 250-byte body gets a 250-char buffer
			// and reads of up to 249 chars each until the stream ends.
			int size = Math.min(len, 10000);
			buffer = new char[size];
			sb = new StringBuffer(size);

			do {

				readed = isr.read(buffer, 0, size - 1);

				if (readed <= 0) {
					strReturn = sb.toString();
					break;
				}
				sb.append(buffer, 0, readed);

			} while (true);

		}

		return strReturn;
	}

}
