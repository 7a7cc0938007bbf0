/*
 * Tests of the launcher SplashActivity's unpacking of the bundled zips, each from an empty device
 * with the simulator track in place. The index.dat of data path (1, 2) is created by unpacking, so
 * its presence tells whether a start unpacked. The tests cover a first and a repeated start, the
 * progress shown while unpacking, and a start after the reported app version changes.
 */
package com.alnora.ahjhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alnora.ahjhs.happytour.map.utils.PackageInfos;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.ZipUtil_data_custom;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private File scene;

    @Before
    public void setUp() throws Exception {
        Starter.freshDevice();
        Starter.placeTrack();
        scene = new File(DefinitionAdv.getDataPath(1, 2) + "index.dat");
    }

    @Test
    public void firstStartUnpacksAndOpensHomeSecondStartSkipsUnpacking() throws Exception {
        Starter.firstStart(null);
        assertTrue(new File(DefinitionAdv.INSTALLED_FILE).exists());
        assertTrue(new File(DefinitionAdv.getAudioPath() + MyApp.getDefaultSpeaker() + "/start").exists());
        assertTrue(scene.exists());
        assertEquals(MainActivity.class.getName(), Starter.next(10).getComponent().getClassName());

        // Deleted before a second start: had that start unpacked again, the file would be back.
        scene.delete();
        Starter.splash();
        assertEquals(MainActivity.class.getName(), Starter.next(10).getComponent().getClassName());
        assertFalse(scene.exists());
    }

    @Test
    public void progressIsSplitOverSpeakerAudioAndDataByTheirFileCounts() throws Exception {
        int speaker = ZipUtil_data_custom.zipCounters(DefinitionAdv.DATA_EMBED_PACK_SPEAKER);
        int audio = ZipUtil_data_custom.zipCounters(DefinitionAdv.DATA_EMBED_PACK_AUDIO);
        int data = ZipUtil_data_custom.zipCounters(DefinitionAdv.DATA_EMBED_PACK);
        // The stored counts leave the speaker pack out: one is the audio count alone, the other
        // audio plus data.
        assertEquals(audio, GlobalParam.getInstance().getAppMainAudioFileNumCode());
        assertEquals(audio + data, GlobalParam.getInstance().getAppMainFileNumCode());
        int all = speaker + audio + data;

        List<Integer> shown = Starter.firstStart(null);
        assertEquals(0, (int) shown.get(0));
        for (int i = 1; i < shown.size(); i++) {
            assertTrue(shown.toString(), shown.get(i) >= shown.get(i - 1));
        }
        // Each part is rounded down on its own. With speaker 2, audio 3 and data 2 files (all 7),
        // the bar must pass 28 and 28 + 42 = 70, where 5 * 100 / 7 would give 71.
        assertTrue(shown.contains(speaker * 100 / all));
        assertTrue(shown.contains(speaker * 100 / all + audio * 100 / all));
        assertEquals(100, (int) shown.get(shown.size() - 1));
    }

    @Test
    public void newAppVersionUnpacksAgain() throws Exception {
        Starter.firstStart(null);
        Starter.next(10);
        scene.delete();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Changes the version name the package manager reports, so the app sees a version other
        // than the one PackageInfos recorded at the first start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "2.0";

        Starter.splash();
        // This start unpacks everything again before it opens the home screen, so it is given 20 s
        // instead of 10.
        assertEquals(MainActivity.class.getName(), Starter.next(20).getComponent().getClassName());
        assertTrue(scene.exists());
        // The new version is recorded once the start has unpacked.
        assertEquals("2.0", PackageInfos.getShareAdObject().pkgVersion);
    }
}
