/*
 * Static entry point for one drone session: it builds the component objects, checks whether the
 * app may use the SDK, and starts or stops the Vision link. The order of calls is initWithType,
 * which creates the Vision component objects and stores the context, then connectToDrone, which
 * starts the native video stream, the TCP polling timers and the data-record timer, then
 * disconnectToDrone, which destroys and clears all of these. checkPermission pings a host to
 * choose an online or offline path. Online, it sends an AES-encrypted, Base64 request carrying the
 * app key and device id and decrypts the reply. Either way, parserJson turns the decrypted
 * sdkconfig JSON into a result code and SDK_LEVEL, and a reply that passes is cached in
 * sdkconfig.json for later offline use. While connected, a 100 ms timer appends queued data
 * records to a per-day log file on external storage and keeps at most three days of logs.
 */
package dji.sdk.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import dji.sdk.api.Battery.DJIBattery;
import dji.sdk.api.Battery.DJIPhantomBattery;
import dji.sdk.api.Camera.DJICamera;
import dji.sdk.api.Camera.DJICameraSettingsTypeDef;
import dji.sdk.api.Camera.DJIPhantomCamera;
import dji.sdk.api.Gimbal.DJIGimbal;
import dji.sdk.api.Gimbal.DJIPhantomGimbal;
import dji.sdk.api.GroundStation.DJIGroundStation;
import dji.sdk.api.GroundStation.DJIPhantomGroundStation;
import dji.sdk.api.MainController.DJIMainController;
import dji.sdk.api.MainController.DJIPhantomMainController;
import dji.sdk.api.RangeExtender.DJIPhantomRangeExtender;
import dji.sdk.api.RangeExtender.DJIRangeExtender;
import dji.sdk.interfaces.DJIGerneralListener;
import dji.sdk.natives.CamShow;
import dji.sdk.tcp.record.DataRecordModel;
import dji.sdk.tcp.relay.RelayCtr;
import dji.sdk.tcp.vision.CamHolderCtr;
import dji.sdk.tcp.vision.VisionCmd;
import dji.sdk.util.AES256Encryption;
import dji.sdk.util.DateUtils;
import dji.sdk.util.WifiStateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.CharBuffer;
import java.util.Date;
import java.util.Timer;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.bouncycastle.util.encoders.Base64;
import org.json.JSONObject;

/**
 * All state is static, so a process holds at most one session, and initSdk gates init, connect and
 * disconnect.
 */
public class DJIDrone {
    
    public static final String TAG = "DJIDrone";

    private static final String LOG_DIR_NAME = "/DJI_LOG_FILE";
    /**
     * Multiplied by 1000 where it is used to get milliseconds, so the three-day limit is 86400 * 3
     * * 1000 = 259,200,000 ms.
     */
    private static final long OneDayTimeInSeconds = 86400L;
    private static final String MNT;

    /**
     * 0 means no permission; only parserJson raises it, to 1 or 2, and only when the status is 0
     * and every check passes.
     */
    private static int SDK_LEVEL;
    /**
     * Host pinged with a 3000 ms limit to choose the online or offline path in checkPermission;
     * the system property dji.sdk.checkHost replaces it when set.
     */
    private static final String STAT_TEST_URL = "203.0.113.9";
    /**
     * The four VisionTcp timers come back from VisionCmd send calls and this one is created in
     * initVisionTcpProtocol; unInitVisionTcpProtocol cancels and clears all five.
     */
    private static Timer VisionDataRecordTimer;
    private static Timer VisionTcpCameraStateTimer;
    private static Timer VisionTcpMcuTimer;
    private static Timer VisionTcpPowerTimer;
    private static Timer VisionTcpStateTimer;

    /**
     * True from connectToDrone until disconnectToDrone; while it is set, initWithType and a second
     * connectToDrone return false.
     */
    private static boolean initSdk;
    /**
     * Opened and closed again on every checkDataRecord call, so no handle stays open between timer
     * ticks.
     */
    private static RandomAccessFile mDataRecordFile;
    private static DJIBattery mDjiBattery;
    private static DJICamera mDjiCamera;
    private static DJIGimbal mDjiGimbal;
    private static DJIGroundStation mDjiGroundStation;
    private static DJIMainController mDjiMC;
    private static DJIRangeExtender mDjiRangeExtender;
    private static Context mAppContext;
    private static DJIDroneTypeDef.DJIDroneType mDroneType;
    /**
     * Key that encrypts outgoing requests; replies and the cached file are decrypted with
     * "Android@" plus the app id instead.
     */
    private static String mRequestUrlKey;
    private static String mServerFakeUrl;

    static {
        VisionTcpStateTimer = null;
        VisionTcpCameraStateTimer = null;
        VisionTcpMcuTimer = null;
        VisionTcpPowerTimer = null;
        SDK_LEVEL = 0;
        mJsonString = "{\"sdkconfig\" : {\"sign\" : \"SDKC\",\"registertime\" : \"1410234817\",\"uuid\" : \"00000000-0000-0000-0000-000000000000\",\"appid\" : \"APP_ID_PLACEHOLDER\",\"sdklevel\" : \"2\",\"status\" : \"1\"}}";
        mServerFakeUrl = "http://staging.sdkhost.example:3001/sdk?";
        // Default request base; a dji.sdk.serverUrl system property replaces it in
        // getSdkConfigFileFormInternet.
        mServerUrl = "https://api.sdkhost.example/sdk?";
        mRequestUrlKey = "REQUEST_AES_KEY_PLACEHOLDER";
        // Read once at class load, so a storage path that changes later is not picked up.
        MNT = Environment.getExternalStorageDirectory().getPath();
        VisionDataRecordTimer = null;
        // Stays empty until CheckWriteFileDir runs during connect; checkDataRecord writes to
        // whatever path is here.
        filePath = "";
        initSdk = false;
    }

    /**
     * These three fields are declared after the static block and have no initializer, so the
     * values the block assigned are kept.
     */
    private static String filePath ;
    private static String mJsonString ;
    private static String mServerUrl ;
    /**
     * Lives in the app's private storage through Context.openFileInput and openFileOutput, not on
     * external storage.
     */
    private static final String sdkConfigFileName = "sdkconfig.json";

    /**
     * Makes sure the log directory exists, prunes old or badly named files, and points filePath at
     * today's file. A file whose name prefix parses to four days before today is 345,600,000 ms
     * old, which is more than 259,200,000, so it is deleted. A file exactly three days old is
     * kept, because the test is strictly greater.
     */
    private static void CheckWriteFileDir() {
        File dirFile = new File(MNT + LOG_DIR_NAME);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // The same date string is the base for the age test and the new file name, so today's own
        // file parses back to today and survives.
        String dir = DateUtils.getSystemTimeOnlyYMD();
        Date currentDate = DateUtils.string2Date(dir);
        // Checked again because mkdirs can fail, and then there is nothing to list or prune.
        if (dirFile.exists()) {
            File[] files = dirFile.listFiles();
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isFile()) {
                        // The name up to its first dot is parsed; names DateUtils cannot read give
                        // null and are deleted in the else branch.
                        Date logDate = DateUtils.string2Date(getPrefixFileName(file.getName()));
                        if (logDate != null) {
                            long betweenMillis = currentDate.getTime() - logDate.getTime();
                            if (betweenMillis > (OneDayTimeInSeconds*3*1000)) // log 最近3天的记录
                                file.delete();
                        } else {
                            file.delete();
                        }
                    }
                }
            }
        }
        // Fixed at connect time, so a session that runs past midnight keeps writing to the file of
        // the day it connected.
        filePath = MNT + LOG_DIR_NAME + "/" + dir + ".txt";
    }

    /**
     * URLEncoder turns spaces into '+', and the replace turns those into %20. A literal '+', as
     * Base64 output can contain, is already %2B by then and is left alone. If encoding throws, the
     * input comes back unchanged.
     */
    private static String StringToURLEncoder(String str) {
        String result = str;
        try {
            result = URLEncoder.encode(str, "utf-8");
            result = result.replaceAll("\\+", "%20");
        } catch (Exception e) {
            result = str;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on every DataRecordTask tick and handles at most the head record of the CamHolderCtr
     * queue. A record that packs to null is dropped. A packed record is appended and then removed,
     * so if the write throws, the record stays queued and is tried again on the next tick. If the
     * file cannot be opened, the queue is left untouched.
     */
    static void checkDataRecord() {
        if (CamHolderCtr.getinstance().getDataRecordQueue().size() > 0) {
            try {
                mDataRecordFile = new RandomAccessFile(filePath, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                mDataRecordFile = null;
            }
            if (mDataRecordFile != null) {
                DataRecordModel dm = CamHolderCtr.getinstance().getDataRecordQueue().getItem(0);
                if (dm != null) {
                    byte[] data = null;
                    try {
                        data = CamHolderCtr.getinstance().getDataRecordQueue().doPack(dm);
                        if (data == null) {
                            CamHolderCtr.getinstance().getDataRecordQueue().removeItem(0);
                        } else {
                            // "rw" mode opens with the file pointer at 0, so without this seek
                            // each record would overwrite the start of the log.
                            mDataRecordFile.seek(mDataRecordFile.length());
                            mDataRecordFile.write(data, 0, data.length);
                            CamHolderCtr.getinstance().getDataRecordQueue().removeItem(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    mDataRecordFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports exactly one result code through the listener; 0 means success. The online and
     * offline paths both need a 24-character app id, AES256Encryption.isValid and a device id, and
     * they report -2, -15 and -17 respectively when one is missing. On failure codes, SDK_LEVEL is
     * forced to 0.
     */
    public static void checkPermission(Context context, DJIGerneralListener listener) {
        // First, check the Internet
        if (WifiStateUtil.ping(System.getProperty("dji.sdk.checkHost", STAT_TEST_URL), 3000)) {
            int ret;
            String appid = getAppID(context);
            if (appid != null && appid.length() == 24) {
                if (AES256Encryption.isValid()) {
                    String deviceid = getDeviceID(context);
                    if (deviceid == null) {
                        listener.onGetPermissionResult(-17);
                        SDK_LEVEL = 0;
                    } else {
                        // get the json string
                        ret = getSdkConfigFileFormInternet(context, appid, deviceid, listener);
                        // On 0, getSdkConfigFileFormInternet has already called the listener and
                        // rewritten the cached file.
                        if (ret == 0) {
                            // success has already been reported by getSdkConfigFileFormInternet
                        } else {
                            // For these codes the cached config may still grant access. If the
                            // cache does not parse, checkSdkConfigFormFile deletes it and the
                            // network code is reported here.
                            if (ret == -3 || ret == -14 || ret == -12 || ret == -13 || ret == -1000) {
                                // Read json config from internal, use this if sdkconfig.json already extis
                                if (checkSdkConfigFileExsit(context)) {
                                    boolean ret2 = checkSdkConfigFormFile(context, appid, deviceid, listener);
                                    if (ret2 == false) {
                                        listener.onGetPermissionResult(ret);
                                    }
                                } else {
                                    listener.onGetPermissionResult(ret);
                                }
                            } else {
                                // Any other failure, such as the package or device mismatch codes
                                // -5 and -4, deletes the cache so the offline path cannot reuse a
                                // config that was just refused.
                                if (checkSdkConfigFileExsit(context)) {
                                    deleteSdkConfigFile(context);
                                }
                                listener.onGetPermissionResult(ret);
                            }
                        }
                    }
                } else {
                    listener.onGetPermissionResult(-15);
                    SDK_LEVEL = 0;
                }
            } else {
                listener.onGetPermissionResult(-2);
                SDK_LEVEL = 0;
            }
            return;
        }
        // Offline: fall back to the sdk config file stored internally
        if (!checkSdkConfigFileExsit(context)) {
            listener.onGetPermissionResult(-1);
            SDK_LEVEL = 0;
            return;
        }
        String appid = getAppID(context);
        int ret;
        if (appid != null && appid.length() == 24) {
            if (AES256Encryption.isValid()) {
                String deviceid = getDeviceID(context);
                if (deviceid == null) {
                    listener.onGetPermissionResult(-17);
                    SDK_LEVEL = 0;
                } else {
                    // Read json config from internal
                    String jsonString = getSdkConfigFromFile(context);
                    if (jsonString == null) {
                        listener.onGetPermissionResult(-14);
                        SDK_LEVEL = 0;
                    } else {
                        if (jsonString.equalsIgnoreCase("")) {
                            listener.onGetPermissionResult(-14);
                            SDK_LEVEL = 0;
                        } else {
                            byte[] encodedData;
                            String decoderContent = "";
                            // content decode
                            try {
                                // The cache holds the server reply exactly as it arrived, still
                                // Base64 and encrypted, so the same app-id-derived key used online
                                // decodes it here.
                                encodedData = AES256Encryption.decrypt(Base64.decode(jsonString), "Android@" + appid);
                                decoderContent = new String(encodedData);
                            } catch (Exception e) {
                                e.printStackTrace();
                                decoderContent = "";
                            }
                            // A failed decrypt leaves decoderContent empty, and parserJson turns
                            // that into -14.
                            ret = parserJson(context, decoderContent, appid, deviceid);
                            if (ret == 0) {
                                listener.onGetPermissionResult(ret);
                            } else {
                                // Offline, every parse failure is reported as -1 rather than
                                // parserJson's own code, and the cache is removed.
                                listener.onGetPermissionResult(-1);
                                deleteSdkConfigFile(context);
                                SDK_LEVEL = 0;
                            }
                        }
                    }
                }
            } else {
                listener.onGetPermissionResult(-15);
                SDK_LEVEL = 0;
            }
        } else {
            listener.onGetPermissionResult(-2);
            SDK_LEVEL = 0;
        }
    }

    /**
     * Checks existence by trying to open the file, so a FileNotFoundException means false; a
     * stream that does open is closed at once.
     */
    private static boolean checkSdkConfigFileExsit(Context context) {
        FileInputStream fin = null;
        try {
            fin = context.openFileInput(sdkConfigFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fin == null) {
            return false;
        } else {
            try {
                fin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Returns true only after it has already reported 0 to the listener. False means nothing was
     * reported, and the caller must report its own code. A cache that decodes but fails parserJson
     * is deleted.
     */
    private static boolean checkSdkConfigFormFile(Context context, String appid, String deviceid, DJIGerneralListener listener) {
        String jsonString = getSdkConfigFromFile(context);
        if (jsonString == null) {
            SDK_LEVEL = 0;
            return false;
        } else if (jsonString.equalsIgnoreCase("")) {
            SDK_LEVEL = 0;
            return false;
        } else {
            byte[] encodedData;
            String decoderContent = "";
            // content decode
            try {
                encodedData = AES256Encryption.decrypt(Base64.decode(jsonString), "Android@" + appid);
                decoderContent = new String(encodedData);
            } catch (Exception e) {
                e.printStackTrace();
                decoderContent = "";
            }
            int ret = parserJson(context, decoderContent, appid, deviceid);
            if (ret == 0) {
                listener.onGetPermissionResult(ret);
            } else {
                deleteSdkConfigFile(context);
                SDK_LEVEL = 0;
                return false;
            }
        }
        return true;
    }

    /**
     * Needs initWithType first, because mDroneType decides whether the Vision link is started. For
     * other types, only the initSdk flag changes.
     */
    public static boolean connectToDrone() {
        if (initSdk) {
            return false;
        } else {
            if (mDroneType == DJIDroneTypeDef.DJIDroneType.DJIDrone_Vision) {
                connectToVision();
            }
            initSdk = true;
            return true;
        }
    }

    /**
     * Starts the video stream first, then the TCP timers and the record timer.
     */
    private static boolean connectToVision() {
        initVisionUdtProtocol(DJICameraSettingsTypeDef.CameraPreviewResolustionType.Resolution_Type_640x480_15fps);
        initVisionTcpProtocol();
        return true;
    }

    private static boolean deleteSdkConfigFile(Context context) {
        boolean ret;
        try {
            ret = context.deleteFile(sdkConfigFileName);
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean disconnectToDrone() {
        if (!initSdk) {
            return false;
        } else {
            if (mDroneType == DJIDroneTypeDef.DJIDroneType.DJIDrone_Vision) {
                disconnectToVision();
            }
            initSdk = false;
            return true;
        }
    }

    /**
     * Destroys each component, stops the video stream and the TCP side, then clears the
     * references, so the getters return null until initWithType runs again.
     */
    private static boolean disconnectToVision() {
        mDjiCamera.destory();
        mDjiMC.destroy();
        mDjiGimbal.destroy();
        mDjiRangeExtender.destroy();
        mDjiBattery.destroy();
        mDjiGroundStation.destroy();
        unInitVisionUdtProtocol();
        unInitVisionTcpProtocol();
        mDjiCamera = null;
        mDjiMC = null;
        mDjiGimbal = null;
        mDjiRangeExtender = null;
        mDjiBattery = null;
        mDjiGroundStation = null;
        return true;
    }

    /**
     * Reads the com.dji.sdk.API_KEY manifest meta-data entry; Bundle.getString gives null when the
     * key is absent, and a missing package gives "". Both fail the 24-character check in
     * checkPermission.
     */
    private static String getAppID(Context context) {
        String uuid = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            uuid = appInfo.metaData.getString("com.dji.sdk.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            uuid = "";
        }
        return uuid;
    }

    private static String getContentFromUrl(String urlString) throws IOException {
        StringBuilder str;
        if (urlString.startsWith("http://")) {
            str = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpParams httpParameters = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
            HttpConnectionParams.setSoTimeout(httpParameters, 3000);
            HttpGet httpget = new HttpGet(urlString);
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 256);
                String line = null;
                do {
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    str.append(line + "\n");
                } while (true);
                reader.close();
            }
        } else {
            str = new StringBuilder();
            BufferedReader reader;
            URL url = null;
            String line = null;
            url = new URL(urlString);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(360000);
            conn.setReadTimeout(600000);
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            do {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                str.append(line + "\n");
            } while (true);
            reader.close();
        }
        return str.toString();
    }

    public static Context getContext() {
        return mAppContext;
    }

    /**
     * Builds a stable id from three device values. The high 64 bits are the hash of the Android
     * id, widened from int. The low 64 bits combine the device id hash shifted left by 32 with the
     * SIM serial hash. Prefixing each value with "" turns a null into the text "null", so the hash
     * still succeeds. parserJson compares the resulting UUID string with the config's uuid field.
     */
    private static String getDeviceID(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }

    public static DJIBattery getDjiBattery() {
        return mDjiBattery;
    }

    public static DJICamera getDjiCamera() {
        return mDjiCamera;
    }

    public static DJIGimbal getDjiGimbal() {
        return mDjiGimbal;
    }

    public static DJIGroundStation getDjiGroundStation() {
        return mDjiGroundStation;
    }

    public static DJIMainController getDjiMC() {
        return mDjiMC;
    }

    public static DJIRangeExtender getDjiRangeExtender() {
        return mDjiRangeExtender;
    }

    public static int getLevel() {
        return SDK_LEVEL;
    }

    /**
     * Returns the text before the first dot: "a.b.txt" gives "a", and a name with no dot gives "".
     */
    private static String getPrefixFileName(String filename) {
        if (filename == null || filename.length() == 0) {
            return "";
        }
        int dot = filename.indexOf(".");
        if ((dot > -1) && (dot < filename.length())) {
            return filename.substring(0, dot);
        }
        return "";
    }

    /**
     * The request data is the plain text app_key=…,uuid=…,platform=1,level=2, with packageid
     * appended when known. It is AES-encrypted with mRequestUrlKey, Base64-encoded and URL-encoded
     * as the data parameter. The function returns -16 if encryption fails, -14 for an unreadable
     * or unrecognised reply, and otherwise parserJson's code. Only on 0 does it call the listener
     * itself and replace the cache.
     */
    private static int getSdkConfigFileFormInternet(Context context, String appid, String deviceid, DJIGerneralListener mListener) {
        int ret;
        String packageid = context.getPackageName();
        String jsonString = "app_key=" + appid + "," + "uuid=" + deviceid + "," + "platform=1" + "," + "level=2";
        if (packageid != null) {
            jsonString += ("," + "packageid=" + packageid);
        }
        byte[] encodedData;
        String encode = null;
        // content encode
        try {
            encodedData = AES256Encryption.encrypt(jsonString.getBytes(), mRequestUrlKey);
            encode = new String(Base64.encode(encodedData));
        } catch (Exception e) {
            e.printStackTrace();
            encode = null;
        }
        if (encode == null) {
            ret = -16;
            SDK_LEVEL = 0;
            return ret;
        }
        String req = System.getProperty("dji.sdk.serverUrl", mServerUrl) + "app_key=" + appid + "&" + "data=" + StringToURLEncoder(encode);
        jsonString = "";
        try {
            jsonString = getContentFromUrl(req);
        } catch (Exception e) {
            jsonString = "";
            // A network error leaves the reply empty, so decoding fails and the result is -14, a
            // code that lets checkPermission fall back to the cache.
            Log.e("DJIDrone", e.getMessage());
        }
        String encodeData = jsonString.replace("\n", "");
        String decodeString = "";
        // content decode
        try {
            encodedData = AES256Encryption.decrypt(Base64.decode(encodeData), "Android@" + appid);
            decodeString = new String(encodedData);
        } catch (Exception e) {
            decodeString = "";
            e.printStackTrace();
        }
        // A reply of 11 characters or fewer, including the empty string left by a failed decrypt,
        // is rejected.
        if (decodeString.length() <= 11) {
            ret = -14;
            SDK_LEVEL = 0;
            return ret;
        }
        // Unlike the check above, this path does not reset SDK_LEVEL.
        if (!decodeString.startsWith("{\"sdkconfig\"")) {
            ret = -14;
            return ret;
        }
        ret = parserJson(context, decodeString, appid, deviceid);
        if (ret == 0) { // Verify key success
            if (checkSdkConfigFileExsit(context)) {
                deleteSdkConfigFile(context);
            }
            // Stores the still-encrypted, newline-free Base64 text, not the decoded JSON.
            writeSdkConfigToFile(context, encodeData);
            mListener.onGetPermissionResult(0);
            ret = 0;
        }
        return ret;
    }

    /**
     * Returns the whole cached file as text, or "" when the file is missing or its size cannot be
     * read. The buffer is sized from the byte count that available() reports.
     */
    private static String getSdkConfigFromFile(Context context) {
        String jsonString = "";
        FileInputStream fin;
        try {
            fin = context.openFileInput(sdkConfigFileName);
            if (fin == null) {
                return "";
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        CharBuffer jsonBuffer;
        try {
            jsonBuffer = CharBuffer.allocate(fin.available());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        try {
            InputStreamReader reader = new InputStreamReader(fin, "utf-8");
            try {
                if (jsonBuffer != null) reader.read(jsonBuffer);
                jsonString = new String(jsonBuffer.array());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                reader.close();
                fin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Maps preview resolution values 0 to 3 onto the bit values 1, 2, 4 and 8 that
     * native_startStream takes. For example, 2 gives 4. Any other value falls back to 1.
     */
    private static int getVisionUdtResolutionType(int resolution) {
        int type;
        switch (resolution) {
            case 0: {
                type = 1;
                break;
            }
            case 1: {
                type = 2;
                break;
            }
            case 2: {
                type = 4;
                break;
            }
            case 3: {
                type = 8;
                break;
            }
            default: {
                type = 1;
            }
        }
        return type;
    }

    private static void initVisionTcpProtocol() {
        // Called for its side effect of creating the singleton before the timers that use it
        // start.
        CamHolderCtr.getinstance();
        // Without mounted external storage, no log file or record timer is set up, and queued
        // records are not written.
        if (isExternalStorageWritable()) {
            CheckWriteFileDir();
            VisionDataRecordTimer = new Timer();
            // CheckWriteFileDir has already set filePath. The first run is immediate, then one run
            // follows every 100 ms.
            VisionDataRecordTimer.schedule(new DataRecordTask(), 0, 100);
        }
        VisionTcpStateTimer = VisionCmd.send_get_fly_contrl_state();
        VisionTcpMcuTimer = VisionCmd.send_getControll_info();
        VisionTcpPowerTimer = VisionCmd.send_get_power();
        VisionTcpCameraStateTimer = VisionCmd.send_getCam_sys();
        RelayCtr.getinstance();
    }

    /**
     * native_init must come before native_startStream; unInitVisionUdtProtocol reverses the same
     * steps.
     */
    private static void initVisionUdtProtocol(DJICameraSettingsTypeDef.CameraPreviewResolustionType pt) {
        CamShow.native_init();
        CamShow.native_startStream(getVisionUdtResolutionType(pt.value()));
    }

    /**
     * Stores the context and type and builds the Phantom component objects only for
     * DJIDrone_Vision. Other types leave the component fields as they were, which is null before
     * any Vision init. It returns false while connected.
     */
    public static boolean initWithType(Context context, DJIDroneTypeDef.DJIDroneType droneType) {
        if (initSdk) {
            return false;
        } else {
            mDroneType = droneType;
            mAppContext = context;
            if (mDroneType == DJIDroneTypeDef.DJIDroneType.DJIDrone_Vision) {
                mDjiCamera = new DJIPhantomCamera();
                mDjiMC = new DJIPhantomMainController();
                mDjiGimbal = new DJIPhantomGimbal();
                mDjiRangeExtender = new DJIPhantomRangeExtender();
                mDjiBattery = new DJIPhantomBattery();
                mDjiGroundStation = new DJIPhantomGroundStation();
            }
            return true;
        }
    }

    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 and sets SDK_LEVEL only when sign is SDKC, sdklevel is one character, status is 0,
     * the level is 1 or 2, the appid field equals the app's package name and the uuid equals the
     * device id. For example, status "0" and sdklevel "2" with both matches gives SDK_LEVEL 2.
     * Status "3" gives -11 with SDK_LEVEL 0. A missing key or a non-numeric status throws, and the
     * result is -14.
     */
    private static int parserJson(Context context, String jsonString, String appid, String deviceid) {
        int ret = -14;
        if (jsonString == null || jsonString.length() <= 11) {
            return ret;
        } else {
            String packageid = context.getPackageName();
            try {
                JSONObject jsonroot = new JSONObject(jsonString);
                JSONObject json = jsonroot.getJSONObject("sdkconfig");
                if (json == null) {
                    return -14;
                } else {
                    String sign = json.getString("sign");
                    String uuid = json.getString("uuid");
                    String jsonAppid = json.getString("appid");
                    String sdkLevel = json.getString("sdklevel");
                    String status = json.getString("status");
                    if (packageid == null || sign == null || uuid == null || jsonAppid == null || sdkLevel == null || status == null) {
                        ret = -14;
                    } else if ("SDKC".equalsIgnoreCase(sign) && sdkLevel.length() == 1) {
                        ret = 0;
                        int statusCode = Integer.parseInt(status);
                        int sdkLevel1 = Integer.parseInt(sdkLevel);
                        // Reset before the status checks, so every path through this branch except
                        // full success leaves the level at 0.
                        SDK_LEVEL = 0;
                        if (statusCode == 0) {
                            if (sdkLevel1 != 1 && sdkLevel1 != 2) ret = -14;
                            else if (!packageid.equals(jsonAppid)) ret = -5;
                            else if (!uuid.equals(deviceid)) ret = -4;
                            else {
                                SDK_LEVEL = sdkLevel1;
                                ret = 0;
                            }
                        } else if (statusCode == 1) ret = -6;
                        else if (statusCode == 2) ret = -7;
                        else if (statusCode == 3) ret = -11;
                        else if (statusCode == 4) ret = -9;
                        else if (statusCode == 5) ret = -8;
                        else if (statusCode == 6) ret = -12;
                        else if (statusCode == 7) ret = -13;
                        else if (statusCode == 8) ret = -5;
                        else if (statusCode == 9) ret = -10;
                        else if (statusCode == 1000) ret = -1000;
                    } else {
                        SDK_LEVEL = 0;
                        ret = -14;
                    }
                }
            } catch (Exception e) {
                ret = -14;
                e.printStackTrace();
                Log.e("DJIDrone", e.getMessage());
            }
            return ret;
        }
    }

    /**
     * Cancels and clears each polling timer, then closes the CamHolderCtr and RelayCtr singletons;
     * the null checks let it run when setup only partly happened.
     */
    private static void unInitVisionTcpProtocol() {
        if (VisionTcpStateTimer != null) {
            VisionTcpStateTimer.cancel();
            VisionTcpStateTimer = null;
        }
        if (VisionTcpMcuTimer != null) {
            VisionTcpMcuTimer.cancel();
            VisionTcpMcuTimer = null;
        }
        if (VisionTcpPowerTimer != null) {
            VisionTcpPowerTimer.cancel();
            VisionTcpPowerTimer = null;
        }
        if (VisionTcpCameraStateTimer != null) {
            VisionTcpCameraStateTimer.cancel();
            VisionTcpCameraStateTimer = null;
        }
        if (VisionDataRecordTimer != null) {
            VisionDataRecordTimer.cancel();
            VisionDataRecordTimer = null;
        }

        CamHolderCtr.close();
        RelayCtr.close();
    }

    /**
     * Stops the stream before releasing native state, the reverse of initVisionUdtProtocol.
     */
    private static void unInitVisionUdtProtocol() {
        CamShow.native_stopStream();
        CamShow.native_GLUnInit();
        CamShow.native_unInit();
    }

    /**
     * MODE_PRIVATE replaces any existing file. It returns false when opening or writing throws.
     */
    private static boolean writeSdkConfigToFile(Context context, String jsonString) {
        boolean ret = false;
        try {
            FileOutputStream fos = context.openFileOutput(sdkConfigFileName, Context.MODE_PRIVATE);
            fos.write(jsonString.getBytes());
            fos.close();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
