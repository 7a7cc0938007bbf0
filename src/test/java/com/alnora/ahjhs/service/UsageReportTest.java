/*
 * Checks that the app's usage reports reach a local TourServer, which records each request in its
 * usage list. Both tests share one server started before the class, so each looks only for its own
 * type value, 4 or 9.
 */
package com.alnora.ahjhs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.forshare.ShareClient;
import com.alnora.ahjhs.server.TourServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Usage reports reach the server (the start's datewh, TourUpdate of the guide map's actions). */
@RunWith(RobolectricTestRunner.class)
public class UsageReportTest {
    private static TourServer server;

    @BeforeClass
    public static void serve() throws Exception {
        server = TourServer.startForApp();
    }

    /**
     * Polls up to 300 times, 10 ms apart (about 3 s), for the first recorded request with that
     * prefix. On timeout it returns an empty string, so the caller's contains check fails rather
     * than throwing.
     */
    private static String report(String start) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (String s : server.usage) {
                if (s.startsWith(start)) {
                    return s;
                }
            }
            Thread.sleep(10);
        }
        return "";
    }

    @Test
    public void theStartAndTheMapsActionsAreReported() throws Exception {
        String start = report("datewh?");
        // The report sent as the app starts carries the package name and a login time of 1.
        assertTrue(start, start.contains("packagename=com.alnora.ahjhs&") && start.contains("\"logintime\":\"1\""));
        GlobalParam.tourDataUpdate(4);
        assertTrue(report("TourUpdate?").contains("&type=4&"));
        // The server answers TourUpdate with status 111 and an unknown path with an empty body.
        assertEquals("{\"status\":111}", ShareClient.getbackdata(NetWorkTools.getDigestUrl() + "TourUpdate?id=x"));
        assertEquals("", ShareClient.getbackdata(NetWorkTools.getDigestUrl() + "nothing"));
    }

    @Test
    public void withoutNetworkNothingIsReported() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) MyApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the mobile network disconnected, so tourDataUpdate must send nothing; the check
        // then allows 300 ms for a stray report.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        GlobalParam.tourDataUpdate(9);
        Thread.sleep(300);
        assertTrue(server.usage.stream().noneMatch(s -> s.contains("&type=9&")));
    }
}
