/*
 * Shows the device's current position on a Baidu map together with the patrol area of the selected
 * unit. onCreate sets up the map, a reverse geocoder and a one-shot location client, starts
 * locating and calls getLocation. Each fix reaching MyLocationListener moves the marker and camera
 * and starts a reverse geocode whose result fills the address text. getLocation draws the area
 * polygons returned by the server when the area is switched on. The re-locate controls restart the
 * client for another single fix, and onDestroy stops the client and geocoder and nulls mMapView so
 * that later fixes are ignored.
 */
package com.ralrarix.android.FCManager.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.okgohttp.DialogCallback1;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.entity.LocationInfo;
import com.ralrarix.android.base.entity.LoginInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BaseActivity {

    /**
     * Set to null in onDestroy; the location listener tests it to drop fixes that arrive after the
     * screen is destroyed.
     */
    private MapView mMapView = null;

    private BaiduMap mBaiduMap;

    private LocationClient mLocationClient;

    MyLocationListener myLocationListener;

    TextView tv_location;
    TextView tv_address;

    GeoCoder mSearch;

    ImageView icon_back;
    TextView tv_re_location;
    ImageView iv_re_location;

    /**
     * Screen width in pixels, read once in onCreate and used to place the zoom controls.
     */
    int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        mMapView = (MapView) findViewById(R.id.bmapView);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).
                getDefaultDisplay();
        width = display.getWidth(); //屏幕宽（像素，如：480px）
        mMapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            public void onMapLoaded() {
                // The zoom controls go 200 px in from the right edge and 10 px from the top, for
                // example x 880 on a 1080 px wide screen; this runs only once the map has loaded.
                mMapView.setZoomControlsPosition(new Point(width - 200, 10));
                mMapView.setLogoPosition(LogoPosition.logoPostionleftTop);
            }
        });

        mLocationClient = new LocationClient(this);

        mSearch = GeoCoder.newInstance();

        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // Runs after each reverse geocode started by the location listener and shows the
                // resolved address.
                tv_address.setText(reverseGeoCodeResult.getAddress());
            }
        });

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setScanSpan(500);//可选，设置发起定位请求的间隔，int类型，单位ms
        // In one-shot mode each start() delivers a single fix, so the re-locate controls call
        // start() again instead of relying on continuous updates.
        option.setOnceLocation(true);
        mLocationClient.setLocOption(option);

        myLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myLocationListener); //注册监听函数

        // Fixes arrive asynchronously through myLocationListener, which is registered just above.
        mLocationClient.start();

        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_address = (TextView) findViewById(R.id.tv_address);
        // The patrol area request runs alongside locating; its polygons do not depend on the fix.
        getLocation();
        icon_back = (ImageView) findViewById(R.id.icon_back);
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tv_re_location = (TextView) findViewById(R.id.tv_re_location);
        tv_re_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the client; in one-shot mode this asks for one new fix, the same as the
                // icon below.
                mLocationClient.start();
            }
        });

        iv_re_location = (ImageView) findViewById(R.id.iv_re_location);
        iv_re_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLocationClient.start();
            }
        });


    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        /**
         * For each non-null fix, the same coordinates, in the bd09ll type set on the client, feed
         * an address lookup, the location marker, a camera move to zoom 16 centred on the fix, and
         * a two-line latitude/longitude label.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location.getLongitude())));
            mBaiduMap.setMyLocationData(locData);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.zoom(16.0f);//地图缩放级别
            builder.target(new LatLng(location.getLatitude(), location.getLongitude()));
            tv_location.setText(location.getLatitude() + "\n" + location.getLongitude());

            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            Log.e(TAG, "onReceiveLocation: " + tv_location.getText().toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Tears down in order: stop locating, release the geocoder, turn off the location layer,
     * destroy the map view, then null it for the listener's check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationClient.stop();
        mSearch.destroy();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
    }

    /**
     * Area paths from the last successful response, one path per polygon.
     */
    private ArrayList<LocationInfo.LngLatArray> lngLats;

    // 显示巡检范围
    private void getLocation() {
        LoginInfo.ResultBean user = JSON.parseObject(MyApplication.app, LoginInfo.ResultBean.class);
        // Asks for the area of the unit returned by getSelectUnit, sent as a string; a failed
        // request is only logged.
        OkGo.<String>get(HttpConfig.LOCATION)
                .params("psId", getSelectUnit() + "")
                .execute(new DialogCallback1<String>(this, "") {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        LocationInfo locationInfo = JSONObject.parseObject(response.body(), LocationInfo.class);
                        if (locationInfo.isSuccess()) {
                            lngLats = locationInfo.getResult().getLng();
                            // A missing or empty path list leaves the map without overlays.
                            if (lngLats == null || lngLats.isEmpty()) {
                                return;
                            }
                            // Polygons are drawn only when open equals 1; any other value shows
                            // nothing.
                            if (locationInfo.getResult().getOpen() == 1) {
                                // Each entry becomes one polygon whose vertices follow its path
                                // order, each point turned into a LatLng from its lat and lng.
                                for (int i = 0; i < lngLats.size(); i++) {
                                    List<LatLng> list = new ArrayList<>();
                                    for (int j = 0; j < lngLats.get(i).getPath().size(); j++) {
                                        list.add(new LatLng(lngLats.get(i).getPath().get(j).getLat(),
                                                lngLats.get(i).getPath().get(j).getLng()));
                                    }

                                    // Every polygon gets the same fill colour and an outline of
                                    // width 1.
                                    PolygonOptions polygonOptions = new PolygonOptions().points(list).fillColor(0x5566FF33)
                                            .stroke(new Stroke(1, 0xFFFFFFFF));
                                    mBaiduMap.addOverlay(polygonOptions);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e(TAG, "onEror: " + response.toString());
                    }
                });

    }

}
