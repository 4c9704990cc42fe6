/*
 * Feeds a RecyclerView a list of Animation items framed by a required header view at position 0
 * and an inflated footer at position data.size()+1, so every row position is its data index plus
 * one. The footer holds a loading notice and a no-data notice, and setOnLoading and setIsHasMore
 * switch their visibility. Binding a row loads its image through the shared ImageLoader and sets
 * its title and grade, unless the holder already shows the same Animation object. Tapping a row
 * starts VideoActivity with that Animation as the "anim" extra.
 */
package cn.zenvoto.family.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.video.VideoActivity;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.model.Animation;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeAnimAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Animation> data;
    private Activity activity;
    private DisplayImageOptions displayOptions;

    /**
     * Process-wide ImageLoader singleton; every row's image request goes through it.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Each of these single views backs the only holder of its type, so the same view object is
     * handed to RecyclerView every time that type is created.
     */
    private final View header;
    private final View footer;
    private View footerLoading;
    private View footerNoData;

    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    private static final int ITEM_VIEW_TYPE_FOOTER = 2;

    public boolean isHeader(int position) {
        return position == 0;
    }

    /**
     * With 3 items the count is 5 and the footer is position 4, which is 3+1.
     */
    public boolean isFooter(int position) {
        return position == data.size()+1;
    }


    public HomeAnimAdapter(Activity activity, View header, List<Animation> data) {
        if (header == null) {

            // The header must exist because position 0 is always reported as the header row.
            throw new IllegalArgumentException("header may not be null");
        }

        this.activity = activity;
        this.header = header;
        this.data = data;

        this.displayOptions = ImageLoderConstants.DisplayOptions.getCardViewDefaultDisplayImageOptions();

        // Inflated with no parent, so layout params on the layout's root element are not applied.
        this.footer = LayoutInflater.from(activity).inflate(R.layout.layout_home_footer,null);
        this.footerLoading = footer.findViewById(R.id.layout_loading_notice);
        this.footerNoData = footer.findViewById(R.id.layout_no_data);
    }

    /**
     * when the data from server is loading
     * the loading layout should be visible
     * @param isOnLoading
     */
    public void setOnLoading(boolean isOnLoading) {
        // Passing false hides both notices, so the footer shows neither until setIsHasMore(false)
        // is called.
        if (isOnLoading) {
            this.footerLoading.setVisibility(View.VISIBLE);
            this.footerNoData.setVisibility(View.GONE);
        } else {
            this.footerLoading.setVisibility(View.GONE);
            this.footerNoData.setVisibility(View.GONE);
        }
    }

    /**
     * when there is no more data from server
     * the loading layout should gone and need to display a no data view
     * @param isHasMore
     */
    public void setIsHasMore(boolean isHasMore) {
        // Passing true changes nothing, so the footer keeps whatever state setOnLoading left.
        if (!isHasMore) {
            this.footerLoading.setVisibility(View.GONE);
            this.footerNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = ITEM_VIEW_TYPE_ITEM;

        // The header check runs first; with an empty list the count is 2, position 0 is the header
        // and position 1 the footer.
        if (isHeader(position)) {
            viewType = ITEM_VIEW_TYPE_HEADER;
        } else if (isFooter(position)) {
            viewType = ITEM_VIEW_TYPE_FOOTER;
        }

        return viewType;
    }

    public Animation getItem(int position){
        // Position 1 maps to data index 0; the header or footer position would map to -1 or
        // data.size() and fail the list lookup.
        int dataPosition = position-1;
        return data.get(dataPosition);
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the header and the footer, so an empty list still shows both.
        return data.size()+2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            holder = new HeaderHolder(header);
        } else if(viewType == ITEM_VIEW_TYPE_FOOTER) {
            holder = new FooterHolder(footer);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_anim, parent, false);
            holder = new AnimHolder(activity, itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header and footer content is managed by their own views, so there is nothing to bind.
        if (isHeader(position) || isFooter(position)) {
            return;
        }
        Animation anim = data.get(position - 1);
        AnimHolder holder = (AnimHolder)viewHolder;
        Animation holderTag = holder.getTag();
        // Reference comparison: a holder that already shows this exact object skips the image
        // reload, while a different object with equal content is rebound.
        if (holderTag == null || holderTag != anim) {
            imageLoader.displayImage(anim.getAnImage(), holder.ivAnim, displayOptions);
            holder.tvTitle.setText(anim.getAnName());
            float grade = anim.getAverageGrade();
            // A grade of 8.5 shows as "8.5"; zero, negative values and anything above 10 hide the
            // grade view.
            if (grade > 0 && grade <= 10) {
                holder.tvGrade.setText(String.valueOf(grade));
                holder.tvGrade.setVisibility(View.VISIBLE);
            } else {
                holder.tvGrade.setVisibility(View.GONE);
            }
            // Recording the bound object is what lets the next bind skip unchanged rows.
            holder.setTag(anim);
        }
    }

    /**
     * A non-static inner class, so onClick can reach the adapter's getItem and convert its adapter
     * position to a data index.
     */
    public class AnimHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private Activity activity;
        public TextView tvTitle;
        public TextView tvGrade;
        public ImageView ivAnim;

        public Animation tag;

        public Animation getTag() {
            return tag;
        }

        public void setTag(Animation tag) {
            this.tag = tag;
        }

        public AnimHolder(Activity activity, View itemView) {
            super(itemView);
            this.activity = activity;

            tvTitle = (TextView)itemView.findViewById(R.id.tv_anim_title);
            this.tvGrade = (TextView)itemView.findViewById(R.id.tv_anim_grade);
            ivAnim = (ImageView)itemView.findViewById(R.id.iv_anim);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap before the next layout after a data change has no position yet and is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            Intent intent = new Intent(activity, VideoActivity.class);
            intent.putExtra("anim", getItem(getAdapterPosition()));
            activity.startActivity(intent);
        }
    }

    public static class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
