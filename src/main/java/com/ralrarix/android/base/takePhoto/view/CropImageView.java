package com.ralrarix.android.base.takePhoto.view;

/**
 * The crop frame's shapes.
 */
public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
