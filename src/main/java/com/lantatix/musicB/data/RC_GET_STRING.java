/*
 * Fetches a URL with a single HTTP GET on its own thread and passes either the response body or an
 * error string to a callback. tag1 and tag2 are handed back unchanged, so the caller can tell its
 * requests apart. The constructor starts the thread at once when the URL is non-empty, so the
 * callback runs off the caller's thread.
 */
package com.lantatix.musicB.data;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RC_GET_STRING extends Thread {
    NetGetCallBack callback;
    String httpurl;
    String tag1;
    String tag2;

    public interface NetGetCallBack {
        void recGetErr(String error, String tag1, String tag2);

        void recGetRes(String result, String tag1, String tag2);
    }

    public RC_GET_STRING(NetGetCallBack callback, String httpurl, String tag1, String tag2) {
        this.httpurl = httpurl;
        this.tag1 = tag1;
        this.tag2 = tag2;
        this.callback = callback;
        // A null or empty URL never starts the thread, so no callback is ever made.
        if (this.httpurl != null && this.httpurl.length() > 0) {
            start();
        }
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        try {
            HttpGet httpRequest = new HttpGet(this.httpurl);
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            int rc = httpResponse.getStatusLine().getStatusCode();
            if (rc == 200) {
                if (this.callback != null) {
                    this.callback.recGetRes(EntityUtils.toString(httpResponse.getEntity()), this.tag1, this.tag2);
                }
            } else if (this.callback != null) {
                this.callback.recGetErr("backCode: " + rc, this.tag1, this.tag2);
            }
        } catch (Exception e1) {
            if (this.callback != null) {
                // Drops the first ten characters of the exception text; for example
                // java.io.IOException: timeout becomes Exception: timeout.
                this.callback.recGetErr(e1.toString().substring(10), this.tag1, this.tag2);
            }
        }
    }
}
