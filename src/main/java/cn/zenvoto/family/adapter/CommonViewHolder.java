/*
 * Wraps one inflated row of a CommonAdapter. The constructor inflates the layout and stores the
 * holder in the row's tag, and get returns that holder when the recycled row is passed back.
 * getView caches child lookups by id, so each successful findViewById runs once per row. The
 * setter methods fetch the child through getView and apply one change.
 */
package cn.zenvoto.family.adapter;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * CommonAdapter 的行缓存：保存在 convertView 的 tag 里，按 id 缓存子 View。
 */
public class CommonViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Inflating with the parent but with attachToRoot false applies the parent's layout params
        // without adding the row; the list adds the returned view itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * 复用 convertView 上的 holder，没有时新建一行
     */
    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // The instanceof check also rejects a null tag, so any row not built here gets a fresh
        // holder.
        if (convertView != null && convertView.getTag() instanceof CommonViewHolder) {
            return (CommonViewHolder) convertView.getTag();
        }
        return new CommonViewHolder(context, parent, layoutId);
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        // An id that finds no view is looked up again on the next call, because the stored null
        // reads back as null.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The result type comes from the assignment at the call site, so a view of another class
        // fails there with ClassCastException.
        return (V) view;
    }

    public void setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }

    /**
     * An int argument picks this overload and is read as a string resource id, not as text; pass
     * String.valueOf to show a number.
     */
    public void setText(int viewId, @StringRes int resId) {
        TextView tv = getView(viewId);
        tv.setText(resId);
    }

    /**
     * @param colorRes 颜色资源 id，如 R.color.colorPrimary
     */
    public void setTextColor(int viewId, @ColorRes int colorRes) {
        TextView tv = getView(viewId);
        // Resolves the resource to a color int through the row's context, so a raw color int
        // passed here would be treated as a resource id.
        tv.setTextColor(ContextCompat.getColor(mConvertView.getContext(), colorRes));
    }

    public void displayImage(int viewId, String url, DisplayImageOptions options) {
        ImageView iv = getView(viewId);
        // Uses the ImageLoader singleton, which must already be initialised;
        // KanKanApplication.onCreate does this.
        ImageLoader.getInstance().displayImage(url, iv, options);
    }

    public void setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }

    public void setEnabled(int viewId, boolean enabled) {
        getView(viewId).setEnabled(enabled);
    }

    public void setImageResource(int viewId, @DrawableRes int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
    }

    public void setProgress(int viewId, int progress) {
        ProgressBar pb = getView(viewId);
        pb.setProgress(progress);
    }
}
