/*
 * Sends one HTTP request with HttpURLConnection and returns the outcome as JSON text. A 200 reply
 * gives the parsed body with http_code 200 added. Any other status gives only its http_code, and
 * an exception gives a message entry. postReport logs the data entry and delegates to doRequest.
 */
package com.obmenia.reporter.thread.http;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.obmenia.reporter.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpRequester {
    /**
     * These indexes select from METHOD_NAMES. Any other index throws inside the try and comes back
     * as a message result.
     */
    private static int GET_INDEX = 0;
    private static int POST_INDEX = 1;
    private static String[] METHOD_NAMES = {"GET", "POST"};

    @WorkerThread
    private static String doRequest(int method, String urlString, HashMap<String, String> header) {
        if (Logger.DEBUG) {
            Logger.d("http: " + urlString);
            if (header != null) {
                for (Map.Entry<String, String> stringStringEntry : header.entrySet()) {
                    if (TextUtils.isEmpty(stringStringEntry.getKey()) || TextUtils.isEmpty(stringStringEntry.getValue())) {
                        continue;
                    }
                    Logger.d("http header key:" + stringStringEntry.getKey() + " value:" + stringStringEntry.getValue());
                }
            }
        }
        String result = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //请求方式
            if (method == GET_INDEX) {
                // GET disables output, while POST enables it and sets a form-encoded content type.
                connection.setDoOutput(false);
            } else if (method == POST_INDEX) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            connection.setRequestMethod(METHOD_NAMES[method]);

            if (header != null && !header.isEmpty()) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        connection.addRequestProperty(entry.getKey(), entry.getValue());
                    } else {
                        Logger.d("the key and value of http headers should not be empty");
                    }
                }
            }
            // Asks for gzip. The reader below unwraps the body only when the response reports
            // Content-Encoding gzip.
            connection.setRequestProperty("Accept-Encoding", "gzip");

            int code = connection.getResponseCode();
            if (code == 200) {
                //http包 不能大于10k
                if (connection.getContentLength() >= 1024 * 10) {
                    Logger.d("The data size of http response is more than 10m\n");
                    connection.disconnect();
                } else {
                    InputStream in = connection.getInputStream();
                    if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                        reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(in)));
                    } else {
                        reader = new BufferedReader(new InputStreamReader(in));
                    }
                    // available() is only a capacity hint. Each line gets a trailing newline,
                    // which JSON parsing ignores.
                    StringBuilder builder = new StringBuilder(in.available());
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append("\n");
                    }
                    // A 200 body that is not a JSON object throws here and becomes a message
                    // result instead.
                    JSONObject jsonObject = new JSONObject(builder.toString());
                    jsonObject.put("http_code", 200);
                    result = jsonObject.toString();
                }
            } else {
                connection.disconnect();
                result = new JSONObject().put("http_code", code).toString();
            }
        } catch (Throwable e) {
            try {
                // Any failure, network or parsing, becomes a message object. With a null message,
                // org.json leaves the key out and the result is "{}".
                result = new JSONObject().put("message", e.getMessage()).toString();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } finally {
            // Only the reader needs closing, and it exists only on the 200 path.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        Logger.d("http response: " + result);
        return result;
    }

    @WorkerThread
    private static String postReport(String url
            , HashMap<String, String> header
            , @NonNull HashMap<String, String> gameParams) {
        Logger.d("http report data: " + gameParams.get("data"));
        // gameParams is read only for the log line. The request carries just the URL and headers.
        return doRequest(GET_INDEX, url, header);
    }

}
