package com.ralrarix.android.base.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ralrarix.android.base.entity.UserPermissionInfo;
import com.ralrarix.android.base.takePhoto.ui.ImageGridActivity;
import com.ralrarix.android.base.utils.AppManager;
import com.ralrarix.android.base.utils.Hint;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The base of the app's screens: registers itself with AppManager and holds the shared helpers
 * (dialogs, the selected project, picture files, the photo picker).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * getClass() is the runtime subclass, so each screen logs under its own simple name, not
     * BaseActivity.
     */
    protected final String TAG = getClass().getSimpleName();

    protected UserPermissionInfo userPermissionInfo;

    private ProgressDialog loading;
    /**
     * Static, so one dialog spans all activities; dismissLoading1 nulls it, which also releases
     * the context it was built with.
     */
    private static ProgressDialog loading1;
    /**
     * State compared by isClickable; both start at 0.
     */
    private int lastClickId;
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with removeActivity in onDestroy; subclasses overriding either must call super.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are closed before the window goes away; a dialog still showing when its activity
        // is destroyed leaks its window.
        dismissLoading();
        // Only the owner activity dismisses the shared dialog here; one shown with a non-Activity
        // context has no owner and stays until dismissLoading1 is called.
        if (loading1 != null && loading1.getOwnerActivity() == this) {
            dismissLoading1();
        }
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    public String getStringById(int resId) {
        return getResources().getString(resId);
    }

    public void showLoading() {
        // Skipped while finishing, so no dialog is attached to a window that is going away.
        if (isFinishing()) {
            return;
        }
        // Built once and reused, so repeated calls show a single dialog.
        if (loading == null) {
            loading = newLoading(this);
        }
        if (!loading.isShowing()) {
            loading.show();
        }
    }

    public void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /** A second loading dialog, shown by the face helpers for any screen. */
    public static void showLoading1(Context context) {
        // Any dialog already up is closed first, so at most one shared dialog exists at a time.
        dismissLoading1();
        loading1 = newLoading(context);
        if (context instanceof Activity) {
            loading1.setOwnerActivity((Activity) context);
        }
        loading1.show();
    }

    public static void dismissLoading1() {
        if (loading1 != null && loading1.isShowing()) {
            loading1.dismiss();
        }
        // Cleared even when it was not showing, so the next showLoading1 builds a dialog for its
        // own context.
        loading1 = null;
    }

    private static ProgressDialog newLoading(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void showWarning(String msg) {
        showMessage(this, msg);
    }

    public void showWarning(int resId) {
        showWarning(getStringById(resId));
    }

    public void showSuccess(String msg) {
        showMessage(this, msg);
    }

    public void showSuccess(int resId) {
        showSuccess(getStringById(resId));
    }

    public void showSuccessSign(Context context, String msg) {
        showMessage(context, msg);
    }

    private static void showMessage(Context context, String msg) {
        // A finishing activity gets a short Hint through the application context instead of a
        // dialog it could no longer show.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            Hint.Short(context.getApplicationContext(), msg);
            return;
        }
        // The button has no listener; pressing it only closes the dialog.
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
    }

    /** The selected project's id, -1 when none is selected. */
    public int getSelectUnit() {
        return SharedPreferencesUtil.getInstance(this).getSelectUnit();
    }

    public String getSelectUnitName() {
        return SharedPreferencesUtil.getInstance(this).getSelectUnitName();
    }

    /** Shrinks a photo to at most 640 px on its longer side. */
    protected Bitmap scaleBitmap(Bitmap bitmap) {
        // Example: 1280x960 gives factor 640/1280 = 0.5, so 640x480; 480x320 gives 1.33, at least
        // 1, so the bitmap is returned as is, never enlarged.
        float factor = 640f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return factor >= 1 ? bitmap : zoom(bitmap, factor);
    }

    /** Scales a card photo to a quarter of the screen width. */
    protected Bitmap scale(Bitmap bitmap) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: a 1080 px screen and a 540 px bitmap give 1080/(540*4) = 0.5, so 270 px wide;
        // unlike scaleBitmap this can enlarge.
        return zoom(bitmap, dm.widthPixels / (bitmap.getWidth() * 4.0f));
    }

    private static Bitmap zoom(Bitmap bitmap, float factor) {
        Matrix matrix = new Matrix();
        matrix.postScale(factor, factor);
        // Passing true for the filter smooths the result while it is scaled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap as a JPEG file. */
    public static void saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File file = new File(path);
        // The mkdirs result is ignored; a parent that could not be made surfaces as the
        // FileNotFoundException caught below.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the most detail; JPEG drops any alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes src shrunk to fit w x h (never enlarged) as a JPEG to out. */
    public void resize(Bitmap src, File out, int w, int h) {
        if (src == null) {
            return;
        }
        // The smaller ratio keeps the aspect: 2000x1000 into 500x500 gives min(0.25, 0.5) = 0.25,
        // so 500x250; a factor of 1 or more saves src unscaled.
        float factor = Math.min((float) w / src.getWidth(), (float) h / src.getHeight());
        saveBitmap(out.getAbsolutePath(), factor >= 1 ? src : zoom(src, factor));
    }

    /** The picture stored at path (as resize wrote it); src when it cannot be read. */
    public static Bitmap savePicToSdcard(String path, Bitmap src) {
        // decodeFile returns null for a missing or undecodable file, hence the fallback to src.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap != null ? bitmap : src;
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // createBitmap sizes the result to the rotated bounds, so 90 or 270 degrees swaps width
        // and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static String formatTime(long millis, String pattern) {
        // Locale.CHINA fixes digits and names; the time zone stays the device default.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** "yyyy-MM-dd". */
    protected String getTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** Lower-case hex MD5. */
    public static String getMD5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two hex digits (byte -1 gives "ff"), so the 16-byte digest always
            // yields 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including null data, yields the empty string instead of an exception.
            return "";
        }
    }

    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** True for a coordinate the locator gives when it has no fix (0 or 4.9E-324). */
    public static boolean getDouble(double value) {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one, so real
        // negative coordinates are never matched.
        return value == 0 || value == Double.MIN_VALUE;
    }

    /** Now, in milliseconds since the epoch (the same instant in Beijing as anywhere). */
    public static long getBjTime() {
        return System.currentTimeMillis();
    }

    /** Now, in seconds since the epoch. */
    protected int getSecondTimestampTwo() {
        // The cast keeps seconds only while they fit in a signed 32-bit int.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** False for a second click on the same view within a second. */
    protected boolean isClickable(int viewId) {
        long now = System.currentTimeMillis();
        // Example for one id: clicks at 0, 600 and 1500 ms give true, false, false; the rejected
        // click at 600 also resets lastClickTime, so 1500 is only 900 ms later.
        boolean clickable = viewId != lastClickId || now - lastClickTime > 1000;
        lastClickId = viewId;
        lastClickTime = now;
        return clickable;
    }

    /** Takes a photo: ImageGridActivity answers request 100 with ImagePicker.RESULT_CODE_ITEMS. */
    public void imagePicker(Activity activity) {
        Intent intent = new Intent(activity, ImageGridActivity.class);
        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true);
        activity.startActivityForResult(intent, 100);
    }

    /** Takes a face photo into the file with the camera (extra "camera" 1: the front lens); no camera: finishes. */
    protected void takeFacePhoto(File photo, int requestCode) {
        // Deleting first means a file found afterwards came from this capture.
        photo.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getPackageName() + ".updateFileProvider", photo));
        // The grants let the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (getIntent().getIntExtra("camera", 0) == 1) {
            // These extras are only hints; a camera app may ignore them and open its default lens.
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        }
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Hint.Short(this, "没有可用的相机");
            finish();
        }
    }

    protected void hideInput() {
        View view = getCurrentFocus();
        // With no focused view the decor view's window token is used, so the keyboard still hides.
        hideInputKeyboard(view != null ? view : getWindow().getDecorView());
    }

    protected void hideInputKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
