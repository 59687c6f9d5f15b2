/*
 * Reads one JSON string, the extra param_scene, in two ways. Gson turns it into a Scene for the
 * name and address labels, and org.json reads optional latitude and longitude for a marker and
 * camera position. The MapView is looked up in initView and receives each lifecycle call from this
 * activity.
 */
package com.garrarex.android.ui.activity.performance;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.garrarex.android.R;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.entity.Scene;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场地地图: the venue of extra "param_scene" (Scene JSON) with its name and address on an AMap
 * 2D map, marked when the JSON carries latitude and longitude.
 */
public class MapActivity extends BaseActivity {

    private MapView mapView;
    private Scene scene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MapView needs the saved state, which the init hooks do not get.
        mapView.onCreate(savedInstanceState);
        showScene();
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_scene_map);
    }

    @Override
    protected void initView() {
        mapView = (MapView) findViewById(R.id.map_view);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // The same extra is parsed again in showScene. A missing extra or a null result here would
        // fail on the label lines below.
        scene = GsonUtils.fromJson(getIntent().getStringExtra("param_scene"), Scene.class);
        ((TextView) findViewById(R.id.tv_map_name)).setText(scene.getName());
        ((TextView) findViewById(R.id.tv_map_address)).setText(scene.getAddress());
        // PerformDetailActivity leaves its loading dialog open until this screen shows.
        UIHelper.hideLoading();
    }

    private void showScene() {
        try {
            JSONObject json = new JSONObject(getIntent().getStringExtra("param_scene"));
            if (json.has("latitude") && json.has("longitude")) {
                // Coordinates that are not numbers make getDouble throw a JSONException, which is
                // caught below and leaves the map without a marker.
                LatLng latLng = new LatLng(json.getDouble("latitude"), json.getDouble("longitude"));
                AMap map = mapView.getMap();
                map.addMarker(new MarkerOptions().position(latLng).title(scene.getName())
                        .snippet(scene.getAddress())).showInfoWindow();
                // Centres the map on the marker at zoom level 16.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            }
        } catch (JSONException e) {
            // Malformed JSON only leaves the map unmarked; the labels already came from the Gson
            // parse in initData.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map pauses before the activity, and in onDestroy it is destroyed before the
        // activity, the reverse of onResume's order.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
