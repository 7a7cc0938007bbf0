/*
 * Robolectric tests that a SplashActivity start sends pending files to a local TourServer only
 * over Wi-Fi, and that a failed post keeps the file. setUp makes the app look installed at the
 * package's own version, then writes one picture under the image upload path, plus a note and an
 * otherinfo.txt under an on-site spot folder. start() fakes a connected network of the given type,
 * builds the activity and pumps the main looper until the server holds two uploads or the rounds
 * run out. The server is shared by every test, so its uploads list is cleared before each one.
 */
package com.alnora.ahjhs.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.SplashActivity;
import com.alnora.ahjhs.happytour.map.utils.PackageInfos;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.server.TourServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;

/** At a start on Wi-Fi the pending pictures and on-site notes are uploaded. */
@RunWith(RobolectricTestRunner.class)
public class HttpMultipartPostTest {
    /**
     * Started once for the class; the unreachable-server test stops it and restarts it on the same
     * port so later tests still find it.
     */
    private static TourServer server;
    private File picture;
    private File note;
    private File info;

    @BeforeClass
    public static void serve() throws Exception {
        server = TourServer.startForApp();
    }

    /** An installed app (content unpacked, same version) with one pending picture and one note. */
    @Before
    public void setUp() throws Exception {
        // Copied fresh before every test; REPLACE_EXISTING lets the copy overwrite the one left by
        // the previous test.
        File track = new File(DefinitionAdv.SUMMERPALACE_PATH, "simulator.txt");
        track.getParentFile().mkdirs();
        Files.copy(new File("src/main/content/data/0_1/routeapp.txt").toPath(), track.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(DefinitionAdv.INSTALLED_FILE).toPath(), "installation done".getBytes());
        PackageInfos installed = new PackageInfos();
        installed.pkgVersion = MyApp.getInstance().getPackageManager().getPackageInfo(MyApp.getInstance().getPackageName(), 0).versionName;
        PackageInfos.SetShareADObject(installed);
        // The bytes include 0 and 0xff so the byte-for-byte check in the Wi-Fi test fails if the
        // body is altered as text.
        picture = write(new File(DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH, "p1.jpg"), new byte[]{1, 2, 3, 0, (byte) 0xff});
        // The path is joined by plain string concatenation, so spot7 sits directly under the
        // on-site folder only if that constant ends in a separator.
        note = write(new File(DefinitionAdv.SUMMERPALACE_ONSITE_PATH + "spot7", "note.txt"), "Nice view\r\n".getBytes("UTF-8"));
        // Sits beside the note; the Wi-Fi test expects it to be neither uploaded nor deleted.
        info = write(new File(note.getParentFile(), "otherinfo.txt"), "{}".getBytes());
        server.uploads.clear();
    }

    private static File write(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        return Files.write(f.toPath(), data).toFile();
    }

    private static void start(int networkType) throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) MyApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(networkType, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // At most 100 rounds, each 100 ms of looper time plus a 10 ms real sleep that lets upload
        // threads reach the server; that is 10 s of looper time, and the loop ends early at two
        // uploads.
        for (int i = 0; i < 100 && server.uploads.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void onWifiTheStartUploadsPendingPicturesAndNotes() throws Exception {
        // Read before the start because the picture is deleted after its upload.
        byte[] sent = Files.readAllBytes(picture.toPath());
        start(ConnectivityManager.TYPE_WIFI);
        assertEquals(2, server.uploads.size());
        for (File f : server.uploads) {
            // The failing file's path is the assertion message.
            assertTrue(f.getPath(), f.getName().equals("p1.jpg") || f.getName().equals("note.txt"));
            if (f.getName().equals("p1.jpg")) {
                assertArrayEquals(sent, Files.readAllBytes(f.toPath()));
            }
        }
        // Only the uploaded picture is removed; the note and otherinfo.txt stay.
        assertFalse(picture.exists());
        assertTrue(note.exists() && info.exists());
    }

    @Test
    public void onMobileNothingIsUploaded() throws Exception {
        start(ConnectivityManager.TYPE_MOBILE);
        // start runs all 100 rounds here, since the upload count never reaches two.
        assertTrue(server.uploads.isEmpty());
        assertTrue(picture.exists());
    }

    @Test
    public void withTheServerNotReachableThePictureStaysPending() throws Exception {
        server.stop();
        try {
            // Posted directly, without a splash start, and then the looper is pumped for 50
            // rounds.
            new HttpMultipartPost(MyApp.getInstance(), Collections.singletonList(picture.getPath())).execute();
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            assertTrue(picture.exists());
        } finally {
            // Restarted whatever the assertion gave, so the other tests keep a server.
            server = TourServer.start(server.port());
        }
    }
}
