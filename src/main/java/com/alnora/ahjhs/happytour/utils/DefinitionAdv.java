/*
 * Builds every storage path by joining strings onto AUDIOTOUR_PATH, and holds settings shared by
 * the whole process. Static fields must stay in declaration order, because each initializer reads
 * the fields above it. SUMMERPALACE_PATH calls packageName() while the class is still loading.
 * initTestParameter creates the folders at start-up. The path getters never touch the disk, except
 * the two track lookups, which check that the file exists. setlocationOriginal followed by
 * setlocationShift keeps an offset for a simulated position, which is read back through the shift
 * getters.
 */
package com.alnora.ahjhs.happytour.utils;

import android.os.Environment;
import android.util.Log;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.service.GenLocationSimulator;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.trace.TraceCollection;
import com.alnora.ahjhs.trace.TraceLine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's paths, constants and process-wide settings.
 *
 * Storage layout (external storage):
 * <pre>
 * AudioTour/                       AUDIOTOUR_PATH, shared by the tour apps of this kind
 *   audio/                         getAudioPath(): narration audio named by md5, speaker folders
 *   thumb/                         getThumbPath(): images named by md5
 *   data/&lt;type&gt;_&lt;id&gt;/            getDataPath(id,type): tour data of one object
 *   &lt;package name&gt;/                SUMMERPALACE_PATH = getMainfolder(): this app's own files
 *     db/ foot/ temp/ upload/ yhy_onsite/ resource/ mainresourse/ ...
 * </pre>
 */
public class DefinitionAdv {

    private static final String TAG = "DefinitionAdv";
    /**
     * Folder name used when the application object cannot supply a package name while the class is
     * loading.
     */
    private static final String DEFAULT_PACKAGE = "com.alnora.ahjhs";

    /** Root of all tour content, with a trailing "/". */
    public static final String AUDIOTOUR_PATH =
            Environment.getExternalStorageDirectory().toString() + "/AudioTour/";

    /** This app's own folder, with a trailing "/". */
    public static final String SUMMERPALACE_PATH = AUDIOTOUR_PATH + packageName() + "/";

    /** Scratch folder (photos being edited, new spot drafts), trailing "/". */
    public static final String SUMMERPALACE_TEMP_PATH = SUMMERPALACE_PATH + "temp/";

    /** User pictures waiting for upload, trailing "/". */
    public static final String SUMMERPALACE_IMAGE_UPLOAD_PATH = SUMMERPALACE_PATH + "upload/";

    /** On-site (user found or corrected) spots, one folder per spot, trailing "/". */
    public static final String SUMMERPALACE_ONSITE_PATH = SUMMERPALACE_PATH + "yhy_onsite/";

    /** File-name suffix of an on-site spot's JSON info file (kept out of uploads). */
    public static final String SUMMERPALACE_RAW_OTHERINFO_FILE = "otherinfo.txt";

    /** Brief text of an on-site spot, next to its info file. */
    public static final String SUMMERPALACE_SPOT_BRIEF_FILE = "brief.txt";

    /** Memory-cache key of the guide's avatar. */
    public static final String SUMMERPALACE_AUTHOR_ICO = "summerpalace_author_ico";

    /** File name of the guide's avatar in getHtmlImagePath(). */
    public static final String SUMMERPALACE_AUTHOR_ICO_HTML = "author_ico.png";

    /** Marker written once the bundled content has been unpacked. */
    public static final String INSTALLED_FILE = SUMMERPALACE_PATH + "installed.txt";

    /** Bundled asset archives. */
    public static final String DATA_EMBED_PACK = "data.zip";
    public static final String DATA_EMBED_PACK_AUDIO = "audio.zip";
    public static final String DATA_EMBED_PACK_SPEAKER = "speaker.zip";

    /** Folder that PackageInfos is stored in (set by SplashActivity). */
    public static String filesDirPath = SUMMERPALACE_PATH;

    /** Title shown by the player for narration clips. */
    public static String sScenicName = "";

    /** iFlytek application id for SpeechUtility.createUtility; the SDK stand-in (stubs/sdk) needs none. */
    public static String XunFeiAppId = "";

    /** Draft of a spot the user is adding (AddSpotNameTypeActivity fills it). */
    public static SpotPlace spNew = null;

    private static int screenWidth = 0;
    private static int screenHeight = 0;

    private static boolean debugStatus = false;
    private static int customFenceRange = 0;
    /**
     * Copied from DefinitionAdvPara.defRadiusKm once, when the class loads, so later changes to
     * defRadiusKm do not reach this field.
     */
    private static int radiusKm = DefinitionAdvPara.defRadiusKm;

    private static String speakHead = "";
    private static String routeAppParamPath = "";

    /** Target of the practice shift (the place the user is virtually moved to), 0 = none. */
    private static double dShiftLat = 0;
    private static double dShiftLng = 0;
    /** Offset added to network fixes: target minus the first fix after the target was set. */
    private static double locationShiftLat = 0;
    private static double locationShiftLng = 0;

    /**
     * Both arrays keep the same clockwise order, starting straight ahead, so one index picks the
     * matching word in either language.
     */
    private static final String[] DIRECTION_ZH = {
            "正前方", "右前方", "右侧", "右后方", "正后方", "左后方", "左侧", "左前方"};
    private static final String[] DIRECTION_EN = {
            "ahead", "ahead on the right", "on the right", "behind on the right",
            "behind", "behind on the left", "on the left", "ahead on the left"};

    /**
     * Runs during static initialisation, when MyApp may not exist yet. A missing instance, a null
     * name or any exception gives DEFAULT_PACKAGE. Because SUMMERPALACE_PATH is final, that choice
     * fixes the app folder for the life of the process.
     */
    private static String packageName() {
        try {
            MyApp app = MyApp.getInstance();
            if (app != null && app.getPackageName() != null) {
                return app.getPackageName();
            }
        } catch (Exception e) {
            Log.e(TAG, "packageName", e);
        }
        return DEFAULT_PACKAGE;
    }

    public static void setScreen(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Start-up initialisation: creates the app's folders, so later single-level mkdir calls
     * (the download database, logs) find their parents.
     */
    public static void initTestParameter() {
        // mkdirs creates missing parents, so the order of this list does not matter. A failed
        // mkdirs is not reported.
        String[] folders = {
                AUDIOTOUR_PATH, SUMMERPALACE_PATH, SUMMERPALACE_TEMP_PATH,
                SUMMERPALACE_IMAGE_UPLOAD_PATH, getFootfolder(), getTraceLineFolder(),
                getAudioPath(), getThumbPath()};
        for (String folder : folders) {
            File f = new File(folder);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
    }

    public static boolean getDebugStatus() {
        return debugStatus;
    }

    /** App folder holding db/ and the saved GlobalParam, with a trailing "/". */
    public static String getMainfolder() {
        return SUMMERPALACE_PATH;
    }

    /** Footprint and log folder, with a trailing "/". */
    public static String getFootfolder() {
        return SUMMERPALACE_PATH + "foot/";
    }

    /** Footprint media (photos, recordings), with a trailing "/". */
    public static String getTraceLineFolder() {
        return getFootfolder() + "media/";
    }

    /** Copy of the assets folder "mainresourse" (spot-type icons), no trailing "/". */
    public static String getMainResourcefolder() {
        return SUMMERPALACE_PATH + "mainresourse";
    }

    /** Unpacked asset resource.zip (raw/*.mp3 and html images), no trailing "/". */
    public static String getResourcefolder() {
        return SUMMERPALACE_PATH + "resource";
    }

    /** Images used by the html pages, with a trailing "/". */
    public static String getHtmlImagePath() {
        // getResourcefolder has no trailing slash, so the separator is added here.
        return getResourcefolder() + "/image/";
    }

    /** Clip played when speech synthesis fails. */
    public static String getTtsErrorAudioPath() {
        return getResourcefolder() + "/raw/tts_error.mp3";
    }

    /** Guest name and phone, stored as "name|||phone". */
    public static String getUserInfoPath() {
        return SUMMERPALACE_PATH + "userinfo.txt";
    }

    /** Marker (a folder) written by MyApp.restartApp. */
    public static String getRestartMarkerPath() {
        return SUMMERPALACE_PATH + "RestartMarker.c";
    }

    /** Marker (a folder) present while the guide map is open. */
    public static String getTourFilterPath() {
        return SUMMERPALACE_PATH + "TourFilterMarker.c";
    }

    /** Narration audio, files named by md5, with a trailing "/". */
    public static String getAudioPath() {
        return AUDIOTOUR_PATH + "audio/";
    }

    /** Images named by md5, no trailing "/". */
    public static String getThumbPath() {
        return AUDIOTOUR_PATH + "thumb";
    }

    /**
     * Local file of a downloaded image. Type 2 (plain md5 images) lies directly in the thumb
     * folder; other types get the type as a suffix.
     */
    public static String getImageSavePath(String md5, int type) {
        // Example: md5 "abc" with type 3 gives AudioTour/thumb/abc_3, and with type 2 gives
        // AudioTour/thumb/abc. The separator is added because getThumbPath has no trailing slash.
        if (type == 2) {
            return getThumbPath() + File.separator + md5;
        }
        return getThumbPath() + File.separator + md5 + "_" + type;
    }

    /** Tour data of one object, with a trailing "/". */
    public static String getDataPath(int id, int type) {
        // Example: id 12 with type 3 gives AudioTour/data/3_12/.
        return AUDIOTOUR_PATH + "data/" + type + "_" + id + "/";
    }

    /** The object's route-simulation track, or "" when it has none. */
    public static String getDataRoutePath(int id, int type) {
        String path = getDataPath(id, type) + "routeapp.txt";
        // isFile rather than exists, so a folder with this name counts as no track.
        if (new File(path).isFile()) {
            return path;
        }
        return "";
    }

    /** A default simulator track for testing, or "" to use real location. */
    public static String getDefaultLocationSimulatorPath() {
        String path = SUMMERPALACE_PATH + "simulator.txt";
        if (new File(path).isFile()) {
            return path;
        }
        return "";
    }

    /**
     * Builds the location simulator for a track file, or null when the file cannot be read.
     */
    public static GenLocationSimulator getLocationSimulator(String path) {
        List<GeoCoordinate> points = new ArrayList<GeoCoordinate>();
        // readTrack fills points and returns the header. A null header makes p[0] throw, and the
        // catch turns that into a null simulator. Non-integer numeric fields, such as a speed of
        // 1.5, end the same way.
        String[] p = readTrack(path, points);
        try {
            // Header fields are used in order: accuracy, type text, speed, interval,
            // dataSelectOnly (true only for "1"), coordType.
            return new GenLocationSimulator(points, Integer.parseInt(p[0]), p[1], Integer.parseInt(p[2]),
                    Integer.parseInt(p[3]), "1".equals(p[4]), Integer.parseInt(p[5]));
        } catch (Exception e) {
            Log.e(TAG, "bad track " + path + ": " + e);
            return null;
        }
    }

    /**
     * Reads a track file: a first line "accuracy,type,speed m/s,interval s,dataSelectOnly 0/1,
     * coordType", then one "lat,lng" per line (into points). The first line's six fields, or null
     * when the file is unreadable or holds no point.
     */
    public static String[] readTrack(String path, List<GeoCoordinate> points) {
        try {
            // The trim calls below remove the carriage return that Windows line endings leave
            // after splitting on "\n".
            String[] lines = FileUtil.readTxt(path, "utf-8", 0).split("\n");
            for (int i = 1; i < lines.length; i++) {
                String[] ll = lines[i].trim().split(",");
                if (ll.length >= 2) {
                    // A non-numeric coordinate throws and the whole read returns null. The
                    // caller's list still keeps the points added before that line.
                    points.add(new GeoCoordinate(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
                }
            }
            String[] head = lines[0].trim().split(",");
            // Header fields beyond the sixth are kept. Fewer than six fields, or no points at all,
            // give null.
            return points.isEmpty() || head.length < 6 ? null : head;
        } catch (Exception e) {
            Log.e(TAG, "readTrack " + path + ": " + e);
            return null;
        }
    }

    /** Remembers the route-app track (routeapp.txt) of the main object. */
    public static void setRouteAppParam(String path) {
        routeAppParamPath = path == null ? "" : path;
    }

    /**
     * Starts today's new footprint story with the given title and returns its trace line.
     */
    public static TraceLine createTraceLineForToday(String title, boolean bNew) {
        return TraceCollection.getInstance().createTraceLineForToday(title, bNew);
    }

    /** Creates the folder and an empty ".nomedia" file in it, so galleries skip it. */
    public static void createNoMedia(String folder) {
        if (folder == null) {
            return;
        }
        File dir = new File(folder);
        // A failed mkdirs is not checked here; createNewFile then throws IOException, which is
        // only printed.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File noMedia = new File(dir, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Word lists by key and language ("zh" or "en", see OtherUtil.getLangType). "strDirection"
     * has 8 entries: ahead, front right, right, back right, behind, back left, left, front left.
     * Null for an unknown key.
     */
    public static String[] getStringArrayLang(String key, String lang) {
        if ("strDirection".equals(key)) {
            // Any language other than LANG_EN, including null, gets the Chinese words.
            if (OtherUtil.LANG_EN.equals(lang)) {
                // clone gives each caller its own array, so changing it cannot alter the shared
                // word lists.
                return DIRECTION_EN.clone();
            }
            return DIRECTION_ZH.clone();
        }
        return null;
    }

    public static void setSpeakHead(String head) {
        speakHead = head == null ? "" : head;
    }

    public static String getSpeakHead() {
        return speakHead;
    }

    /** Narration radius in km. */
    public static int getRadiusKm() {
        return radiusKm;
    }

    /** Custom fence range in metres; 0 or less means the default. */
    public static int getCustomFenceRange() {
        return customFenceRange;
    }

    public static double getDShiftLat() {
        return dShiftLat;
    }

    public static double getDShiftLng() {
        return dShiftLng;
    }

    public static double getLocationShiftLat() {
        return locationShiftLat;
    }

    public static double getLocationShiftLng() {
        return locationShiftLng;
    }

    /**
     * Sets the place the user is virtually moved to. The offset is worked out again from the
     * next fix (setlocationShift).
     */
    public static void setlocationOriginal(double lat, double lng) {
        // With the offset reset to 0, fixes pass through unshifted until setlocationShift is
        // called with the next real fix.
        dShiftLat = lat;
        dShiftLng = lng;
        locationShiftLat = 0;
        locationShiftLng = 0;
    }

    /**
     * Takes the real fix (lat, lng) and stores the offset that moves it onto the target set by
     * setlocationOriginal.
     */
    public static void setlocationShift(double lat, double lng) {
        // Example: target 39.99, 116.27 and real fix 39.90, 116.40 give offsets 0.09 and -0.13.
        // Adding them to that fix lands exactly on the target, and later fixes are moved by the
        // same amount.
        locationShiftLat = dShiftLat - lat;
        locationShiftLng = dShiftLng - lng;
    }
}
