// Stand-in for xUtils 2's HttpUtils: real HTTP with HttpURLConnection on a small thread pool, the
// callbacks delivered on the main looper. When the system property family.server is set (e.g.
// http://127.0.0.1:8123), it replaces scheme, host and port of every request URL; path and query
// are kept. Unset, the URL is used as written.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.NameValuePair;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final int timeout;

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /**
     * In this stub both send methods return nothing, where xUtils 2 returns an HttpHandler through
     * which the request can be cancelled.
     */
    public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, new RequestParams(), callBack);
    }

    public <T> void send(final HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = request(method, url, params);
                    handler.post(new Runnable() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>((T) result));
                        }
                    });
                } catch (final HttpException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private String request(HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection conn = null;
        try {
            StringBuilder sb = new StringBuilder(url);
            for (NameValuePair pair : params.getQueryStringParams()) {
                sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(pair.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) target(sb.toString()).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            for (NameValuePair header : params.getHeaders()) {
                conn.setRequestProperty(header.getName(), header.getValue());
            }
            if (method == HttpMethod.POST) {
                conn.setDoOutput(true);
                writeBody(conn, params.getBodyParams());
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code + " " + conn.getResponseMessage());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(conn.getInputStream(), out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The URL with scheme, host and port of family.server, when that is set. */
    private static URL target(String url) throws IOException {
        URL u = new URL(url);
        // Reading the family.server property is this stub's own; xUtils sends each request to the
        // URL as given. If family.server has no port, getPort gives -1 and the scheme's default
        // port is used, and getFile keeps the path and query.
        String server = System.getProperty("family.server");
        if (server == null) {
            return u;
        }
        URL s = new URL(server);
        return new URL(s.getProtocol(), s.getHost(), s.getPort(), u.getFile());
    }

    /** Empty for a query-only POST, multipart/form-data when there are files. */
    private static void writeBody(HttpURLConnection conn, Map<String, File> files) throws IOException {
        String boundary = "----xutils" + System.currentTimeMillis();
        if (!files.isEmpty()) {
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        }
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, File> entry : files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + entry.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            copy(new FileInputStream(entry.getValue()), out);
            out.write("\r\n".getBytes("UTF-8"));
        }
        if (!files.isEmpty()) {
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        out.close();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
