/*
 * Backs a grid of picture-show comments. Comments added through addPicShows are all kept in a raw
 * list that supplies paging offsets, and those with at least one attachment also go into the
 * displayed list. getView binds each cell through a PicShowHolder whose position drives the
 * TOP1–TOP5 tag and tells setUpVoteClick which comment a click refers to. Upvote clicks call
 * TopicNetwork and, on success, update both the Comment model and the cell's icon and count. A
 * cell click opens PicShowDetailActivity with the activity topic given to setPicShowActivity and
 * the tapped comment.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.PicShowDetailActivity;
import com.sohu.kuaizhan.community.model.Comment;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.network.TopicNetwork;
import com.sohu.kuaizhan.community.util.CheckForumJoinUtil;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.PicShowPictureTopTagUtil;
import com.sohu.kuaizhan.community.util.StringUtil;
import com.sohu.kuaizhan.community.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PicShowListAdapter extends BaseAdapter{
    Context mContext;
    Forum mForum;
    Topic mPicShow;
    /**
     * Items actually displayed; getCount, getItem, getView and setUpVoteClick all index into this
     * list.
     */
    List<Comment> mPicShows;
    /**
     * Every comment received, including those without attachments; its size is the paging offset.
     */
    List<Comment> mOriginData;
    LayoutInflater mInflater;


    /**
     * Uses the given list as the displayed items without filtering it; mForum and mOriginData stay
     * null with this constructor.
     */
    public PicShowListAdapter(Context context, List<Comment> picShows) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mPicShows = picShows;
    }

    public PicShowListAdapter(Context context, Forum forum) {
        this.mContext = context;
        this.mForum = forum;
        this.mInflater = LayoutInflater.from(context);
        this.mPicShows = new ArrayList<>();
        this.mOriginData = new ArrayList<>();
    }
    public void setPicShowActivity(Topic picShow) {
        this.mPicShow = picShow;
    }

    /**
     * Every comment goes into mOriginData, but only those with attachments become cells: adding 20
     * comments of which 3 have none grows getOffset by 20 and getCount by 17.
     */
    public void addPicShows(List<Comment> pics) {
        mOriginData.addAll(pics);
        for (Comment comment: pics) {
            if (comment.attachments.size() > 0) {
                mPicShows.add(comment);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Counts raw comments rather than shown cells, so the next page starts after comments that
     * were filtered out too.
     */
    public int getOffset() {
        return mOriginData.size();
    }

    /**
     * Empties both lists together so the offset and the shown items restart from zero.
     */
    public void clearPicShows() {
        mOriginData.clear();
        mPicShows.clear();
    }
    @Override
    public int getCount() {
        Log.d("PicShowAdapter--->size:", String.valueOf(mPicShows.size()));
        return mPicShows.size() ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PicShowHolder holder;
        final Comment comment = mPicShows.get(position);

        // A new cell looks its views up once; a recycled cell reuses the holder kept in its tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.pic_grid_item,null);
            holder = new PicShowHolder();
            holder.picShowItemRootView = convertView.findViewById(R.id.pic_show_item_root);
            holder.picShowTopTag = (TextView) convertView.findViewById(R.id.pic_show_picture_top_tag);
            holder.picShowGallery = (SquareImageView) convertView.findViewById(R.id.pic_item);
            holder.picShowCount = (TextView) convertView.findViewById(R.id.pic_show_pic_count);
            holder.picShowOwner = (TextView) convertView.findViewById(R.id.pic_show_owner_nick);
            holder.picShowUpVoteCount = (TextView) convertView.findViewById(R.id.pic_show_up_vote_count);
            holder.picShowUpVote = (ImageView) convertView.findViewById(R.id.pic_show_do_up_vote);
        } else {
            holder = (PicShowHolder) convertView.getTag();
        }
        convertView.setTag(holder);
        // setTopTag and setUpVoteClick read this position, so it is refreshed on every bind,
        // recycled cells included.
        holder.position = position;

        // Listeners are attached again on each bind so they capture this row's comment, not the
        // one a recycled cell showed before.
        setupListener(holder, comment);

        // An empty user name is shown as blank text.
        holder.picShowOwner.setText(StringUtil.isEmpty(comment.user.getUserName()) ? "" : comment.user.getUserName());

        setTopTag(holder);

        // Counts of 10000 or more show in whole ten-thousands with a "w" suffix, truncated by
        // integer division: 25300 shows "2w", 9999 shows "9999".
        if (comment.counts.upvotes / 10000 > 0) {
            holder.picShowUpVoteCount.setText(String.valueOf(comment.counts.upvotes / 10000) + "w");
        } else {
            holder.picShowUpVoteCount.setText(String.valueOf(comment.counts.upvotes));
        }

        //init upvote personal icon
        if (comment.isUpvoted == null) {
            // A null upvote state is drawn the same as not upvoted.
            holder.picShowUpVote.setImageResource(R.drawable.upvote_normal);
        } else if (comment.isUpvoted){
            //set upvote
            holder.picShowUpVote.setImageResource(R.drawable.upvote_pressed);
        } else {
            holder.picShowUpVote.setImageResource(R.drawable.upvote_normal);
        }

        final int MAX_WIDTH = 152;
        final int MAX_HEIGHT = 152;
        // Gives "152x152", appended after Constants.IMAGE_URL_SIZE_SUBFIX to the first
        // attachment's URL.
        String imageUrlSub = String.valueOf(MAX_WIDTH)+"x"+String.valueOf(MAX_HEIGHT);
        if(comment.attachments != null) {
            // Shows the number of attachments followed by 张.
            holder.picShowCount.setText(String.valueOf(comment.attachments.size()) + "张");
            //set personal default draw
            // Only the first attachment is loaded. Ion puts it into the view only while the view
            // still waits for this load, so a recycled cell keeps its own picture.
            Ion.with(mContext).load(comment.attachments.get(0).url + Constants.IMAGE_URL_SIZE_SUBFIX
                    + imageUrlSub).withBitmap().placeholder(R.drawable.image_holder).intoImageView(holder.picShowGallery);
        }

        return convertView;
    }


    public class PicShowHolder {
        View picShowItemRootView;

        TextView picShowTopTag;

        /**
         * picShowGallery:展示图片的gallery
         */
        SquareImageView picShowGallery;

        /**
         * picShowCount:图片个数
         */
        TextView picShowCount;

        /**
         * 图片分享者
         */
        TextView picShowOwner;

        /**
         * 图片的赞的数目
         */
        TextView picShowUpVoteCount;

        /**
         * 赞，点击切换是否已经赞的状态
         */
        ImageView picShowUpVote;

        /**
         * position:用来区分是第几个项目,具体如下0->1...5->end
         */
        int position;
    }


    /**
     * Positions 0 to 4 get a background built from their own top1 to top5 color; any later
     * position hides the tag. The text is set in every case: position 2 gets the top3 color and
     * "TOP3", while position 7 gets "TOP8" but stays hidden.
     */
    public void setTopTag(final PicShowHolder holder) {
        // recycled views may have hidden the tag before
        holder.picShowTopTag.setVisibility(View.VISIBLE);
        switch (holder.position) {
            case 0:
                holder.picShowTopTag.setBackgroundDrawable(
                        PicShowPictureTopTagUtil.getPicShowTagBackGround(mContext,
                                mContext.getResources().getColor(R.color.pic_show_up_vote_top1)));
                break;
            case 1:
                holder.picShowTopTag.setBackgroundDrawable(
                        PicShowPictureTopTagUtil.getPicShowTagBackGround(mContext,
                                mContext.getResources().getColor(R.color.pic_show_up_vote_top2)));
                break;
            case 2:
                holder.picShowTopTag.setBackgroundDrawable(
                        PicShowPictureTopTagUtil.getPicShowTagBackGround(mContext,
                                mContext.getResources().getColor(R.color.pic_show_up_vote_top3)));
                break;
            case 3:
                holder.picShowTopTag.setBackgroundDrawable(
                        PicShowPictureTopTagUtil.getPicShowTagBackGround(mContext,
                                mContext.getResources().getColor(R.color.pic_show_up_vote_top4)));
                break;
            case 4:
                holder.picShowTopTag.setBackgroundDrawable(
                        PicShowPictureTopTagUtil.getPicShowTagBackGround(mContext,
                                mContext.getResources().getColor(R.color.pic_show_up_vote_top5)));
                break;
            default:
                holder.picShowTopTag.setVisibility(View.GONE);
                break;
        }
        holder.picShowTopTag.setText("TOP"+String.valueOf(holder.position + 1));

    }

    /**
     * Picks the comment at holder.position when clicked; a null or false isUpvoted sends
     * upvoteComment, true sends deleteUpvoteComment. The model's count and flag change only after
     * the call succeeds, and the holder's icon and count are redrawn with the same "w" formatting
     * as getView. On failure ErrorUtils reports the error and the model and views stay as they
     * were.
     */
    public void setUpVoteClick(final PicShowHolder holder) {

        final Comment comment = mPicShows.get(holder.position);
        if( comment.isUpvoted == null || !comment.isUpvoted) {
            //点赞
            TopicNetwork.getInstance().upvoteComment(comment.id, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    // The model is updated too, so later binds in getView show the new count and
                    // icon.
                    comment.counts.upvotes ++;
                    comment.isUpvoted = true;
                    //更改ICON
                    holder.picShowUpVote.setImageResource(R.drawable.upvote_pressed);
                    //更改数目
                    if (comment.counts.upvotes / 10000 > 0) {
                        holder.picShowUpVoteCount.setText(String.valueOf(comment.counts.upvotes / 10000)+ "w");
                    } else {
                        holder.picShowUpVoteCount.setText(String.valueOf(comment.counts.upvotes));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorUtils.Failure(mContext, error);
                }
            });

        } else {
            //取消赞
            TopicNetwork.getInstance().deleteUpvoteComment(comment.id, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    // Undoes the upvote in the model the same way, so rebinding draws the normal
                    // icon.
                    comment.counts.upvotes --;
                    comment.isUpvoted = false;
                    //更改ICON
                    holder.picShowUpVote.setImageResource(R.drawable.upvote_normal);
                    //更改数目
                    if (comment.counts.upvotes / 10000 > 0) {
                        holder.picShowUpVoteCount.setText(String.valueOf(comment.counts.upvotes/ 10000)+ "w");
                    } else {
                        holder.picShowUpVoteCount.setText(String.valueOf(comment.counts.upvotes));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorUtils.Failure(mContext, error);
                }
            });
        }
    }


    /**
     * Upvoting needs membership in mForum as checked by CheckForumJoinUtil; otherwise a join
     * prompt appears and no request is sent.
     */
    public void setupListener(final PicShowHolder holder, final Comment comment) {
        holder.picShowUpVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckForumJoinUtil.isJoined(mForum)) {
                    setUpVoteClick(holder);
                } else {
                    CheckForumJoinUtil.doJoinAlert(mForum, mContext);
                }
            }
        });

        holder.picShowItemRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toPicShowDetail = new Intent();
                toPicShowDetail.setClass(mContext, PicShowDetailActivity.class);
                // The detail screen gets the topic last passed to setPicShowActivity, null if none
                // was, plus the tapped comment, each wrapped by Parcels.
                toPicShowDetail.putExtra("pic_show_activity", Parcels.wrap(mPicShow));
                toPicShowDetail.putExtra("pic_show", Parcels.wrap(comment));
                mContext.startActivity(toPicShowDetail);
            }
        });
    }


    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids change when items are inserted or cleared.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mPicShows.get(position);
    }

}
