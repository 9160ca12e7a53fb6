/*
 * Turns a JPEG file into a face feature with the engine, and writes the engine's template library
 * to disk. getFeatureFromJpg checks the path, decodes a down-sampled ARGB bitmap, and builds gray
 * and RGB copies of it. It then detects at most one face and extracts its feature, returning null
 * at the first step that fails. activateAndUpdateLocalFeatureLib enables newly added templates and
 * saves the whole library to the file named in FaceConfigs.
 */
package com.ralrarix.android.FCManager.hanwang.biz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.gardanex.faceRec.FaceCoreHelper;
import com.ralrarix.android.FCManager.hanwang.facelib.FaceConfigs;
import com.ralrarix.android.FCManager.hanwang.util.FileUtils;

import java.io.File;

public class FaceBiz {

    public byte[] getFeatureFromJpg(byte[] handle, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Only paths ending in ".jpg", in any case, pass; ".jpeg" is turned away.
        if (filePath.length() < 4 || (!".jpg".equals(filePath.substring(filePath.length() - 4).toLowerCase()))) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        Bitmap bitmap = getCompressBitmap(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] temp = new int[width * height];
        bitmap.getPixels(temp, 0, width, 0, 0, width, height);

        // One byte per pixel of the decoded bitmap, whose size can be smaller than the file's own.
        byte[] g = new byte[width * height];
        getGrayFromARGB(temp, width, height, g);

        byte[] b1 = new byte[width * height * 3];// 调用第二个检测接口需要RGB数据
        // 由于JPG格式是一定会RGB的，所以这里默认转换RGB数据
        FaceCoreHelper.HwARGBTORGB(width, height, temp, b1);

        // Recycled once both copies exist, since only the arrays are used from here on.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        int[] countF = new int[1];
        countF[0] = 1;// 设置人脸最大值
        // 228 ints of detection data per face
        int[] b2 = new int[countF[0] * 228];
        // 使用第二个接口检测人脸才可以获得年龄、性别等多属性
        int iDetectR = FaceCoreHelper.HwDetectMultiFaceByRGB(handle, g, b1, width,
                height, b2, countF);
        if (iDetectR != 0) {
            return null;
        }

        int[] iFSize = new int[1];
        // The engine reports the feature length, so b3 is sized to whatever it returns.
        FaceCoreHelper.HwGetFeatureSize(handle, iFSize);
        byte[] b3 = new byte[iFSize[0]];

        // 这里传入RGB数据
        int iGetFR = FaceCoreHelper.HwGetFaceFeatureEx(handle, b1, width, height,
                b2, b3);
        if (iGetFR != 0) {
            return null;
        }

        return b3;
    }

    /**
     * Reads the image size first without decoding pixels, then decodes with a sample size of 2, or
     * ceil(short side / 1024) when the short side exceeds 1024. For 3000x4000 this gives
     * ceil(3000/1024) = 3, which BitmapFactory rounds down to the power of 2, so the result is
     * about 1500x2000. A file that can't be decoded yields null.
     */
    private Bitmap getCompressBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int minWh = Math.min(width, height);
        int sampleSize = 2;// 默认是2的整数倍的压缩
        final int MaxLen = 1024;
        if (minWh > MaxLen) {
            double ceil = Math.ceil(minWh / (MaxLen * 1.0));
            sampleSize = (int) ceil;
        }
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Each gray value is the mean of the three channels: r=200, g=150, b=100 gives 150, stored as
     * the byte -106 with bits 0x96.
     */
    private void getGrayFromARGB(int[] pixels, int iWidth, int iHeight,
                                 byte[] grayOut) {
        for (int i = 0; i < iHeight; i++) {
            for (int j = 0; j < iWidth; j++) {
                int w = iWidth * i + j;
                int r = (pixels[w] & 0x00FF0000) >> 16;
                int g = (pixels[w] & 0x0000FF00) >> 8;
                int b = (pixels[w] & 0x000000FF);
                int gray = (r + g + b) / 3;
                grayOut[w] = (byte) gray;
            }
        }
    }


    public void activateAndUpdateLocalFeatureLib() {
        FaceCoreHelper.HwEnableLibNewTplt();

        // The size is asked for first so the buffer can be allocated to fit the library.
        int[] temp = new int[1];
        FaceCoreHelper.HwGetTempletLibSize(temp);

        byte[] b1 = new byte[temp[0]];
        FaceCoreHelper.HwGetTempletLib(b1, temp);

        FileUtils.writeBytes(b1, FaceConfigs.HW_FEATURE_LIB_FILE);
    }
}
