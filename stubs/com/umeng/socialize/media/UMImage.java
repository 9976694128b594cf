/* Stand-in for Umeng social SDK (com.umeng.socialize.media): an image to share, by URL or resource. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
