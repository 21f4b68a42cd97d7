/*
 * Runs HTTP calls off the main thread. request, upload and download each wrap their work in a
 * Call, run hands that to a thread pool, and deliver posts the outcome to the main looper. A
 * non-2xx status becomes a StatusException carrying the error body, which toError turns into an
 * HttpError. That error prefers the server's JSON code and message; any other IOException becomes
 * code -1. One shared instance holds the pool and the handler, so requests run in parallel and
 * their callbacks may arrive in any order.
 */
package com.velviria.base.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's HTTP transport: each request runs on a worker thread over HttpURLConnection, and its
 * callback is called on the main thread: onSuccess(body) for a 2xx answer, onError(HttpError)
 * otherwise, then onFinish().
 */
public class HttpClient {
    /**
     * Values are in milliseconds. A connect or read that stalls past them throws a timeout
     * IOException, which reaches onError as code -1.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;
    /**
     * Created once under getInstance's class lock and kept from then on.
     */
    private static HttpClient instance;

    /**
     * A cached pool starts a new thread when none is idle, so concurrent calls are not queued
     * behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever worker finished.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** GET or POST as the request says; the answer's body goes to onSuccess. */
    public void request(final HttpRequest request, final RequestCallback callback) {
        run(callback, new Call() {
            @Override
            public String execute() throws IOException {
                HttpURLConnection conn = open(request.fullUrl());
                // Any other method value keeps the connection's default GET, with the parameters
                // already in fullUrl.
                if (request.method == HttpRequest.POST) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // The body has to be written before readBody, because getResponseCode sends
                    // the request and output cannot follow it.
                    write(conn, request.encodedParams().getBytes("UTF-8"));
                }
                return readBody(conn);
            }
        });
    }

    /** A multipart POST: the request's parameters as text fields, each file (field name to path) as a file part. */
    public void upload(final HttpRequest request, final Map<String, String> files, final RequestCallback callback) {
        run(callback, new Call() {
            @Override
            public String execute() throws IOException {
                // The parts must not contain this text, since the server splits the body wherever
                // the boundary appears.
                String boundary = "----alc" + System.currentTimeMillis();
                // The whole body, files included, is assembled in memory and then written in one
                // go.
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (Map.Entry<String, Object> e : request.params.entrySet()) {
                    // Null parameters are skipped here as in encodedParams.
                    if (e.getValue() == null) {
                        continue;
                    }
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                }
                for (Map.Entry<String, String> e : files.entrySet()) {
                    File file = new File(e.getValue());
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                            .getBytes("UTF-8"));
                    // A missing file throws FileNotFoundException, an IOException, so the upload
                    // ends in onError with code -1 before any connection is opened.
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, body);
                    } finally {
                        in.close();
                    }
                    body.write("\r\n".getBytes("UTF-8"));
                }
                body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                // Uses request.url rather than fullUrl: here the parameters travel as form fields,
                // never in the query.
                HttpURLConnection conn = open(request.url);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                write(conn, body.toByteArray());
                return readBody(conn);
            }
        });
    }

    /** Saves the answer's body into the file; onSuccess gets the file's path. */
    public void download(final HttpRequest request, final File file, final RequestCallback callback) {
        run(callback, new Call() {
            @Override
            public String execute() throws IOException {
                HttpURLConnection conn = open(request.fullUrl());
                // The status is checked before the file is opened, so a failed answer leaves the
                // target file untouched.
                int status = conn.getResponseCode();
                if (status / 100 != 2) {
                    throw new StatusException(status, readAll(conn.getErrorStream()));
                }
                InputStream in = conn.getInputStream();
                // Opening the stream truncates an existing file, and a copy that fails midway
                // leaves part of the body in it.
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                    in.close();
                }
                return file.getAbsolutePath();
            }
        });
    }

    private interface Call {
        String execute() throws IOException;
    }

    /**
     * Extends IOException so it fits Call.execute's signature. run catches it before the general
     * case to keep the status and body.
     */
    private static class StatusException extends IOException {
        final int status;
        final String body;

        StatusException(int status, String body) {
            super("HTTP " + status);
            this.status = status;
            this.body = body;
        }
    }

    private void run(final RequestCallback callback, final Call call) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpError error = null;
                try {
                    // error stays null on success, and that is all deliver tests, so a null body
                    // still counts as success.
                    body = call.execute();
                } catch (StatusException e) {
                    error = toError(e.status, e.body);
                } catch (IOException e) {
                    // String.valueOf turns a null message into the text "null" rather than a null
                    // reference.
                    error = new HttpError(-1, String.valueOf(e.getMessage()));
                }
                deliver(callback, body, error);
            }
        });
    }

    private void deliver(final RequestCallback callback, final String body, final HttpError error) {
        // Without a callback the result is dropped, though the request has already run.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // onFinish runs in finally, after onSuccess or onError, even if they throw.
                    if (error == null) {
                        callback.onSuccess(body);
                    } else {
                        callback.onError(error);
                    }
                } finally {
                    callback.onFinish();
                }
            }
        });
    }

    /** The server's own {"code", "msg"|"message"} when the body has them, else the HTTP status. */
    static HttpError toError(int status, String body) {
        try {
            // Only bodies that look like a JSON object are parsed. With status 401,
            // {"code":40101,"msg":"expired"} gives HttpError(40101, "expired"), while a body
            // without a code keeps 401.
            if (body != null && body.trim().startsWith("{")) {
                JSONObject json = new JSONObject(body);
                // msg is preferred over message; with neither, the whole body becomes the message.
                return new HttpError(json.optInt("code", status), json.optString("msg", json.optString("message", body)));
            }
        } catch (Exception ignored) {
            // not JSON: the status and the text are reported as they are
        }
        return new HttpError(status, body);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    private static void write(HttpURLConnection conn, byte[] data) throws IOException {
        // Closing the stream completes the request body; the response is read afterwards.
        OutputStream out = conn.getOutputStream();
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        try {
            int status = conn.getResponseCode();
            // Integer division groups codes by hundreds: 204 / 100 is 2 and passes, 304 / 100 is 3
            // and counts as an error.
            if (status / 100 != 2) {
                // getErrorStream can return null, which readAll turns into an empty string.
                throw new StatusException(status, readAll(conn.getErrorStream()));
            }
            return readAll(conn.getInputStream());
        } finally {
            // Runs on every path, the error path included, after the body has been read into a
            // String.
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            // Returns empty text rather than null, so toError and onSuccess never get a null body
            // from here.
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        // Bodies are decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads in 8 KB chunks. read returns -1 only at the end of the stream, so short reads are
        // copied and the loop continues.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
