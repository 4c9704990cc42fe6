/*
 * Lists a brand's animations and opens a video screen for the one tapped. The data list is the
 * single store shared by the fragment and its adapter. setAnimations replaces the list's contents
 * in place and tells the adapter, and onItemClick reads the tapped entry from the same list.
 * Because the adapter keeps a reference to that list rather than a copy, the calls may come in
 * either order: data set before the views exist is shown once setViews attaches the adapter.
 */
package cn.zenvoto.family.activity.type;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.activity.base.BaseFragment;
import cn.zenvoto.family.activity.video.VideoActivity;
import cn.zenvoto.family.adapter.CommonAdapter;
import cn.zenvoto.family.adapter.CommonViewHolder;
import cn.zenvoto.family.constant.ImageLoderConstants;
import cn.zenvoto.family.model.Animation;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EpisodeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView lvEpisode;
    private EpisodeAdapter episodeAdapter;
    /**
     * This list is never reassigned, so the adapter built in onCreate keeps seeing every later
     * change to it.
     */
    private ArrayList<Animation> data = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built over this same data list. setAnimations changes the list in place,
        // so the adapter sees new items after notifyDataSetChanged. The rows take the activity's
        // theme colours, so they are inflated with the activity, not its base context.
        episodeAdapter = new EpisodeAdapter(activity,data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_anim_episode;

    }

    @Override
    protected void findViews() {
        swipeRefreshLayout = find(R.id.swipe_refresh_layout);
        lvEpisode = find(R.id.lv_anim_episode);
    }

    @Override
    protected void setViews() {
        lvEpisode.setAdapter(episodeAdapter);
        lvEpisode.setOnItemClickListener(this);
    }

    /**
     * The argument must not be null, because addAll needs a collection. If this is called before
     * onCreate, the adapter is still null, and the items simply wait in the list until the adapter
     * is built over it.
     */
    public void setAnimations(List<Animation> data){
        this.data.clear();
        this.data.addAll(data);

        if( episodeAdapter!= null){
            episodeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity,VideoActivity.class);
        // The whole Animation is passed to VideoActivity as an extra under the key "anim".
        intent.putExtra("anim",data.get(position));
        activity.startActivity(intent);
    }


    /**
     * Binds one Animation to each row: its image, name, description and episode total.
     */
    class EpisodeAdapter extends CommonAdapter<Animation> {
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions displayImageOptions = ImageLoderConstants.DisplayOptions.getDefaultDisplayOptions();
        /**
         * The same list object the fragment owns, kept as the adapter's own reference.
         */
        private ArrayList<Animation> data;

        public EpisodeAdapter(Context context, ArrayList<Animation> data) {
            super(context, data, R.layout.item_anim_episode);
            this.data = data;
        }

        @Override
        public void convert(CommonViewHolder helper, int position, Animation item) {
            imageLoader.displayImage(item.getAnImage(),(ImageView)helper.getView(R.id.iv_brand),displayImageOptions);
            helper.setText(R.id.tv_anim_title,item.getAnName());
            // Eight leading spaces indent the first line of the description.
            helper.setText(R.id.tv_anim_desc,"        "+item.getAnDescription());
            // String.valueOf turns the numeric total into text for the row.
            helper.setText(R.id.tv_anim_total,String.valueOf(item.getAnTotal()));
        }
    }
}
