/* Stand-in for the ImageWatcher library (com.github.ielse.imagewatcher, not served by a registry): only the members the app calls. */
package com.github.ielse.imagewatcher;

import android.app.Activity;
import android.net.Uri;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/** Shows an activity's photos full screen in an ImageWatcher laid over its content. */
public class ImageWatcherHelper {
    private final Activity activity;
    private final ImageWatcher.Loader loader;

    private ImageWatcherHelper(Activity activity, ImageWatcher.Loader loader) {
        this.activity = activity;
        this.loader = loader;
    }

    public static ImageWatcherHelper with(Activity activity, ImageWatcher.Loader loader) {
        return new ImageWatcherHelper(activity, loader);
    }

    /** Opens the viewer on urlList at the photo shown by i (one of imageGroupList). */
    public void show(ImageView i, SparseArray<ImageView> imageGroupList, List<Uri> urlList) {
        int index = imageGroupList.keyAt(Math.max(0, imageGroupList.indexOfValue(i)));
        if (urlList.isEmpty()) return;
        ImageWatcher watcher = new ImageWatcher(activity, loader, urlList, Math.min(index, urlList.size() - 1));
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(watcher, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
