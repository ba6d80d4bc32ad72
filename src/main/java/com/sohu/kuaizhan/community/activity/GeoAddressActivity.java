/*
 * Shows a topic's location on a Baidu map. It reads the topic from the intent, centers the map on
 * its geo coordinates at zoom 18 and places a draggable marker there, and the map view's lifecycle
 * is forwarded from the activity.
 */
package com.sohu.kuaizhan.community.activity;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.util.ActionBarUtils;

import org.parceler.Parcels;

public class GeoAddressActivity extends BaseActivity {

    MapView mMapView;
    BaiduMap mBaiduMap;
    LatLng llCampaign;
    Topic campaign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geo_address);
        ActionBarUtils.initBackwardTitleActionBar(this, "地理位置");

        campaign = Parcels.unwrap(getIntent().getParcelableExtra("topic"));

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // LatLng takes latitude first, so geo holds longitude at index 0 and latitude at index 1.
        llCampaign = new LatLng(campaign.geo[1], campaign.geo[0]);

        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llCampaign);
        mBaiduMap.setMapStatus(u);
        // The map is centered at once, then the zoom to level 18 is animated.
        MapStatusUpdate us = MapStatusUpdateFactory.zoomTo(18);
        mBaiduMap.animateMapStatus(us);

//构建Marker图标
        BitmapDescriptor bdA = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_geo);
//构建MarkerOption，用于在地图上添加Marker
        OverlayOptions ooA = new MarkerOptions().position(llCampaign).icon(bdA)
                .zIndex(9).draggable(true);
//在地图上添加Marker，并显示
        mBaiduMap.addOverlay(ooA);
    }

    @Override
    protected void onPause() {
        // MapView needs the host's pause and resume forwarded to it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

}
