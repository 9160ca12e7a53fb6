/*
 * Implements ImageLoader by handing local file paths to Glide. Each path is wrapped in a file Uri
 * and loaded into the given ImageView, with DiskCacheStrategy.ALL caching both the source and the
 * resized results. Any exception thrown while building the request is caught and logged instead of
 * reaching the caller.
 */
package com.ralrarix.android.base.glid;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralrarix.android.base.R;
import com.ralrarix.android.base.takePhoto.loader.ImageLoader;

import java.io.File;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        try {
            // The same default drawable is shown while the file loads and if it fails. The width
            // and height arguments are not passed to the request, so Glide sizes the image from
            // the ImageView.
            Glide.with(activity)                             //配置上下文
                    .load(Uri.fromFile(new File(path)))      //设置图片路径
                    .placeholder(R.drawable.ic_default_image)
                    .error(R.drawable.ic_default_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)         //缓存全尺寸
                    .into(imageView);
        }catch (Exception e){
            // Only the method name is logged; the exception itself is dropped.
            Log.e("error", "displayImage: " );
        }

    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        // Preview loading differs from displayImage only in having no placeholder or error
        // drawable, so the view stays as it was until the image arrives.
        try {
            Glide.with(activity)                             //配置上下文
                    .load(Uri.fromFile(new File(path)))      //设置图片路径
                    .diskCacheStrategy(DiskCacheStrategy.ALL)         //缓存全尺寸
                    .into(imageView);

        }catch (Exception e){
            Log.e("error", "displayImagePreview: "+e.toString() );
        }
    }

    /**
     * Does nothing, so Glide's memory cache is left to Glide's own management.
     */
    @Override
    public void clearMemoryCache() {
    }
}
