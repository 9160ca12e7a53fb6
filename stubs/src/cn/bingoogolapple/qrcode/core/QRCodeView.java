/**
 * Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple.qrcode.core). The camera is a stand-in: it
 * "sees" the picture file named by the system property stub.camera (no readable picture: the camera
 * cannot open). Spotting decodes that picture once, on the main thread after startSpotAndShowRect.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    private final ImageView preview;
    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private Bitmap frame;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(GONE);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The text of the code in the picture, or null when there is none. */
    protected abstract String processBitmapData(Bitmap bitmap);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startCamera() {
        if (frame != null) return;
        String path = System.getProperty("stub.camera");
        frame = path == null ? null : BitmapFactory.decodeFile(path);
        if (frame == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) delegate.onScanQRCodeOpenCameraError();
                }
            });
            return;
        }
        preview.setImageBitmap(frame);
        // Brightness is judged only once per startCamera here, from the fixed picture, while
        // BGAQRCode reports brightness changes as live preview frames arrive.
        final boolean dark = isDark(frame);
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.onCameraAmbientBrightnessChanged(dark);
            }
        });
    }

    public void startSpotAndShowRect() {
        scanBoxView.setVisibility(VISIBLE);
        spotting = true;
        post(new Runnable() {
            @Override
            public void run() {
                // One decode attempt is made per startSpotAndShowRect here, and a null result ends
                // it without a retry, unlike BGAQRCode, which keeps trying on later camera frames
                // until a code is found.
                if (!spotting || frame == null) return;
                String result = processBitmapData(frame);
                if (result != null && delegate != null) {
                    spotting = false;
                    delegate.onScanQRCodeSuccess(result);
                }
            }
        });
    }

    public void stopCamera() {
        spotting = false;
        scanBoxView.setVisibility(GONE);
        frame = null;
        preview.setImageDrawable(null);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** Mean luma of a sample of the frame below 60 of 255. */
    private static boolean isDark(Bitmap bitmap) {
        long sum = 0;
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 8) {
            for (int x = 0; x < bitmap.getWidth(); x += 8) {
                int c = bitmap.getPixel(x, y);
                sum += (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
                count++;
            }
        }
        return count > 0 && sum / count < 60;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
