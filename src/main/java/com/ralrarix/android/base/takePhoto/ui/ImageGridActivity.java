/*
 * onCreate picks the mode, and both a grid click and a finished camera shot end in deliver, which
 * decodes, fits, saves and finishes. takeFile is the only state that must survive the trip to the
 * camera, so it is saved in the instance state and restored first. In TAKE mode, the camera opens
 * only on a fresh create, so a recreated screen waits for onActivityResult instead of opening a
 * second camera. A cancelled shot ends with RESULT_CANCELED in TAKE mode, but leaves the grid open
 * in grid mode.
 */
package com.ralrarix.android.base.takePhoto.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralrarix.android.base.R;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.takePhoto.ImagePicker;
import com.ralrarix.android.base.takePhoto.bean.ImageItem;
import com.ralrarix.android.base.utils.Hint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks one picture: with the extra TAKE it opens the camera at once, else it shows the device's
 * pictures (and a camera cell). The picture is cropped and scaled to the ImagePicker settings,
 * written to a new JPEG and answered with RESULT_CODE_ITEMS and EXTRA_RESULT_ITEMS.
 * The camera writes to EXTRA_OUTPUT, the file:// Uri of IMG_<millis>.jpg in
 * getExternalFilesDir(DIRECTORY_PICTURES) (the cache dir when there is none).
 */
public class ImageGridActivity extends Activity {

    public static final String EXTRAS_TAKE_PICKERS = "TAKE";
    /**
     * onActivityResult ignores every result that does not carry this code.
     */
    private static final int REQUEST_CODE_TAKE = 1001;

    private final ImagePicker picker = ImagePicker.getInstance();
    /**
     * The file the camera was told to write; null until takePicture runs, or restored from the
     * saved state.
     */
    private File takeFile;
    private boolean take;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        take = getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false);
        // Restored before the mode is chosen, so a result that arrives after the screen is
        // recreated can still find the shot.
        if (savedInstanceState != null && savedInstanceState.getString("takeFile") != null) {
            takeFile = new File(savedInstanceState.getString("takeFile"));
        }
        if (!take) {
            showGrid();
        } else if (savedInstanceState == null) {
            takePicture();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (takeFile != null) {
            // Saved as an absolute path string and rebuilt with new File in onCreate.
            outState.putString("takeFile", takeFile.getAbsolutePath());
        }
    }

    private File outputDir() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable, so the app's
        // internal cache dir is used instead.
        if (dir == null) {
            dir = getCacheDir();
        }
        // Creates the directory if it is missing; a false result for a directory that already
        // exists does no harm.
        dir.mkdirs();
        return dir;
    }

    private void takePicture() {
        // The name is made from the current time in milliseconds, so each shot gets its own file,
        // for example IMG_1700000000000.jpg.
        takeFile = new File(outputDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = Uri.fromFile(takeFile);
        // A file:// Uri handed to the camera, as apps of this target SDK did: the VM policy is told to
        // allow it, and the ClipData set here keeps the platform from rewriting it.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.setClipData(ClipData.newRawUri("", uri));
        // Lets the camera app read and write the Uri carried in the ClipData.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CODE_TAKE);
        } catch (ActivityNotFoundException e) {
            // When no app can take the picture, the pick ends cancelled, in grid mode as well as
            // in TAKE mode.
            Hint.Short(this, "没有可用的相机");
            cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_TAKE) {
            return;
        }
        // A camera can report RESULT_OK without writing anything; File.length is 0 for a missing
        // or empty file, so that case counts as a failure.
        if (resultCode == RESULT_OK && takeFile != null && takeFile.length() > 0) {
            deliver(takeFile.getAbsolutePath());
            // The raw shot is removed once deliver has saved its fitted PIC_ copy; finish has been
            // called, but this line still runs.
            takeFile.delete();
        } else if (take) {
            cancel();
        }
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void deliver(String path) {
        // Decodes at full size; decodeFile returns null for a file that is not a readable image.
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            Hint.Short(this, "无法读取图片");
            cancel();
            return;
        }
        // A new PIC_ file, so the delivered picture stays apart from the IMG_ shot, which gets
        // deleted.
        File out = new File(outputDir(), "PIC_" + System.currentTimeMillis() + ".jpg");
        // The fitted bitmap is written through BaseActivity.saveBitmap before its path is
        // returned.
        BaseActivity.saveBitmap(out.getAbsolutePath(), fit(src));
        ImageItem item = new ImageItem();
        item.path = out.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // A one-item ArrayList is Serializable, so the list goes in as a Serializable extra.
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        finish();
    }

    /** Crops to the focus box's aspect ratio and scales to outPutX x outPutY; without crop only shrinks to fit. */
    private Bitmap fit(Bitmap src) {
        int outX = picker.getOutPutX(), outY = picker.getOutPutY();
        int w = src.getWidth(), h = src.getHeight();
        if (!picker.isCrop()) {
            // The smaller factor keeps the aspect ratio: 1600 x 1200 into 800 x 800 gives min(0.5,
            // 0.667) = 0.5, so the result is 800 x 600.
            float f = Math.min((float) outX / w, (float) outY / h);
            // A factor of 1 or more means the picture already fits, so it is returned as it is and
            // never enlarged.
            return f >= 1 ? src : Bitmap.createScaledBitmap(src, Math.round(w * f), Math.round(h * f), true);
        }
        float ratio = (float) picker.getFocusWidth() / picker.getFocusHeight();
        int cw = w, ch = h;
        // A picture wider than the ratio loses width, otherwise it loses height: 4000 x 3000 at
        // 1:1 gives cw = 3000; 3000 x 4000 gives ch = 3000.
        if ((float) w / h > ratio) {
            cw = Math.round(h * ratio);
        } else {
            ch = Math.round(w / ratio);
        }
        // The crop is centred: for 4000 x 3000 cut to 3000 x 3000, the x offset is (4000 - 3000) /
        // 2 = 500.
        Bitmap cropped = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
        // Scaled to exactly outPutX x outPutY, so an output ratio that differs from the focus
        // ratio stretches the picture.
        return Bitmap.createScaledBitmap(cropped, outX, outY, true);
    }

    private void showGrid() {
        setContentView(R.layout.base_image_grid);
        final List<String> paths = new ArrayList<>();
        if (picker.isShowCamera()) {
            // A null entry stands for the camera cell at position 0; getView and onItemClick test
            // for null to tell it apart.
            paths.add(null);
        }
        // Newest pictures come first, and the DATA column gives each picture's file path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        // Square cells, each a third of the screen width.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = findViewById(R.id.base_image_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled view; the scale type is set again on every call because the
                // camera cell switches it to CENTER.
                ImageView iv = convertView != null ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
                iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String path = paths.get(position);
                if (path == null) {
                    iv.setScaleType(ImageView.ScaleType.CENTER);
                    iv.setImageResource(android.R.drawable.ic_menu_camera);
                } else if (picker.getImageLoader() != null) {
                    picker.getImageLoader().displayImage(ImageGridActivity.this, path, iv, size, size);
                } else {
                    // With no loader set, the file is shown directly through its file Uri.
                    iv.setImageURI(Uri.fromFile(new File(path)));
                }
                return iv;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (paths.get(position) == null) {
                    // Opens the camera from the grid; on a failed shot the grid stays.
                    takePicture();
                } else {
                    // Any other cell delivers its path, and deliver finishes the screen.
                    deliver(paths.get(position));
                }
            }
        });
    }
}
