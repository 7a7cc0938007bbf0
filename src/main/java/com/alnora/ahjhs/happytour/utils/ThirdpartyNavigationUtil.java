/*
 * Lets the user navigate to a target coordinate in an external map app. initThirdpartyNavi
 * converts the target with GeoCoordinate.autoConvertCoord and reads the rough current location
 * from GlobalParam. It then wires the bottom button and the menu item, if set, to their own
 * confirmation dialogs, and builds a further dialog for show(). Confirming launches a geo: VIEW
 * intent and falls back to a web map URL when that fails. setButton and setMenuItem must be called
 * before initThirdpartyNavi for those controls to be wired, and show() needs initThirdpartyNavi to
 * have run, because alertDialog is null until then.
 */
package com.alnora.ahjhs.happytour.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.service.GeoCoordinate;
import com.alnora.ahjhs.service.GlobalParam;

import java.net.URLEncoder;

public class ThirdpartyNavigationUtil {
    private View button;
    private Activity activity;
    private AlertDialog alertDialog;
    private MenuItem menuItem;

    public ThirdpartyNavigationUtil(Activity activity,View button){
        this.activity = activity;
        this.button = button;
    }
    public ThirdpartyNavigationUtil(Activity activity){
        this.activity = activity;
    }
    public void setButton(View button){
        this.button = button;
    }
    public void setMenuItem(MenuItem menuItem){
        this.menuItem = menuItem;
    }
    public void initThirdpartyNavi(double targetLat,double targetLng,String poiName){
        // Only the converted target ends up in the intents; the current location is passed along
        // but never used in the URI.
        GeoCoordinate coord = GeoCoordinate.autoConvertCoord(targetLat, targetLng);
        double lastLat = GlobalParam.getInstance().getLocationRough().getLatitude();
        double lastLng = GlobalParam.getInstance().getLocationRough().getLongitude();
        if(button!=null) {//底部按钮
            checkNaviButton(lastLat, lastLng,
                    coord.getLatitude(), coord.getLongitude(), poiName);
        }
        if(menuItem!=null){//右上角菜单
            checkNaviMenuItem(lastLat, lastLng,
                    coord.getLatitude(), coord.getLongitude(),poiName);
        }
        alertDialog = createEnterDialog(lastLat,lastLng,coord.getLatitude(),coord.getLongitude(),poiName,true);
    }
    public void show(){
        alertDialog.show();//弹出第三方地图导航对话框
    }
    private void checkNaviMenuItem(double fromLatitude,double fromLongitude,double targetLatitude,double targetLongitude,final String title){
        // A zero latitude or longitude counts as no target, and the menu item is then left as it
        // was rather than hidden.
        if(targetLatitude==0||targetLongitude==0){
            return;
        }
        final AlertDialog alertDialog = createEnterDialog(fromLatitude,fromLongitude,
                targetLatitude,targetLongitude,title,true);
        menuItem.setVisible(true);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                MyApp.saveLog("被点过了", "lognavi.txt");
                alertDialog.show();
                return true;
            }
        });
    }
    private void checkNaviButton(double fromLatitude,double fromLongitude,double targetLatitude,double targetLongitude,
                                 final String title){
        // Hidden first, so a missing target leaves the button invisible.
        button.setVisibility(View.INVISIBLE);
        if(targetLatitude==0||targetLongitude==0)
            return;
        button.setVisibility(View.VISIBLE);
        final AlertDialog alertDialog = createEnterDialog(fromLatitude,fromLongitude,
                targetLatitude,targetLongitude, title, false);
        button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                MyApp.saveLog("被点过了", "lognavi.txt");
                alertDialog.show();
            }
        });
    }
    private AlertDialog createEnterDialog(final double fromLatitude,final double fromLongitude,
                                         final double targetLatitude,final double targetLongitude,
                                         final String title,final boolean isMenu){
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:// "取消"
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE://"确认"
                        // For a target of 39.9, 116.4 and title Museum, this gives
                        // geo:0,0?q=39.9,116.4(Museum).
                        Uri mUri = Uri.parse("geo:0,0?q="+targetLatitude+","+targetLongitude+"("+title+")");
                        Intent mIntent = new Intent(Intent.ACTION_VIEW,mUri);
                        try {
                            activity.startActivity(mIntent);
                        }catch (Exception e1){
                            startWebMap(targetLatitude,targetLongitude);
                        }
                        break;            
                }
            }
        };
        int resid = R.style.total_material_design_alert_dialog;
        if (isMenu) {
            resid = R.style.total_material_design_alert_dialog;
        }
        String strMessage = activity.getResources().getString(R.string.thirdparty_navi_enter_text);
        // The POI name fills the placeholder in the localized title string.
        String strTitle = String.format(activity.getResources().getString(R.string.thirdparty_navi_title_text),
                title);

        AlertDialog alertDialog = new AlertDialog.Builder(
                activity, resid)
                .setTitle(strTitle).setMessage(strMessage)
                .setPositiveButton(activity.getString(R.string.btn_confirm), onClickListener)
                .setNegativeButton(activity.getString(R.string.download_delete_cancel), onClickListener)
                .create();
        return alertDialog;
    }

    private void startWebMap(double targetLatitude, double targetLongitude){
        String latitudeURI = URLEncoder.encode(String.valueOf(targetLatitude));
        String longtitudeURI = URLEncoder.encode(String.valueOf(targetLongitude));
        String param = "http://www.google.cn/maps/place/%s+%s/@%s,%s,17z?hl=zh";
        // Latitude and longitude each fill two slots: the place segment and the map centre at zoom
        // 17.
        String uriString = String.format(param, latitudeURI,longtitudeURI,latitudeURI,longtitudeURI);
        Uri uri = Uri.parse(uriString);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        try {
            // If no browser handles the URI either, the failure is swallowed and nothing is shown.
            activity.startActivity(intent);
        }catch(Exception e){}
    }

}
