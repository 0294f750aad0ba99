/*
 * Checks a network by sending one GET request through it with a freshly generated key, then
 * testing the server's reply against that key. sendCommand builds the URL from a fixed prefix plus
 * the key and reads the whole body on a 200 response. It extracts a checksum from that body and
 * passes either the network to the success callback or an exception to the error callback. All of
 * this runs synchronously on the calling thread, including both callbacks.
 */
package unnamed;

import android.net.Network;
import android.util.Log;

import com.pelveren.crypt.CryptUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkCommandClient {

    private static final String TAG = "H7";

    /**
     * Built once when the class loads, so a later change to what AppConfig.getHost returns is not
     * picked up. The query ends with str= so the key appended in sendCommand becomes its value.
     */
    private static final String COMMAND_URL_PREFIX = "http://" + AppConfig.getHost() + "/?custom=1&cmd=9999&str=";

    public interface NetworkCallback {
        void onNetwork(Network network);
    }
    public interface ErrorCallback {
        void onError(Exception exception);
    }

    private static void notifyError(ErrorCallback errorCallback, Exception exception) {
        if (errorCallback == null) {
            return;
        }
        errorCallback.onError(exception);
    }

    private static void notifySuccess(NetworkCallback networkCallback, Network network) {
        if (networkCallback == null) {
            return;
        }
        networkCallback.onNetwork(network);
    }

    public static void sendCommand(Network network, NetworkCallback networkCallback, ErrorCallback errorCallback) {
        // 网络为空时中断方法执行
        if (network == null) {
            notifyError(errorCallback, new IllegalArgumentException("null network not allowed"));
            return;
        }
        CheckKeyGenerator security = new CheckKeyGenerator();
        // 获取加密KEY
        int key = security.generateKey();
        // 拼接Command
        String commandUrl = COMMAND_URL_PREFIX + key;
        BufferedReader reader = null;
        try {
            URL url = new URL(commandUrl);
            // Opening through the given Network binds the request to that network instead of the
            // default route.
            HttpURLConnection connection = (HttpURLConnection) network.openConnection(url);
            connection.setRequestMethod("GET");
            // 连接超时时间
            connection.setConnectTimeout(15000);
            // 读取数据超时时间
            connection.setReadTimeout(30000);
            // 查询响应码
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuilder builder = new StringBuilder();
                // readLine drops line terminators, so a multi-line body is joined with no
                // separators before it is parsed.
                while ((line = reader.readLine()) != null) {
                    // 把响应的内容拼接
                    builder.append(line);
                }
                String checkSum = CameraCommandClient.parseResponse(builder.toString()).getString();
                CameraCommandClient.parseResponse(builder.toString()).getStatus();
                // 使用KEY验证服务端返回内容
                boolean check = CryptUtil.check(String.valueOf(key), checkSum);
                // The key's decimal text is checked against the returned checksum, and a mismatch
                // reaches the error callback as an IllegalStateException.
                if (check) {
                    notifySuccess(networkCallback, network);
                } else {
                    notifyError(errorCallback, new IllegalStateException("rc4 check failed"));
                }
            } else {
                connection.disconnect();
                notifyError(errorCallback, new IllegalStateException("error http status code: " + responseCode));
            }
        } catch (Exception e) {
            // Any failure here goes to the error callback instead of propagating, such as a
            // malformed URL, a timeout or an I/O error while reading.
            notifyError(errorCallback, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "close stream exception: " + e);
                }
            }
        }
    }
}
