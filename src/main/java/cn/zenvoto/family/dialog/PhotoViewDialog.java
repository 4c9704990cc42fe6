/*
 * Shows one photo from a URL full screen in a zoomable PhotoView. The constructor inflates the
 * layout and starts an asynchronous load through the shared ImageLoader. Its listener shows the
 * progress bar while loading; on success it puts the bitmap into the view and hides the bar, and
 * on failure it hides the bar and shows a short toast. A tap on the photo dismisses the dialog.
 */
package cn.zenvoto.family.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.zenvoto.family.R;
import cn.zenvoto.family.constant.ImageLoderConstants;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewDialog extends Dialog {

    private PhotoView photoView;
    private ProgressBar progressBar;

    public PhotoViewDialog(Context context, String photoUrl) {
        super(context, R.style.dialog_full_screen);
        setContentView(R.layout.dialog_photoview);

        // Both views must be looked up after setContentView, because the load callbacks below
        // write to these fields.
        photoView = (PhotoView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        // Loading starts as soon as the dialog is constructed, not when it is shown, so the image
        // may already be in place by the time show is called.
        ImageLoader.getInstance().loadImage(photoUrl, ImageLoderConstants.DisplayOptions.getDefaultDisplayOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.load_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                photoView.setImageBitmap(loadedImage);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                dismiss();
            }
        });
    }
}
