/*
 * Declares static native entry points into a library loaded when the class initializes, with no
 * Java-side logic or fields. Every method except the one returning a String returns an int. A
 * byte[] faceHandle parameter recurs across many calls; any state it carries lives in that
 * caller-owned array or in native code, not in this class.
 */
package com.gardanex.faceRec;

import android.content.Context;

public class FaceCoreHelper {

	static {
		// Runs once, when the class is initialized, so the library is bound before any native
		// method below can be invoked. If the library cannot be found or loaded, initialization
		// fails with UnsatisfiedLinkError and none of these methods is usable.
		System.loadLibrary("HWFaceRecogLibSDK");
	}

	/**
	 * Java passes primitives by value, so these calls can hand back results only through the int
	 * return value or through array arguments such as rgb_arr that the native side may write into.
	 */
	public native static int HwARGBTORGB(int w, int h, int[] arr,
			byte[] rgb_arr);

	public native static int HwNV21TORGB(int w, int h, byte[] nv21, byte[] rgb);

	public native static int HwRGBTOARGB(int w, int h, byte[] rgb, int[] argb);

	public native static int CropYUVNV21(byte[] nv21_src, int nv21_src_w,
			int nv21_src_h, int x, int y, int w, int h, int img_format,
			byte[] img_buffer);

	public native static int HwRESIZE(byte[] src, int w_src, int h_src,
			int w_dst, int h_dst, byte[] dst, int[] pixelIndex,
			int[] pixelOffset);

	public native static String HwGetSDKVersion();

	/**
	 * The Context is passed straight through to native code along with the handle and licence
	 * bytes; nothing on the Java side reads it.
	 */
	public native static int HwInitFace(byte[] faceHandle, byte[] llicence,
			Context cnt);

	public native static int HwInitialLib(int libId, byte[] faceFeatureLib,
			int libSize);

	public native static int HwReleaseLib();

	public native static int HwAddLibIDTemplet(int libId, byte[] faceFeature,
			int size, int newTempletId);

	public native static int HwDeleteLibIDTemplet(int libId, int templetId);

	public native static int HwGetLibIDTemplet(int libId, int nTempletId,
			byte[] templetBuffer, int[] nTempletSize);

	/**
	 * A one-slot int[] such as pNum is the usual Java pattern for receiving an extra int from
	 * native code beside the return value.
	 */
	public native static int HwGetLibIDTempletNum(int libId, int[] pNum);

	public native static int HwGetLibIDList(int[] libIdBuffer, int[] libIdCount);

	public native static int HwGetLibIDNum(int[] libIdNum);

	public native static int HwGetTempletLib(byte[] templetLibBuffer,
			int[] libSize);

	public native static int HwGetTempletLibSize(int[] libSize);

	public native static int HwGetKeyCode(byte[] seq, int[] seqLen,
			String package_name, Context cnt);

	public static native int HwGetEyes(byte[] faceHandle, int[] left,
			int[] right);

	public static native int HwDetectMultiFaceByRGB(byte[] rgb,
			byte[] faceHandle, byte[] yuv, int w, int h, int[] rect,
			int[] faceCount);

	public static native int HwGetFaceFeatureEx(byte[] rgb, byte[] faceHandle,
			int width, int height, int[] rect, byte[] ftrBuffer);

	public static native int HwJudgeFaceQuality(byte[] rgbBuffer, byte[] sdkBuf,
			int width, int height, int[] rect, int[] eyes, float[] quality);

	public static native int HwGetFeatureSize(byte[] handle, int[] featuresize);

	public static native int HwGetFaceByRect(byte[] rgb_, byte[] faceHandle,
			int w, int h, int[] rect, int[] faceSize);

	public static native int HwDetectMultiFaceAndEyeEx(byte[] rgb,
			byte[] faceHandle, int w, int h, int[] rect, int[] eyes);

	public static native int HwCompareFaceFeatureMix(byte[] faceFeature,
			byte[] face1, byte[] face2, float[] score);

	public static native int HwSetMinFace(byte[] faceHandle, int size);

	public static native int HwSetPortrait(byte[] channel_name,
			int picture_height);

	public static native int HwSetThreadNum(byte[] faceHandle,
			int faceThreadNum);

	public static native int HwReleaseFace(byte[] faceHandle);

	public static native int HwEnableLibNewTplt();

	/**
	 * Marking templetID final only stops the reference from being reassigned; the array's elements
	 * can still be written.
	 */
	public static native int HwRecogFaceFtr(byte[] ftrData, final int[] templetID);

	public static native int HwRecogFaceFtrScore(byte[] ftrData,
			final int[] libID, float[] score);

	public static native int HwVerifyFaceFtr(byte[] ftrData, int libID);

	public static native int HwVerifyFaceFtrScore(byte[] ftrData, int libID,
			float[] score);

	public static native int HwSetRecogTh(float tSame, float tDiff);

	public static native int HwRecogFaceFtrCandScore(byte[] ftrData,
			int[] candTempID, int[] candNum, float[] candScore);

}
