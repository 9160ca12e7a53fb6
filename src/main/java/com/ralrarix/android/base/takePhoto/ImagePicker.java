/*
 * A single process-wide instance holds the picker settings as mutable fields with defaults: camera
 * cell shown, cropping on, a limit of one picture, a rectangle frame, and an 800 x 800 focus box
 * and output. Nothing resets these values, so a setting changed for one pick still applies to
 * later picks until it is set again.
 */
package com.ralrarix.android.base.takePhoto;

import com.ralrarix.android.base.takePhoto.loader.ImageLoader;
import com.ralrarix.android.base.takePhoto.view.CropImageView;

/**
 * The photo picker's settings, given once by the main screen and read by ImageGridActivity.
 * A picked photo is cropped to the focus box's aspect ratio and scaled to outPutX x outPutY.
 */
public class ImagePicker {

    /**
     * ImageGridActivity returns this result code with the picked list, so callers compare
     * resultCode against it and not against RESULT_OK.
     */
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final ImagePicker instance = new ImagePicker();

    /**
     * Null unless set; the grid then falls back to ImageView.setImageURI.
     */
    private ImageLoader imageLoader;
    private boolean showCamera = true;
    private boolean crop = true;
    private boolean saveRectangle;
    private boolean multiMode;
    private int selectLimit = 1;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    /**
     * fit uses only the ratio focusWidth / focusHeight: 800 x 600 crops to 4:3, and so would 400 x
     * 300.
     */
    private int focusWidth = 800;
    private int focusHeight = 800;
    /**
     * With crop on, the saved picture is exactly outPutX x outPutY; with crop off, these two
     * values only bound a shrink.
     */
    private int outPutX = 800;
    private int outPutY = 800;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public int getOutPutX() {
        return outPutX;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }
}
