package com.alnora.ahjhs;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alnora.ahjhs.ForJson.Spotindex;
import com.alnora.ahjhs.data.ITourData;
import com.alnora.ahjhs.data.Route;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.happytour.download.FileUtil;
import com.alnora.ahjhs.happytour.utils.CompassTool;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.image.ImageDownLoader;
import com.alnora.ahjhs.image.NewImageUtil;
import com.alnora.ahjhs.map.AbstractMapLayout;
import com.alnora.ahjhs.map.IMapAction;
import com.alnora.ahjhs.service.GlobalParam;
import com.alnora.ahjhs.service.LocalLocationService;
import com.alnora.ahjhs.trace.TraceAction;
import com.alnora.ahjhs.trace.TraceCollection;
import com.alnora.ahjhs.trace.TraceDay;
import com.alnora.ahjhs.trace.TraceLine;
import com.alnora.ahjhs.trace.TraceLineActivity;
import com.alnora.ahjhs.tts.TtsService;
import com.alnora.ahjhs.ui.NewMapClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@SuppressLint("HandlerLeak")
public class NewGuidMapActivity_SdkMapNew extends
        BaseFragmentActivity implements
        View.OnClickListener, RingPlayer.OnStateChangedListener, TtsService.OnTtsStateChangedListener, IMapAction, NewMapClick.OnMapClickStateChangedListener {
    private AbstractMapLayout mapLayout;
    private CompassTool compass;
    public static float currentDegree = 0f;
    float tmpDegree = 0;
    private Date date = new Date();

    private List<Route> mRouteList = new ArrayList<Route>();

    RelativeLayout showtop_spotdisplay;
    List<String> lat = new ArrayList<String>();
    ITourData selectObject = null;

    private File path = null;

    ArrayList<Spotindex> webtypeselectlist;

    /**
     * Orders spots by getToDist() ascending, nearest first. With sp1 at 50 and sp2 at 120, 120 -
     * 50 > 0 gives -1, so sp1 sorts ahead.
     */
    class Sort implements Comparator<SpotPlace> {
        public int compare(SpotPlace sp1, SpotPlace sp2) {

            // Two spots that both report zero distance compare as equal.
            if (sp1.getToDist() == 0 && sp2.getToDist() == 0) {
                return 0;
            }

            float[] results1 = {sp1.getToDist()};
            float[] results2 = {sp2.getToDist()};

            if (results2[0] - results1[0] > 0) {
                return -1;
            } else if (results2[0] - results1[0] < 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Expects arrParams as [source image path (String), output path (String), timestamp (Long)].
     * The casts throw if the order or types differ.
     */
    class ImageProcessTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object[] arrParams) {
            Boolean ret = false;

            String strImgOriginal = (String) arrParams[0];
            String strSaveImgPath = (String) arrParams[1];
            long myTimer = (Long) arrParams[2];

            MyApp.saveLog("imageProcessTask strImgOriginal:  " + strImgOriginal, "camera.log");
            MyApp.saveLog("imageProcessTask strSaveImgPath:  " + strSaveImgPath, "camera.log");
            MyApp.saveLog("imageProcessTask myTimer:  " + myTimer, "camera.log");

            // A trace action is recorded only when the output image was written. On failure the
            // task returns false and nothing is added.
            boolean b = NewImageUtil.createImageFile(strImgOriginal, strSaveImgPath, 1200);
            if (!b) {
                return ret;
            }
            TraceAction traceAction = new TraceAction();
            // The new action is type 0, stamped with the caller's timestamp rather than the time
            // the task finishes.
            traceAction.setType(0);
            traceAction.setTimeStamp(myTimer);
            if (traceAction != null) {
                addFootAction(traceAction);
            }
            ret = true;

            return ret;
        }
    }

    /**
     * arrParams[0] is an Integer flag: 1 opens the camera, 6 opens today's trace line for the
     * current story, and any other value does nothing. The task always returns true.
     */
    class LaunchTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object[] arrParams) {
            try {
                // Waits 200 ms before acting on the flag. An interrupt only logs and the task
                // still goes on.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int iFlag = (Integer) arrParams[0];
            switch (iFlag) {
                case 1:
                    startCamera();
                    // The last-foot date is set right after the camera is started, whatever the
                    // capture result.
                    GlobalParam.setLastFootDate();
                    break;
                case 6:
                    GlobalParam.getInstance();
                    String strCurrentStoryMd5 = GlobalParam.getCurrentStory();
                    TraceDay traceDay0 = TraceCollection.getInstance().getTraceInfoForDay();
                    TraceLine traceLine0 = traceDay0.getTodayGuideTraceLineNew(strCurrentStoryMd5);
                    // With no trace line, or one without actions, the activity is not opened. The
                    // handler gets message 3101 instead.
                    if (traceLine0 == null || traceLine0.actionList.size() == 0) {
                        Message msg1 = new Message();
                        msg1.what = 3101;
                        handler.sendMessage(msg1);
                        break;
                    }
                    Intent intent4 = new Intent(NewGuidMapActivity_SdkMapNew.this, TraceLineActivity.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("type", 0);
                    bundle3.putString("linename", traceLine0.getTraceLineMd5());
                    intent4.putExtras(bundle3);
                    startActivity(intent4);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Shows every route plus one extra trailing "no line" row, so positions 0..size-1 map to
     * routes and position size is that extra row.
     */
    public class ListviewAdapter extends BaseAdapter {
        List<Route> routeList;
        private Context context;

        public ListviewAdapter(Context context, List<Route> routeList) {
            this.context = context;
            this.routeList = routeList;
        }

        @Override
        public int getCount() {
            // The +1 is the trailing "no line" row, so an empty route list still shows one row.
            return routeList.size() + 1;
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position, not the Route. Callers must index routeList themselves.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int arg0, View arg1, ViewGroup arg2) {
            ViewHolder holder = null;
            if (arg1 == null) {
                holder = new ViewHolder();
                arg1 = LayoutInflater.from(context).inflate(
                        R.layout.spinner_dialog_item, null);
                holder.itemText = (TextView) arg1.findViewById(R.id.itemText);
                holder.bgcolor = (RelativeLayout) arg1
                        .findViewById(R.id.bgcolor);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }
            if (arg0 == routeList.size()) {
                String info = getString(R.string.no_tab_tour_line_item);
                holder.itemText.setText(info);
            } else {
                String info = routeList.get(arg0).getName();
                holder.itemText.setText(info);
            }
            // Rows are recycled, so every row is reset to the press colour before the selected one
            // is highlighted again.
            holder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_colorpress));

            // highlight the last chosen tour line, or the trailing "no line" item if none matches
            int index = getTourLineIndex(mRouteList, lastTourLineName);
            if ((index == arg0) || ((index == -1) && (arg0 == routeList.size()))) {
                holder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_color));
            }
            return arg1;
        }

        public class ViewHolder {
            public TextView itemText;
            public RelativeLayout bgcolor;
        }
    }

    String lastTourLineName;

    /**
     * One row per string, every row drawn in the selected colour. An empty list yields no rows.
     */
    public class ListviewAdapterforset extends BaseAdapter {
        ArrayList<String> routeList;
        private Context context;

        public ListviewAdapterforset(Context context, ArrayList<String> routeList) {
            this.context = context;
            this.routeList = routeList;
        }

        @Override
        public int getCount() {
            return routeList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int arg0, View arg1, ViewGroup arg2) {
            ViewHolder holder = null;
            if ((arg1 == null) && (routeList.size() != 0)) {
                holder = new ViewHolder();
                arg1 = LayoutInflater.from(context).inflate(
                        R.layout.spinner_dialog_item, null);
                holder.itemText = (TextView) arg1.findViewById(R.id.itemText);
                holder.bgcolor = (RelativeLayout) arg1
                        .findViewById(R.id.bgcolor);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }
            String info = routeList.get(arg0);
            holder.itemText.setText(info);

            holder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_color));


            return arg1;
        }

        public class ViewHolder {
            public TextView itemText;
            public RelativeLayout bgcolor;
        }
    }

    public class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a lost connection raises the toast. Regaining it shows nothing.
            int lastStatus = MyApp.getInstance().networkStatus;
            if (!MyApp.getInstance().getNetworkStatus()) {
                Toast.makeText(
                   NewGuidMapActivity_SdkMapNew.this.getApplicationContext(), R.string.txt_network_status_info,
                        Toast.LENGTH_LONG)
                        .show();
            }
        }

    }


    /**
     * Grid of spot-type icons. Bitmaps are set only once scrolling stops, and on the first layout
     * that has visible items.
     */
    public class PhotoWallAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

        private int mVisibleItemCount;
        private int mFirstVisibleItem;
        private boolean isFirstEnter = true;
        private final Context context;
        final String Pb_Marker = "pb";
        final String Tv_Marker = "tv";
        final ImageDownLoader mImageDownLoader;
        ArrayList<Spotindex> listSpot;
        private final GridView mGridView;
        AnimationDrawable animationDrawable;

        public PhotoWallAdapter(Context context, GridView mGridView) {
            this.context = context;
            this.mGridView = mGridView;
            mImageDownLoader = ImageDownLoader.getInstance();
            listSpot = new ArrayList<Spotindex>();
            listSpot.clear();
            // Takes a copy of webtypeselectlist at construction. That field must be set
            // beforehand, and later changes to it are not seen here.
            listSpot.addAll(webtypeselectlist);
            // The adapter registers itself as the grid's scroll listener, so it replaces any
            // listener set earlier.
            mGridView.setOnScrollListener(this);
        }

        @Override
        public int getCount() {
            return listSpot.size();
        }

        @Override
        public Object getItem(int position) {
            return listSpot.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.type_web_select, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.type_icon = (ImageView) convertView.findViewById(R.id.type_icon);
                viewHolder.type_text = (TextView) convertView.findViewById(R.id.type_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Spotindex list = listSpot.get(position);
            String Icon = "";

            SharedPreferences sp = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
            // Selection is stored under the spot id as text in "cheselected". An id with no entry
            // counts as selected.
            boolean isSelecte = sp.getBoolean("" + list.getId(), true);

            if (isSelecte) {
                Icon = DefinitionAdv.getMainResourcefolder() + "/" + list.getSpot_icon_web_select();
                viewHolder.type_text.setTextColor(getResources().getColor(R.color.transparent));
            } else {
                Icon = DefinitionAdv.getMainResourcefolder() + "/" + list.getSpot_icon_web();
                viewHolder.type_text.setTextColor(getResources().getColor(R.color.huise));
            }
            // the icon path is the tag used by showImage to find this view
            viewHolder.type_icon.setTag(Icon);


            viewHolder.type_text.setText(list.getName());
            // Clears the recycled image first so a reused cell never shows another spot's icon
            // while loading.
            viewHolder.type_icon.setImageBitmap(null);
            File file = new File(Icon);
            // A cached bitmap is shown here only if the icon file exists on disk. Otherwise the
            // cell stays empty until showImage runs.
            if (file.exists()) {
                Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(Icon);
                if (bitmap != null) {
                    viewHolder.type_icon.setImageBitmap(bitmap);
                }
            }

            return convertView;
        }

        public final class ViewHolder {
            ImageView type_icon;
            TextView type_text;


        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            // 显示图片应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
            // 因此在这里为首次进入程序显示图片。
            if (isFirstEnter && visibleItemCount > 0) {
                showImage(mFirstVisibleItem, mVisibleItemCount);
                isFirstEnter = false;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 仅当GridView静止时才去显示图片
            if (scrollState == SCROLL_STATE_IDLE) {
                showImage(mFirstVisibleItem, mVisibleItemCount);
            }
        }

        /**
         * Must build each icon path exactly as getView does. The path is the view tag, and a
         * mismatch makes findViewWithTag miss the cell.
         */
        private void showImage(int firstVisibleItem, int visibleItemCount) {
            // Covers only the visible range reported by the last onScroll, so off-screen cells are
            // not loaded.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                Spotindex list = listSpot.get(i);
                String Icon = "";
                SharedPreferences   sp = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
                boolean isSelecte = sp.getBoolean("" + list.getId(), true);

                if (isSelecte) {
                    Icon = DefinitionAdv.getMainResourcefolder() + "/" + list.getSpot_icon_web_select();
                } else {
                    Icon = DefinitionAdv.getMainResourcefolder() + "/" + list.getSpot_icon_web();
                }
                final String path = Icon;
                final ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
                mImageView.setImageBitmap(null);
                Bitmap bitmap = mImageDownLoader.showCacheBitmap(path);
                if (bitmap == null) {
                    if (FileUtil.fileExist(path)) {
                        bitmap = mImageDownLoader.showCacheBitmap(path);
                    }
                    // Whatever the second lookup returns is stored in the memory cache under the
                    // icon path.
                    mImageDownLoader.addBitmapToMemoryCache(path, bitmap);
                    if (mImageView != null && bitmap != null) {
                        mImageView.setImageBitmap(bitmap);
                    }
                } else {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        }


    }

    /**
     * Drives the map heading and the compass arrow from event.values[0]. Updates are throttled to
     * at most one every 100 ms.
     */
    private final class SensorListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Ignores readings while the activity is finishing or before the map layout exists.
            if (NewGuidMapActivity_SdkMapNew.this.isFinishing()) {
                return;
            }
            if (null == mapLayout) {
                return;
            }

            tmpDegree = event.values[0];

            int iTimeDelay = 100;
            Date dCurrDate = new Date();
            long iTimeGap = dCurrDate.getTime() - date.getTime();
            // The timestamp is reset whenever the 100 ms gap has passed, even if the heading did
            // not change.
            if (iTimeGap > iTimeDelay) {
                // An unchanged heading skips both the map and compass updates.
                if (tmpDegree != currentDegree) {
                    currentDegree = tmpDegree;

                    if (mapLayout != null) {
                        mapLayout.setMyAngle(currentDegree);
                    }

                    if (selectObject != null) {
                        double lat = selectObject.getTourLat();
                        double lng = selectObject.getTourLng();
                        // The arrow and distance are updated only while the top spot panel is
                        // visible.
                        if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {


                            float[] mValues = event.values;
                            int iAngle = LocalLocationService.directionAngle(lat, lng);

                            // Turns the bearing to the selected spot into an angle relative to the
                            // device heading. The int cast truncates toward zero: bearing 30 and
                            // heading 350.7 give (int) -320.7 = -320, plus 360 = 40.
                            iAngle = (int) (iAngle - mValues[0]);

                            // Adds 360 once, which brings a result in -359..-1 into 1..359.
                            if (iAngle < 0) {
                                iAngle += 360;
                            }
                            compass.adjustArrow(iAngle);
                            Log.v("angletest", mValues[0] + " iAngle=" + iAngle);
                            compass.setDistance(GlobalParam.getInstance().getToDistNew(lat, lng));
                        }
                    }
                }
                date = new Date();
            }
        }

    }

}
