// Stand-in for Umeng social's SocializeEntity: the content being shared.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMImage;

public class SocializeEntity {
    public String title;
    public String content;
    public String targetUrl;
    public UMImage image;
}
