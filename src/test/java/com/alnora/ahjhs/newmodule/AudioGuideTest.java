package com.alnora.ahjhs.newmodule;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alnora.ahjhs.R;
import com.alnora.ahjhs.Starter;
import com.alnora.ahjhs.server.TourServer;
import com.alnora.ahjhs.total.DetailActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioGuideTest {
    static TourServer server;

    @BeforeClass
    public static void serve() throws Exception {
        server = TourServer.startForApp();
    }

    @Test
    public void explore() throws Exception {
        Starter.placeTrack();
        Starter.splash();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity home = Starter.home(Starter.next(20));
        System.out.println("HOME " + Starter.texts(home.getWindow().getDecorView()));
        View more = home.findViewById(R.id.v_voice_more);
        System.out.println("more shown " + more.isShown());
        more.performClick();
        Intent i = Starter.next(2);
        System.out.println("NEXT " + i + " " + i.getExtras());
        Activity guide = Robolectric.buildActivity(NewModuleCityActivity.class, i).setup().get();
        Starter.idle(1000);
        layout(guide);
        System.out.println("GUIDE " + Starter.texts(guide.getWindow().getDecorView()));
    }

    static android.view.View layout(Activity a) {
        android.view.View decor = a.getWindow().getDecorView();
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1664, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1664);
        return decor;
    }
}
