/*
 * Shows a full-screen translucent popup for picking one episode from a list of videos. The
 * constructor groups the videos into sections of SECTION_SIZE, then shows a horizontal row of
 * section buttons above a list of the first section's episodes. Tapping a section button refills
 * the shared lvData list with that section and refreshes the list. Tapping an episode hands it to
 * the OnVideoSelectedListener and closes the popup.
 */
package cn.zenvoto.family.activity.video;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.zenvoto.family.R;
import cn.zenvoto.family.adapter.CommonAdapter;
import cn.zenvoto.family.adapter.CommonViewHolder;
import cn.zenvoto.family.model.Video;
import cn.zenvoto.family.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class AnimSelectionsPopupWindow extends PopupWindow {
    /**
     * Episodes per section; section labels are computed from it, so the section at index p is
     * labelled as starting at episode p * SECTION_SIZE + 1.
     */
    private static final int SECTION_SIZE = 10;
    private String animName;
    private ArrayList<Video> videos;
    /**
     * One inner list per section, shared by reference with SectionAdapter and read again by
     * SectionViewHolder clicks.
     */
    private List<List<Video>> data = new ArrayList<>();
    /**
     * Episodes now on screen; it is the list VideoAdapter is built with, so sections are switched
     * by refilling it in place instead of assigning a new list.
     */
    private List<Video> lvData = new ArrayList<>();
    private RecyclerView rvSection;
    private ListView lvVideo;
    private LinearLayoutManager sectionLayoutManager;
    private SectionAdapter sectionAdapter;
    private VideoAdapter lvVideoAdapter;
    public OnVideoSelectedListener onVideoSelectedListener;

    public AnimSelectionsPopupWindow(Context context, ArrayList<Video> videos, String animName, OnVideoSelectedListener onVideoSelectedListener) {
        super(context);
        this.onVideoSelectedListener = onVideoSelectedListener;
        this.animName = animName;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_viedeo_selections, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);    //设置 PopupWindow 可获得焦点
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);    //设置 PopupWindow 的背景
        lvVideo = (ListView) view.findViewById(R.id.lv_video);
        rvSection = (RecyclerView) view.findViewById(R.id.rv_section);
        sectionLayoutManager = new LinearLayoutManager(context);
        sectionLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSection.setLayoutManager(sectionLayoutManager);
        // The adapter keeps this same data list, so the sections added a few lines below are what
        // the row shows.
        sectionAdapter = new SectionAdapter(data);
        rvSection.setAdapter(sectionAdapter);
        this.videos = videos;
        data.addAll(ListUtils.splitList(videos, SECTION_SIZE));
        // With zero or one section there is nothing to switch between, so the section row is
        // hidden.
        if (data.size() <= 1) {
            rvSection.setVisibility(View.GONE);
        }
        // The list starts with the first section; with no episodes there is none and it stays
        // empty.
        if (!data.isEmpty()) {
            lvData.addAll(data.get(0));
        }
        lvVideoAdapter = new VideoAdapter(context, lvData);
        lvVideo.setAdapter(lvVideoAdapter);
        lvVideo.setOnItemClickListener(onItemClickListener);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the current section's list in the adapter, not the full video
            // list.
            Video video = lvVideoAdapter.getItem(position);
            // With no listener set, the tap does nothing and the popup stays open.
            if (onVideoSelectedListener != null) {
                onVideoSelectedListener.onVideoSelected(video);
                dismiss();
            }
        }
    };

    class VideoAdapter extends CommonAdapter<Video> {


        public VideoAdapter(Context context, List<Video> data) {
            super(context, data, R.layout.item_popup_video_selections_listview);
        }

        @Override
        public void convert(CommonViewHolder helper, int position, Video item) {
            // The label uses the video's own number, not its position in the list; for example,
            // number 12 gives 第12集.
            helper.setText(R.id.tv_video_num, "第" + item.getVideoNumber() + "集");
            String videoName = item.getVideoName();
            // Videos with a null or empty name show the anime name instead.
            if (TextUtils.isEmpty(videoName)) {
                videoName = animName;
            }
            helper.setText(R.id.tv_video_title, videoName);
        }
    }

    class SectionAdapter extends RecyclerView.Adapter<SectionViewHolder> {
        private List<List<Video>> data;

        public SectionAdapter(List<List<Video>> data) {
            this.data = data;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_video_selections, null);
            SectionViewHolder viewHolder = new SectionViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SectionViewHolder holder, int position) {
            StringBuffer sb = new StringBuffer();
            List<Video> videos = data.get(position);
            // Labels assume every earlier section is full. For example, position 2 gives a start
            // of 21, and a 10-video section ends at 10 + 21 - 1 = 30, showing "21 - 30". A last
            // section holding one video at position 3 shows just "31".
            int startNum = position * SECTION_SIZE + 1;
            sb.append(startNum);
            if (videos.size() > 1) {
                int endNum = videos.size() + startNum - 1;
                sb.append(" - ").append(endNum);
            }
            holder.btnSection.setText(sb);
        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public Button btnSection;

        public SectionViewHolder(View itemView) {
            super(itemView);
            // The whole item view takes the click, not only the button.
            itemView.setOnClickListener(this);
            btnSection = (Button) itemView.findViewById(R.id.btn_section);
        }

        @Override
        public void onClick(View view) {
            // The tapped section's videos replace the list contents, and the ListView is then told
            // to redraw.
            lvData.clear();
            lvData.addAll(data.get(getAdapterPosition()));
            lvVideoAdapter.notifyDataSetChanged();
        }
    }

    public interface OnVideoSelectedListener {
        void onVideoSelected(Video video);
    }

}
