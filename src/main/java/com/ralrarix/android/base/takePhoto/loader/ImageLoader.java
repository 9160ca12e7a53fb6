package com.ralrarix.android.base.takePhoto.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Draws a local picture file into an ImageView for the picker.
 */
public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
