package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CameraCommandClient {
    /**
     * Gates the per-tag logging inside parseResponse.
     */
    private static boolean debugEnabled = false;
    /**
     * Returned by command methods whose reply code is "0", so a non-null return from them means
     * the camera acknowledged.
     */
    private static String successValue = "success";
    /**
     * Receives what=1 messages: timeout codes -1001 or -1002 from httpGet, and notification text
     * or codes from the heartbeat worker. While null, those events are dropped.
     */
    private static Handler handler;
    /**
     * Notified through onConnectionLost when sendHeartbeat cannot write, so setServerListener must
     * run before that can happen.
     */
    private static ConnectionListener connectionListener;

    private static int retries = 12;
    private static int level = 0;

    /**
     * Volatile because the worker thread polls it while stopHeartbeat clears it from another
     * thread; it also keeps startHeartbeat from launching a second worker.
     */
    private static volatile boolean heartbeatRunning = false;
    /**
     * Assigned by the worker thread and written to by sendHeartbeat from other threads; it stays
     * null until the first startHeartbeat connects.
     */
    private static Socket heartbeatSocket;

    /**
     * Read timeout for httpGet in milliseconds; the connect timeout is half of it, so the default
     * gives 15000 ms to connect and 30000 ms to read.
     */
    private static int timeoutMs = 30000;

    protected static String runCommand(String cmdStr) {
        // cmdStr goes into the URL unencoded, so it can carry extra query parameters: "3001&par=1"
        // yields cmd=3001&par=1. The Value tag is returned only when the code is "0".
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=" + cmdStr);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return response.getValue();
    }

    protected static String setWifiName(String paramStr) {
        // Uri.encode percent-escapes spaces and reserved characters in the name so they survive
        // inside the query string.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3003&str=" + Uri.encode(paramStr));
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;

        // The replies of these two follow-up requests are ignored, so successValue is returned
        // even if they fail.
        resumeLiveView();
        syncState();
        return successValue;
    }

    protected static String getStatusValue() {
        // Unlike most getters, this does not check the reply code: the Value tag is returned for
        // any parseable reply.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3022");
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        return response.getValue();
    }

    protected static String setFlag(boolean flagValue) {
        String result;
        // The two branches differ only in the par value, 1 for true and 0 for false.
        if (flagValue) {
            result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3033&par=1");
        } else {
            result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3033&par=0");
        }
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }

    protected static Map getLiveViewLinks() {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2019");
        // The markers are tested on the raw body before parsing; contains is null-safe, so a null
        // body falls through to the explicit null test.
        if (AppConfig.contains(result, "-256")) return null;
        if (AppConfig.contains(result, "Page Not found")) return null;
        if (result == null) return null;

        // The flags tell parseLiveViewLinks which link tags exist. A body with only
        // PhotoLiveViewLink gives {PhotoLiveViewLink: url, MovieLiveViewLink: "no link"}.
        return parseLiveViewLinks(result, AppConfig.contains(result, "MovieLiveViewLink"), AppConfig.contains(result, "PhotoLiveViewLink"));
    }

    protected static String setTime(String hour, String minute, String second) {
        // The parts are joined with colons exactly as given, so "9", "5", "0" become str=9:5:0
        // with no zero padding.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3006&str=" + hour + ":" + minute + ":" + second);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }

    protected static TreeMap getMenuMap() {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3031&str=11223344");
        if (result == null) return null;

        // The outer key is each Item's Cmd text; the inner map goes from zero-padded Index to Id,
        // kept sorted by the TreeMap.
        TreeMap<String, TreeMap<String, String>> top_map = new TreeMap<>();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            StringReader reader = new StringReader(result);
            Document document = builder.parse(new InputSource(reader));

            NodeList perc_node_list = document.getElementsByTagName("Item");

            if (perc_node_list.getLength() > 0) {
                for (int i = 0; i < perc_node_list.getLength(); i++) {
                    TreeMap<String, String> order_map = new TreeMap<>();

                    // getElementsByTagName searches all descendants, so every MenuList anywhere
                    // under the Item is visited.
                    NodeList item_node_list = ((Element) perc_node_list.item(i)).getElementsByTagName("MenuList");

                    if (item_node_list.getLength() > 0) {
                        for (int j = 0; j < item_node_list.getLength(); j++) {
                            Element menu_list = (Element) item_node_list.item(j);

                            NodeList option_node_list = menu_list.getElementsByTagName("Option");

                            if (option_node_list.getLength() > 0) {
                                // Index and Id are fetched at the Option position z within the
                                // MenuList, so each Option must bring exactly one Index and one
                                // Id, in the same order.
                                for (int z = 0; z < option_node_list.getLength(); z++) {

                                    // Indexes below 10 get a leading zero so that string order
                                    // matches numeric order: "3" becomes "03" and sorts before
                                    // "10". This holds only for 0 to 99, since "100" sorts before
                                    // "11". A non-numeric Index throws NumberFormatException,
                                    // which is not caught here.
                                    if (Integer.valueOf(menu_list.getElementsByTagName("Index").item(z).getTextContent()) >= 10) {
                                        order_map.put(menu_list.getElementsByTagName("Index").item(z).getTextContent(),
                                                menu_list.getElementsByTagName("Id").item(z).getTextContent());
                                    } else {
                                        order_map.put("0" + menu_list.getElementsByTagName("Index").item(z).getTextContent(),
                                                menu_list.getElementsByTagName("Id").item(z).getTextContent());
                                    }
                                }
                            }
                        }
                    }

                    // The Cmd key comes from the document-wide Cmd list at the same position i as
                    // the Item, so Items and Cmd tags must pair one-to-one in document order. A
                    // repeated Cmd replaces the earlier entry.
                    top_map.put(document.getElementsByTagName("Cmd").item(i).getTextContent(), order_map);
                }
            }

            return top_map;
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        } catch (SAXException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }

        // Reached only when parsing fails; a reply with no Item elements returns an empty map
        // instead.
        return null;
    }


    protected static String restartDevice() {
        // The request is bracketed by command 2015 with par 0, then par 1. The closing call runs
        // before the reply is checked, so it is sent even when the main request fails, and neither
        // bracketing result is checked.
        setFlagValue(false);
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3011");
        setFlagValue(true);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static Map getWifiCredentials() {
        // The code is not checked. ssid and passphrase are filled by parseResponse only from SSID
        // and PASSPHRASE tags inside a LIST element.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3029");
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        Map<String, String> map = new HashMap<>();
        map.put("ssid", response.getSsid());
        map.put("passphrase", response.getPassphrase());
        return map;
    }


    protected static InputStream getStreamContent() {

        try {
            // This client uses default parameters, so the timeoutMs limits that httpGet applies do
            // not apply here.
            HttpGet httpGet = new HttpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2018");
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpGet);

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // The live entity stream is returned unread; the caller owns it and must close it
                // to release the connection.
                return entity.getContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    protected static String getDeviceName() {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3026");
        if (result == null) return null;
        else {
            CameraResponse response = parseResponse(result);
            if (response == null) return null;
            if (!response.getCode().equals("0")) return null;
            // Returns the String tag of the reply rather than Value.
            return response.getString();
        }

    }

    protected static String setVideoStandard(String param) {
        // Integer.valueOf normalizes the text, so "02" is sent as 2. Non-numeric text throws
        // NumberFormatException to the caller before any request is sent.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3009&par=" + Integer.valueOf(param));
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }

    protected static String getStatusCode() {
        // Uses fetchUrl, with its fixed 5-second timeouts and no handler notices, instead of
        // httpGet.
        String response_str = fetchUrl("http://" + AppConfig.getHost() + "/?custom=1&cmd=3016");
        if (response_str == null) return null;

        CameraResponse response = parseResponse(response_str);
        if (response == null) return null;
        // There are three outcomes: code "0" gives successValue, any other code is returned as-is
        // so the caller can tell which one it was, and a missing code gives null.
        if (response.getCode() != null) {
            if (response.getCode().equals("0")) {
                return successValue;
            } else return response.getCode();
        } else return null;
    }


    public static void uploadFile(String path, String upload_url) {
        File file = new File(path);
        try {

            HttpClient httpclient = new DefaultHttpClient();
            // Forces HTTP/1.1 on this client before the POST is built.
            httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            HttpPost httppost = new HttpPost(upload_url);
            // The whole file is sent as the raw request body with the given content type, not as a
            // multipart form.
            httppost.setEntity(new FileEntity(file, "application/octet-stream"));

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                // The response body is only logged and all errors are only printed, so callers
                // cannot learn from this void method whether the upload succeeded.
                Log.e("HttpPost", EntityUtils.toString(entity, HTTP.UTF_8));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The synchronized method and the flag together let concurrent calls start at most one worker.
     * The flag is set before the thread starts, so an immediate second call already sees it.
     */
    public static synchronized void startHeartbeat() {
        if (!heartbeatRunning) {
            heartbeatRunning = true;

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[1024];

                    try {
                        // Connects to TCP port 3333 on the camera host. On failure the handler
                        // gets a text message and the flag is cleared, so a later startHeartbeat
                        // can retry.
                        heartbeatSocket = new Socket(AppConfig.getHost() + "", 3333);
                    } catch (IOException e) {
                        if (handler != null) {
                            String data = "qwer " + "HB init fail";
                            Message msg = handler.obtainMessage(1, data);
                            handler.sendMessage(msg);
                        }
                        e.printStackTrace();
                        heartbeatRunning = false;
                        return;
                    }

                    try {
                        // If the buffer size cannot be set, the flag is cleared, which skips the
                        // read loop and goes straight to closing the socket.
                        heartbeatSocket.setSendBufferSize(20);
                    } catch (SocketException e) {
                        e.printStackTrace();
                        heartbeatRunning = false;
                    }

                    try {
                        InputStream inputStream = heartbeatSocket.getInputStream();

                        while (heartbeatRunning) {
                            // Polls with available() every 10 ms instead of blocking in read, so
                            // clearing heartbeatRunning stops the loop within about one poll.
                            Thread.sleep(10);

                            if (inputStream.available() > 0) {
                                String data;

                                // One read takes at most 1024 bytes, decoded with the platform
                                // default charset, and each read is handled as one complete
                                // message.
                                int bytesRead = inputStream.read(buffer);
                                String responseString = new String(buffer, 0, bytesRead);

                                // Bytes are consumed even when no handler is set, so notifications
                                // arriving then are lost.
                                if (handler != null) {
                                    // A message containing AutoTest is reduced by extractParams to
                                    // its Par1&Par2 text; any other message is parsed for its
                                    // code.
                                    if (AppConfig.contains(responseString, "AutoTest")) {

                                        data = extractParams(responseString);
                                        Message msg = handler.obtainMessage(1, data);
                                        handler.sendMessage(msg);
                                    } else {
                                        CameraResponse response = parseResponse(responseString);
                                        // A message that does not parse or has no code ends the
                                        // loop and closes the socket; any exception below does the
                                        // same.
                                        if (response == null || response.getCode() == null) break;
                                        data = response.getCode();
                                        Message msg = handler.obtainMessage(1, data);
                                        handler.sendMessage(msg);

                                        // Codes "9" and "10" also switch NvtKitFacade.infoEnabled
                                        // on and off, after the code has already been posted to
                                        // the handler.
                                        if ("9".equals(response.getCode())) {
                                            NvtKitFacade.infoEnabled = true;
                                        } else if ("10".equals(response.getCode())) {
                                            NvtKitFacade.infoEnabled = false;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        heartbeatRunning = false;
                    }

                    try {
                        InputStream inputStream = heartbeatSocket.getInputStream();
                        OutputStream outputStream = heartbeatSocket.getOutputStream();

                        // Both directions are shut down before the streams and the socket are
                        // closed.
                        heartbeatSocket.shutdownInput();
                        heartbeatSocket.shutdownOutput();

                        inputStream.close();
                        outputStream.close();
                        heartbeatSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        heartbeatRunning = false;
                    }

                    Log.e("NotifySocket", " NotifySocket closed: " + heartbeatSocket.isClosed());
                    // Cleared on every exit path so that a later startHeartbeat can open a new
                    // connection.
                    heartbeatRunning = false;
                }
            });
            thread.start();
        }
    }

    protected static String getCameraModel() {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3012");
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return response.getString();
    }

    protected static String setImageOption(String param) {
        // Uses the same 2015 bracketing as restartDevice. A non-numeric param throws
        // NumberFormatException after par 0 has been sent and before par 1 is sent.
        setFlagValue(false);
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3008&par=" + Integer.valueOf(param));
        setFlagValue(true);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static String getMaxRecordTime() {
        // Returns the Value tag only for a parseable reply whose code is "0".
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2009");
        if (result == null) {
            return null;
        }
        CameraResponse response = parseResponse(result);

        if (response != null && response.getCode().equals("0")) {
            return response.getValue();
        }
        return null;
    }

    protected static String setMode(int mode) {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3001&par=" + mode);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        // The local mode in NvtKitFacade changes only after the camera acknowledges, so a failed
        // request leaves it untouched.
        NvtKitFacade.setMode(mode);
        return successValue;
    }

    protected static String setAutoFocus(boolean flag) {
        // Each branch sends command 2006 inside the 2015 bracketing; the boolean only picks par 0
        // or par 1.
        if (!flag) {
            setFlagValue(false);
            String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2006&par=0");
            setFlagValue(true);
            if (result == null) return null;
            CameraResponse response = parseResponse(result);
            if (response == null) return null;
            if (!response.getCode().equals("0")) return null;
        } else {
            setFlagValue(false);
            String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2006&par=1");
            setFlagValue(true);
            if (result == null) return null;
            CameraResponse response = parseResponse(result);
            if (response == null) return null;
            if (!response.getCode().equals("0")) return null;
            setFlagValue(true);
        }
        return successValue;
    }


    protected static String setSound(boolean flag) {
        // Uses the same bracketed 0/1 pattern as setAutoFocus, with command 2007.
        if (!flag) {
            setFlagValue(false);
            String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2007&par=0");
            setFlagValue(true);
            if (result == null) return null;
            CameraResponse response = parseResponse(result);
            if (response == null) return null;
            if (!response.getCode().equals("0")) return null;
        } else {
            setFlagValue(false);
            String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2007&par=1");
            setFlagValue(true);
            if (result == null) return null;
            CameraResponse response = parseResponse(result);
            if (response == null) return null;
            if (!response.getCode().equals("0")) return null;
            setFlagValue(true);
        }
        return successValue;
    }

    protected static String setExposure(String param) {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2005&par=" + Integer.valueOf(param));
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }

    /**
     * @param url base address the command is appended to
     */
    protected static String queryRemoteInfo(String url) {
        String result = httpGet(url + "?custom=1&cmd=4005");
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return response.getString();
    }

    protected static String setWhiteBalance(String param) {
        // Bracketed by command 2015 like restartDevice, with Integer.valueOf applied to param.
        setFlagValue(false);
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2011&par=" + Integer.valueOf(param));
        setFlagValue(true);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static String setIso(int param) {
        setFlagValue(false);
        // The int is appended directly, with no text parsing step.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2004&par=" + param);
        setFlagValue(true);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }

    /**
     * Sends command 2015 with par 0 for false and par 1 for true. Bracketing callers ignore this
     * return, so a failure here does not stop their main command.
     */
    protected static String setFlagValue(boolean param) {
        String result;
        if (!param) {
            result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2015&par=0");
        } else {
            result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2015&par=1");
        }

        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static String setMovieResolution(String param) {
        // Uses the same bracketing and Integer.valueOf normalization as setWhiteBalance, with
        // command 2002.
        setFlagValue(false);
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2002&par=" + Integer.valueOf(param));
        setFlagValue(true);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static String startCapture() {
        // Success depends only on the reply code; no reply field is returned.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2017");
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static String getRecordingTime() {
        String response_str = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2016");
        if (response_str == null) return null;
        CameraResponse response = parseResponse(response_str);
        // The null check runs before getCode is called, so a failed parse returns null instead of
        // throwing.
        if (response != null && response.getCode().equals("0")) return response.getValue();
        return null;
    }

    public static CameraResponse parseResponse(String str) {
        // A null input returns null; the object built on the line above is then discarded.
        CameraResponse response = new CameraResponse();
        if (str == null) return null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            StringReader reader = new StringReader(str);
            Document document = builder.parse(new InputSource(reader));

            // Two reply shapes are handled. If any LIST element exists, only LIST content is read
            // and Function elements are ignored; otherwise each Function element is read.
            NodeList item_node_list = document.getElementsByTagName("Function");

            NodeList list_item_node_list = document.getElementsByTagName("LIST");

            if (list_item_node_list.getLength() > 0) {
                for (int i = 0; i < list_item_node_list.getLength(); i++) {
                    Node list_node = list_item_node_list.item(i);
                    if (list_node.getNodeType() == Node.ELEMENT_NODE) {
                        Element list_element = (Element) list_node;
                        NodeList names_list = list_element.getElementsByTagName("Name");
                        if (names_list.getLength() > 0) {
                            ArrayList<String> indexes = new ArrayList<>();
                            ArrayList<String> names = new ArrayList<>();
                            for (int j = 0; j < names_list.getLength(); j++) {
                                // Name and Index are paired by position j inside the LIST, so both
                                // must appear the same number of times and in matching order. The
                                // Index text is stored unchanged.
                                names.add(list_element.getElementsByTagName("Name").item(j).getTextContent());
                                indexes.add(list_element.getElementsByTagName("Index").item(j).getTextContent() + "");
                            }
                            response.setIndexes(indexes);
                            response.setNames(names);
                        }

                        // File entries are built only when an ALLFile tag is present. Each
                        // FileEntry takes NAME, FPATH, SIZE, TIMECODE, TIME and ATTR at the same
                        // position k, so every file must carry all six tags.
                        if (list_element.getElementsByTagName("ALLFile").getLength() > 0) {

                            ArrayList<FileEntry> list = new ArrayList<>();

                            NodeList files = list_element.getElementsByTagName("NAME");

                            for (int k = 0; k < files.getLength(); k++) {

                                list.add(new FileEntry(list_element.getElementsByTagName("NAME").item(k).getTextContent(),
                                        list_element.getElementsByTagName("FPATH").item(k).getTextContent(),
                                        list_element.getElementsByTagName("SIZE").item(k).getTextContent(),
                                        list_element.getElementsByTagName("TIMECODE").item(k).getTextContent(),
                                        list_element.getElementsByTagName("TIME").item(k).getTextContent(),
                                        list_element.getElementsByTagName("ATTR").item(k).getTextContent())
                                );
                            }

                            response.setFiles(list);
                        }

                        // Only the first SSID and PASSPHRASE in each LIST are kept; when there are
                        // several LIST elements, later ones overwrite earlier ones.
                        if (list_element.getElementsByTagName("SSID").item(0) != null) {
                            if (debugEnabled) Log.e("SSID", list_element.getElementsByTagName("SSID").item(0).getTextContent());
                            response.setSsid(list_element.getElementsByTagName("SSID").item(0).getTextContent());
                        }

                        if (list_element.getElementsByTagName("PASSPHRASE").item(0) != null) {
                            if (debugEnabled) Log.e("PASSPHRASE", list_element.getElementsByTagName("PASSPHRASE").item(0).getTextContent());
                            response.setPassphrase(list_element.getElementsByTagName("PASSPHRASE").item(0).getTextContent());
                        }
                    }
                }
            } else {
                for (int i = 0; i < item_node_list.getLength(); i++) {
                    Node item_node = item_node_list.item(i);
                    if (item_node.getNodeType() == Node.ELEMENT_NODE) {
                        Element elem = (Element) item_node;

                        NodeList cmdList = elem.getElementsByTagName("Cmd");
                        if (debugEnabled) Log.e("cmdList length", cmdList.getLength() + "");
                        // More than one Cmd inside a Function marks a status listing. Each Cmd is
                        // paired with the Status at the same position in statusMap, and the
                        // single-value fields stay unset.
                        if (cmdList.getLength() > 1) {
                            Map<String, String> statusMap = new HashMap<>();
                            statusMap.clear();
                            for (int j = 0; j < cmdList.getLength(); j++) {
                                statusMap.put(elem.getElementsByTagName("Cmd").item(j).getTextContent(), elem.getElementsByTagName("Status").item(j).getTextContent());
                            }
                            response.setStatusMap(statusMap);
                        } else {
                            // A single-command Function fills cmd, status, value, total and string
                            // from the first matching tag, skipping absent ones. With several
                            // Function elements, the last one wins for each field it carries.
                            if (elem.getElementsByTagName("Cmd").item(0) != null) {
                                if (debugEnabled) Log.e("Cmd", elem.getElementsByTagName("Cmd").item(0).getTextContent());
                                response.setCmd(elem.getElementsByTagName("Cmd").item(0).getTextContent());
                            }

                            if (elem.getElementsByTagName("Status").item(0) != null) {
                                if (debugEnabled) Log.e("Status", elem.getElementsByTagName("Status").item(0).getTextContent());
                                response.setStatus(elem.getElementsByTagName("Status").item(0).getTextContent());
                            }

                            if (elem.getElementsByTagName("Value").item(0) != null) {
                                if (debugEnabled) Log.e("Value", elem.getElementsByTagName("Value").item(0).getTextContent());
                                response.setValue(elem.getElementsByTagName("Value").item(0).getTextContent());
                            }

                            if (elem.getElementsByTagName("Total").item(0) != null) {
                                if (debugEnabled) Log.e("Total", elem.getElementsByTagName("Total").item(0).getTextContent());
                                response.setTotal(elem.getElementsByTagName("Total").item(0).getTextContent());
                            }

                            if (elem.getElementsByTagName("String").item(0) != null) {
                                if (debugEnabled) Log.e("String", elem.getElementsByTagName("String").item(0).getTextContent());
                                response.setString(elem.getElementsByTagName("String").item(0).getTextContent());
                            }
                        }

                    }
                }
            }

            // Any well-formed XML yields a non-null response, even when none of the expected tags
            // appear; only null input or a parse failure yields null.
            return response;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads only Cmd, Status, Value and String from Function elements, with no LIST, Total or
     * multi-Cmd handling. The last Function wins for each field, and malformed XML yields null.
     */
    protected static CameraResponse parseFunctionStatus(String str) {
        CameraResponse response = new CameraResponse();
        if (str == null) return null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            StringReader reader = new StringReader(str);
            Document document = builder.parse(new InputSource(reader));

            NodeList item_node_list = document.getElementsByTagName("Function");

            for (int i = 0; i < item_node_list.getLength(); i++) {
                Node item_node = item_node_list.item(i);
                if (item_node.getNodeType() == Node.ELEMENT_NODE) {
                    Element elem = (Element) item_node;

                    NodeList cmd = elem.getElementsByTagName("Cmd");

                    if (elem.getElementsByTagName("Cmd").item(0) != null)
                        response.setCmd(elem.getElementsByTagName("Cmd").item(0).getTextContent());

                    if (elem.getElementsByTagName("Status").item(0) != null)
                        response.setStatus(elem.getElementsByTagName("Status").item(0).getTextContent());

                    if (elem.getElementsByTagName("Value").item(0) != null)
                        response.setValue(elem.getElementsByTagName("Value").item(0).getTextContent());

                    if (elem.getElementsByTagName("String").item(0) != null)
                        response.setString(elem.getElementsByTagName("String").item(0).getTextContent());


                }
            }
            return response;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Walks pull-parser events from the current position, which must be START_DOCUMENT, as it is
     * right after setInput, because that event creates the list.
     */
    private static ArrayList<FileEntry> parseFileList(XmlPullParser parser) throws XmlPullParserException, IOException {

        ArrayList<FileEntry> list = null;
        FileEntry entry = null;

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    list = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equals("File")) {
                        // A new FileEntry starts at each File tag; child tags seen before the
                        // first File are ignored because entry is still null.
                        entry = new FileEntry();
                    } else if (entry != null) {
                        if (name.equals("NAME")) {
                            // nextText consumes the element text and stops on the matching end
                            // tag, so the following parser.next() continues after this child.
                            entry.name = parser.nextText();
                        } else if (name.equals("FPATH")) {
                            entry.path = parser.nextText();
                        } else if (name.equals("SIZE")) {
                            entry.size = parser.nextText();
                        } else if (name.equals("TIMECODE")) {
                            entry.timeCode = parser.nextText();
                        } else if (name.equals("TIME")) {
                            entry.time = parser.nextText();
                        } else if (name.equals("ATTR")) {
                            entry.attr = parser.nextText();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // The entry is added when its File element closes, matched case-insensitively,
                    // so a File with missing children is still added with those fields unset.
                    if (name.equalsIgnoreCase("File") && entry != null) {
                        list.add(entry);
                    }
            }
            eventType = parser.next();
        }
        return list;
    }

    /**
     * Joins the Par1 text and then "&" plus the Par2 text of every Function element. Par1 "A" with
     * Par2 "B" gives "A&B", and two such Functions give "A&BC&D". No Function gives "", and
     * malformed XML gives null.
     */
    protected static String extractParams(String result) {
        if (result == null) return null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            StringReader reader = new StringReader(result);
            Document document = builder.parse(new InputSource(reader));

            NodeList item_node_list = document.getElementsByTagName("Function");

            String return_string = "";
            for (int i = 0; i < item_node_list.getLength(); i++) {
                Node item_node = item_node_list.item(i);
                if (item_node.getNodeType() == Node.ELEMENT_NODE) {

                    Element elem = (Element) item_node;
                    NodeList cmd = elem.getElementsByTagName("Cmd");

                    elem.getElementsByTagName("Cmd").item(0);

                    if (elem.getElementsByTagName("Par1").item(0) != null) {
                        return_string = return_string + elem.getElementsByTagName("Par1").item(0).getTextContent();
                    }

                    if (elem.getElementsByTagName("Par2").item(0) != null) {
                        return_string = return_string + "&" + elem.getElementsByTagName("Par2").item(0).getTextContent();
                    }
                }
            }

            return return_string;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads only the first Function element and stores NAME, FPATH and FREEPICNUM only when a NAME
     * tag exists. A reply without NAME therefore yields an empty map, which capturePhoto treats as
     * failure.
     */
    private static Map parseFileInfo(String str) {
        Map<String, String> info = new HashMap<>();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            StringReader reader = new StringReader(str);
            Document document = builder.parse(new InputSource(reader));

            Element info_element = (Element) document.getElementsByTagName("Function").item(0);

            if (info_element.getElementsByTagName("NAME").getLength() > 0) {
                info.put("NAME", info_element.getElementsByTagName("NAME").item(0).getTextContent());
                info.put("FPATH", info_element.getElementsByTagName("FPATH").item(0).getTextContent());
                info.put("FREEPICNUM", info_element.getElementsByTagName("FREEPICNUM").item(0).getTextContent());
            }

            return info;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encodes the text as UTF-8 bytes and parses it with namespace processing off; the null input
     * encoding lets the parser detect the encoding from the bytes.
     */
    public static CameraResponse parseFiles(String xml) {
        CameraResponse response = new CameraResponse();
        if (xml == null) return null;
        InputStream stream = null;
        try {
            stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            response.setFiles(parseFileList(parser));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Any non-null input returns a response object; if parsing throws, its file list is simply
        // left unset.
        return response;
    }

    /**
     * Reads both links from the first LIST element. When only one link tag exists, the missing one
     * is filled with "no link"; when neither exists, the map stays empty.
     */
    private static Map parseLiveViewLinks(String str, boolean movie, boolean photo) {
        Map<String, String> map = new HashMap<>();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            StringReader reader = new StringReader(str);
            Document document = builder.parse(new InputSource(reader));

            Element live_view_element = (Element) document.getElementsByTagName("LIST").item(0);

            if (movie || photo) {
                if (movie)
                    map.put("MovieLiveViewLink", live_view_element.getElementsByTagName("MovieLiveViewLink").item(0).getTextContent());

                if (photo) {
                    map.put("PhotoLiveViewLink", live_view_element.getElementsByTagName("PhotoLiveViewLink").item(0).getTextContent());
                }

                // At least one flag is true here, so a missing movie link means the photo link was
                // already stored above.
                if (!movie) {
                    map.put("MovieLiveViewLink", "no link");
                    return map;
                }
                if (!photo) map.put("PhotoLiveViewLink", "no link");
            }

            return map;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects Index-to-Name pairs whose Type text is exactly "4", from LIST elements holding more
     * than one Item; a LIST with a single Item contributes nothing. Type, Index and Name are
     * paired by position.
     */
    private static TreeMap parseTypedItems(String str) {
        TreeMap<String, String> type_items = new TreeMap<>();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            StringReader reader = new StringReader(str);
            Document document = builder.parse(new InputSource(reader));

            NodeList item_node_list = document.getElementsByTagName("LIST");
            if (item_node_list.getLength() > 0) {
                for (int i = 0; i < item_node_list.getLength(); i++) {

                    Node list_node = item_node_list.item(i);
                    if (list_node.getNodeType() == Node.ELEMENT_NODE) {
                        Element list_elem = (Element) list_node;

                        NodeList item_sub_list = list_elem.getElementsByTagName("Item");

                        if (item_sub_list.getLength() > 1) {
                            for (int j = 0; j < item_sub_list.getLength(); j++) {
                                if (list_elem.getElementsByTagName("Type").item(j).getTextContent().equals("4"))
                                    type_items.put(list_elem.getElementsByTagName("Index").item(j).getTextContent(), list_elem.getElementsByTagName("Name").item(j).getTextContent());
                            }
                        }
                    }

                }
            }

            return type_items;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    protected static String setTimer(String param) {
        // Uses the same 2015 bracketing and Integer.valueOf normalization as the other setters,
        // with command 3007.
        setFlagValue(false);
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3007&par=" + Integer.valueOf(param));
        setFlagValue(true);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static String queryInfoByStr(String strStr) {
        // strStr is appended without encoding, so characters such as & or spaces change the URL's
        // structure.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3039&str=" + strStr);
        if (result == null) return null;

        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return response.getString();
    }


    /**
     * Success is judged by a NAME entry in the reply, not by a reply code; the returned map holds
     * NAME, FPATH and FREEPICNUM.
     */
    protected static Map capturePhoto() {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=1001");
        if (result == null) return null;
        else {
            Map info = parseFileInfo(result);

            if (info == null || info.get("NAME") == null) return null;

            return info;
        }
    }

    protected static String getSettingValue() {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3037");
        if (result == null) return null;

        CameraResponse response = parseResponse(result);
        if (response == null) return null;

        if (!response.getCode().equals("0")) return null;

        return response.getValue();
    }

    protected static String setPhotoSize(String paramStr) {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=1002&par=" + Integer.valueOf(paramStr));
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static String getStatusString() {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3002");
        if (result == null) return null;
        // The raw XML body is returned unparsed, and the caller must interpret it.
        return result;
    }

    protected static String setMemoryStatus(int status) {
        // On code "0" the reply and the parameter are logged, and "0" is returned instead of
        // successValue.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=9946&par=" + status);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        Log.e("9946", "change_memory_status ack: " + result + " param: " + status);
        return response.getCode();
    }


    protected static Map getSettingsMap() {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3014");
        if (result == null) return null;

        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        // No code check is made; the result is whatever the parsed response exposes through
        // getMap.
        return response.getMap();
    }

    public static void stopHeartbeat() {
        // Only clears the flag and does not wait: the worker notices within about 10 ms, closes
        // the socket and exits.
        heartbeatRunning = false;
    }


    protected static CameraResponse getFullStatus() {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3030");
        if (result == null) return null;
        // The whole parsed response is returned without a code check, with statusMap or the single
        // fields as parseResponse set them.
        return parseResponse(result);
    }

    protected static String sendRawCommand(String cmdStr) {
        // Logs the full URL before sending; the reply's Value is returned only for code "0".
        Log.e("CMD", "http://" + AppConfig.getHost() + "/?custom=1&cmd=" + cmdStr);
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=" + cmdStr);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response != null && response.getCode().equals("0")) return response.getValue();
        return null;
    }


    protected static void syncState() {
        // Sends par 0 when NvtKitFacade.debugEnabled is true and par 1 otherwise; the reply is
        // ignored.
        if (NvtKitFacade.debugEnabled) {
            httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3018&par=0");
        } else {
            httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3018&par=1");
        }
    }


    protected static String setLoopRecord(String param) {
        setFlagValue(false);
        // Uses the same 2015 bracketing and Integer.valueOf step as setTimer, with command 2003.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2003&par=" + Integer.valueOf(param));
        setFlagValue(true);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }

    protected static String setRecording(String param) {
        // Unlike the neighbouring setters, this one is not bracketed by command 2015.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2001&par=" + Integer.valueOf(param));
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static String setFileFormat(String param) {
        setFlagValue(false);
        // param is appended exactly as given, without the Integer.valueOf step the other setters
        // use.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2008&par=" + param);
        setFlagValue(true);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static void clearHandler() {
        // From now on, timeout notices from httpGet and heartbeat notifications go nowhere until
        // setHandler is called again.
        handler = null;
    }


    protected static String formatCard() {
        // Success is judged on the reply code alone; no field of the reply is returned.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=4004");
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static String resetSettings() {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3023");
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static String deleteFile(String str) {
        // str is appended without encoding, so a path containing spaces or & alters the query.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=4003&str=" + str);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static String resumeLiveView() {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3021");
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }

    protected static String closeSession() {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3036");
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    /**
     * Requires startHeartbeat to have opened heartbeatSocket. A failed write calls
     * onConnectionLost, so setServerListener must have run first.
     */
    public static void sendHeartbeat() {
        try {
            OutputStream out = heartbeatSocket.getOutputStream();
            out.write("send SockectHB".getBytes());
            out.flush();
        } catch (IOException e) {
            connectionListener.onConnectionLost();
            e.printStackTrace();
        }
    }

    protected static String checkReady() {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3035");
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        // A reply without a code is treated as failure before equals is called on it.
        if (response.getCode() == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static String setWifiCredentials(String ssid, String passphrase) {
        // Each part is percent-encoded before the join, so a colon inside the SSID or passphrase
        // becomes %3A and the one literal colon stays the separator.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3032&str=" + Uri.encode(ssid, "UTF-8") + ":" + Uri.encode(passphrase, "UTF-8"));
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static CameraResponse queryFileList(int type) {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3017&par=" + type);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;

        // The full response is returned so callers can read its file list, names or values.
        if (!response.getCode().equals("0")) return null;
        return response;
    }


    protected static void setHandler(Handler dataHandler) {
        handler = dataHandler;
    }


    /**
     * Every call builds a new client with a connect timeout of timeoutMs / 2 and a read timeout of
     * timeoutMs, with stale checks off. The body is returned as UTF-8 text, and any failure
     * returns null.
     */
    protected static String httpGet(String link) {
        try {

            final BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMs / 2);
            HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
            HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);

            HttpGet httpGet = new HttpGet(link);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            org.apache.http.HttpResponse response = httpClient.execute(httpGet);

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                return EntityUtils.toString(entity, "UTF-8");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            if (handler != null) {
                Message msg = handler.obtainMessage(1, -1001);
                handler.sendMessage(msg);
                Log.e("SocketTimeout", "cmd:" + link + ",setSoTimeout:" + timeoutMs);
            }
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            if (handler != null) {
                Message msg = handler.obtainMessage(1, -1002);
                handler.sendMessage(msg);
                Log.e("ConnectTimeoutException", "cmd:" + link + ",setConnectionTime:" + timeoutMs / 2);
            }
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setServerListener(ConnectionListener serverListener) {
        connectionListener = serverListener;
    }


    /**
     * Uses fixed 5000 ms connect and read timeouts independent of timeoutMs; every exception is
     * swallowed and returns null without notifying the handler.
     */
    public static String fetchUrl(String url) {
        try {
            HttpGet requestForSrc = new HttpGet(url);
            final BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            HttpClient client = new DefaultHttpClient(httpParams);
            HttpResponse getResponseForSrc = client.execute(requestForSrc);
            HttpEntity httpEntity = getResponseForSrc.getEntity();
            if (httpEntity != null) {
                return EntityUtils.toString(httpEntity, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected static String setZoom(int location) {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2025&par=" + location);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    /**
     * The reply is parsed by parseFiles as a File list, with no code check.
     */
    protected static CameraResponse getFileList() {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3015");
        if (result == null) return null;

        return parseFiles(result);
    }


    protected static String setDualRecord(String param) {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3028&par=" + param);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        // On success returns the code "0" rather than successValue.
        return response.getCode();
    }


    protected static String setLanguage(int param) {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3010&par=" + param);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static String getZoomInfo(int param) {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2026&par=" + param);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return response.getString();
    }


    protected static String getFreePictureCount() {
        String cmd = "1003";
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=" + cmd);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (response.getCode().equals("0")) {
            return response.getValue();
        }
        return null;
    }


    /**
     * Maps levelValue 0 to 5 onto 0, 4, 8, 12, 16 and 45 in order, so 3 stores 12. Any other input
     * leaves level unchanged.
     */
    public static void setLevelValue(int levelValue) {
        switch (levelValue) {
            case 0:
                level = 0;
                break;
            case 1:
                level = 4;
                break;
            case 2:
                level = 8;
                break;
            case 3:
                level = 12;
                break;
            case 4:
                level = 16;
                break;
            case 5:
                level = 45;
                break;
        }
    }


    protected static String setDateTime() {
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3013");
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }

    /**
     * Affects only httpGet. Integer division halves the value for the connect timeout, so 5001
     * gives 2500 ms to connect and 5001 ms to read.
     */
    public static void setTimeoutMs(int ms) {
        timeoutMs = ms;
    }


    /**
     * Uses HttpURLConnection with its defaults, and any status other than 200 or any exception
     * returns null. Decoding happens inside the try so the stream is fully read before the finally
     * block disconnects.
     */
    protected static Bitmap fetchThumbnail(String url) {
        HttpURLConnection con = null;
        try {
            URL aURL = new URL(url);
            con = (HttpURLConnection) aURL.openConnection();

            if (con.getResponseCode() != 200) {
                return null;
            }
            InputStream inputStream = con.getInputStream();

            if (inputStream == null) {
                return null;
            }
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    protected static String setImageStabilizer(boolean flag) {
        if (!flag) {
            // Uses the same bracketed 0/1 pattern as setAutoFocus, with command 2012.
            setFlagValue(false);

            String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2012&par=0");
            setFlagValue(true);
            if (result == null) return null;
            CameraResponse response = parseResponse(result);
            if (response == null) return null;
            if (!response.getCode().equals("0")) return null;
        } else {
            setFlagValue(false);

            String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=2012&par=1");
            setFlagValue(true);
            if (result == null) return null;
            CameraResponse response = parseResponse(result);
            if (response == null) return null;
            if (!response.getCode().equals("0")) return null;

            setFlagValue(true);
        }
        return successValue;
    }

    protected static Bitmap fetchPreviewBitmap(String link) {
        Bitmap bitmap = null;

        // Appends command 4001 to the given base link; BitmapFactory.decodeStream returns null for
        // data it cannot decode, so a null result can mean either a failed request or an
        // unreadable image.
        HttpGet httpRequest = new HttpGet(link + "?custom=1&cmd=4001");
        HttpClient httpClient = new DefaultHttpClient();

        try {
            HttpResponse response = httpClient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            if (content != null) {
                bitmap = BitmapFactory.decodeStream(content);
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    protected static String setDateString(String year, String month, String day) {
        // The parts are joined with hyphens exactly as given, with no padding or validation.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3005&str=" + year + "-" + month + "-" + day);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;
        return successValue;
    }


    protected static String getBatteryLevel() {
        String cmd = "3019";
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=" + cmd);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;

        return response.getValue();
    }


    protected static String setClock(String dateString) {
        // dateString is sent unencoded; after acknowledgement syncState runs, and its reply does
        // not affect the result.
        String result = httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=3004&str=" + dateString);
        if (result == null) return null;
        CameraResponse response = parseResponse(result);
        if (response == null) return null;
        if (!response.getCode().equals("0")) return null;

        syncState();
        return successValue;
    }


}
