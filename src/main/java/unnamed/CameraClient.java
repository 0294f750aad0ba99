/*
 * Talks to a camera over HTTP by building "/?custom=1&cmd=N" URLs on AppConfig's host, fetching
 * each one with httpGet, or httpGetQuick for fast probes, and reading the XML reply through
 * parseResponse into a CameraResponse. Most command methods turn status "0" into successResult and
 * turn anything else, or a failed request, into null; getters return the reply's Value or String
 * text instead. Many setters put setLock(false) before their command and setLock(true) after it.
 * All state is static and shared across callers: the timeout that httpGet halves, the Handler that
 * gets timeout codes, the debug flag for parse logging, and the heartbeat socket with its
 * connection listener. File lists are read in three ways: DOM parsing in parseResponse, pull
 * parsing in parseFileList and streamed SAX parsing in parseSaxResponse.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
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

public class CameraClient {
    /**
     * Gates the Log.e calls in parseResponse that print each extracted field; no method in this
     * class assigns it.
     */
    private static boolean debug;
    private static int retryCount = 12;
    /**
     * Milliseconds. httpGet splits it in half for the connect timeout and half for the read
     * timeout, so the default 10000 gives 5000 ms each; httpGetQuick does not use it.
     */
    private static int timeout = 10000;
    private static int displayMode = 0;
    private static boolean connected = false;
    /**
     * When non-null, httpGet posts a message with what 1 and an Integer object of -1001 on a read
     * timeout or -1002 on a connect timeout; when null, timeouts are only printed.
     */
    private static Handler handler;
    /**
     * Opened lazily by the first sendHeartbeat call on port 3333 of AppConfig's host and reused by
     * every later heartbeat.
     */
    private static Socket socket = null;
    /**
     * Told through onConnectionLost whenever sendHeartbeat gets an IOException while opening or
     * writing the heartbeat socket.
     */
    private static ConnectionListener connectionListener;
    // Returned by the command methods when the camera reports status "0"
    private static String successResult = "success";

    /**
     * Sends command 3001 with mode as a decimal par, so mode 2 produces "...cmd=3001&par=2". It
     * returns null when the request fails, the reply cannot be parsed, or the status is not "0".
     */
    protected static String setCameraMode(int mode) {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3001&par=" + mode;
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Sends command 2008 with par 1 when enabled and par 0 otherwise, placed between
     * setLock(false) and setLock(true). The result depends only on the status of command 2008; the
     * replies to the lock commands are ignored.
     */
    protected static String setPowerSaving(boolean enabled) {
        if (!enabled) {
            setLock(false);
            String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2008&par=0";
            String data = httpGet(cmd);
            if (data == null) return null;

            CameraResponse resp = parseResponse(data);
            // Re-locks before the status is examined, so a camera that rejects the change still
            // receives command 2015 with par 1.
            setLock(true);
            if (!resp.getStatus().equals("0")) {
                return null;
            }
        } else {
            setLock(false);
            String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2008&par=1";
            String data = httpGet(cmd);
            if (data == null) return null;

            CameraResponse resp = parseResponse(data);
            setLock(true);
            if (!resp.getStatus().equals("0")) {
                return null;
            }
            setLock(true);
        }
        return successResult;
    }

    public static void clearConnected() {
        connected = false;
    }

    /**
     * Parses the XML with DOM and, for every Function element, appends its Par1 text, then "&"
     * followed by its Par2 text when that element exists. For example, one Function with Par1 "3"
     * and Par2 "1" yields "3&1". The result is an empty string when no Function carries
     * parameters, and null for null input or a parse failure.
     */
    protected static String parseFunctionParams(String xmlData) {
        if (xmlData == null) return null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            StringReader sr = new StringReader(xmlData);
            InputSource is = new InputSource(sr);
            Document doc = db.parse(is);

            NodeList nodes = doc.getElementsByTagName("Function");
            String data = "";
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) node;
                    NodeList cmdList = eElement.getElementsByTagName("Cmd");

                    Node cmdnode = eElement.getElementsByTagName("Cmd").item(0);

                    if (eElement.getElementsByTagName("Par1").item(0) != null) {
                        data = data + eElement.getElementsByTagName("Par1").item(0).getTextContent();
                    }

                    if (eElement.getElementsByTagName("Par2").item(0) != null) {
                        data += "&" + eElement.getElementsByTagName("Par2").item(0).getTextContent();
                    }

                }
            }

            return data;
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
     * Follows the same lock-bracketed pattern as setPowerSaving, using command 2012 with par 1 for
     * on and par 0 for off.
     */
    protected static String setImageStabilizer(boolean on) {
        if (!on) {
            setLock(false);
            String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2012&par=0";
            String data = httpGet(cmd);
            if (data == null) return null;
            CameraResponse resp = parseResponse(data);
            setLock(true);
            if (!resp.getStatus().equals("0")) {
                return null;
            }
        } else {
            setLock(false);
            String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2012&par=1";
            String data = httpGet(cmd);
            if (data == null) return null;

            CameraResponse resp = parseResponse(data);

            setLock(true);
            if (!resp.getStatus().equals("0")) {
                return null;
            }
            setLock(true);
        }
        return successResult;
    }

    /**
     * After this call, timeouts in httpGet no longer post messages and are only printed.
     */
    protected static void clearHandler() {
        CameraClient.handler = null;
    }

    /**
     * Integer.valueOf parses the index first, so "03" is sent as 3. Non-numeric text throws
     * NumberFormatException to the caller before any request is made. This command is not wrapped
     * in setLock calls.
     */
    protected static String setPhotoSize(String index) {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=1002&par=" + Integer.valueOf(index);
        String data = httpGet(cmd);
        if (data == null) return null;

        CameraResponse response = CameraClient.parseResponse(data);
        if (response.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Sends command 2015 with par 1 for true and par 0 for false. The lock-bracketed setters call
     * it on both sides of their change and ignore what it returns.
     */
    protected static String setLock(boolean on) {
        String cmd, data;

        if (!on) {
            cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2015&par=0";
            data = httpGet(cmd);
        } else {
            cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2015&par=1";
            data = httpGet(cmd);
        }

        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        if (resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Sends command 1001 and hands the raw XML to parseFunctionMap, which always fills "Status"
     * and fills NAME, FPATH and FREEPICNUM when the reply has a NAME element.
     */
    protected static Map getFunctionInfo() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=1001";
        String data = httpGet(cmd);
        if (data == null) return null;
        return parseFunctionMap(data);
    }

    /**
     * Sends command 1003 and returns the reply's Value text when the status is "0".
     */
    protected static String getFreePictureCount() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=1003";
        String data = httpGet(cmd);
        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp.getStatus().equals("0")) {
            return resp.getValue();
        }
        return null;
    }

    /**
     * Unlike the other setters, this returns the camera's raw status string rather than
     * successResult, so the caller sees "0" on success or the camera's own code otherwise. The
     * code is parsed with Integer.valueOf before it is sent.
     */
    protected static String setRecording(String code) {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2001&par=" + Integer.valueOf(code);
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        return resp.getStatus();
    }

    /**
     * Sends command 3033 with par 1 or 0. A reply that fails to parse yields null through the
     * explicit resp check, the same as a non-zero status.
     */
    protected static String setLiveViewEnabled(boolean enabled) {
        String cmd, data;

        if (enabled) {
            cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3033&par=1";
            data = httpGet(cmd);
        } else {
            cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3033&par=0";
            data = httpGet(cmd);
        }

        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        if (resp == null) return null;
        if (resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Uses httpGetQuick, with a 1 s connect and 2 s read limit, so an unreachable camera is
     * detected quickly. parseResponse returns null for a null reply, so a failed request leaves
     * both URLs unchanged and returns null.
     */
    protected static String initStreamUrl() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=9994";
        String data = httpGetQuick(cmd);

        CameraResponse resp = parseResponse(data);
        String status = null;
        if (resp != null) {
            status = resp.getStatus();
            // Status "0" selects the HTTP stream on port 8192 and any other status selects the
            // RTSP URL. movieUrl and photoUrl always receive the same value.
            if ("0".equals(status)) {
                AppConfig.movieUrl = AppConfig.photoUrl = "http://" + AppConfig.getHost() + ":8192";
            } else {
                AppConfig.movieUrl = AppConfig.photoUrl = "rtsp://" + AppConfig.getHost() + "/xxx.mov";
            }
        }
        return status;
    }

    /**
     * Sends command 9948 and returns the Value text when the status is "0", or null on a failed
     * request, an unparsable reply or a non-zero status.
     */
    protected static String getCopyProgress() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=9948";
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        if (resp == null) return null;
        if (resp.getStatus().equals("0")) {
            return resp.getValue();
        }
        return null;
    }

    /**
     * The resolution string is parsed to an int, then sent as command 2002 between setLock(false)
     * and setLock(true); the returned value reflects only the status of 2002.
     */
    protected static String setResolution(String resolution) {
        setLock(false);

        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2002&par=" + Integer.valueOf(resolution);
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);

        setLock(true);
        if (resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Sends command 2017 with no par and maps status "0" to successResult.
     */
    protected static String startCapture() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2017";
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        if (resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Sends the parsed key as command 2003 inside the setLock(false) and setLock(true) bracket.
     */
    protected static String setLoopRecord(String key) {
        setLock(false);

        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2003&par=" + Integer.valueOf(key);
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);

        setLock(true);
        if (resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Sends command 2016 and returns the Value text when the status is "0".
     */
    protected static String getRecordingTime() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2016";
        String data = httpGet(cmd);
        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp.getStatus().equals("0")) {
            return resp.getValue();
        }
        return null;
    }

    /**
     * Sends the parsed exposure as command 2005. Unlike setWhiteBalance and setResolution, it does
     * not toggle the lock.
     */
    protected static String setExposure(String exposure) {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2005&par=" + Integer.valueOf(exposure);
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        if (resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }


    /**
     * Sends the parsed color index as command 2011 inside the lock bracket.
     */
    protected static String setWhiteBalance(String color) {
        setLock(false);
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2011&par=" + Integer.valueOf(color);
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);

        setLock(true);
        if (resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Uri.encode percent-escapes the name, so spaces or '&' in it cannot split the query. After
     * command 3003 succeeds, it runs refreshState and then setRecordingState; their results are
     * ignored, and success depends on 3003 alone.
     */
    protected static String setWifiName(String name) {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3003&str=" + Uri.encode(name);
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        if (resp == null) return null;
        if (!resp.getStatus().equals("0")) return null;

        refreshState();
        setRecordingState();

        return successResult;
    }

    /**
     * The "-256" check runs first, so a reply containing that text is treated as no links even if
     * it also mentions MovieLiveViewLink. A reply without MovieLiveViewLink also yields null.
     */
    protected static Map getLiveViewLinksMap() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2019";
        String data = httpGet(cmd);
        if (data == null) return null;
        if (AppConfig.contains(data, "-256")) return null;
        if (AppConfig.contains(data, "MovieLiveViewLink")) return parseLiveViewLinks(data);
        return null;
    }

    /**
     * Returns the raw XML of command 3002 without parsing it, leaving interpretation to the
     * caller.
     */
    protected static String getSettingsXml() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3002";
        String data = httpGet(cmd);
        if (data == null) return null;
        return data;
    }

    /**
     * Sends the escaped name as command 3004. On success it calls setRecordingState, but not
     * refreshState as setWifiName does.
     */
    protected static String setCameraName(String name) {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3004&str=" + Uri.encode(name);
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        if (resp == null) return null;
        if (!resp.getStatus().equals("0")) return null;

        setRecordingState();

        return successResult;
    }

    /**
     * Sends command 3011 between setLock(false) and setLock(true); a reply that fails to parse
     * returns null before re-locking.
     */
    protected static String resetWifi() {
        setLock(false);
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3011";
        String data = httpGet(cmd);
        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp == null) return null;

        setLock(true);
        if (resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * The value goes through Integer.valueOf, so it must be a decimal that fits in an int or
     * NumberFormatException is thrown before the request. The command is 3007 inside the lock
     * bracket.
     */
    protected static String setDateTime(String dateTime) {
        setLock(false);

        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3007&par=" + Integer.valueOf(dateTime);
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        if (resp == null) return null;

        setLock(true);
        if (resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Sends command 3026 and returns the text of the String element, not Value, when the status is
     * "0".
     */
    protected static String getSerialNumber() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3026";
        String data = httpGet(cmd);
        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return resp.getString();
        }
        return null;
    }

    /**
     * Sends command 3012 and returns the String element's text when the status is "0".
     */
    protected static String getCameraModel() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3012";
        String data = httpGet(cmd);
        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return resp.getString();
        }
        return null;
    }

    /**
     * The status is not checked. The two values come from the first SSID and PASSPHRASE elements
     * inside a LIST of the 3029 reply, which parseResponse stores through setSsid and
     * setPassphrase.
     */
    protected static Map getWifiConfig() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3029";
        String data = httpGet(cmd);
        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        Map<String, String> wifiConfig = new HashMap<String, String>();
        wifiConfig.put("ssid", resp.getSsid());
        wifiConfig.put("passphrase", resp.getPassphrase());
        return wifiConfig;
    }

    /**
     * Sends the parsed volume as command 3008 inside the lock bracket.
     */
    protected static String setBeepVolume(String volume) {
        setLock(false);

        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3008&par=" + Integer.valueOf(volume);
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        if (resp == null) return null;

        setLock(true);
        if (resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Returns the whole parsed 3030 reply, so the caller reads status, value or maps itself. The
     * result is null when the request fails.
     */
    protected static CameraResponse getStatus() {

        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3030";
        String data = httpGet(cmd);
        if (data == null) return null;
        return parseResponse(data);
    }

    /**
     * Sends command 3013 with no parameter and maps status "0" to successResult.
     */
    protected static String setAutoPowerOff() {

        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3013";
        String data = httpGet(cmd);
        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Parses the 3031 reply, requested with str=all, into a map from each Item's command to an
     * ordered map of option Index to option Id. LinkedHashMap keeps the order in which Items and
     * Options appear. Parse failures return null; a reply with no Item elements returns an empty
     * map.
     */
    protected static LinkedHashMap getMenuItems() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3031&str=all";
        String data = httpGet(cmd);
        if (data == null) return null;


        LinkedHashMap<String, LinkedHashMap<String, String>> menuItems = new LinkedHashMap<String, LinkedHashMap<String, String>>();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            StringReader sr = new StringReader(data);
            InputSource is = new InputSource(sr);
            Document doc = db.parse(is);

            NodeList nodes = doc.getElementsByTagName("Item");
            if (nodes.getLength() > 0) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
                    // A fresh option map is made per Item, so options from several MenuList
                    // elements inside one Item merge into it, and a repeated Index keeps only the
                    // last Id.
                    Element menuElement = (Element) nodes.item(i);
                    NodeList menuListItems = menuElement.getElementsByTagName("MenuList");
                    if (menuListItems.getLength() > 0) {
                        for (int j = 0; j < menuListItems.getLength(); j++) {
                            Element menuListElement = (Element) menuListItems.item(j);
                            NodeList options_list = menuListElement.getElementsByTagName("Option");
                            if (options_list.getLength() > 0) {
                                for (int k = 0; k < options_list.getLength(); k++) {
                                    // Pairs the k-th Index with the k-th Id inside the MenuList.
                                    // This assumes every Option contributes exactly one Index and
                                    // one Id, in document order.
                                    options.put(menuListElement.getElementsByTagName("Index").item(k).getTextContent(), menuListElement.getElementsByTagName("Id").item(k).getTextContent());
                                }
                            }
                        }
                    }
                    // The key is the i-th Cmd in the whole document rather than inside this Item,
                    // so each Item must carry exactly one Cmd and no Cmd may appear outside Items.
                    // A repeated Cmd text replaces the earlier options but keeps its first
                    // position.
                    menuItems.put(doc.getElementsByTagName("Cmd").item(i).getTextContent(), options);
                }
            }
            return menuItems;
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
     * Sends the parsed key as command 3009 inside the lock bracket.
     */
    protected static String setVideoStandard(String key) {
        setLock(false);

        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3009&par=" + Integer.valueOf(key);
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);

        setLock(true);

        if (resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Also guards against a null status, so a reply without a Status element yields null instead
     * of reaching equals.
     */
    protected static String checkCard() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3035";

        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus() != null && resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Reads a file list with an XmlPullParser, building one FileEntry per ALLFile block in
     * document order. It returns null on any exception, including the ones raised by malformed
     * structure described below.
     */
    public static ArrayList<FileEntry> parseFileList(String xmlData) {
        Log.e("path------", "xmlData=" + xmlData);
        FileEntry fileItem = null;
        ArrayList<FileEntry> fileItemList = new ArrayList<FileEntry>();
        try {
            // 获取XmlPullParserFactory,用于实例化pull解析器
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // 获取pull解析器
            XmlPullParser parser = factory.newPullParser();
            // 设置输入的xml内容
            parser.setInput(new StringReader(xmlData));
            // 获取pull解析器的状态
            int event = parser.getEventType();
            // 直到遇到XmlPullPaser.END_DOCUMENT才停止解析
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName returns null for text and document events; the switch only reads it on
                // tag events.
                String nodename = parser.getName();
                switch (event) {
                    // 开始标签：NAME标签创建新的FileEntry对象，其余标签填入当前对象
                    case XmlPullParser.START_TAG:
                        if ("NAME".equals(nodename)) {
                            // 如果nodename表示是name标签需要获取内容
                            fileItem = new FileEntry();
                            // nextText reads the element's text and leaves the parser on its
                            // END_TAG, so the following next() call moves past NAME.
                            fileItem.setName(parser.nextText());
                            Log.e("path------", "fileItem.setNAME=" + fileItem.getName());
                        } else if ("FPATH".equals(nodename)) {
                            // A FPATH, SIZE, TIMECODE, TIME or ATTR tag seen before any NAME finds
                            // fileItem null. The resulting NullPointerException is caught by the
                            // general handler, and the whole method returns null.
                            fileItem.setFilePath(parser.nextText());
                        } else if ("SIZE".equals(nodename)) {
                            fileItem.setSize(parser.nextText());
                        } else if ("TIMECODE".equals(nodename)) {
                            fileItem.setTimeCode(parser.nextText());
                        } else if ("TIME".equals(nodename)) {
                            fileItem.setTime(parser.nextText());
                        } else if ("ATTR".equals(nodename)) {
                            fileItem.setAttr(parser.nextText());
                        }
                        break;
                    // 遇到</ALLFile>结束标签时，将当前FileEntry加入列表
                    case XmlPullParser.END_TAG:
                        if ("ALLFile".equals(nodename)) {
                            // The current entry is added at each closing ALLFile. If one block
                            // contains two NAME tags, the second creates a new entry and only that
                            // one is added.
                            fileItemList.add(fileItem);
                            Log.e("path------", " fileItemList.size" + fileItemList.size() + ",fileItem.getNAME():" + fileItem.getName());
                        }

                        break;
                }
                // 进入下一个元素
                event = parser.next();
            }
            for (int i = 0; i < fileItemList.size(); i++) {
                Log.e("path------", "fileItemList(=" + i + ")" + fileItemList.get(i).getName());
            }
            return fileItemList;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends command 3036 with no parameter and maps status "0" to successResult.
     */
    protected static String setAutoPowerOffTime() {

        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3036";
        String data = httpGet(cmd);

        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * The format is appended as given, without Integer parsing or URL encoding, so the caller must
     * pass query-safe text.
     */
    protected static String setDateFormat(String dateFormat) {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3010&par=" + dateFormat;
        String data = httpGet(cmd);
        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Sends command 3037 and returns the Value text when the status is "0".
     */
    protected static String getCardInfo() {

        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3037";
        String data = httpGet(cmd);
        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return resp.getValue();
        }
        return null;
    }

    /**
     * Returns resp.getMap() from the parsed 3014 reply. The status is not checked; parseResponse
     * builds a Cmd-to-Status map when one Function lists more than one Cmd.
     */
    protected static Map getSettingsMap() {
        String cmd = "http://192.168.1.254/?custom=1&cmd=3014";
        String data = httpGet(cmd);

        if (data == null) return null;

        CameraResponse resp = parseResponse(data);

        return resp.getMap();
    }

    /**
     * Sends command 4004 and maps status "0" to successResult.
     */
    protected static String stopStreaming() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=4004";
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Passes the URL itself, not fetched XML, to parseSaxResponse, which opens the stream and
     * SAX-parses the listing as it arrives instead of buffering it through httpGet.
     */
    protected static CameraResponse getFileList() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3015";
        if (cmd == null) return null;
        return parseSaxResponse(cmd);
    }

    /**
     * Returns the open body stream of the 2018 reply. The caller reads it and closes it. No
     * timeouts are set on this client. The result is null when the request throws or the response
     * has no entity.
     */
    protected static InputStream getLiveViewStream() {
        InputStream is = null;
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2018";
        try {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(cmd);
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                is = entity.getContent();
                return is;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected static String deleteFile(String path) {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=4003&str=" + path;
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * The shared request path: it builds a new client per call with the halved timeout and returns
     * the body as text. It returns null on protocol, parse or I/O failure, or when there is no
     * entity. Runtime exceptions other than ParseException, such as a malformed URL rejected by
     * HttpGet, reach the caller.
     */
    public static String httpGet(String cmd) {
        try {
            HttpParams httpParams = new BasicHttpParams();
            // Both limits use half of timeout, so the default 10000 allows 5000 ms to connect and
            // 5000 ms between reads.
            HttpConnectionParams.setConnectionTimeout(httpParams, timeout / 2);
            HttpConnectionParams.setSoTimeout(httpParams, timeout / 2);

            HttpGet httpget = new HttpGet(cmd);
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
            HttpResponse response = null;
            response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // The HTTP status code is not checked, so an error body is returned like any reply
                // and is left to parseResponse to accept or reject. The body is always decoded as
                // UTF-8.
                return EntityUtils.toString(entity, "UTF-8");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();

        } catch (ParseException e) {
            e.printStackTrace();

        } catch (SocketTimeoutException e) {
            if (handler != null) {
                // what 1 with object -1001 marks a read timeout, while -1002 below marks a connect
                // timeout; the listener tells them apart by the Integer.
                Message message = handler.obtainMessage(1, Integer.valueOf(-1001));
                handler.sendMessage(message);
                Log.e("SocketTimeout", "cmd:" + cmd + ",setSoTimeout:" + timeout / 2);
            }
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            if (handler != null) {
                Message message = handler.obtainMessage(1, Integer.valueOf(-1002));
                handler.sendMessage(message);
                Log.e("ConnectTimeout", "cmd:" + cmd + ",setConnectionTimeout:" + timeout / 2);
            }
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Probes with the quick request. It returns successResult for status "0", the camera's own
     * status for anything else, and null when the camera cannot be reached or the reply cannot be
     * parsed.
     */
    protected static String getStatusCode() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3016";
        String data = httpGetQuick(cmd);
        CameraResponse resp = parseResponse(data);

        if (resp == null) {
            return null;
        } else if (resp.getStatus().equals("0")) {
            return successResult;
        } else {
            return resp.getStatus();
        }
    }

    /**
     * Joins the three parts with hyphens exactly as given; no padding or validation is applied.
     */
    protected static String setDate(String year, String month, String day) {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3005&str=" + year + "-" + month + "-" + day;
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    protected static String getStreamInfo(String streamCommandUrl) {
        String cmd = streamCommandUrl + "?custom=1&cmd=4005";
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return resp.getString();
        }
        return null;
    }

    /**
     * Sends command 2004 with par 1 for on and par 0 for off, bracketed by setLock(false) and
     * setLock(true) like the other boolean setters.
     */
    protected static String setMovieSize(boolean on) {
        if (!on) {
            setLock(false);
            String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2004&par=0";
            String data = httpGet(cmd);
            if (data == null) return null;
            CameraResponse resp = parseResponse(data);
            setLock(true);
            if (!resp.getStatus().equals("0")) {
                return null;
            }
        } else {
            setLock(false);
            String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2004&par=1";
            String data = httpGet(cmd);
            if (data == null) return null;
            CameraResponse resp = parseResponse(data);
            setLock(true);
            if (!resp.getStatus().equals("0")) {
                return null;
            }
            setLock(true);
        }
        return successResult;
    }

    /**
     * 使用SAX解析xml
     */
    public static CameraResponse parseSaxResponse(String cmd) {
        // The response is allocated before the null check. When openStream gives no stream, the
        // result is this empty response with no files set; any exception during opening or parsing
        // returns null instead.
        CameraResponse response = new CameraResponse();
        if (cmd == null) return null;
        InputStream inputStream = null;
        try {
            // Treats cmd as a URL and lets FileListHandler open the connection, so the XML is
            // parsed directly from the network stream.
            inputStream = FileListHandler.openStream(cmd);
            if (inputStream != null) {
                Log.e("path------", "inputStream=" + inputStream);

                //创建SAX的解析工厂
                SAXParserFactory factory = SAXParserFactory.newInstance();
                //获得SAX的解析器
                SAXParser saxParser = factory.newSAXParser();
                //FileListHandler定义了如何解析返回的xml
                FileListHandler fileListHandler = new FileListHandler();
                //解析输入流，解析结果保存在FileListHandler中
                saxParser.parse(inputStream, fileListHandler);
                //关闭inputStream
                inputStream.close();
                //调用FileListHandler类中的getFileItemList(),获得刚才解析出来的数据
                response.setFiles(fileListHandler.getFileItemList());
                for (FileEntry sax : fileListHandler.getFileItemList()) {
                    Log.e("path------", "sax=" + sax.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream on every path, including when parsing throws before the explicit
            // close above.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    /**
     * Each httpGet builds its own client, so the new value applies from the next request;
     * httpGetQuick, getLiveViewStream and getThumbnail do not use it.
     */
    public static void setTimeout(int timeout) {
        CameraClient.timeout = timeout;
    }

    /**
     * Uses a plain HttpURLConnection with no timeouts set here. It decodes only a 200 response,
     * and BitmapFactory returns null for data it cannot decode, so null covers both a bad status
     * and an undecodable body.
     */
    protected static Bitmap downloadBitmap(String imageURL) {
        HttpURLConnection urlConnection = null;
        try {
            URL uri = new URL(imageURL);
            urlConnection = (HttpURLConnection) uri.openConnection();
            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {
                InputStream inputStream = urlConnection.getInputStream();
                if (inputStream != null) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    // Disconnects after decodeStream has consumed the body, so the bitmap is
                    // complete before the connection is dropped.
                    urlConnection.disconnect();
                    return bitmap;
                }
            }
        } catch (Exception e) {
            urlConnection.disconnect();
        }
        urlConnection.disconnect();
        return null;
    }

    public static void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    protected static String getCardStatus() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3017";
        String data = httpGet(cmd);
        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return resp.getValue();
        }
        return null;
    }

    /**
     * The handler receives the timeout messages from httpGet; Handler.sendMessage delivers them on
     * the handler's own looper thread, not on the thread making the request.
     */
    protected static void setHandler(Handler handler) {
        CameraClient.handler = handler;
    }

    /**
     * Sends command 4001 appended to the given base URL and decodes the body as a bitmap. The
     * result is null on I/O failure or when the content stream is null.
     */
    protected static Bitmap getThumbnail(String streamCmdUrl) {
        String cmd = streamCmdUrl + "?custom=1&cmd=4001";

        HttpGet httpGet = new HttpGet(cmd);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = null;
        try {
            response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity.getContent();
            if (inputStream != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                return bitmap;
            }
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // The bitmap is fully decoded before this finally block runs, so shutting down the
            // connection manager does not cut the image off.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Posts a file from AppConfig.downloadDir as an application/octet-stream body over HTTP/1.1
     * and logs any reply text. Failures are printed and nothing is returned to the caller.
     */
    public static void uploadFile(String fileName, String uploadUrl) {
        File file = new File(AppConfig.downloadDir + "/2016_0810_162640_001A.JPG");
        try {

            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            // upload
            HttpPost httpPost = new HttpPost("http://192.168.1.254/2016_0810_162640_001A.JPG");
            FileEntity entity = new FileEntity(file, "application/octet-stream");
            httpPost.setEntity(entity);
            // response
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity he = response.getEntity();
            if (he != null) {
                String returnedString = EntityUtils.toString(he, "UTF-8");
                Log.e("HttpPost", returnedString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses par 0 when NvtKitFacade.debugEnabled is true and par 1 otherwise, then sends command
     * 3018. The reply, and any failure, is discarded.
     */
    protected static void setRecordingState() {
        String cmd;
        if (NvtKitFacade.debugEnabled) {
            cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3018&par=0";
        } else {
            cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3018&par=1";
        }
        httpGet(cmd);
    }

    /**
     * Uses fixed limits of 1000 ms to connect and 2000 ms between reads, independent of timeout.
     * It catches every Exception, so it never throws and never notifies the handler, and returns
     * null on any failure.
     */
    public static String httpGetQuick(String cmd) {
        try {
            HttpGet httpget = new HttpGet(cmd);
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 2000);
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
            HttpResponse response = null;
            response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                return EntityUtils.toString(entity, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends command 3019 and returns the Value text when the status is "0".
     */
    protected static String getBatteryLevel() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3019";
        String data = httpGet(cmd);

        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return resp.getValue();
        }
        return null;
    }

    /**
     * Each part is encoded separately, so a ':' inside either one is escaped and the single
     * literal ':' separates them; ssid "a:b" with passphrase "c" is sent as "a%3Ab:c".
     */
    protected static String setWifiCredentials(String ssid, String passphrase) {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3032" + "&str=" + Uri.encode(ssid) + ":" + Uri.encode(passphrase);
        String data = httpGet(cmd);
        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Collects Index-to-Name pairs for entries whose Type is "4". TreeMap orders keys as strings,
     * so "10" sorts before "2". Parse failures return null.
     */
    private static TreeMap parseTypeIndexMap(String data) {
        TreeMap<String, String> typeList = new TreeMap<String, String>();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            StringReader sr = new StringReader(data);
            InputSource is = new InputSource(sr);
            Document doc = db.parse(is);
            NodeList nodes = doc.getElementsByTagName("LIST");

            if (nodes.getLength() > 0) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element eList = (Element) node;
                        NodeList nameList = eList.getElementsByTagName("Item");

                        // Only LIST elements with more than one Item are read; a list holding a
                        // single Item contributes nothing.
                        if (nameList.getLength() > 1) {
                            for (int j = 0; j < nameList.getLength(); j++) {
                                // Pairs the j-th Type, Index and Name under the LIST, which
                                // assumes every Item carries each of these tags exactly once, in
                                // the same order.
                                String type = eList.getElementsByTagName("Type").item(j).getTextContent();
                                if (type.equals("4")) {
                                    typeList.put(eList.getElementsByTagName("Index").item(j).getTextContent(), eList.getElementsByTagName("Name").item(j).getTextContent());
                                }
                            }
                        }
                    }

                }
            }

            return typeList;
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
     * Joins zone, daylight and autoupdate with colons, unencoded, into the str parameter of
     * command 3006.
     */
    protected static String setTimeZone(String zone, String daylight, String autoupdate) {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3006&str=" + zone + ":" + daylight + ":" + autoupdate;
        String data = httpGet(cmd);

        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Sends command 3021 and maps status "0" to successResult; setWifiName calls it after a
     * successful rename.
     */
    protected static String refreshState() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3021";
        String data = httpGet(cmd);
        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Sends command 2006 with par 1 for on and par 0 for off, between setLock(false) and
     * setLock(true).
     */
    protected static String setBurstMode(boolean on) {
        if (!on) {
            setLock(false);
            String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2006&par=0";
            String data = httpGet(cmd);
            if (data == null) return null;
            CameraResponse resp = parseResponse(data);
            setLock(true);
            if (!resp.getStatus().equals("0")) {
                return null;
            }
        } else {
            setLock(false);
            String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2006&par=1";
            String data = httpGet(cmd);
            if (data == null) return null;

            CameraResponse resp = parseResponse(data);

            setLock(true);
            if (!resp.getStatus().equals("0")) {
                return null;
            }
            setLock(true);
        }
        return successResult;
    }

    /**
     * Reads only the first Function element. A parse failure returns null; other exceptions, such
     * as a missing Function or Status, reach the caller.
     */
    private static Map parseFunctionMap(String data) {
        Map<String, String> infoMap = new HashMap<String, String>();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            StringReader sr = new StringReader(data);
            InputSource is = new InputSource(sr);
            Document doc = db.parse(is);
            NodeList nodes = doc.getElementsByTagName("Function");

            Element eFunction = (Element) nodes.item(0);
            NodeList nameList = eFunction.getElementsByTagName("NAME");
            // Status is read unconditionally, while NAME, FPATH and FREEPICNUM are read only when
            // at least one NAME element exists, and then all three must be present.
            infoMap.put("Status", eFunction.getElementsByTagName("Status").item(0).getTextContent());

            if (nameList.getLength() > 0) {
                infoMap.put("NAME", eFunction.getElementsByTagName("NAME").item(0).getTextContent());
                infoMap.put("FPATH", eFunction.getElementsByTagName("FPATH").item(0).getTextContent());
                infoMap.put("FREEPICNUM", eFunction.getElementsByTagName("FREEPICNUM").item(0).getTextContent());

            }

            return infoMap;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Maps the display mode index 0..3 to its offset value
    public static void setDisplayMode(int displayMode) {
        // The index is multiplied by four, so 2 stores 8 and 3 stores 12. Any value outside 0 to 3
        // matches no case and leaves the previous value.
        switch (displayMode) {
            case 0:
                CameraClient.displayMode = 0;
                break;
            case 1:
                CameraClient.displayMode = 4;
                break;
            case 2:
                CameraClient.displayMode = 8;
                break;
            case 3:
                CameraClient.displayMode = 12;
                break;
        }
    }

    /**
     * Returns the Value text of the 3022 reply without checking its status.
     */
    protected static String getFreeSpace() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3022";
        String data = httpGet(cmd);
        if (data == null) return null;
        CameraResponse resp = parseResponse(data);
        return resp.getValue();
    }

    /**
     * Converts a reply into a CameraResponse in one of two shapes: list data when any LIST element
     * is present, or command fields from the Function elements otherwise. It returns null for null
     * input and for parse failures, so callers can pass a failed httpGet or httpGetQuick result
     * straight in.
     */
    public static CameraResponse parseResponse(String xmlData) {
        CameraResponse response = new CameraResponse();
        if (xmlData == null) return null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            StringReader sr = new StringReader(xmlData);
            InputSource is = new InputSource(sr);
            Document doc = db.parse(is);
            NodeList nodes = doc.getElementsByTagName("Function");

            // LIST takes priority: if any LIST exists, its contents are read and the method
            // returns from inside this branch, so Function, Cmd and Status are never read for that
            // reply.
            NodeList nodes1 = doc.getElementsByTagName("LIST");
            if (nodes1.getLength() > 0) {
                for (int j = 0; j < nodes1.getLength(); j++) {
                    Node node = nodes1.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element eList = (Element) node;
                        NodeList nameList = eList.getElementsByTagName("Name");

                        if (nameList.getLength() > 0) {
                            ArrayList<String> name_list = new ArrayList<String>();
                            ArrayList<String> index_list = new ArrayList<String>();
                            for (int k = 0; k < nameList.getLength(); k++) {
                                // Pairs the k-th Type with the k-th Name and Index. For example,
                                // Types "4", "2", "4" keep only the first and third Name and Index
                                // pairs, in order.
                                String type = eList.getElementsByTagName("Type").item(k).getTextContent();
                                if (type.equals("4")) {
                                    name_list.add(eList.getElementsByTagName("Name").item(k).getTextContent());
                                    index_list.add(eList.getElementsByTagName("Index").item(k).getTextContent());
                                }
                            }
                            // Each LIST that has Name elements replaces the previous lists, so
                            // with several LIST elements only the last one's names and indexes
                            // remain.
                            response.setIndexes(index_list);
                            response.setNames(name_list);
                        }

                        if (eList.getElementsByTagName("ALLFile").getLength() > 0) {
                            ArrayList<FileEntry> fileItemList = new ArrayList<FileEntry>();
                            // Builds one FileEntry per NAME element from the k-th NAME, FPATH,
                            // SIZE, TIMECODE, TIME and ATTR elements under the LIST, so every
                            // entry must carry all six tags.
                            NodeList itemList = eList.getElementsByTagName("NAME");
                            for (int k = 0; k < itemList.getLength(); k++) {
                                FileEntry fileItem = new FileEntry(
                                        eList.getElementsByTagName("NAME").item(k).getTextContent(),
                                        eList.getElementsByTagName("FPATH").item(k).getTextContent(),
                                        eList.getElementsByTagName("SIZE").item(k).getTextContent(),
                                        eList.getElementsByTagName("TIMECODE").item(k).getTextContent(),
                                        eList.getElementsByTagName("TIME").item(k).getTextContent(),
                                        eList.getElementsByTagName("ATTR").item(k).getTextContent());
                                fileItemList.add(fileItem);
                            }
                            response.setFiles(fileItemList);
                        }

                        if (eList.getElementsByTagName("SSID").item(0) != null) {
                            if (debug)
                                Log.e("SSID", eList.getElementsByTagName("SSID").item(0).getTextContent());
                            response.setSsid(eList.getElementsByTagName("SSID").item(0).getTextContent());
                        }

                        if (eList.getElementsByTagName("PASSPHRASE").item(0) != null) {
                            if (debug)
                                Log.e("PASSPHRASE", eList.getElementsByTagName("PASSPHRASE").item(0).getTextContent());
                            response.setPassphrase(eList.getElementsByTagName("PASSPHRASE").item(0).getTextContent());
                        }
                    }
                }
                return response;
            }
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) node;
                    NodeList cmdList = eElement.getElementsByTagName("Cmd");

                    if (debug)
                        Log.e("cmdList length", String.valueOf(cmdList.getLength()));
                    // Several Cmd elements in one Function become a Cmd-to-Status map, paired by
                    // position; Cmd 2002 and 2003 with Status 0 and 1 give
                    // {"2002":"0","2003":"1"}, and setCmd and setStatus are not called.
                    if (cmdList.getLength() > 1) {
                        Map<String, String> map = new HashMap<String, String>();
                        for (int j = 0; j < cmdList.getLength(); j++) {
                            String cmd = eElement.getElementsByTagName("Cmd").item(j).getTextContent();
                            String status = eElement.getElementsByTagName("Status").item(j).getTextContent();
                            map.put(cmd, status);
                        }
                        response.setStatusMap(map);
                    } else {
                        // Each field is optional and taken from its first occurrence. With several
                        // Function elements, later ones overwrite fields set by earlier ones.
                        if (eElement.getElementsByTagName("Cmd").item(0) != null) {
                            if (debug)
                                Log.e("Cmd", eElement.getElementsByTagName("Cmd").item(0).getTextContent());
                            response.setCmd(eElement.getElementsByTagName("Cmd").item(0).getTextContent());
                        }

                        if (eElement.getElementsByTagName("Status").item(0) != null) {
                            if (debug)
                                Log.e("Status", eElement.getElementsByTagName("Status").item(0).getTextContent());
                            response.setStatus(eElement.getElementsByTagName("Status").item(0).getTextContent());
                        }

                        if (eElement.getElementsByTagName("Value").item(0) != null) {
                            if (debug)
                                Log.e("Value", eElement.getElementsByTagName("Value").item(0).getTextContent());
                            response.setValue(eElement.getElementsByTagName("Value").item(0).getTextContent());
                        }

                        if (eElement.getElementsByTagName("String").item(0) != null) {
                            if (debug)
                                Log.e("String", eElement.getElementsByTagName("String").item(0).getTextContent());
                            response.setString(eElement.getElementsByTagName("String").item(0).getTextContent());
                        }
                    }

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
     * Reads the first LIST element and returns a map with the MovieLiveViewLink text and, when the
     * reply mentions it, the PhotoLiveViewLink text. Parse failures return null.
     */
    private static Map parseLiveViewLinks(String data) {
        Map<String, String> linkMap = new HashMap<String, String>();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            StringReader sr = new StringReader(data);
            InputSource is = new InputSource(sr);
            Document doc = db.parse(is);
            NodeList nodes = doc.getElementsByTagName("LIST");

            Element eElement = (Element) nodes.item(0);
            NodeList mLiveViewLink = data.toString().contains("MovieLiveViewLink") ? eElement.getElementsByTagName("MovieLiveViewLink") : null;
            if (mLiveViewLink.getLength() > 0) {
                if (data.toString().contains("MovieLiveViewLink")) {
                    linkMap.put("MovieLiveViewLink", eElement.getElementsByTagName("MovieLiveViewLink").item(0).getTextContent());
                }
                // The photo link is optional; its key is added only when the raw text contains the
                // tag name.
                if (data.toString().contains("PhotoLiveViewLink")) {
                    linkMap.put("PhotoLiveViewLink", eElement.getElementsByTagName("PhotoLiveViewLink").item(0).getTextContent());
                }
            }

            return linkMap;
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
     * Sends seconds as the par of command 2025 without lock bracketing.
     */
    protected static String setTimer(int seconds) {

        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2025&par=" + seconds;

        String data = httpGet(cmd);

        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Sends command 3023 and maps status "0" to successResult.
     */
    protected static String startRecording() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3023";
        String data = httpGet(cmd);
        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return successResult;
        }
        return null;
    }

    /**
     * Sends command 2007 with par 1 for on and par 0 for off, wrapped between setLock(false) and
     * setLock(true).
     */
    protected static String setSound(boolean on) {
        if (!on) {
            setLock(false);
            String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2007&par=0";
            String data = httpGet(cmd);
            if (data == null) return null;
            CameraResponse resp = parseResponse(data);
            setLock(true);
            if (!resp.getStatus().equals("0")) {
                return null;
            }
        } else {
            setLock(false);
            String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=2007&par=1";
            String data = httpGet(cmd);
            if (data == null) return null;

            CameraResponse resp = parseResponse(data);

            setLock(true);
            if (!resp.getStatus().equals("0")) {
                return null;
            }
            setLock(true);
        }
        return successResult;
    }

    /**
     * Sends command 3024 and returns the Value text when the status is "0".
     */
    protected static String getPowerState() {
        String cmd = "http://" + AppConfig.getHost() + "/?custom=1&cmd=3024";
        String data = httpGet(cmd);

        if (data == null) return null;

        CameraResponse resp = parseResponse(data);
        if (resp != null && resp.getStatus().equals("0")) {
            return resp.getValue();
        }
        return null;
    }

    /**
     * Opens the shared socket on first use and writes a fixed text message on each call. getBytes
     * uses the platform default charset. Any IOException, whether while connecting or writing,
     * notifies connectionListener and is printed.
     */
    public static void sendHeartbeat() {
        try {
            if (socket == null) socket = new Socket(AppConfig.getHost(), 3333);
            OutputStream os = socket.getOutputStream();

            String message = "send SockectHB";
            os.write(message.getBytes());
            os.flush();
        } catch (IOException e) {
            if (connectionListener != null) connectionListener.onConnectionLost();
            e.printStackTrace();
        }
    }

    /**
     * Reads Cmd, Status, Value and String from each Function element, ignoring LIST data and the
     * multi-Cmd map that parseResponse builds, so the last Function's fields win. It returns null
     * for null input or a parse failure.
     */
    protected static CameraResponse parseFunctionResponse(String xmlData) {
        CameraResponse response = new CameraResponse();
        if (xmlData == null) return null;
        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            StringReader sr = new StringReader(xmlData);
            InputSource is = new InputSource(sr);
            doc = db.parse(is);

            NodeList nodes = doc.getElementsByTagName("Function");

            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) node;
                    NodeList cmdList = eElement.getElementsByTagName("Cmd");

                    if (eElement.getElementsByTagName("Cmd").item(0) != null) {
                        response.setCmd(eElement.getElementsByTagName("Cmd").item(0).getTextContent());
                    }

                    if (eElement.getElementsByTagName("Status").item(0) != null) {
                        response.setStatus(eElement.getElementsByTagName("Status").item(0).getTextContent());
                    }

                    if (eElement.getElementsByTagName("Value").item(0) != null) {
                        response.setValue(eElement.getElementsByTagName("Value").item(0).getTextContent());
                    }

                    if (eElement.getElementsByTagName("String").item(0) != null) {
                        response.setString(eElement.getElementsByTagName("String").item(0).getTextContent());
                    }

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
}
