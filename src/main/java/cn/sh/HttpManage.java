/*
 * Runs one-off HTTP GET requests on a background thread and hands the result back on an activity's
 * UI thread. sendRequest opens the connection, reads the whole body line by line into one string,
 * then posts either that string or the caught exception to the HttpCallbackListener nested below.
 * Any connection that was opened is disconnected in finally on both paths.
 */
package cn.sh;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManage {

        /**
         * Fetches address with GET and passes the body to listener. Any exception from URL
         * parsing, connecting or reading goes to onError instead. With a null listener, both
         * result and error are dropped. The request runs on a new background thread; both callbacks
         * are posted to the activity's UI thread.
         */
        public static void sendRequest(final String address, final Activity activity, final HttpCallbackListener listener){

            // A fresh thread is started on every call, so concurrent requests each get their own
            // connection and there is no queue or limit.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    {

                        // Declared outside the try so the finally block can disconnect it; it
                        // stays null if URL parsing throws, which the null check there covers.
                        HttpURLConnection connection=null;

                        try {
                            URL url = new URL(address);
                            connection=(HttpURLConnection)url.openConnection();
                            connection.setRequestMethod("GET");
                            connection.setConnectTimeout(8000);
                            connection.setReadTimeout(8000);
                            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                            connection.setRequestProperty("Accept-Language", "zh-CN");
                            // For an error status such as 404 or 500, HttpURLConnection throws an
                            // IOException here, so those responses reach onError, not onFinish.
                            InputStream in = connection.getInputStream();
                            // InputStreamReader uses the platform default charset, and readLine
                            // strips line endings, so a body of "a\nb" is delivered as "ab".
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            StringBuilder response = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                response.append(line);
                            }
                            if (listener != null) {
                                Log.i("response",response.toString());
                                // Copied into a final local so the UI-thread Runnable can capture
                                // it.
                                final String body = response.toString();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFinish(body);
                                    }
                                });
                            }
                        } catch (final Exception e) {
                            if (listener != null) {
                                Log.i("responseerror",String.valueOf(e));
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onError(e);
                                    }
                                });
                            }
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                }
            }).start();
        }

        public interface HttpCallbackListener{
            void onFinish(String response);
            void  onError(Exception e);

        }
    }
