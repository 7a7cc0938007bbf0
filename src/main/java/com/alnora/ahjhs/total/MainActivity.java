/*
 * Builds the home screen in code: a SwipeRefreshLayout wraps a FrameLayout whose id survives
 * recreation, and either RouteMainFragment or MainFragment goes into it. For MainFragment,
 * pull-to-refresh and the initial load both run refreshHomeData, which fetches this month's home
 * data, stores it through TourDataTool and asks the fragment to reload. The spinner is stopped by
 * the task's callback or by onMainFragmentLoaded. A receiver registered in onCreate and removed in
 * onDestroy, together with onResume, keeps the fragment's download destinations current.
 */
package com.alnora.ahjhs.total;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.data.TourDataTool;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.download.DownloadService;
import com.alnora.ahjhs.total.fragment.MainActivityDataReturn;
import com.alnora.ahjhs.total.fragment.MainFragment;
import com.alnora.ahjhs.total.fragment.RouteMainFragment;
import com.alnora.ahjhs.total.network.GetAllDataAsyncTask;
import com.alnora.ahjhs.total.network.ServerConnectionReturn2;
import com.alnora.ahjhs.total.widget.DialogPlus;
import com.alnora.ahjhs.trace.DateUtil;
import com.alnora.ahjhs.trace.TracePointFilter;

import java.util.Date;

/**
 * Home screen, opened by SplashActivity (no extras) once the main tour data is loaded.
 * A route app (app type 1 whose main object is a route, type 13) shows RouteMainFragment; every
 * other app shows MainFragment inside a SwipeRefreshLayout.
 */
public class MainActivity extends MyActivity implements MainFragment.OnMainFragmentLoaded {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null in a route app; every use of it checks for null or runs only on the non-route path.
     */
    private MainFragment mainFragment;
    private RouteMainFragment routeMainFragment;
    /**
     * Guards onDestroy, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    private static final String STATE_CONTAINER_ID = "main_container_id";
    private int containerId;

    /**
     * Opens the system settings so the user can turn the network on.
     */
    public static void gotoNetworkSetActivity(Activity activity) {
        Intent intent;
        // Newer systems open the general settings screen; older ones open the wireless settings
        // activity by class name.
        if (Build.VERSION.SDK_INT > 10) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        } else {
            intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
        }
        activity.startActivity(intent);
    }

    /**
     * True when the app is a single route package (its home is RouteMainFragment).
     */
    public static boolean isRouteApp() {
        return GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 13;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The home is the fragment in a container under the action bar, inside the pull-to-refresh.
        swipeRefreshLayout = new SwipeRefreshLayout(this);
        FrameLayout container = new FrameLayout(this);
        // Fragments restored after recreation are reattached by container id, so the saved id is
        // reused; a fresh id is generated only on first creation.
        containerId = savedInstanceState != null && savedInstanceState.containsKey(STATE_CONTAINER_ID)
                ? savedInstanceState.getInt(STATE_CONTAINER_ID) : View.generateViewId();
        container.setId(containerId);
        swipeRefreshLayout.addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(swipeRefreshLayout);

        Fragment fragment;
        if (isRouteApp()) {
            routeMainFragment = new RouteMainFragment();
            fragment = routeMainFragment;
            // The route home has no data to refresh, so pull-to-refresh is turned off.
            swipeRefreshLayout.setEnabled(false);
        } else {
            mainFragment = new MainFragment();
            mainFragment.setSwipeRefreshLayout(swipeRefreshLayout);
            mainFragment.setOnMainFragmentLoaded(this);
            fragment = mainFragment;
            // Only the world version has server home data to refresh.
            swipeRefreshLayout.setEnabled(GlobalParam.getCurrentAppType() != 1);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshHomeData();
                }
            });
            // The world version fetches home data once at start; later fetches come only from
            // pull-to-refresh.
            if (GlobalParam.getCurrentAppType() != 1) {
                refreshHomeData();
            }
        }
        // replace swaps out any fragment restored into the container for the newly built one.
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadService.DOWNLOAD_ACTION_SUCCESS);
        intentFilter.addAction(DownloadService.DOWNLOAD_ACTION_DELETE);
        registerReceiver(downloadReceiver, intentFilter);
        receiverRegistered = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER_ID, containerId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mainFragment != null) {
            // MainFragment shows its "wait for start" dialogs before opening the map and never
            // hides them itself.
            mainFragment.hideWaitingDialog();
            mainFragment.hideSimulatorDialog();
            // Before the fragment's view exists there is nothing to refresh; the call is skipped.
            if (mainFragment.getView() != null) {
                mainFragment.refreshDownloadDestination();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(downloadReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * World version, at start and on pull-to-refresh: the server's home data of this month becomes
     * MyApp.indexObjectList (TourDataTool.initRecommendData) and the home shows it.
     */
    private void refreshHomeData() {
        // The spinner is turned off in the callback whatever the status, so a failed fetch does
        // not leave it spinning.
        swipeRefreshLayout.setRefreshing(true);
        new GetAllDataAsyncTask(MyApp.getInstance().getMonth(), new ServerConnectionReturn2() {
            @Override
            public void ServerConnectionReturn2(Object result) {
                MainActivityDataReturn data = (MainActivityDataReturn) result;
                swipeRefreshLayout.setRefreshing(false);
                // On any other status the previous home data and list stay as they were.
                if (data.getStatus() == MainActivityDataReturn.STATUS_OK) {
                    TourDataTool.initRecommendData(data.getLists());
                    // mainFragment is set here because refreshHomeData is wired only on the
                    // non-route path.
                    mainFragment.loadData();
                }
            }
        }, null, false).execute();
    }

    @Override
    public void onMainFragmentLoaded() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /** "Make trip note": starts a new footprint story, as the guide map's new-story dialog does. */
    @Override
    public void createTraceLine() {
        DialogPlus dialogPlus = new DialogPlus(this);
        dialogPlus.setCanceledOnTouchOutside(false);
        dialogPlus.setTitleText(getString(R.string.txt_new_story_title));
        dialogPlus.setPositiveButtonText(getString(R.string.txt_new_story_create));
        dialogPlus.setNegativeButtonText(getString(R.string.btn_cancel));
        // The suggested title is the footprint label followed by today's date, which the user may
        // edit.
        dialogPlus.setEditTextVisible(true, getString(R.string.foot_print_label) + " " + DateUtil.dateFormatter.format(new Date()));
        dialogPlus.setDialogPlusListener(new DialogPlus.DialogPlusListener() {
            @Override
            public void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus) {
                String title = dialogPlus.getInput().getText().toString();
                // Only an exactly empty title is refused, and the dialog stays open; a title of
                // spaces is accepted.
                if (title.equals("")) {
                    Toast.makeText(MainActivity.this, R.string.txt_title_empty, Toast.LENGTH_LONG).show();
                    return;
                }
                // The story for today is created first, and its md5 becomes the current story; the
                // point filter is then reset before the dialog closes.
                GlobalParam.setCurrentStory(DefinitionAdv.createTraceLineForToday(title, true).getTraceLineMd5());
                TracePointFilter.reset();
                dialogPlus.dismiss();
            }

            @Override
            public void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus) {
                dialogPlus.dismiss();
            }
        });
        dialogPlus.show();
    }

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Download success or delete refreshes the destinations only while MainFragment's view
            // exists.
            if (mainFragment != null && mainFragment.getView() != null) {
                mainFragment.refreshDownloadDestination();
            }
        }
    };
}
