/* Small replacement for the app's HTTP layer platform.http (not served anywhere), written from its callers. */
package platform.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import platform.http.error.HttpError;
import platform.http.error.NetworkError;
import platform.http.error.ServerError;

/**
 * POSTs form params on a background thread and reads the server's {"code":0,"msg":"...","data":...}
 * reply: code 0 parses data for the handler, another code is a ServerError, an IO failure a
 * NetworkError. The handler is called on the main thread.
 */
public class HttpClient {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "http");
        thread.setDaemon(true);
        return thread;
    });

    public static void post(String url, Map<String, String> params, HttpHandler handler) {
        EXECUTOR.execute(() -> {
            Object data = null;
            HttpError error = null;
            try {
                JSONObject reply = JSON.parseObject(request(url, params));
                int code = reply.getIntValue("code");
                Type type = handler.dataType();
                String text = reply.getString("data");
                if (code != 0) {
                    error = new ServerError(code, reply.getString("msg"));
                } else if (type != null && text != null) {
                    data = JSON.parseObject(text, type);
                }
            } catch (IOException e) {
                error = new NetworkError(e);
            }
            Object result = data;
            HttpError failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (failure instanceof ServerError) {
                    handler.onServerError((ServerError) failure);
                } else if (failure != null) {
                    handler.onNetworkError((NetworkError) failure);
                } else {
                    handler.deliver(result);
                }
                handler.onFinish();
            });
        });
    }

    private static String request(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
