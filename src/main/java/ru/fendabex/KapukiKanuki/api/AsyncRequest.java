/*
 * Runs one HTTP GET or POST against a base URL on an AsyncTask background thread, then hands the
 * success flag, status code and body text to a RequestsCompleteInterface on the main thread. The
 * post flag chosen in the constructor decides which of getData or postData doInBackground runs.
 * The session cookie and the token are static, so every instance shares them. Only POST requests
 * send them, and only a successful POST updates the cookie. The class also stores the last catalog
 * JSON in SharedPreferences for offline use.
 */
package ru.fendabex.KapukiKanuki.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AsyncRequest extends AsyncTask<String, Integer, Double> {

    /**
     * Name of the SharedPreferences file that getCachedCatalog and setCachedCatalog use, under the
     * key "JSON".
     */
    public static String JSON_COOKIE = "JSON_COOKIE";

    private final static String HEADER_SET_COOKIE = "Cookie";
    private final static String HEADER_TOKEN = "Token";

    /**
     * Shared across all requests: a 200 POST reply that has a Set-Cookie header replaces it, and
     * each later POST sends it back in the Cookie header.
     */
    private static String lastCookie = "";
    /**
     * Sent as the Token header on POST requests only, and only when it is non-empty.
     */
    private static String token = "";

    public interface onAfterRequestInterface {
        public void onAfterRequest(boolean successfully, HttpEntity entity);
    }

    /**
     * When false, a 200 body is not read into reply, so the unread entity can reach afterListener.
     */
    private boolean entityToString = true;

    RequestsCompleteInterface listener = null;
    String serverUrl;

    String reply = "";
    boolean post_request = false;
    boolean successfully = false;

    /**
     * Stays 0 when execute throws before a response arrives, because each request is a new
     * instance.
     */
    int code;

    HttpEntity entity;
    private onAfterRequestInterface afterListener;

    /**
     * serverUrl is the prefix for params[0] of execute. Each AsyncTask runs once, so every call
     * needs a new instance.
     */
    public AsyncRequest(RequestsCompleteInterface listener, boolean post, String serverUrl) {
        super();
        this.listener = listener;
        this.post_request = post;
        this.reply = "";
        this.entity = null;
        this.successfully = false;
        this.serverUrl = serverUrl;
    }

    public onAfterRequestInterface getAfterListener() {
        return afterListener;
    }

    public void setAfterListener(onAfterRequestInterface listener) {
        this.afterListener = listener;
    }

    /**
     * Returns the last catalog saved by setCachedCatalog, or an empty string if none was saved.
     */
    public static String getCachedCatalog(Context cn) {
        SharedPreferences sPref = cn.getSharedPreferences(JSON_COOKIE, Context.MODE_PRIVATE);
        return sPref.getString("JSON", "");
    }

    public static void setCachedCatalog(Context cn, String catalog) {
        SharedPreferences sPref = cn.getSharedPreferences(JSON_COOKIE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putString("JSON", catalog);
        // commit writes synchronously, so a later getCachedCatalog sees the new value.
        editor.commit();
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        AsyncRequest.token = token;
    }

    @Override
    protected Double doInBackground(String... params) {
        if (post_request)
            postData(params);
        else
            getData(params);
        return null;
    }

    @Override
    protected void onPostExecute(Double result) {
        if (listener != null)
            listener.onRequestComplete(successfully, code, reply);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    public void getData(String... params) {
        reply = "";
        // A GET uses only params[0] and adds no Cookie or Token headers.
        String url = serverUrl + params[0];
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = httpclient.execute(httpGet);
            code = response.getStatusLine().getStatusCode();
            if (code == 200) {
                successfully = true;
                entity = response.getEntity();
                Log.v("AsyncRequest", "Entity:" + entity);
                if (entity != null && entityToString) {
                    reply = EntityUtils.toString(entity, HTTP.UTF_8);
                    Log.v("AsyncRequest", "reply=" + reply);
                }
            }
        } catch (ClientProtocolException e) {
            Log.e("AsyncRequest", "request failed", e);
        } catch (IOException e) {
            Log.e("AsyncRequest", "request failed", e);
        } finally {
            // Runs whether or not the call threw, so the client's connections are always released.
            httpclient.getConnectionManager().shutdown();
        }
    }

    public void postData(String... params) {
        reply = "";
        String url = serverUrl + params[0];
        HttpClient httpclient = new DefaultHttpClient();
        // Connect and read timeouts of 10 seconds apply only to POST.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
        HttpPost httppost = new HttpPost(url);

        try {
            // An odd length means params[0] is the path followed by name/value pairs. For example
            // {"login", "user", "a", "pass", "b"} gives the form body user=a&pass=b.
            if (params.length % 2 != 0) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                for (int i = 0; i < params.length - 1; i += 2)
                    nameValuePairs.add(new BasicNameValuePair(params[i + 1], params[i + 2]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            } else {
                httppost.setEntity(new StringEntity(params[1], HTTP.UTF_8));
                Log.i("AsyncRequest", "url api=" + params[0] + "  request=" + params[1]);
                httppost.setHeader(HTTP.CONTENT_TYPE, "application/json");
            }

            if (!lastCookie.isEmpty()) {
                httppost.setHeader(HEADER_SET_COOKIE, lastCookie);
            }

            if (!token.isEmpty()) {
                httppost.setHeader(HEADER_TOKEN, token);
            }

            Log.v("AsyncRequest", "url=" + url);
            HttpResponse response = httpclient.execute(httppost);

            code = response.getStatusLine().getStatusCode();

            if (code == 200) {
                successfully = true;
                entity = response.getEntity();
                Log.v("AsyncRequest", "Entity:" + entity);

                if (entity != null && entityToString) {
                    reply = EntityUtils.toString(entity, HTTP.UTF_8);
                    Log.v("AsyncRequest", "reply=" + reply);
                }

                // Called on the worker thread before onPostExecute. If entityToString is true, the
                // entity has already been read into reply.
                if (afterListener != null) {
                    afterListener.onAfterRequest(successfully, entity);
                }

                // Only the first Set-Cookie header is kept, cut at its first ';'. For example,
                // "sid=abc; Path=/" becomes "sid=abc".
                Header[] headers = response.getHeaders("Set-Cookie");
                if (headers.length > 0) {
                    String cookie = headers[0].getValue();
                    int rightIndex = cookie.indexOf(";");
                    if (rightIndex >= 0)
                        cookie = cookie.substring(0, rightIndex);

                    lastCookie = cookie;
                }
            } else if (response.getStatusLine().getStatusCode() == 500) {
                entity = response.getEntity();
                if (entity != null) {
                    reply = EntityUtils.toString(entity, HTTP.UTF_8);
                    Log.e("AsyncRequest", "error reply=" + reply);
                }
            }
        } catch (ClientProtocolException e) {
            Log.e("AsyncRequest", "request failed", e);
        } catch (IOException e) {
            Log.e("AsyncRequest", "request failed", e);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    public boolean isEntityToString() {
        return entityToString;
    }

    public void setEntityToString(boolean value) {
        this.entityToString = value;
    }
}
