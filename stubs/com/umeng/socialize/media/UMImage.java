// Stand-in for Umeng social's UMImage: the image of a share, given by its URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String imageUrl) {
    }
}
