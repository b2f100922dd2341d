/*
 * Abstract base for a single HTTP API call whose subclass supplies the URL, method, headers, body,
 * response format, cache lifetime and parser. execute starts a new AsyncTask that calls
 * startConnectionWithCache on a background thread. That method picks the URL and asks
 * RuntimeCacheEngine for the data, passing it a connector that runs startConnection.
 * startConnection builds a fresh client, creates the request by reflection, accepts only status
 * 200, reads the body as UTF-8 and hands the text to doParseData. onPostExecute then gives the
 * result to the callback, and the ThrowableCallback path reports failures as a FeedError.
 */
package com.cydara.android.api;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.cydara.android.api.util.CustomSSLSocketFactory;
import com.cydara.android.api.util.CustomX509TrustManager;
import com.cydara.android.api.util.RuntimeCacheEngine;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public abstract class ApiHelper {
    public final static String TAG = ApiHelper.class.getSimpleName();

    public static final String APPLICATION_JSON = "application/json";
    public static final String HTTPS = "https";
    public static final String ACCEPT = "accept";
    public static final String APPLICATION_X_FORM = "application/x-www-form-urlencoded;charset=UTF-8";

    /**
     * Milliseconds, as HttpConnectionParams reads it: 30 seconds, the fixed connect timeout and
     * the default socket timeout.
     */
    public static final int TIMEOUT = 30000;

    public enum ResponseFormat {
        JSON, XML, REDIRECT, PLAINTEXT, OTHER
    }

    /**
     * Each constant carries the HttpClient request class that startConnection builds reflectively
     * through its String constructor; only POST and PUT ever get a body attached.
     */
    public enum RequestMethod {
        DELETE(HttpDelete.class),
        HEAD(HttpHead.class),
        OPTIONS(HttpOptions.class),
        GET(HttpGet.class),
        POST(HttpPost.class),
        PUT(HttpPut.class),
        TRACE(HttpTrace.class);
        private Class<?> value = null;

        private RequestMethod(Class<?> value) {
            this.value = value;
        }

        public Class<?> getValue() {
            return value;
        }
    }

    /**
     * getApiParser runs while ApiHelper itself is being constructed, before any subclass field
     * initializer or constructor body, so an implementation must not depend on subclass fields.
     */
    protected ApiParser<?> parser = getApiParser();
    //Child class should implement this method
    protected abstract ApiParser<?> getApiParser();

    /**
     * Called on the UI thread from onPostExecute; with a plain Callback the result is null when
     * the request or parsing threw.
     */
    public interface Callback {
        public void onCallback(Object result);
    }

    /**
     * Receives the response text as a String, after BOM removal and, for non-JSON formats, escape
     * conversion.
     */
    public interface ApiParser<T> {
        public T parse(Object response) throws Exception;
    }

    /**
     * When non-null this URL is used and generateURL is skipped, so the execute params then have
     * no effect on the address; it is also the cache key.
     */
    private String url = null;

    protected abstract String generateURL(Object... params);

    public void setURL(String url) {
        this.url = url;
    }

    protected abstract String getURLTemplate();

    protected abstract ResponseFormat getResponseFormat();

    protected abstract RequestMethod getRequestMethod();

    /**
     * Only attached when the method is POST or PUT; a body returned for other methods is ignored.
     */
    protected abstract HttpEntity getHttpEntity();

    /**
     * May return null, which means no extra headers.
     */
    protected abstract HashMap<String, String> getExtraHttpHeaders();

    protected int getConnectionTimeout() {
        return TIMEOUT;
    }

    /**
     * Read in startConnection on the background thread, so a change made by setSocketTimeout
     * applies to the next request.
     */
    private int socketTimeout = TIMEOUT;

    protected int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int timeout) {
        this.socketTimeout = timeout;
    }

    protected abstract long getCacheExpirationTime();

    public abstract void setExtraInfo(Object... objects);

    /**
     * Each call creates a new AsyncTask, because an AsyncTask instance can run only once.
     */
    public void execute(Callback callback, Object... params) {
        new RequestAsyncTask(callback).execute(params);
    }

    /**
     * Since ThrowableCallback extends Callback, passing a ThrowableCallback selects this overload
     * as the more specific one.
     */
    public void execute(ThrowableCallback callback, Object... params) {
        new ExceptionCatchableRequestAsyncTask(callback).execute(params);
    }

    private class RequestAsyncTask extends AsyncTask<Object, Void, Object> {
        private Callback callback = null;

        public RequestAsyncTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object... params) {
            Object result = null;
            try {
                // Any exception is printed and swallowed, so the callback receives null.
                result = startConnectionWithCache(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (callback != null) {
                callback.onCallback(result);
            }
        }
    }

    public interface ThrowableCallback extends Callback {
        public void onError(FeedError error);
    }

    private class ExceptionCatchableRequestAsyncTask extends AsyncTask<Object, Void, Object> {
        private ThrowableCallback callback = null;

        public ExceptionCatchableRequestAsyncTask(ThrowableCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object... params) {
            Object result = null;
            try {
                result = startConnectionWithCache(params);
            } catch (Exception e) {
                // httpStatusCode stays -1 unless the failure was a ServerException; for example a
                // 404 reply gives httpStatusCode 404 with the exception attached.
                FeedError error = new FeedError();
                result = error;
                error.exception = e;
                if (e instanceof ServerException) {
                    error.httpStatusCode = ((ServerException) e).getStatusCode();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (callback != null) {
                // Routing is by result type, so any FeedError reaching here, whatever produced it,
                // goes to onError.
                if (result instanceof FeedError) {
                    callback.onError((FeedError) result);
                } else {
                    callback.onCallback(result);
                }
            }
        }
    }

    /**
     * Thrown for every status other than 200, including other 2xx codes such as 204.
     */
    private class ServerException extends Exception {
        private static final long serialVersionUID = -7453973435928622521L;
        private int statusCode = 0;

        public ServerException(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    /**
     * Marker type shared by parsed data objects and FeedError.
     */
    public interface ResultSet {}

    public interface DataObject<T> extends ResultSet {
        public void parse(T obj);
    }

    public static class FeedError implements ResultSet {
        /**
         * -1 means no HTTP status was recorded, as with a timeout or a parse failure.
         */
        public int httpStatusCode = -1;
        public Exception exception = null;
    }

    @SuppressLint("TrulyRandom")
    private DefaultHttpClient getHttpsClient(URI uri, HttpParams reqParams) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException, UnrecoverableKeyException {

        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[] {new CustomX509TrustManager()}, new SecureRandom());
        SSLSocketFactory factory = new CustomSSLSocketFactory(ctx);


        factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

        Scheme httpsScheme = new Scheme(HTTPS, factory, 443);

        DefaultHttpClient httpclient = new DefaultHttpClient(reqParams);

        ClientConnectionManager conMgr = httpclient.getConnectionManager();
        SchemeRegistry schReg = conMgr.getSchemeRegistry();
        schReg.register(httpsScheme);

        return httpclient;
    }

    private DefaultHttpClient getHttpClient(HttpParams reqParams) {
        return new DefaultHttpClient(reqParams);
    }

    /**
     * Builds a new client and connection manager for every request; startConnection shuts the
     * manager down once the answer is read. Each scheme has its default port, which a port in the
     * request URI overrides.
     */
    private DefaultHttpClient createHttpClient(URI uri, HttpParams params) {
        // Create and initialize scheme registry
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // Create an HttpClient with the ThreadSafeClientConnManager.
        // This connection manager must be used if more than one thread will be using the HttpClient.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(cm, params);
    }

    private Object startConnectionWithCache(final Object... params)
            throws Exception {
        // The resolved string serves both as the request address and as the cache key passed
        // below.
        final String urlString = url != null ? url : generateURL(params);

        // Exceptions from the connector can propagate out of this method, which the async tasks
        // catch.
        return RuntimeCacheEngine.retrieveData(
                urlString, getCacheExpirationTime(),
                new RuntimeCacheEngine.ServerConnector<Object>() {

                    @Override
                    public Object sendRequest() throws Exception {
                        return startConnection(urlString);
                    }

                });
    }

    /**
     * Builds and sends one request, then turns a 200 reply into a parsed result or throws
     * ServerException for any other status.
     */
    private Object startConnection(String urlString) throws Exception {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, getConnectionTimeout());
        HttpConnectionParams.setSoTimeout(httpParameters, getSocketTimeout());
        HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");

        // A malformed URL throws URISyntaxException here, which surfaces through the async task's
        // catch.
        URI uri = new URI(urlString);

        DefaultHttpClient httpClient = createHttpClient(uri, httpParameters);

        RequestMethod requestMethod = getRequestMethod();

        Class<?> method = requestMethod.getValue();

        Constructor<?> constructor = method.getConstructor(String.class);

        // Works for every RequestMethod constant, because each listed HttpClient class has a
        // public constructor taking the URL string.
        HttpRequestBase request = (HttpRequestBase) constructor.newInstance(urlString);

        HashMap<String, String> httpHeaders = getExtraHttpHeaders();

        if (httpHeaders != null) {
            Iterator<Map.Entry<String, String>> iterator = httpHeaders.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }

        HttpEntity entity = getHttpEntity();

        // The cast holds only because HttpPost and HttpPut extend HttpEntityEnclosingRequestBase;
        // the method check keeps it from running for other methods.
        if (entity != null && (RequestMethod.POST == requestMethod || RequestMethod.PUT == requestMethod)) {
            ((HttpEntityEnclosingRequestBase) request).setEntity(entity);
        }

        //generate response
        HttpResponse response = httpClient.execute(request);

        //analyze the status code
        int statusCode = response.getStatusLine().getStatusCode();
        Log.e(TAG, "statusCode = " + statusCode + "\n url" + urlString);
        // The connection manager is shut down before throwing so the client created for this
        // request does not keep its connections; a 304, for example, becomes ServerException(304).
        if (200 != statusCode) {
            httpClient.getConnectionManager().shutdown();
            throw new ServerException(statusCode);
        }

        //response handler
        String responseEntity = EntityUtils.toString(response.getEntity(), "UTF-8");
        // Shutdown comes only after EntityUtils has fully read the stream, since closing earlier
        // would cut off the body.
        httpClient.getConnectionManager().shutdown();
        // strip the byte order mark
        if (null != responseEntity && responseEntity.startsWith("\uFEFF")) {
            responseEntity = responseEntity.substring(1);
        }
        // Turns literal backslash-r and backslash-n pairs into real carriage returns and newlines
        // before parsing. For example, the four characters a\nb become a, newline, b. JSON is left
        // as it is: its parser reads these escapes itself, and raw ones break its strings.
        if (ResponseFormat.JSON != getResponseFormat()) {
            responseEntity = responseEntity.replaceAll("\\\\r", "\r");
            responseEntity = responseEntity.replaceAll("\\\\n", "\n");
        }
        Log.e(TAG, "responseEntity = " + responseEntity);
        return doParseData(responseEntity);
    }

    /**
     * Overridable hook; the default hands the text to the parser created at construction.
     */
    protected Object doParseData(String result) throws Exception {
        return parser.parse(result);
    }
}
