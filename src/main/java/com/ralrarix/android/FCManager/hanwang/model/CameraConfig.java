/*
 * Immutable record of a camera id, a preview size and two rotation angles, written and read whole
 * through Java serialization, which is why it implements Serializable.
 */
package com.ralrarix.android.FCManager.hanwang.model;

import java.io.Serializable;

/** Camera settings of the offline face engine, kept in Constants.CAMERA_CONFIG_FILE. */
public class CameraConfig implements Serializable {
    /**
     * Fixed, so stored files stay readable; changing it makes reading old files throw
     * InvalidClassException, an IOException that FileUtils.readObject logs and turns into null.
     */
    private static final long serialVersionUID = 1L;

    private final int cameraId;
    private final int width;
    private final int height;
    private final int previewAngle;
    private final int pictureAngle;

    public CameraConfig(int cameraId, int width, int height, int previewAngle, int pictureAngle) {
        this.cameraId = cameraId;
        this.width = width;
        this.height = height;
        this.previewAngle = previewAngle;
        this.pictureAngle = pictureAngle;
    }
}
