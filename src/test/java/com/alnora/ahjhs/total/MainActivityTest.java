/*
 * Checks that with bundled data unpacked and main scene type 13, the home's first fragment is
 * RouteMainFragment. Its simulator button opens a dialog, and choosing the route's try-simulation
 * entry there starts the guide map in simulation mode and not from the start.
 */
package com.alnora.ahjhs.total;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alnora.ahjhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.Starter;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.fragment.RouteMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void routeMainObjectGetsTheRouteHomeWhoseSimulationOpensTheGuideMap() throws Exception {
        Starter.freshDevice();
        Starter.unpackData();
        // The scene type is read once before the static field is overwritten with 13, so the home
        // built next sees 13 as its scene type.
        GlobalParam.getInstance().getAppMainSceneType();
        ReflectionHelpers.setStaticField(GlobalParam.class, "AppMainSceneType", 13);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof RouteMainFragment);

        home.findViewById(R.id.iv_simulator).performClick();
        // The dialog entry is found by its formatted text for the route's name and clicked inside
        // the dialog's window.
        Starter.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                home.getString(R.string.txt_trysimulation, "Stone Bridge Street"));
        Intent map = Starter.next(1);
        assertEquals(NewGuidMapActivity_SdkMapNew.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("issimulator", false));
        // The default passed is true, so this only passes if the intent carries isFromStart set to
        // false.
        assertFalse(map.getBooleanExtra("isFromStart", true));
    }
}
