/*
 * Plays a recorded video in an XVideoView and, for local files, reads GPS samples stored inside
 * the file so the route can be drawn on a Google map with a car marker that follows playback.
 * readIntentExtras picks a parser from the file name (TS packets, MOV through GpsSolver, or an MP4
 * box of entry offsets) and runs it on a background thread. Each parser fills the parallel
 * latitudes and longitudes lists, decrypting text fields with a key found by trying each of
 * candidateKeys. The parser then sends message 1 to ActivityHandler on the main thread, and
 * drawRoute runs when both that data and onMapReady have arrived, whichever comes second.
 * drawRoute starts a one-second Timer that maps the playback second to an index in allPoints.
 * Non-local files get a download through DownloadTask with a progress dialog, alongside delete and
 * share actions.
 */
package com.tortetec.LuckyCam;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.norvatra.parser.tools.GpsSolver;
import com.norvatra.parser.tools.RMCInfo;
import com.pelveren.android.androidfit.XFileUtil;
import com.pelveren.xplayer.IXMediaPlayer;
import com.pelveren.xplayer.XVideoView;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.UnknownBox;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.googlecode.mp4parser.BasicContainer;
import com.tortetec.base.BaseActivity;
import com.tortetec.tsparse.TSParse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConfig;
import unnamed.CipherUtil;
import unnamed.DecodeException;
import de.greenrobot.event.EventBus;
import unnamed.FileUtil;
import unnamed.GcjUtil;
import unnamed.HexUtil;
import unnamed.NetworkUtil;
import unnamed.NvtKitFacade;
import unnamed.ToastHelper;

public class VideoActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {
    private static final String TAG = "GoogleMapActivity";
    private XVideoView videoView;
    /**
     * Strings from the launching Intent. sizeText starts as a raw byte count and readIntentExtras
     * replaces it with its formatted text, which the zero-size check and
     * DownloadTask.onPostExecute compare against.
     */
    private String localPath, videoUrl, fileName, fileAttr, sizeText, sourceType, localFlag;
    /**
     * Hex offsets, eight hex digits each, of GPS entries, taken from the last unknown box in the
     * MP4 movie box by parseMp4Metadata and read again by parseGpsHex.
     */
    private List<String> entryHexList = new ArrayList<>();
    private ActivityHandler messageHandler;
    /**
     * Parallel lists: index i of latitudes and longitudes is one GPS sample in decimal degrees,
     * negative for the southern or western side. Every parser appends to both in step, and
     * smoothPoint rewrites entries in place.
     */
    private List<Double> latitudes = new ArrayList<>();
    private List<Double> longitudes = new ArrayList<>();
    private List<Float> speeds = new ArrayList<>();
    /**
     * Map positions, one per sample, after the optional shift in drawRoute. The timer reads index
     * seconds-1, so this list must keep sample order, including the points near zero that
     * routePoints leaves out.
     */
    private ArrayList<LatLng> allPoints = new ArrayList<>();
    private SupportMapFragment mapFragment;
    private RelativeLayout mapLayout;
    private boolean hasPlaybackError = false;
    /**
     * Playback position in milliseconds to seek to once the player is prepared; -1, the Intent
     * default, means no seek.
     */
    private long startPosition;
    private boolean isLive;
    private boolean isLocalMode;
    private ImageView downloadButton, shareButton, deleteButton;
    private String filePath;
    /**
     * Hex text of the first three bytes of a TS packet that carries GPS data. It has only digits,
     * so it matches the lowercase output of bytesToHex.
     */
    private String syncHeader = "474300";
    /**
     * Fixed TS packet length in bytes; packet i starts at byte i * 188.
     */
    private int packetSize = 188;
    private File tsFile;
    private RandomAccessFile tsAccessFile;
    /**
     * One-second Timer started by drawRoute and cancelled in onDestroy.
     */
    private Timer positionTimer;
    private long fileLength = 0;
    private GoogleMap googleMap;
    private Marker carMarker;
    /**
     * Subset of allPoints drawn as the polyline, leaving out points whose latitude and longitude
     * are both within 2 degrees of zero.
     */
    private ArrayList<LatLng> routePoints;
    private PolylineOptions polylineOptions;
    private Polyline polyline;
    public static final int SAS = 0;
    /**
     * Set in onPause and cleared in onResume. The timer thread reads it and stops moving the
     * marker while the activity is paused.
     */
    private boolean isPaused;
    private ProgressDialog progressDialog3;
    private ToastHelper toastHelper;
    private ProgressDialog2 downloadDialog;
    /**
     * Target file in videoDir set by the download click. It is deleted when the dialog is
     * cancelled or the download fails.
     */
    private File downloadFile;
    private DownloadTask downloadTask;
    private boolean isDownloading = false;
    /**
     * Main-thread handler created in drawRoute. It stays null until a route is drawn, and the
     * replay click uses it only when routePoints is non-empty.
     */
    private Handler uiHandler;
    /**
     * Parsed from the raw size extra before sizeText is formatted, then compared against free
     * space and Integer.MAX_VALUE before a download starts.
     */
    private long fileSize;//文件大小
    /**
     * Becomes true once a key check decrypts to expectedKeyCheck. After that, every later key
     * check is skipped and the parsers read coordinates as encrypted text instead of raw float
     * bytes.
     */
    private boolean isEncrypted = false;
    private String expectedKeyCheck = "acmevendor";
    private String encryptionKey = "";
    /**
     * Keys are tried in array order against the key-check text. The first one whose
     * CipherUtil.decrypt result equals expectedKeyCheck becomes encryptionKey.
     */
    private String[] candidateKeys = {
            "acmevendor gps",
            "customer aa gps",
            "customer bb gps",
            "customer cc gps",
            "customer dd gps",
            "customer ee gps",
            "customer ff gps",
            "customer gg gps",
            "customer hh gps",
            "customer ii gps",
            "customer jj gps",
            "customer kk gps",
            "customer ll gps",
            "customer mm gps",
            "customer nn gps",
            "customer oo gps",
            "customer pp gps",
            "customer qq gps",
            "customer rr gps",
            "customer ss gps"
    };
    private int originIcon, endIcon;
    /**
     * Step length in degrees used by latitudeTolerance.
     */
    private static final double DISTANCE_STEP = 2.0E-5;
    private static final int MOVE_INTERVAL = 150;
    private int memoryType;

    long startTime = System.currentTimeMillis();
    long lastClickTime = 0L;  //上次点击的时间
    int slowCount = 0;//缓存网络慢统计

    /**
     * drawRoute needs both a ready map and parsed data. onMapReady and ActivityHandler each set
     * their own flag and draw only if the other flag is already set, so the route is drawn by
     * whichever of them arrives second.
     */
    private boolean mapReady = false;
    private boolean dataReady = false;

    /**
     * Registered in onCreate with the filter string that equals
     * WifiManager.NETWORK_STATE_CHANGED_ACTION, so the action check below passes for every
     * broadcast this receiver gets.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.e(TAG, "网络状态改变");
            NetworkInfo.State state = ((NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)).getState();
            switch (state) {
                case CONNECTED:
                    break;
                case CONNECTING:
                    break;
                case DISCONNECTING: // 连接正在断开
                    break;
                case DISCONNECTED: // 未连接到网络，重新切回wifi
                    // When the network drops, switchToWifi(true) is called only for a live
                    // session; all other states are ignored.
                    if (isLive) {
                        switchToWifi(true);
                    }
                    break;
                default:
                    break;
            }
            }
        }
    };


    /**
     * Runs on the TS background thread. An empty path reads filePath directly; any other path is
     * opened as given. Packets are read in fixed 188-byte steps, and only those starting with
     * syncHeader yield a sample. Message 1 is sent only when more than two samples result, so with
     * two or fewer the map stays hidden.
     */
    private void parseTsFile(String path) {
        // Only the coordinate lists are cleared here; allPoints keeps whatever it already holds.
        this.latitudes.clear();
        this.longitudes.clear();
        if ("".equals(path)) {
            this.tsFile = new File(this.filePath);
        } else {
            this.tsFile = new File(path);
        }
        this.fileLength = this.tsFile.length();
        try {
            // A missing file ends the parse with no message sent, so the map stays hidden.
            this.tsAccessFile = new RandomAccessFile(this.tsFile, "r");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "tsParser: FileNotFoundException");
            e.printStackTrace();
            return;
        }

        // Key detection reads 16 bytes at zero-based offset 98, cuts them at the first zero byte,
        // reads them as UTF-8 text and tries each candidate key on that text.
        if (isEncrypted == false) {
            String keyCheck = bytesToHex(this.readBytes(98L, 16));
            keyCheck = this.hexUntilNull(keyCheck);
            keyCheck = this.hexToString(keyCheck);

            Log.e(TAG, "tsParser encryption : " + keyCheck);
            // hexToString returns null when the first byte is zero, and then no key is tried.
            if (keyCheck != null) {
                for (String key : candidateKeys) {
                    String result = CipherUtil.decrypt(keyCheck, key);
                    if (expectedKeyCheck.equals(result)) {
                        encryptionKey = key;
                        isEncrypted = true;
                        break;
                    }
                }
            }
        }


        // Integer division drops a trailing partial packet: a 1,000-byte file gives 5 packets
        // covering 940 bytes, and the last 60 bytes are never read.
        int packetCount = (int)(this.fileLength / this.packetSize);
        Log.e(TAG, "tsParser: " + packetCount);
        for(int i = 0; i < packetCount; ++i) {
            String[] fields;
            if (isEncrypted) {
                fields = this.readEncryptedTsPacket(this.packetSize * i);
            } else {
                fields = this.readTsPacket(this.packetSize * i);
            }


            // fields[0] holds the header hex. Packets without the sync header have null coordinate
            // fields and are skipped here.
            if (this.syncHeader.equals(fields[0])) {
                String latHex = fields[11];
                String lonHex = fields[12];
                float latValue;
                float lonValue;

                if (isEncrypted) {
                    // A text field that starts with a zero byte is null: the packet is skipped.
                    if (latHex == null || lonHex == null) continue;
                    latValue=Float.parseFloat(latHex);
                    lonValue=Float.parseFloat(lonHex);
                } else {
                    // Plain packets hold each coordinate as 4 little-endian float bytes.
                    latValue = this.hexToFloat(latHex);
                    lonValue = this.hexToFloat(lonHex);
                }


                // Coordinates are in degree-minute form. Example: 12130.5 gives floor(121.305) =
                // 121 degrees, floor(12130.5) % 100 = 30 so 30/60 = 0.5, and 0.5/60 ≈ 0.00833, for
                // 121.50833. A flag byte with hex 45 keeps longitude positive; any other byte
                // negates it.
                String ewFlag = fields[9];
                String nsFlag = fields[8];
                double degrees = Math.floor(lonValue / 100.0F);
                double minutes = Math.floor(lonValue) % 100.0D / 60.0D;
                double fraction = (lonValue - Math.floor(lonValue)) / 60.0D;
                if ("45".equals(ewFlag)) {
                    this.longitudes.add(degrees + minutes + fraction);
                } else {
                    this.longitudes.add(-(degrees + minutes + fraction));
                }

                degrees = Math.floor(latValue / 100.0F);
                minutes = Math.floor(latValue) % 100.0D / 60.0D;
                fraction = (latValue - Math.floor(latValue)) / 60.0D;
                // For latitude the test is reversed: hex 53 negates the value and any other byte
                // keeps it positive.
                if ("53".equals(nsFlag)) {
                    this.latitudes.add(-(degrees + minutes + fraction));
                } else {
                    this.latitudes.add(degrees + minutes + fraction);
                }
            }
        }

        // Smoothing runs over every sample after the first, in order, so a later upward jump can
        // still rewrite earlier entries that were already smoothed.
        if(this.latitudes.size() > 2){
            for (int i = 1; i < latitudes.size(); i++) {
                smoothPoint(i);
            }
            this.messageHandler.obtainMessage(1).sendToTarget();
        }
        try {
            // The shared RandomAccessFile is closed only here at the end. readBytes and both
            // packet readers need it open until this point.
            this.tsAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each byte into two lowercase hex digits, padding values below 16 with a leading zero.
     * Example: {0x0A, (byte) 0xFF} gives "0aff". A null or empty array gives null, not an empty
     * string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            for (int j = 0; j < bytes.length; ++j) {
                String hex = Integer.toHexString(bytes[j] & 255);
                if (hex.length() < 2) {
                    builder.append(0);
                }
                builder.append(hex);

            }

            return builder.toString();
        } else {
            return null;
        }
    }

    /**
     * Runs on the main thread, called from onMapReady or ActivityHandler. It turns every sample
     * into allPoints, shifting it through convertToGcj when withinChina is true, and keeps the
     * points away from the origin in routePoints. With at least two such points it shows the map,
     * the start and end markers, the green polyline and the car marker, then starts the position
     * timer. With fewer, routePoints is emptied and the map hidden.
     */
    private void drawRoute(boolean withinChina) {
        Log.e(TAG, "withinChina4:" + withinChina);
        this.routePoints = new ArrayList();
        for (int i = 0; i < this.latitudes.size(); ++i) {
            if (withinChina) {
                // convertToGcj always returns a one-element list. So allPoints grows by one per
                // sample, and allPoints.get(i) is the point just added, provided allPoints was
                // empty before the loop.
                this.allPoints.addAll(convertToGcj(this.latitudes.get(i),this.longitudes.get(i)));
            } else {
                this.allPoints.add(new LatLng(this.latitudes.get(i),this.longitudes.get(i)));
            }
            LatLng point = this.allPoints.get(i);
            // A point is left out of the route only when both its latitude and longitude lie
            // within 2 degrees of zero. This keeps zeroed samples such as (0, 0) out of the
            // polyline.
            if (!(Math.abs(point.latitude) <= 2.0D) || !(Math.abs(point.longitude) <= 2.0D)) {
                this.routePoints.add(point);
            }
        }

        // Two points are needed because segmentBearing(0) reads the second polyline point; the
        // size check already covers the isEmpty test.
        if (!this.routePoints.isEmpty() && this.routePoints.size() >= 2) {
            this.mapLayout.setVisibility(View.VISIBLE);
            if (AppConfig.isChineseLanguage()) {
                this.originIcon = R.drawable.origin_cn;
                this.endIcon = R.drawable.end_cn;
            } else {
                this.originIcon = R.drawable.origin_en;
                this.endIcon = R.drawable.end_en;
            }
            LatLng start = new LatLng(this.routePoints.get(0).latitude, this.routePoints.get(0).longitude);
            this.googleMap.addMarker(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(this.originIcon)));
            // The camera moves to the start, then to the end, then zooms to 16, and finally
            // animates back to the start. The view ends at zoom 16 on the first route point.
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(start));
            LatLng end = new LatLng(this.routePoints.get(this.routePoints.size() - 1).latitude, this.routePoints.get(this.routePoints.size() - 1).longitude);
            this.googleMap.addMarker(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(this.endIcon)));
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(end));
            this.googleMap.moveCamera(CameraUpdateFactory.zoomTo(16.0F));
            // Created here so the timer and the replay click can post marker updates onto the main
            // thread.
            this.uiHandler = new Handler(Looper.getMainLooper());
            this.polylineOptions = new PolylineOptions();
            this.polylineOptions.addAll(this.routePoints);
            this.polylineOptions.width(10.0F);
            this.polylineOptions.color(Color.GREEN);
            this.polyline = this.googleMap.addPolyline(this.polylineOptions);

            this.googleMap.animateCamera(CameraUpdateFactory.newLatLng(this.routePoints.get(0)));
            try {
                // The car marker is flat and centred, rotated by the bearing of the first polyline
                // segment. If this throws, the timer is not started.
                this.carMarker = this.googleMap.addMarker(new MarkerOptions().flat(true).anchor(0.5F, 0.5F).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_alarms)).position(this.routePoints.get(0)).rotation((float) this.segmentBearing(0)));
                this.startPositionTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            this.routePoints.clear();
            this.mapLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the bearing from polyline point index to point index+1. An index with no following
     * point throws a RuntimeException, which drawRoute catches.
     */
    private double segmentBearing(int index) {
        if (index + 1 >= this.polyline.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        } else {
            return this.bearing(this.polyline.getPoints().get(index), this.polyline.getPoints().get(index + 1));
        }
    }

    /**
     * Derives a rotation angle from the slope in longitude-latitude space. A vertical segment
     * returns 0 when latitude rises and 180 otherwise. Any other segment returns atan of the slope
     * in degrees, plus 180 when the latitude change and the slope have opposite signs, minus 90.
     * Example: (0,0) to (1,1) has slope 1 and no offset, so 45 - 90 = -45; the timer then sets
     * rotation 360 - (-45) = 405, the same as 45.
     */
    private double bearing(LatLng latLng1, LatLng latLng2) {
        double slope = this.lineSlope(latLng1, latLng2);
        if (slope == Double.MAX_VALUE) {
            if (latLng2.latitude > latLng1.latitude) {
                return 0.0D;
            } else {
                return 180.0D;
            }
        } else {
            float offset = 0.0F;
            if ((latLng2.latitude - latLng1.latitude) * slope < 0.0D) {
                offset = 180.0F;
            }

            double angle = Math.atan(slope);
            double degrees = angle / Math.PI * 180.0D;
            return offset + degrees - 90.0D;
        }
    }

    /**
     * Reads four bytes from offset as a little-endian IEEE 754 float. Example: bytes 00 00 80 3F
     * form the bits 0x3F800000, which is 1.0. The array needs at least offset+4 bytes.
     */
    public static float bytesToFloat(byte[] bytes, int offset) {
        return Float.intBitsToFloat(bytes[offset] & 255 | (bytes[offset + 1] & 255) << 8 | (bytes[offset + 2] & 255) << 16 | (bytes[offset + 3] & 255) << 24);
    }

    /**
     * Latitude intercept b of the line lat = slope * lon + b through latLng.
     */
    private double lineIntercept(double slope, LatLng latLng) {
        return latLng.latitude - slope * latLng.longitude;
    }

    /**
     * Slope as latitude change per unit of longitude change. Equal longitudes return
     * Double.MAX_VALUE, which bearing and latitudeTolerance treat as a vertical line.
     */
    private double lineSlope(LatLng latLng1, LatLng latLng2) {
        double lon2 = latLng2.longitude;
        double lon1 = latLng1.longitude;
        if (lon2 == lon1) {
            return Double.MAX_VALUE;
        } else {
            return (latLng2.latitude - latLng1.latitude) / (lon2 - lon1);
        }
    }

    /**
     * Treats the last UnknownBox inside the MP4 movie box as an index of GPS entries. When
     * smoothData is true, it reads each entry straight from the file with readHexFromFile; an
     * entry is recognised by a marker byte in one of two layouts and may be plain or encrypted.
     * Each accepted entry appends one sample and smooths it. Message 1 is sent whenever a movie
     * box exists, even if no sample was added, and ActivityHandler then hides the map for an empty
     * list.
     */
    private void parseMp4Metadata( boolean smoothData) {
        IsoFile isoFile = null;
        try {
            Log.e(TAG, "getVideoInfo fileUrl: " + filePath);
            isoFile = new IsoFile(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            BasicContainer movieBox = isoFile.getMovieBox();
            if (movieBox != null) {
                List<UnknownBox> list = movieBox.getBoxes(UnknownBox.class);
                // 最后一个为gps
                ByteBuffer buffer = list.get(list.size() - 1).getData();
                byte[] boxData = buffer.array();
                // The box data is copied four bytes into a zeroed array that is 7 bytes longer,
                // which shifts every hex index below by 8 characters.
                int offset = 4;
                int paddedLength = boxData.length + 7;
                byte[] padded = new byte[paddedLength];
                System.arraycopy(boxData, 0, padded, offset, boxData.length);
                String hex = this.bytesToHex(padded);
                // Hex characters 16 to 24 are padded bytes 8 to 11, which are box bytes 4 to 7,
                // parsed as a big-endian entry count.
                int count = Integer.parseInt(hex.substring(16, 24), 16);

                // Entries are 8 bytes apart (16 hex characters), and only the first 4 bytes of
                // each are kept as its file offset. Example: entry 0 takes characters 24 to 32,
                // which are box bytes 8 to 11; entry 1 takes box bytes 16 to 19.
                for (int i = 0; i < count; ++i) {
                    int start = i * 16;
                    String entryHex = hex.substring(start + 24, start + 32);
                    //location信息位置
                    this.entryHexList.add(entryHex);
                }

                Log.e("GoogleMapActivity", "位置信息集合:" + this.entryHexList.toString());
                Log.e("GoogleMapActivity", "GPS位置信息：" + this.bytesToHex(padded));
                if (smoothData) {
                    for (int i = 0; i < this.entryHexList.size(); ++i) {
                        // 解析位置信息集合
                        long entryOffset = Long.valueOf(this.entryHexList.get(i), 16);
                        //获取10进制offset

                        long markerPos = 41L+entryOffset;
                        // readHexFromFile positions are one-based, so position 41+entryOffset is
                        // the byte at zero-based entryOffset+40. The entry uses the first layout
                        // when that byte's hex is 41 or 56.
                        String marker = readHexFromFile(markerPos, markerPos, this.filePath);

                        String nsFlag;
                        String ewFlag;
                        String latHex;
                        String lonHex;

                        if ("41".equals(marker) || "56".equals(marker)) {
                            // In the first layout, key detection reads the 16 bytes from one-based
                            // position entryOffset+105, cuts them at the first zero byte and reads
                            // them as text before trying each key.
                            if(isEncrypted==false){
                                long position = entryOffset + 105L;
                                String keyCheck = this.readHexFromFile(position, position + 15L, this.filePath);
                                keyCheck = this.hexUntilNull(keyCheck);
                                keyCheck = this.hexToString(keyCheck);
                                if(keyCheck!=null){
                                    for (String key : candidateKeys) {
                                        String result = CipherUtil.decrypt(keyCheck, key);
                                        if (expectedKeyCheck.equals(result)) {
                                            encryptionKey = key;
                                            isEncrypted = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if(isEncrypted){
                                // Encrypted first layout: the flags sit at positions 42 and 43
                                // after the entry offset, the latitude text in the 20 bytes from
                                // 45 and the longitude text in the 20 bytes from 65.
                                long position = entryOffset + 42L;
                                nsFlag = this.readHexFromFile(position, position, this.filePath);
                                ewFlag = this.readHexFromFile(position+1L, position+1L, this.filePath);
                                String latText = this.readHexFromFile( entryOffset + 45L, entryOffset + 64L, this.filePath);
                                latText  = this.hexUntilNull(latText);
                                latText  = this.hexToString(latText);
                                if(latText==null)continue;
                                latHex = CipherUtil.decrypt(latText,encryptionKey);
                                String lonText = this.readHexFromFile(entryOffset + 65L, entryOffset + 84L, this.filePath);
                                lonText = this.hexUntilNull(lonText);
                                lonText = this.hexToString(lonText);
                                if(lonText==null)continue;
                                lonHex = CipherUtil.decrypt(lonText,encryptionKey);

                            }else{
                                // Plain first layout: the same flags, then 4 float bytes each for
                                // latitude (45 to 48) and longitude (49 to 52).
                                long position = entryOffset + 42L;
                                nsFlag = this.readHexFromFile(position, position, this.filePath);
                                ewFlag = this.readHexFromFile(position+1L, position+1L, this.filePath);
                                latHex = this.readHexFromFile(entryOffset + 45L, entryOffset + 48L, this.filePath);
                                lonHex = this.readHexFromFile(entryOffset + 49L, entryOffset + 52L, this.filePath);
                            }
                        } else {

                            // The second layout has every field 32 bytes further on, with the
                            // marker at position entryOffset+73. An entry that matches neither
                            // layout is skipped.
                            long position = entryOffset + 73L;
                            marker = readHexFromFile(position, position, this.filePath);
                            if("41".equals(marker) || "56".equals(marker)){
                                if(isEncrypted==false){
                                    long keyPos = entryOffset + 137L;
                                    marker = this.readHexFromFile(keyPos, keyPos + 15L, this.filePath);
                                    marker = this.hexUntilNull(marker);
                                    marker = this.hexToString(marker);
                                    if(marker!=null){
                                        for (String key : candidateKeys) {
                                            String result = CipherUtil.decrypt(marker, key);
                                            if (expectedKeyCheck.equals(result)) {
                                                encryptionKey = key;
                                                isEncrypted = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if(isEncrypted){
                                    long flagPos = entryOffset + 74L;
                                    nsFlag = this.readHexFromFile(flagPos, flagPos, this.filePath);
                                    ewFlag = this.readHexFromFile(flagPos + 1L, flagPos + 1L, this.filePath);
                                    String latText = this.readHexFromFile( entryOffset + 77L, entryOffset + 96L, this.filePath);
                                    latText  = this.hexUntilNull(latText);
                                    latText  = this.hexToString(latText);
                                    if(latText==null)continue;
                                    latHex = CipherUtil.decrypt(latText,encryptionKey);
                                    String lonText = this.readHexFromFile(entryOffset + 97L, entryOffset + 116L, this.filePath);
                                    lonText = this.hexUntilNull(lonText);
                                    lonText = this.hexToString(lonText);
                                    if(lonText==null)continue;
                                    lonHex = CipherUtil.decrypt(lonText,encryptionKey);

                                }else{
                                    long flagPos = entryOffset + 74L;
                                    nsFlag = this.readHexFromFile(flagPos, flagPos, this.filePath);
                                    ewFlag = this.readHexFromFile(flagPos + 1L, flagPos + 1L, this.filePath);
                                    latHex = this.readHexFromFile(entryOffset + 77L, entryOffset + 80L, this.filePath);
                                    lonHex = this.readHexFromFile(entryOffset + 81L, entryOffset + 84L, this.filePath);
                                }

                            }else{
                                continue;
                            }
                        }
                        float lonValue;

                        // Encrypted entries hold decrypted decimal text, which is parsed directly;
                        // plain entries hold float bytes. A decrypted string that is not a number
                        // throws, which ends the whole parse through the caller's catch with no
                        // message sent.
                        if (isEncrypted) {
                            lonValue=Float.parseFloat(lonHex);
                        } else {
                            lonValue = this.hexToFloat(lonHex);
                        }

                        double degrees = Math.floor(lonValue / 100.0F);
                        double minutes = Math.floor(lonValue) % 100.0D / 60.0D;
                        double fraction = (lonValue - Math.floor(lonValue)) / 60.0D;
                        // Same degree-minute conversion and flag rule as parseTsFile: hex 45 keeps
                        // longitude positive, and hex 53 makes latitude negative.
                        if ("45".equals(ewFlag)) {
                            this.longitudes.add(degrees + minutes + fraction);
                        } else {
                            this.longitudes.add(-(degrees + minutes + fraction));
                        }
                        float latValue;

                        if (isEncrypted) {
                            latValue=Float.parseFloat(latHex);
                        } else {
                            latValue = this.hexToFloat(latHex);
                        }


                        degrees = Math.floor(latValue / 100.0F);
                        minutes = Math.floor(latValue) % 100.0D / 60.0D;
                        fraction = (latValue - Math.floor(latValue)) / 60.0D;
                        if ("53".equals(nsFlag)) {
                            this.latitudes.add(-(degrees + minutes + fraction));
                        } else {
                            this.latitudes.add(degrees + minutes + fraction);
                        }
                        // Skipped entries make the lists shorter than i+1: smooth the point just added.
                        smoothPoint(this.latitudes.size() - 1);
                    }
                }
                this.messageHandler.obtainMessage(1).sendToTarget();
            }
        } finally {
            // The finally block closes the IsoFile even when parsing throws; the exception still
            // reaches the caller.
            try {
                if (isoFile != null) isoFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Latitude part of a move of DISTANCE_STEP along a line with the given slope, computed as
     * DISTANCE_STEP * |slope| / sqrt(slope² + 1). Example: slope 1 gives 2.0E-5 / sqrt(2), about
     * 1.414E-5. A vertical line gets the whole step.
     */
    private double latitudeTolerance(double slope) {
        return slope == Double.MAX_VALUE ? DISTANCE_STEP : Math.abs(DISTANCE_STEP * slope / Math.sqrt(slope * slope + 1.0D));
    }

    /**
     * Points that GcjUtil.isOutOfChina reports as outside are returned unchanged. For other
     * points, the offsets from GcjUtil.transformLat and transformLng, taken relative to longitude
     * 105 and latitude 35, become degree offsets by dividing by the meridian and parallel radii at
     * that latitude, built from SEMI_MAJOR_AXIS and ECCENTRICITY_SQ. Either way the list holds
     * exactly one point.
     */
    private static List<LatLng> convertToGcj(double lat1, double lon1) {
        List<LatLng> result = new ArrayList();
        if (GcjUtil.isOutOfChina(lat1, lon1)) {
            result.add(new LatLng(lat1, lon1));
            return result;
        } else {
            double dLat = GcjUtil.transformLat(lon1 - 105.0D, lat1 - 35.0D);
            double dLon = GcjUtil.transformLng(lon1 - 105.0D, lat1 - 35.0D);
            double radLat = lat1 / 180.0D * GcjUtil.PI;
            double sinLat = Math.sin(radLat);
            double magic = 1.0D - GcjUtil.ECCENTRICITY_SQ * sinLat * sinLat;
            double sqrtMagic = Math.sqrt(magic);
            double latOffset = dLat * 180.0D / (GcjUtil.SEMI_MAJOR_AXIS * (1.0D - GcjUtil.ECCENTRICITY_SQ) / (magic * sqrtMagic) * GcjUtil.PI);
            double lonOffset = dLon * 180.0D / (GcjUtil.SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * GcjUtil.PI);
            result.add(new LatLng(lat1 + latOffset, lon1 + lonOffset));
            return result;
        }
    }

    /**
     * Turns the hex text into bytes and reads a little-endian float from offset 0. If
     * HexUtil.toBytes throws DecodeException, the empty array remains and bytesToFloat throws
     * ArrayIndexOutOfBoundsException.
     */
    private Float hexToFloat(String hex) {
        byte[] bytes = new byte[0];

        try {
            bytes = HexUtil.toBytes(hex.toCharArray());
        } catch (DecodeException e) {
            e.printStackTrace();
        }

        return bytesToFloat(bytes, 0);
    }

    /**
     * Reads the launch extras, starts the player and, for local files, starts GPS parsing. Only
     * the "local" type requests the map, so for other files onMapReady never fires and no route is
     * drawn.
     */
    private void readIntentExtras() {
        this.startPosition = this.getIntent().getLongExtra("currentPosition", -1L);
        Log.e(TAG, "currentPosition:" + this.startPosition);
        Bundle extras = this.getIntent().getExtras();
        this.isLive = extras.getBoolean("isLive", false);
        this.fileName = extras.getString("name");
        this.localFlag = extras.getString("local");
        this.videoUrl = extras.getString("url");
        this.localPath = extras.getString("path");
        this.sourceType = extras.getString("type");
        this.fileAttr = extras.getString("attr");
        this.memoryType = extras.getInt("memory");
        this.sizeText = extras.getString("size");

        if ("local".equals(this.sourceType)) {
            this.isLocalMode = true;
            this.mapFragment = (SupportMapFragment)this.getSupportFragmentManager().findFragmentById(R.id.map);
            this.mapFragment.getMapAsync(this);
        } else {
            this.isLocalMode = false;
        }
        // initPlayer uses fileName and videoUrl, so it has to run after the extras are read.
        this.initPlayer();

        // The raw byte count is parsed before sizeText is overwritten with formatted text below.
        // In the other order, parseLong would fail on the formatted size text.
        if (this.sizeText != null) {
            this.fileSize = Long.parseLong(this.sizeText);
        }

        if (!TextUtils.isEmpty(this.sizeText)) {
            this.sizeText = Formatter.formatFileSize(MyApp.appContext, Long.valueOf(this.sizeText));
        }
        if (this.isLocalMode) {
            this.shareButton.setVisibility(View.VISIBLE);
            this.downloadButton.setVisibility(View.GONE);
            this.filePath = this.videoUrl;
            // A live local file plays without any GPS parsing.
            if (this.isLive) {
                return;
            }
            // Parser choice by name: a name ending in MP4 or mp4 uses parseMp4Metadata. Otherwise
            // a name containing TS takes the TS path, checked before MOV, one containing MOV goes
            // to parseMovGps, and any other name gets no parser.
            if (!this.fileName.endsWith("MP4") && !this.fileName.endsWith("mp4") ) {
                if (this.fileName.contains("TS")) {
                    Thread tsThread = new Thread(new Runnable() {
                        public void run() {
                            // The cache folder is cleared before TSParse.parse writes to it. When
                            // that output exists it is parsed; otherwise parseTsFile("") reads the
                            // original filePath.
                            String cacheDir = getExternalCacheDir()+ File.separator+"tspes";
                            if(FileUtil.exists(cacheDir)){
                                FileUtil.deleteDir(cacheDir);
                            }
                            TSParse.parse(filePath, cacheDir);
                            if(FileUtil.exists(cacheDir)){
                                parseTsFile(cacheDir);
                            }else{
                                parseTsFile("");
                            }
                        }
                    });
                    tsThread.start();
                } else if (this.fileName.contains("MOV")) {
                    Thread movThread = new Thread(new Runnable() {
                        public void run() {
                            parseMovGps();
                        }
                    });
                    movThread.start();
                }
            } else {
                Thread mp4Thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Any exception from parsing is swallowed here, so no message is sent
                            // and the map stays hidden.
                            parseMp4Metadata(true);
                        } catch (Exception e) {
                        }
                    }
                });
                mp4Thread.start();
            }
        } else {
            // Non-local files hide the share and location buttons and offer a download instead.
            this.shareButton.setVisibility(View.GONE);
            this.findViewById(R.id.tv_play_location).setVisibility(View.GONE);
            this.downloadButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Registers the listeners before prepareAsync so the first callbacks are not missed. The
     * prepared and error callbacks both enable the share, download and delete buttons that
     * bindViews disabled, and only the error callback sets hasPlaybackError, which the share click
     * checks.
     */
    private void initPlayer() {
        this.videoView.init(false, false);
        this.videoView.setOnPreparedListener(new IXMediaPlayer.OnPreparedListener() {
            public void onPrepared(IXMediaPlayer player) {
                if (startPosition != -1L) {
                    videoView.seekTo(startPosition);
                }

                findViewById(R.id.movie_share).setEnabled(true);
                findViewById(R.id.movie_dow).setEnabled(true);
                findViewById(R.id.movie_delete).setEnabled(true);
            }
        });
        this.videoView.setOnErrorListener(new IXMediaPlayer.OnErrorListener() {
            public boolean onError(IXMediaPlayer player, int what, int extra) {
                findViewById(R.id.movie_share).setEnabled(true);
                findViewById(R.id.movie_dow).setEnabled(true);
                findViewById(R.id.movie_delete).setEnabled(true);
                hasPlaybackError = true;
                return false;
            }
        });
        this.videoView.setOnInfoListener(new IXMediaPlayer.OnInfoListener() {
            public boolean onInfo(IXMediaPlayer player, int what, int extra) {
                // Counts buffering starts for non-local playback only. With the checks in this
                // order, the 5th, 6th and 7th buffering events show the slow-network toast, the
                // 8th resets the count and counts as 1, and the cycle repeats.
                if (!isLocalMode) {
                    // 701：开始缓冲
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        if (slowCount > 6) {
                            slowCount = 0;
                        } else if (slowCount > 3) {
                            toastHelper.show(VideoActivity.this, Toast.LENGTH_SHORT, VideoActivity.this.getString(R.string.network_slow));
                        }

                        ++slowCount;
                    }
                }

                return false;
            }
        });

        // Playback starts on its own once preparation finishes.
        this.videoView.setStartOnPrepared(true);
        this.videoView.setTitle(this.fileName);
        this.videoView.setDataSource(this.videoUrl);
        this.videoView.prepareAsync();
    }

    /**
     * Looks up the player and the action buttons, disables the three actions until the player
     * reports prepared or an error, and routes their clicks to onClick. It hides mapLayout, so
     * onCreate must assign mapLayout first.
     */
    private void bindViews() {
        this.videoView = this.findViewById(R.id.view_x_player);
        this.deleteButton = this.findViewById(R.id.movie_delete);
        this.shareButton = this.findViewById(R.id.movie_share);
        this.downloadButton = this.findViewById(R.id.movie_dow);
        this.findViewById(R.id.movie_dow).setEnabled(false);
        this.findViewById(R.id.movie_share).setEnabled(false);
        this.findViewById(R.id.movie_delete).setEnabled(false);
        this.findViewById(R.id.tv_replay).setOnClickListener(this);
        this.findViewById(R.id.tv_play_location).setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.mapLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * True only for non-local playback whose video is at least 3840 by 2160.
     */
    private boolean isHighResolution() {
        return !this.isLocalMode && this.videoView.getVideoWidth() >= 3840 && this.videoView.getVideoHeight() >= 2160;
    }


    /**
     * Removes jumps larger than 0.05 degrees between samples index-1 and index, for latitude and
     * longitude separately, and does nothing until the lists hold more than two samples. On an
     * upward jump every earlier entry is raised to the new value; on a downward jump the new value
     * is replaced by the previous one. Example: [10.0, 10.0, 30.0] at index 2 becomes [30.0, 30.0,
     * 30.0], and [30.0, 30.0, 10.0] also becomes [30.0, 30.0, 30.0]. Once smoothing is active,
     * index must be at least 1.
     */
    private void smoothPoint(int index) {
        if (this.latitudes.size() > 2) {
            Log.e(TAG, "值" + index + "," + Math.abs(this.latitudes.get(index - 1) - this.latitudes.get(index)));
            //处理纬度
            if (Math.abs(this.latitudes.get(index - 1) - this.latitudes.get(index)) > 0.05D) {
                if (this.latitudes.get(index - 1) < this.latitudes.get(index)) {
                    for (int j = 0; j < index; ++j) {
                        this.latitudes.set(j, this.latitudes.get(index));
                    }
                } else {
                    this.latitudes.set(index, this.latitudes.get(index - 1));
                }
            }


            if (Math.abs(this.longitudes.get(index - 1) - this.longitudes.get(index)) > 0.05D) {
                if (this.longitudes.get(index - 1) < this.longitudes.get(index)) {
                    for (int j = 0; j < index; ++j) {
                        this.longitudes.set(j, this.longitudes.get(index));
                    }
                } else {
                    this.longitudes.set(index, this.longitudes.get(index - 1));
                }
            }
        }

    }

    /**
     * Gets RMCInfo samples from GpsSolver for filePath and reads the encryption flag and key from
     * GpsSolver after getGpsData returns, instead of trying candidateKeys. Encrypted samples are
     * hex text that is decrypted to decimal strings; plain samples are float bytes. The indicators
     * here are letters: E keeps longitude positive and S makes latitude negative. Any exception
     * ends the loop and skips message 1.
     */
    private void parseMovGps() {
        try {
            ArrayList gpsData = (ArrayList) GpsSolver.getInstance().getGpsData(this.filePath);
            isEncrypted= GpsSolver.getInstance().isEncrypted();
            encryptionKey = GpsSolver.getInstance().getlatLongKey();
            if (gpsData == null) {
                this.mapLayout.setVisibility(View.INVISIBLE);

            } else {
                for (int i = 0; i < gpsData.size(); ++i) {
                    float latValue;
                    float lonValue;
                    RMCInfo info = (RMCInfo) gpsData.get(i);
                    String lat = info.getLat();
                    String lon = info.getLon();

                    if (isEncrypted) {
                        latValue = 0;
                        // A coordinate whose text is cut to nothing stays 0. If that happens to
                        // the first latitude, ActivityHandler sees 0 and hides the map.
                        String latText =this.hexToString(this.hexUntilNull(lat));
                        if(latText!=null){
                            latValue =Float.parseFloat(CipherUtil.decrypt(latText,encryptionKey));
                        }
                        lonValue = 0;
                        String lonText =this.hexToString(this.hexUntilNull(lon));
                        if(lonText!=null){
                            lonValue =Float.parseFloat( CipherUtil.decrypt(lonText,encryptionKey));
                        }
                    } else {
                        latValue = this.hexToFloat(lat);
                        lonValue = this.hexToFloat(lon);
                    }
                    Log.d("------->", "lat,log:" + latValue + "," + lonValue);

                    String ewInd = info.getEWInd();
                    String nsInd = info.getNSInd();
                    double degrees = Math.floor(lonValue / 100.0F);
                    double minutes = Math.floor(lonValue) % 100.0D / 60.0D;
                    double fraction = (lonValue - Math.floor(lonValue)) / 60.0D;
                    if ("E".equals(ewInd)) {
                        this.longitudes.add(degrees + minutes + fraction);
                    } else {
                        this.longitudes.add(-(degrees + minutes + fraction));
                    }

                    degrees = Math.floor(latValue / 100.0F);
                    minutes = Math.floor(latValue) % 100.0D / 60.0D;
                    fraction = (latValue - Math.floor(latValue)) / 60.0D;
                    if ("S".equals(nsInd)) {
                        this.latitudes.add(-(degrees + minutes + fraction));
                    } else {
                        this.latitudes.add(degrees + minutes + fraction);
                    }
                    // smoothPoint does nothing until three samples exist, so at i = 0 and i = 1 it
                    // never reads index-1.
                    smoothPoint(i);
                }

                this.messageHandler.obtainMessage(1).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns bytes start to end inclusive as hex, with start counted from 1: skip(start-1) leaves
     * the stream at zero-based start-1. Example: start = end = 58 reads one byte, the 58th. The
     * buffer is allocated before the read, so a failed or short read returns zeros in those places
     * rather than null.
     */
    public static String readHexRange(int start, int end, String path)
    {
        int  length = end - start + 1;
        byte[] bytes = new byte[length];

        try {
            FileInputStream fileStream = new FileInputStream(path);
            BufferedInputStream bufferedStream = new BufferedInputStream(fileStream);
            bufferedStream.skip(start - 1);
            bufferedStream.read(bytes, 0, length);
            fileStream.close();

            bufferedStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytesToHex(bytes);
    }

    /**
     * Long-parameter form of readHexRange with the same one-based rule. It opens the file anew on
     * each call, so parseMp4Metadata reopens the file several times per entry.
     */
    public static String readHexFromFile(long start, long end, String path)
    {
        int  length = (int) (end - start + 1);
        byte[] bytes = new byte[length];

        try {
            FileInputStream fileStream = new FileInputStream(path);
            BufferedInputStream bufferedStream = new BufferedInputStream(fileStream);
            bufferedStream.skip(start - 1);
            bufferedStream.read(bytes, 0, length);
            fileStream.close();

            bufferedStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytesToHex(bytes);
    }

    /**
     * Same header and flag offsets as readTsPacket, but latitude and longitude are 20-byte text
     * fields at packet offsets 38 and 58. Each is cut at the first zero byte, read as text and
     * decrypted with encryptionKey.
     */
    private String[] readEncryptedTsPacket(long position) {

        // Only slots 0, 7, 8, 9, 11 and 12 are ever filled, and when the header does not match,
        // every slot except 0 stays null.
        String[] fields = new String[15];
        byte[] header = new byte[3];
        byte[] statusBytes = new byte[1];
        byte[] nsBytes = new byte[1];
        byte[] ewBytes = new byte[1];
        byte[] latBytes = new byte[20];
        byte[] lonBytes = new byte[20];


        try {
            this.tsAccessFile.seek(position);
            this.tsAccessFile.read(header);
            fields[0] = bytesToHex(header);
            if (this.syncHeader.equals(fields[0])) {

                this.tsAccessFile.seek( 34L + position);
                this.tsAccessFile.read(statusBytes);
                fields[7] = this.bytesToHex(statusBytes);

                this.tsAccessFile.seek( 35L +position);
                this.tsAccessFile.read(nsBytes);
                fields[8] = this.bytesToHex(nsBytes);
                this.tsAccessFile.seek(36L + position);
                this.tsAccessFile.read(ewBytes);
                fields[9] = this.bytesToHex(ewBytes);
                this.tsAccessFile.seek(38L + position);
                this.tsAccessFile.read(latBytes);
                fields[11] = this.bytesToHex(latBytes);
                fields[11] = this.hexUntilNull(fields[11]);
                fields[11] = this.hexToString(fields[11]);
                if(fields[11] !=null ){
                    fields[11]  = CipherUtil.decrypt(fields[11] ,encryptionKey);
                }

                this.tsAccessFile.seek(position +58L);
                this.tsAccessFile.read(lonBytes);
                fields[12] = this.bytesToHex(lonBytes);
                fields[12] = this.hexUntilNull(fields[12]);
                fields[12] = this.hexToString(fields[12]);
                if(fields[12] !=null ){
                    fields[12]  = CipherUtil.decrypt(fields[12] ,encryptionKey);
                }

                Log.e("GoogleMapActivity", "tsParser readMRCTypeString: " + Arrays.toString(fields));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fields;
    }

    /**
     * Reads one plain packet at zero-based position: header bytes 0 to 2, single bytes at 34, 35
     * and 36, then a 4-byte latitude at 38 and a 4-byte longitude at 42, each stored as hex text.
     * Slot 7 is filled, but parseTsFile reads only slots 0, 8, 9, 11 and 12.
     */
    private String[] readTsPacket(long position) {
        String[] fields = new String[15];
        byte[] header = new byte[3];
        byte[] statusBytes = new byte[1];
        byte[] nsBytes = new byte[1];
        byte[] ewBytes = new byte[1];
        byte[] latBytes = new byte[4];
        byte[] lonBytes = new byte[4];

        try {
            this.tsAccessFile.seek(position);
            this.tsAccessFile.read(header);
            fields[0] = this.bytesToHex(header);
            if (this.syncHeader.equals(fields[0])) {
                this.tsAccessFile.seek(34L + position);
                this.tsAccessFile.read(statusBytes);
                fields[7] = this.bytesToHex(statusBytes);
                this.tsAccessFile.seek(35L + position);
                this.tsAccessFile.read(nsBytes);
                fields[8] = this.bytesToHex(nsBytes);
                this.tsAccessFile.seek(36L + position);
                this.tsAccessFile.read(ewBytes);
                fields[9] = this.bytesToHex(ewBytes);
                this.tsAccessFile.seek(38L + position);
                this.tsAccessFile.read(latBytes);
                fields[11] = this.bytesToHex(latBytes);
                this.tsAccessFile.seek(position + 42L);
                this.tsAccessFile.read(lonBytes);
                fields[12] = this.bytesToHex(lonBytes);
                Log.e("GoogleMapActivity", "readMRCTypeString: " + Arrays.toString(fields));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fields;
    }

    /**
     * Posts the long toast to the UI thread, so it can be called from a parser thread.
     */
    private void showLargeFileToast() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(VideoActivity.this.getApplicationContext(), "File too large for GPS data failed or No Gps Data", Toast.LENGTH_LONG).show();
            }
        });
    }

    // 每个字节异或0xAA后减去'0'得到一位数字
    private void parseGpsHex() {

        // Reads from videoUrl using the offsets parseMp4Metadata put in entryHexList, so it adds
        // nothing if that parse has not run. Positions are one-based through readHexRange: the
        // north-south flag is at entryOffset+57, the latitude digits at 58 to 65, the east-west
        // flag at 66 and the longitude digits at 67 to 75.
        for (int i = 0; i < this.entryHexList.size(); ++i) {
            int entryOffset = Integer.parseInt(this.entryHexList.get(i), 16);

            int nsOffset = entryOffset+57;
            String hex = this.readHexRange(nsOffset, nsOffset, this.videoUrl);
            String h1 = "";
            String h2 = "";
            int ewOffset = entryOffset+66;
            String h3 = this.readHexRange(ewOffset, ewOffset, videoUrl);
            String h4 = "";
            String h5 = "";

            int nsFlag = Integer.parseInt(hex, 16);
            int ewFlag = Integer.parseInt(h3, 16);
            // The flags are XORed with 0xAA like the digits. Afterwards, a latitude flag of 83
            // negates latitude and a longitude flag of 87 negates longitude, so here longitude
            // stays positive unless its flag matches, the reverse of parseTsFile and
            // parseMp4Metadata.
            nsFlag = nsFlag ^ 0xAA;
            ewFlag = ewFlag ^ 0xAA;
            int latStart=entryOffset+58;
            int latEnd=entryOffset+65;
            hex = this.readHexRange(latStart, latEnd, videoUrl);
            h1 = hex.substring(0, 2);
            h2 = hex.substring(2, 4);
            h3 = hex.substring(4, 6);
            h4 = hex.substring(6, 8);
            h5 = hex.substring(8, 10);
            String h6 = hex.substring(10, 12);
            String h7 = hex.substring(12, 14);
            String h8 = hex.substring(14, 16);
            int digit1 = Integer.parseInt(h1, 16);
            int digit2 = Integer.parseInt(h2, 16);
            int digit3 = Integer.parseInt(h3, 16);
            int digit4 = Integer.parseInt(h4, 16);
            int digit5 = Integer.parseInt(h5, 16);
            int digit6 = Integer.parseInt(h6, 16);
            int digit7 = Integer.parseInt(h7, 16);
            int digit8 = Integer.parseInt(h8, 16);
            digit1 = digit1 ^ 0xAA;
            digit2 = digit2 ^ 0xAA;
            digit3 = digit3 ^ 0xAA;
            digit4 = digit4 ^ 0xAA;
            digit5 = digit5 ^ 0xAA;
            digit6 = digit6 ^ 0xAA;
            digit7 = digit7 ^ 0xAA;
            digit8 = digit8 ^ 0xAA;
            // The eight latitude digits get a decimal point after the fourth. Example: digit
            // values 3,1,5,0,4,3,2,1 give "3150.4321", which is 31 degrees plus 50.4321/60, about
            // 31.84054.
            String intPart = String.valueOf(digit1 - 48) + String.valueOf(digit2 - 48);
            String digits = String.valueOf(digit3 - 48) + String.valueOf(digit4 - 48) + String.valueOf(digit5 - 48) + String.valueOf(digit6 - 48) + String.valueOf(digit7 - 48) + String.valueOf(digit8 - 48);
            digits = intPart + digits;
            digits = digits.substring(0, 4) + "." + digits.substring(4, digits.length());
            Log.e("GoogleMapActivity", "纬度数:" + digits);
            float value = Float.valueOf(digits);
            double degrees = Math.floor(value / 100.0F);
            double minutes = Math.floor(value) % 100.0D / 60.0D;
            double fraction = (value - Math.floor(value)) / 60.0D;
            if (nsFlag == 83) {
                this.latitudes.add(-(degrees + minutes + fraction));
            } else {
                this.latitudes.add(degrees + minutes + fraction);
            }

            int lonStart = entryOffset+67;
            int lonEnd = entryOffset+75;
            hex = this.readHexRange(lonStart, lonEnd, this.videoUrl);
            h1 = hex.substring(0, 2);
            h2 = hex.substring(2, 4);
            h3 = hex.substring(4, 6);
            h4 = hex.substring(6, 8);
            h5 = hex.substring(8, 10);
            String lonH6 = hex.substring(10, 12);
            h7 = hex.substring(12, 14);
            h8 = hex.substring(14, 16);
            String lonH9 = hex.substring(16, 18);
            int lonDigit1 = Integer.parseInt(h1, 16);
            int lonDigit2 = Integer.parseInt(h2, 16);
            int lonDigit3 = Integer.parseInt(h3, 16);
            int lonDigit4 = Integer.parseInt(h4, 16);
            int lonDigit5 = Integer.parseInt(h5, 16);
            int lonDigit6 = Integer.parseInt(lonH6, 16);
            int lonDigit7 = Integer.parseInt(h7, 16);
            int lonDigit8 = Integer.parseInt(h8, 16);
            int lonDigit9 = Integer.parseInt(lonH9, 16);
            lonDigit1 = lonDigit1 ^ 0xAA;
            lonDigit2 = lonDigit2 ^ 0xAA;
            lonDigit3 = lonDigit3 ^ 0xAA;
            lonDigit4 = lonDigit4 ^ 0xAA;
            lonDigit5 = lonDigit5 ^ 0xAA;
            lonDigit6 = lonDigit6 ^ 0xAA;
            lonDigit7 = lonDigit7 ^ 0xAA;
            lonDigit8 = lonDigit8 ^ 0xAA;
            lonDigit9 = lonDigit9 ^ 0xAA;
            // The nine longitude digits get the point after the fifth, for example "12130.1234",
            // before the same degree-minute conversion.
            intPart = String.valueOf(lonDigit1 - 48) + String.valueOf(lonDigit2 - 48) + String.valueOf(lonDigit3 - 48);
            digits = String.valueOf(lonDigit4 - 48) + String.valueOf(lonDigit5 - 48) + String.valueOf(lonDigit6 - 48) + String.valueOf(lonDigit7 - 48) + String.valueOf(lonDigit8 - 48) + String.valueOf(lonDigit9 - 48);
            digits = intPart + digits;
            digits = digits.substring(0, 5) + "." + digits.substring(5, digits.length());
            Log.e("GoogleMapActivity", "经度数:" + digits);
            value = Float.valueOf(digits);
            degrees = Math.floor(value / 100.0F);
            minutes = Math.floor(value) % 100.0D / 60.0D;
            fraction = (value - Math.floor(value)) / 60.0D;
            if (ewFlag == 87) {
                this.longitudes.add(-(degrees + minutes + fraction));
            } else {
                this.longitudes.add(degrees + minutes + fraction);
            }
            // Passing i as the newest index holds here, because every entry adds exactly one
            // sample to each list.
            smoothPoint(i);
        }

    }

    /**
     * Stores the map and draws the route at once if parsing has already finished; the China test
     * uses only the first sample.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        Log.e(TAG, "onMapReady: ");
        this.mapReady = true;
        this.googleMap = map;
        if (this.dataReady) {
            boolean withinChina = !GcjUtil.isOutOfChina(this.latitudes.get(0), this.longitudes.get(0));
            this.drawRoute(withinChina);
        }

    }

    /**
     * position is a zero-based seek on tsAccessFile, unlike readHexFromFile, and length is the
     * number of bytes returned. A short read leaves trailing zeros.
     */
    public byte[] readBytes(long position, int length) {
        byte[] buffer = new byte[length];

        try {
            this.tsAccessFile.seek(position);
            this.tsAccessFile.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }

    // 截取第一个"00"字节之前的十六进制字符串
    public String hexUntilNull(String input) {
        // Works in two-character pairs: "414200ff" gives "4142", and input starting with "00"
        // gives "". Odd-length input throws StringIndexOutOfBoundsException on the last pair.
        int len = input.length();
        String result = "";
        for (int i = 0; i < len; i += 2) {
            String substr = input.substring(i, i + 2);
            if ("00".equals(substr)) {
                break;
            }
            result += substr;
        }
        return result;
    }

    // 16进制表示的字符串转换为字符串
    public String hexToString(String hex) {
        // Both null and "" return null, which is how callers detect a field whose first byte is
        // zero. Spaces are removed, each pair becomes one byte (a pair that fails to parse leaves
        // 0), and the bytes are read as UTF-8.
        if (hex != null && !hex.equals("")) {
            hex = hex.replace(" ", "");
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; ++i) {
                try {
                    bytes[i] = (byte) (Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16) & 255);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                hex = new String(bytes, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return hex;
        } else {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult resultCode: " + resultCode +" requestCode:"+requestCode);
        // Request code 110 with RESULT_OK rescans the file at videoUrl, posts "localDelete" on
        // EventBus and closes the activity.
        if (resultCode == RESULT_OK && requestCode == 110) {
            AppConfig.scanFile(new File(this.videoUrl), this);
            EventBus.getDefault().post("localDelete");
            this.finish();
        }

    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first. The activity handles it only when the player does
        // not consume it or has already been released.
        if (this.videoView == null || !this.videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Replay resets the player and replaces the prepared listener with one that only seeks to
        // 0, then restarts the same URL.
        if (view.getId() == R.id.tv_replay) {
            if (this.videoView != null) {
                this.videoView.reset();
                this.videoView.setOnPreparedListener(new IXMediaPlayer.OnPreparedListener() {
                    public void onPrepared(IXMediaPlayer player) {
                        videoView.seekTo(0L);
                    }
                });
                this.videoView.setDataSource(this.videoUrl);
                this.videoView.prepareAsync();
            }

            // One second later, the car marker and the camera return to the first route point.
            // uiHandler exists whenever routePoints is non-empty, because drawRoute creates both
            // together.
            if (this.routePoints != null && !this.routePoints.isEmpty()) {
                this.uiHandler.postDelayed(new Runnable() {
                    public void run() {
                        carMarker.setPosition(routePoints.get(0));
                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(routePoints.get(0)));
                    }
                }, 1000L);
            }
        } else if (view.getId() == R.id.tv_play_location) {
            this.videoView.pause();
        } else if (view.getId() == R.id.movie_delete) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(R.string.delete_message);
            builder.setTitle(R.string.delete_title);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Non-live files are deleted locally from videoDir by name. Live files with
                    // attribute "33" are refused with a toast; other live files are deleted on a
                    // background thread through NvtKitFacade after playback is reset.
                    if (!isLive) {
                        XFileUtil.delete(VideoActivity.this, new Object[]{AppConfig.videoDir + "/" + fileName});
                    } else {
                        if ("33".equals(fileAttr)) {
                            toastHelper.show(VideoActivity.this,Toast.LENGTH_SHORT,VideoActivity.this.getString(R.string.file_attr));
                            return;
                        }
                        if (videoView != null) {
                            videoView.reset();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String encodedPath = null;
                                try {
                                    // localPath is URL-encoded as ISO-8859-1 before the call, and
                                    // if encoding fails, null is passed on. A null result or any
                                    // exception leaves the activity open with no message.
                                    encodedPath = URLEncoder.encode(localPath, "ISO-8859-1");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    String result = NvtKitFacade.deleteFile(encodedPath);
                                    if (result != null) {
                                        EventBus.getDefault().post("delete");
                                        finish();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        } else if (view.getId() == R.id.movie_dow) {
            // Download checks, in order: a zero formatted size, too little free space, a size
            // above Integer.MAX_VALUE (DownloadTask reads the length through the int
            // getContentLength), and a name that would leave videoDir.
            if ("0 M".equals(this.sizeText) || "0 B".equals(this.sizeText)) {
                this.toastHelper.show(MyApp.appContext, Toast.LENGTH_SHORT, MyApp.appContext.getString(R.string.bad_file));
                return;
            }
            Log.e(TAG, "剩余空间:" + Formatter.formatFileSize(MyApp.appContext, AppConfig.getFreeSpace()));
            Log.e(TAG, "下载所需空间:" + Formatter.formatFileSize(MyApp.appContext, this.fileSize));
            if (this.fileSize >= AppConfig.getFreeSpace()) {
                this.toastHelper.show(MyApp.appContext, Toast.LENGTH_SHORT, MyApp.appContext.getString(R.string.not_enough_space));
                return;
            }

            if (this.fileSize > Integer.MAX_VALUE) {
                this.toastHelper.show(MyApp.appContext, Toast.LENGTH_SHORT, MyApp.appContext.getString(R.string.large_file));
                return;
            }

            if (!isPlainFileName(this.fileName)) {
                this.toastHelper.show(MyApp.appContext, Toast.LENGTH_SHORT, MyApp.appContext.getString(R.string.bad_file));
                return;
            }

            long currentClickTime = System.currentTimeMillis();
            // Clicks within 4 seconds of the last accepted one only show a toast. Example: of
            // clicks at 0 s and 3 s, the second is refused, while one at 5 s goes through. An
            // accepted click pauses playback and starts DownloadTask only if the target file is
            // absent.
            if (currentClickTime - lastClickTime > 4000) {
                lastClickTime = currentClickTime;
                if (this.videoView != null) {
                    this.videoView.pause();
                }
                File file = new File(AppConfig.videoDir + "/" + this.fileName);
                this.downloadFile = new File(AppConfig.videoDir + "/" + this.fileName);
                if (!file.exists()) {
                    this.downloadTask = new DownloadTask();
                    this.downloadTask.execute(new String[]{this.videoUrl, this.fileName});
                }
            } else {
                this.toastHelper.show(this, Toast.LENGTH_SHORT, R.string.qucik_opera);
            }
        } else if (view.getId() == R.id.movie_share) {
            // Sharing is refused only when a playback error occurred and the player is not
            // playing. It shares the copy in videoDir through a file URI.
            if (!this.hasPlaybackError || this.videoView.isPlaying()) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("video/*");
                intent.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + AppConfig.videoDir + "/" + this.fileName));
                this.startActivity(Intent.createChooser(intent, this.getString(R.string.local_share_video)));
            } else {
                this.toastHelper.show(this, Toast.LENGTH_SHORT, R.string.cannot_share);
            }
        }

    }

    /**
     * Rejects null, empty, ".", ".." and any name with a slash or backslash, so videoDir + "/" +
     * name points directly inside videoDir. Example: "a/../b.mp4" is rejected.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * The order matters: the receiver and messageHandler exist before parsing can post to them,
     * and mapLayout is found before bindViews hides it and readIntentExtras starts parsing.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        IntentFilter filter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        this.registerReceiver(this.networkReceiver, filter);
        // Created on the main thread, so messages from the parser threads are handled there.
        this.messageHandler = new ActivityHandler(this);
        this.mapLayout = this.findViewById(R.id.show_map);
        this.toastHelper = ToastHelper.getInstance();
        this.bindViews();
        this.readIntentExtras();
    }

    /**
     * Builds the download progress dialog for id 0, the id that DownloadTask.onPreExecute passes
     * to showDialog. Cancelling resumes playback, cancels the task, deletes the partial file and
     * closes the dialog. Since the task is cancelled, AsyncTask then skips onPostExecute.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case 0:
                this.downloadDialog = new ProgressDialog2(VideoActivity.this);
                this.downloadDialog.setMessage(this.fileName);
                this.downloadDialog.setTitle(R.string.dowload_title);
                this.downloadDialog.setCancelable(false);
                this.downloadDialog.setSecondaryProgress(1);
                this.downloadDialog.setMax(100);
                this.downloadDialog.setCancelListener(new ProgressDialog2.CancelListener() {
                    @Override
                    public void onCancel() {
                        if (videoView != null) {
                            videoView.play();
                        }
                        downloadTask.cancel(true);
                        downloadFile.delete();
                        downloadDialog.dismiss();
                    }
                });
                this.downloadDialog.show();
                return this.downloadDialog;
            default:
                return null;
        }
    }

    /**
     * Releasing the player and nulling videoView makes a timer run skip its work if it fires
     * before the cancel takes effect. Removing pending messages keeps message 1 from calling
     * drawRoute after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.videoView != null) {
            this.videoView.release();
            this.videoView = null;
        }
        if (this.positionTimer != null) {
            this.positionTimer.cancel();
        }

        if (this.networkReceiver != null) {
            this.unregisterReceiver(this.networkReceiver);
        }

        if (null != this.messageHandler) { // 将所有的消息移除
            this.messageHandler.removeCallbacksAndMessages(null);
        }
        Log.e(TAG, "ondestroy");
    }

    /**
     * Landscape hides all three action buttons, and onPortraitOrientation restores them according
     * to the mode.
     */
    @Override
    public void onLandscapeOrientation() {
        super.onLandscapeOrientation();
        if (this.videoView != null) {
            this.videoView.onLandscapeOrientation();
        }

        this.downloadButton.setVisibility(View.GONE);
        this.shareButton.setVisibility(View.GONE);
        this.deleteButton.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.isPaused = true;

        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onPortraitOrientation() {
        super.onPortraitOrientation();
        if (this.videoView != null) {
            this.videoView.onPortraitOrientation();
        }
        if (isLocalMode) {
            downloadButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        }
        // For live files, delete is hidden when AppConfig.deleteDisabled is set and memoryType is
        // 0, and shown otherwise.
        if (isLive) {
            if (AppConfig.deleteDisabled && memoryType == 0) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isPaused = false;
        // Playback resumes unless a download is running, so the pause from the download click
        // holds when returning to the screen.
        if (this.videoView != null && !this.isDownloading) {
            Log.e(TAG, "onResume");
            this.dispatchOrientation();
            this.videoView.play();
        }
    }

    /**
     * Runs every second on the Timer thread, starting at once. It turns the playback position into
     * whole seconds and, while playing and not paused, moves the car from sample seconds-2 to
     * sample seconds-1 on the main thread. Example: at 5.4 s, seconds = 5, so the car goes from
     * allPoints[3] to allPoints[4] with rotation 360 minus their bearing. Seconds of 0 or 1, or at
     * or beyond allPoints.size(), do nothing.
     */
    public void startPositionTimer() {
        this.positionTimer = new Timer();
        this.positionTimer.schedule(new TimerTask() {
            public void run() {
                if (videoView != null) {
                    if (isPaused) {
                        return;
                    }
                    int seconds = (int) (videoView.getCurrentPosition() / 1000L);
                    Log.e("GoogleMapActivity", "现在的时间:" + seconds + "  --" + allPoints.size());
                    if (seconds < allPoints.size() && seconds > 1) {
                        if (videoView.isPlaying()) {
                            final LatLng previous = allPoints.get(seconds - 2);
                            final LatLng current = allPoints.get(seconds - 1);

                            // Map objects are changed only on the main thread. A previous point
                            // near the origin is not drawn. An exact (0, 0) point sends the marker
                            // and camera back to the route start, unless the marker already shares
                            // its latitude or its longitude with that start.
                            if (!(Math.abs(previous.latitude) <= 2.0D) || !(Math.abs(previous.longitude) <= 2.0D)) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        carMarker.setPosition(previous);
                                    }
                                });
                             uiHandler.post(new Runnable() {
                                public void run() {
                                    carMarker.setRotation((float) (360.0D - bearing(previous, current)));
                                    carMarker.setPosition(current);
                                }
                            });
                            } else if (Math.abs(previous.latitude) == 0.0D && Math.abs(previous.longitude) == 0.0D && Math.abs(previous.latitude) == 0.0D && Math.abs(previous.longitude) == 0.0D) {
                                if (routePoints != null && uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        public void run() {
                                            LatLng start = routePoints.get(0);
                                            LatLng markerPosition = carMarker.getPosition();
                                            if (start != null && markerPosition != null && markerPosition.latitude != start.latitude && markerPosition.longitude != start.longitude) {
                                                carMarker.setPosition(start);
                                                googleMap.animateCamera(CameraUpdateFactory.newLatLng(start));
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

            }
        }, 0L, 1000L);
    }

    /**
     * Handles message 1 from the parsers on the main thread. An empty list, or a first latitude of
     * exactly 0, hides the map. Otherwise it marks the data ready, warns when no network is
     * available, shows the map and draws the route if the map is already ready.
     */
    class ActivityHandler extends Handler {
        WeakReference<Activity> activityRef;

        public ActivityHandler(Activity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if ((VideoActivity.this.latitudes.size() == 0 || VideoActivity.this.latitudes.get(0) == 0.0D)) {
                    VideoActivity.this.mapLayout.setVisibility(View.INVISIBLE);
                } else {
                    VideoActivity.this.dataReady = true;
                    if (NetworkUtil.isNetworkAvailable(VideoActivity.this.getApplicationContext())) {
                    } else {
                        VideoActivity.this.toaster.show(MyApp.getAppContext(), Toast.LENGTH_LONG, VideoActivity.this.getString(R.string.network_not_available));
                    }
                    VideoActivity.this.mapLayout.setVisibility(View.VISIBLE);
                    if (VideoActivity.this.mapReady) {
                        boolean withinChina = !GcjUtil.isOutOfChina(VideoActivity.this.latitudes.get(0), VideoActivity.this.longitudes.get(0));
                        VideoActivity.this.drawRoute(withinChina);
                    }
                }
            }
        }
    }

    /**
     * Downloads params[0] into photoDir when the name contains JPG and into videoDir otherwise,
     * saved under the name params[1], and publishes percent progress to the dialog. On failure it
     * closes the streams, removes the partial file and shows a toast chosen by the exception text.
     * On completion, onPostExecute decides success by size.
     */
    class DownloadTask extends AsyncTask<String, String, String> {
        private String downloadName;
        /**
         * Deletes the file for downloadName from the same folder that doInBackground chose, and
         * does nothing before doInBackground has set that name.
         */
        public void deleteFile() {
            if (AppConfig.contains(this.downloadName, "JPG")) {
                File jpgFile = new File(AppConfig.photoDir + "/" + this.downloadName);
                if (jpgFile.exists()) {
                    jpgFile.delete();
                }
            } else {
                File videoFile = new File(AppConfig.videoDir + "/" + this.downloadName);
                if (videoFile.exists()) {
                    videoFile.delete();
                }
            }

        }

        @Override
        protected String doInBackground(String... params) {
            AppConfig.prepareDirs();
            long downloaded;
            int total;
            int progress;
            String name;
            OutputStream output = null;
            InputStream input = null;
            // isDownloading stays true for the whole transfer so that onResume does not restart
            // playback. Every exit path sets it back to false.
            isDownloading = true;
            try {
                String url = params[0];
                name = params[1];
                if (!isPlainFileName(name)) {
                    isDownloading = false;
                    return null;
                }
                this.downloadName = name;
                URL downloadUrl = new URL(url);
                URLConnection connection = downloadUrl.openConnection();
                connection.setRequestProperty("Range", "bytes=-");
                connection.connect();
                total = connection.getContentLength();
                String targetPath;
                if (AppConfig.contains(name, "JPG")) {
                    targetPath = AppConfig.photoDir + "/" + name;
                } else {
                    targetPath = AppConfig.videoDir + "/" + name;
                }

                // The file is opened in append mode, so an existing file would be extended;
                // onClick starts the task only when the target is absent.
                output = new FileOutputStream(targetPath, true);
                input = new BufferedInputStream(connection.getInputStream());
                byte[] data = new byte[8192];
                long lastUpdate = System.currentTimeMillis();
                downloaded = 0L;
                int interval;
                // Progress is published at most every 50 ms for files under 10 MiB (10485760
                // bytes) and every 500 ms otherwise.
                if (total < 10485760) {
                    interval = 50;
                } else {
                    interval = 500;
                }

                int count;
                // The loop also stops once the task is cancelled, and then closes the streams as
                // on normal completion.
                while ((count = input.read(data)) != -1 && !this.isCancelled()) {
                    downloaded += count;
                    output.write(data, 0, count);
                    long now = System.currentTimeMillis();
                    if (now - lastUpdate >= interval) {
                        // Percent of the reported length: 500,000 of 2,000,000 bytes gives 25. The
                        // 100L factor keeps the product in long arithmetic.
                        progress = (int) (100L * downloaded / total);
                        this.publishProgress(new String[]{String.valueOf(progress)});
                        Log.e("progress", progress + "");
                        lastUpdate = now;
                    }
                }

                output.flush();
                output.close();
                input.close();
                isDownloading = false;
            } catch (Exception e) {
                isDownloading = false;
                Log.e(TAG, "Error: " + e.getMessage());
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }

                downloadDialog.dismiss();
                downloadFile.delete();
                downloadTask.cancel(true);
                // The toast depends on text in the exception: out of space, interrupted, or a
                // general download error.
                if (e.toString().contains("No space left on device")) {
                    toastHelper.show(MyApp.appContext, Toast.LENGTH_SHORT, MyApp.appContext.getString(R.string.not_enough_space));
                } else if (e.toString().contains("thread interrupted")) {
                    toastHelper.show(MyApp.appContext, Toast.LENGTH_SHORT, MyApp.appContext.getString(R.string.dowload_interrupted));
                } else {
                    toastHelper.show(MyApp.appContext, Toast.LENGTH_SHORT, MyApp.appContext.getString(R.string.muti_dowload_excepyion));
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        //判断如果文件分段大小小于总大小则失败，删除当前文件
            long length = downloadFile.length();
            String downloadedSize = Formatter.formatFileSize(MyApp.appContext, length);
            // The downloaded length is formatted the same way as sizeText and compared as text, so
            // two sizes that format alike count as equal. A match scans the file, posts "success"
            // and closes the activity. Otherwise the file is deleted, an error toast is shown and
            // the activity closes.
            if(sizeText.equals(downloadedSize)){
                toastHelper.show(MyApp.appContext, Toast.LENGTH_SHORT, MyApp.appContext.getString(R.string.toast_download_success));
                EventBus.getDefault().post("success");
                AppConfig.scanFile(downloadFile, VideoActivity.this);
                VideoActivity.this.finish();
            }else {
                downloadFile.delete();
                downloadTask.cancel(true);
                toastHelper.show(MyApp.appContext, Toast.LENGTH_SHORT, MyApp.appContext.getString(R.string.muti_dowload_excepyion));
                VideoActivity.this.finish();
            }


        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the main thread with the percent string from publishProgress.
            downloadDialog.setProgressValue(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // showDialog(0) goes through onCreateDialog, which assigns downloadDialog before the
            // next line uses it.
            VideoActivity.this.showDialog(0);
            downloadDialog.setProgressValue(0);
        }
    }
}
