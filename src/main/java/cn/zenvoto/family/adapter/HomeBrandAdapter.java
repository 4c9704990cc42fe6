/*
 * Shows brand logos in a RecyclerView, one row per Brand, with no header or footer, so adapter
 * positions equal list indices. Logos load through the shared ImageLoader using options built once
 * in the constructor. A tap is forwarded to an optional AdapterView.OnItemClickListener set with
 * setOnItemClickListener.
 */
package cn.zenvoto.family.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.zenvoto.family.R;
import cn.zenvoto.family.model.Brand;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class HomeBrandAdapter extends RecyclerView.Adapter {

    private ArrayList<Brand> data;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private AdapterView.OnItemClickListener onItemClickListener;
    private DisplayImageOptions options;

    public HomeBrandAdapter(ArrayList<Brand> data) {
        this.data = data;
        // Logos are cached on disk, decoded as RGB_565 (two bytes per pixel, no alpha), subsampled
        // by whole-number factors, and show a placeholder while loading.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.default_image_on_loading_circle)
                .considerExifParams(false)
                .build();
    }

    class CharacterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView ivCharacter;
        public int position;

        public CharacterViewHolder(View itemView) {
            super(itemView);
            this.ivCharacter = (ImageView)itemView.findViewById(R.id.iv_character);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, a tap does nothing; otherwise the listener gets a null parent,
            // the tapped view, the adapter position and the view's id.
            if (onItemClickListener != null){
                onItemClickListener.onItemClick(null, view, getAdapterPosition(), view.getId());
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public Brand getItem(int position){
        return data.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CharacterViewHolder characterViewHolder = (CharacterViewHolder)holder;
        // The holder also keeps the position it was last bound to.
        characterViewHolder.position = position;
        imageLoader.displayImage(getItem(position).getBrandLogo(), characterViewHolder.ivCharacter, options);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout params on the item layout's root element are not
        // applied.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_brand, null);
        return new CharacterViewHolder(itemView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
