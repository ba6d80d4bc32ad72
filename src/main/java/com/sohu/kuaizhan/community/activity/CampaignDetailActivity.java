/*
 * Shows one event topic as read-only detail: onCreate unwraps the Topic passed under the "topic"
 * extra, sets a back-arrow action bar, binds the text views and then fills them. The address line
 * is made visible only when the topic has an address. The map link is also shown only when the geo
 * array holds exactly two entries, and tapping it forwards the same topic to GeoAddressActivity
 * under the same "topic" key.
 */
package com.sohu.kuaizhan.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.util.ActionBarUtils;
import com.sohu.kuaizhan.community.util.TimeUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;

import org.parceler.Parcels;

public class CampaignDetailActivity extends BaseActivity {
    TextView mCampaignDetailTitle;
    TextView mCampaignDetailTime;
    TextView mCampaignDetailAddressLook;
    TextView mCampaignDetailAddress;
    TextView mCampaignDetailContent;
    /**
     * The event being shown, set once in onCreate; initData and the click listener both read it.
     */
    Topic campaign;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_detail);
        // The extra must be a Parceler-wrapped Topic, because unwrap restores the model object
        // from it.
        campaign = Parcels.unwrap(getIntent().getParcelableExtra("topic"));
        ActionBarUtils.initBackwardTitleActionBar(this, "活动详情");
        // initView must run before initData, since initData writes into the views that initView
        // looks up.
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    private void initView(){
        mCampaignDetailTitle = (TextView)findViewById(R.id.campaign_detail_title);
        mCampaignDetailTime = (TextView)findViewById(R.id.campaign_detail_time);
        mCampaignDetailAddress = (TextView)findViewById(R.id.campaign_detail_address);
        mCampaignDetailAddressLook = (TextView)findViewById(R.id.campaign_address_look);
        mCampaignDetailContent = (TextView)findViewById(R.id.campaign_detail_content);
    }

    private void initData() {
        mCampaignDetailTitle.setText(campaign.title);
        // TimeUtils turns the start and end times into a single range string for one label.
        mCampaignDetailTime.setText(TimeUtils.getTimeRegion(campaign.startTime, campaign.endTime));
        mCampaignDetailContent.setText(campaign.content);
        // Without an address, neither the address nor the map link is made visible, even if the
        // topic has coordinates.
        if (campaign.geoAddress != null){
            mCampaignDetailAddress.setVisibility(View.VISIBLE);
            mCampaignDetailAddress.setText(campaign.geoAddress);
            // A two-entry geo array is treated as a coordinate pair. Any other length leaves the
            // map link hidden.
            if (campaign.geo.length == 2){
                mCampaignDetailAddressLook.setVisibility(View.VISIBLE);
                mCampaignDetailAddressLook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (campaign.geo.length == 2){
                            Intent toGeoAddress = new Intent(CampaignDetailActivity.this, GeoAddressActivity.class);
                            // The whole topic is wrapped again so GeoAddressActivity can read it
                            // from the key this screen used.
                            toGeoAddress.putExtra("topic", Parcels.wrap(campaign));
                            startActivity(toGeoAddress);
                        }else {
                            ToastUtils.showMessage(CampaignDetailActivity.this, "没有提供地理位置");
                        }
                    }
                });
            }

        }
    }

}
