/*
 * Shows CommodityType entries as a row of buttons in a RecyclerView and tracks one selected type.
 * The selected button is drawn disabled, and the adapter remembers that button so a later
 * selection can re-enable it. Selecting a type through a tap or setItemSelected posts that
 * CommodityType on the default EventBus for subscribers to react to.
 */
package cn.zenvoto.family.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.zenvoto.family.R;
import cn.zenvoto.family.model.CommodityType;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VideoRecommendCommAdapter extends RecyclerView.Adapter<VideoRecommendCommAdapter.VideoRecommendCommViewHolder>{



    private List<CommodityType> data;
    /**
     * The button last known to show the selected type; it is updated on bind and on selection so
     * the old button can be re-enabled.
     */
    private View lastSelectedView;

    /**
     * Index into data of the selected type; starts at 0, so the first type is selected before any
     * tap.
     */
    public int currentSelectPostion = 0;
    public VideoRecommendCommAdapter(List<CommodityType> data) {
        this.data = data;
    }

    @Override
    public VideoRecommendCommViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_recommend_comm, null);
        return new VideoRecommendCommViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VideoRecommendCommViewHolder holder, int position) {
        CommodityType commodityType = data.get(position);
        holder.videoRecommendCommodity = commodityType;
        holder.tvTypeName.setText(commodityType.getTypeName());
        // Buttons are recycled: each bind sets the state again and records the button now showing
        // the selected type, so setItemSelected can later re-enable it.
        if (position == currentSelectPostion) {
            lastSelectedView = holder.tvTypeName;
        }
        holder.tvTypeName.setEnabled(position != currentSelectPostion);
    }

    /**
     * The order of steps matters: the old button is re-enabled before the new one is disabled, so
     * a tap on the already selected button still leaves it disabled.
     */
    public void setItemSelected(View view, int position){
        if (lastSelectedView != null) {
            lastSelectedView.setEnabled(true);
        }
        view.setEnabled(false);
        lastSelectedView = view;
        currentSelectPostion = position;
        // Posts the CommodityType object itself, so subscribers to that event type receive the
        // newly selected type.
        EventBus.getDefault().post(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class VideoRecommendCommViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public Button tvTypeName;
        public VideoRecommendCommViewHolder(View itemView) {
            super(itemView);
            tvTypeName = (Button)itemView.findViewById(R.id.tv_type_name);

            tvTypeName.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap before the next layout after a data change has no position yet and is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            setItemSelected(view, getAdapterPosition());
        }

        /**
         * Holds the CommodityType most recently bound to this holder.
         */
        public CommodityType videoRecommendCommodity;
    }


}
