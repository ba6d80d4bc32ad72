/*
 * Lets the user pick a nearby place for a post. On resume it shows a loading dialog and starts the
 * shared location client with a new listener. Each location fix triggers a nearby place search,
 * and the first batch of results fills the address list and stops location. Pull to refresh clears
 * the list and restarts location, so the next batch is accepted. Choosing a row, or the header row
 * for no place, writes into PublishFragment_.address and goes back.
 */
package com.sohu.kuaizhan.community.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.sohu.kuaizhan.community.CommunityApplication;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.adapter.GeoAddressListAdapter;
import com.sohu.kuaizhan.community.fragment.base.BaseFragment;
import com.sohu.kuaizhan.community.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_geo_address)
public class GeoAddressFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener {
    @ViewById(R.id.ptr_geo_address_list)
    PullToRefreshListView ptrGeoAddressList;

    View header;
    GeoAddressListAdapter geoAddressListAdapter;
    /**
     * Rows for the adapter, each a map with the string keys title, address, lat and lng. The
     * adapter receives this same list object, so filling or clearing it here and then calling
     * notifyDataSetChanged updates the screen.
     */
    List<Map<String, String>> addresses;

    LocationClient locationClient;
    MyLocationListener locationListener;
    LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addresses = new ArrayList<Map<String, String>>();

        loadingDialog = new LoadingDialog(getActivity());

        // The location client belongs to the application, so this fragment does not create one; it
        // only registers and unregisters its own listener on it.
        locationClient = ((CommunityApplication)getActivity().getApplication()).locationClient;
    }

    @Override
    public void onResume() {
        // Location starts every time the fragment becomes visible. onPause stops it again and
        // takes this fragment's listener off the shared client.
        initLocationClient();
        super.onResume();
    }

    @Override
    public void onPause() {
        locationClient.stop();
        locationClient.unRegisterLocationListener(locationListener);
        super.onPause();
    }

    @AfterViews
    public void initViews() {
        header = getActivity().getLayoutInflater().inflate(
                R.layout.geo_address_list_head, null);

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the header clears any earlier selection, so the post gets no address.
                PublishFragment_.address = null;
                getActivity().onBackPressed();
            }
        });

        ptrGeoAddressList.getRefreshableView().setHeaderDividersEnabled(true);
        // The header is added before setAdapter below, which ListView requires on older Android
        // versions.
        ptrGeoAddressList.getRefreshableView().addHeaderView(header);



        geoAddressListAdapter = new GeoAddressListAdapter(getActivity(),addresses);
        AnimationAdapter animAdapter = new AlphaInAnimationAdapter(geoAddressListAdapter);
        animAdapter.setAbsListView(ptrGeoAddressList.getRefreshableView());
        ptrGeoAddressList.setAdapter(animAdapter);

        ptrGeoAddressList.setOnRefreshListener(this);

        ptrGeoAddressList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Position counts the header rows above the data, including the one added
                        // above. The offset of 2 skips them, so position 2 maps to addresses[0].
                        PublishFragment_.address = geoAddressListAdapter
                                .getItem(position - 2);

                        getActivity().onBackPressed();
                    }
                });
    }

    public void initLocationClient() {
        // The dialog stays up until a search result reaches onGetPoiResult.
        loadingDialog.show();

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        option.setCoorType("gcj02");
        // A scan span of 1000 ms asks for a fix about every second until stop is called, so
        // onReceiveLocation can run many times. The empty-list check in the result handler keeps
        // only the first batch.
        option.setScanSpan(1000);
        locationClient.setLocOption(option);

        // A fresh listener is made on each resume. The field keeps it so that onPause unregisters
        // this same object.
        locationListener = new MyLocationListener();
        locationClient.registerLocationListener(locationListener);


        locationClient.start();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

        // Current time formatted as an abbreviated date and time, shown as the pull header's
        // last-updated text.
        String label = DateUtils.formatDateTime(getActivity()
                .getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        locationClient.start();
        // Emptying the list reopens the size check in onGetPoiResult, so the first result after
        // the restarted location fills it again.
        addresses.clear();
        geoAddressListAdapter.notifyDataSetChanged();
    }

    public  class MyLocationListener implements BDLocationListener {
        /**
         * One search object per listener, reused for every fix it receives.
         */
        PoiSearch poiSearch = PoiSearch.newInstance();

        @Override
        public void onReceiveLocation(BDLocation location) {
            PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            nearbySearchOption.location(latLng);
            // The fix's accuracy radius in meters, truncated to int: 35.7 becomes 35.
            nearbySearchOption.radius((int) location.getRadius());
            // The keyword is a plain concatenation of city, province, street and street number,
            // with no separators.
            nearbySearchOption.keyword(location.getCity() + location.getProvince()+
                    location.getStreet() + location.getStreetNumber());
            poiSearch.searchNearby(nearbySearchOption);

            poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult poiResult) {

                    loadingDialog.dismiss();

                    // Only an empty list is filled, so results from later fixes while location
                    // keeps running add no duplicates.
                    if (addresses.size() == 0) {
                        List<PoiInfo> poiInfos = poiResult.getAllPoi();
                        for (PoiInfo tempPoiInfo : poiInfos) {
                            // Null entries are skipped; every other place becomes one row.
                            if (tempPoiInfo != null) {
                                Map<String, String> tempAddress = new HashMap<String, String>();
                                tempAddress.put("title", tempPoiInfo.name);
                                tempAddress.put("address", tempPoiInfo.address);
                                tempAddress.put("lat", tempPoiInfo.location.latitude + "");
                                tempAddress.put("lng", tempPoiInfo.location.longitude + "");
                                addresses.add(tempAddress);
                            }
                        }

                        // Stopping here ends the periodic fixes, and with them further searches.
                        locationClient.stop();//定位成功，停止定位

                        // Ends the pull-to-refresh spinner when a refresh started this load.
                        ptrGeoAddressList.onRefreshComplete();
                        geoAddressListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

                }
            });

        }


    }
}
