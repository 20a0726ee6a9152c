/*
 * Form-encodes params and opens an HttpURLConnection on a new thread, then writes the reply into
 * the given Message's data and sends it. For GET the encoded params go into the query string, and
 * for POST into the request body. Each call to send starts its own thread and uses this request's
 * single Message.
 */
package app.video.core.service;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one request to the app's server on a background thread. The reply goes back in the
 * message: "code" holds the HTTP status (-1 when none came) and "response" the body.
 */
public class ApiRequest {

    public static final int GET = 0;
    public static final int POST = 1;

    public Handler handler;
    public Message message;
    public int method;
    public String url;
    public Map<String, String> params;

    public ApiRequest(Handler handler, Handler progressHandler, Message message, int method, String url,
                      Map<String, String> params, boolean showProgress) {
        this.handler = handler;
        this.message = message;
        this.method = method;
        this.url = url;
        this.params = params;
    }

    public void send() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These stay as they are when anything fails before a status arrives.
                int code = -1;
                String response = "";
                HttpURLConnection connection = null;
                try {
                    StringBuilder body = new StringBuilder();
                    // A null params map throws inside the try, so the handler gets code -1 and an
                    // empty response.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        // Keys and values are URL-encoded, so the value "a b" under key "q"
                        // becomes "q=a+b". A null value turns into the text "null" through
                        // String.valueOf.
                        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                    // For GET with {page=2} the target becomes url + "?page=2"; an empty map or
                    // POST leaves url unchanged.
                    String target = method == POST || body.length() == 0 ? url : url + "?" + body;
                    connection = (HttpURLConnection) new URL(target).openConnection();
                    // Connecting and reading are each limited to 15 seconds.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    if (method == POST) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.toString().getBytes("UTF-8"));
                        }
                    }
                    code = connection.getResponseCode();
                    // A status of 400 or above reads the error stream, so an error reply's body is
                    // still returned. That stream can be null, which the loop's null check
                    // handles.
                    try (InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream()) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int read;
                        while (in != null && (read = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, read);
                        }
                        response = bytes.toString("UTF-8");
                    }
                } catch (Exception e) {
                    // Failures are only logged; the handler still receives the message with
                    // whatever code and response were set.
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                message.getData().putInt("code", code);
                message.getData().putString("response", response);
                // A Message that already has a target keeps it; otherwise it goes to the handler
                // given here.
                if (message.getTarget() == null) {
                    message.setTarget(handler);
                }
                message.sendToTarget();
            }
        }).start();
    }
}
