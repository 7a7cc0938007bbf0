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

import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.total.download.DownloadService;
import com.alnora.ahjhs.total.fragment.MainFragment;
import com.alnora.ahjhs.total.fragment.RouteMainFragment;

/**
 * Home screen, opened by SplashActivity (no extras) once the main tour data is loaded.
 * A route app (app type 1 whose main object is a route, type 13) shows RouteMainFragment; every
 * other app shows MainFragment inside a SwipeRefreshLayout.
 */
public class MainActivity extends MyActivity implements MainFragment.OnMainFragmentLoaded {

    private SwipeRefreshLayout swipeRefreshLayout;
    private MainFragment mainFragment;
    private RouteMainFragment routeMainFragment;
    private boolean receiverRegistered = false;

    /**
     * Opens the system settings so the user can turn the network on.
     */
    public static void gotoNetworkSetActivity(Activity activity) {
        Intent intent;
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

        // GAP: home layout (toolbar, drawer/tabs if any); the fragment container is built in code
        swipeRefreshLayout = new SwipeRefreshLayout(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        swipeRefreshLayout.addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(swipeRefreshLayout);

        Fragment fragment;
        if (isRouteApp()) {
            routeMainFragment = new RouteMainFragment();
            fragment = routeMainFragment;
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
        }
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadService.DOWNLOAD_ACTION_SUCCESS);
        intentFilter.addAction(DownloadService.DOWNLOAD_ACTION_DELETE);
        registerReceiver(downloadReceiver, intentFilter);
        receiverRegistered = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mainFragment != null) {
            // MainFragment shows its "wait for start" dialogs before opening the map and never
            // hides them itself.
            mainFragment.hideWaitingDialog();
            mainFragment.hideSimulatorDialog();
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
     * Pull-to-refresh in the world version.
     */
    private void refreshHomeData() {
        // GAP: fetch the home data again (GetAllDataAsyncTask -> MainActivityDataReturn), set
        // MyApp.getInstance().indexObjectList to its lists, then mainFragment.loadData(); the
        // spinner stops in onMainFragmentLoaded
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onMainFragmentLoaded() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void createTraceLine() {
        // GAP: start a new footprint story: DialogPlus with an edit field defaulting to
        // foot_print_label + date; on OK DefinitionAdv.createTraceLineForToday(title, true),
        // GlobalParam.setCurrentStory(traceLine.getTraceLineMd5()), TracePointFilter.reset()
    }

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mainFragment != null && mainFragment.getView() != null) {
                mainFragment.refreshDownloadDestination();
            }
        }
    };
}
