/*
 * Sends one multipart POST per call, each with a fresh HttpClient, and answers the reply body as
 * text. Any status other than 200 becomes an exception instead of a body.
 */
package com.mileren.hellotxt.net;

import android.util.Log;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.http.client.HttpResponseException;

/**
 * Sends the API calls: one multipart POST each, answering the body of the reply.
 */
public class PostManager {

	private static String TAG = "PostManager";

	/**
	 * An HTTP status other than 200 is thrown as HttpResponseException.
	 */
	public static String post(String url, Part[] parts) throws IOException {
		Log.v(TAG, "POST " + url);
		PostMethod post = new PostMethod(url);
		try {
			post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
			int status = new HttpClient().executeMethod(post);
			if (status != HttpStatus.SC_OK) {
				// Example: a 404 reply throws HttpResponseException carrying 404 and the server's
				// status text.
				throw new HttpResponseException(status, post.getStatusText());
			}
			// The body is read before the finally block releases the connection; the release runs
			// on return and on throw alike.
			return post.getResponseBodyAsString();
		} finally {
			post.releaseConnection();
		}
	}
}
