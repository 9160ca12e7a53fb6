/* Stand-in for the HWFaceRecogLibSDK native face engine behind com.gardanex.faceRec.FaceCoreHelper.
 * The licence check stays in force: HwInitFace refuses every licence, so every call that needs an
 * initialised engine answers HW_NOT_INIT. Only the plain pixel conversions do their work. */
#include <jni.h>
#include <stdlib.h>

#define HW_LICENCE_REFUSED (-1)
#define HW_NOT_INIT (-2)
#define FN(name) JNICALL Java_com_gardanex_faceRec_FaceCoreHelper_##name

typedef jbyteArray BA;
typedef jintArray IA;
typedef jfloatArray FA;

static unsigned char clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

/* NV21 pixel (x, y) of a w x h picture to three RGB bytes. */
static void nv21_px(const unsigned char *s, int w, int h, int x, int y, unsigned char *o)
{
    int Y = s[y * w + x], uv = w * h + (y / 2) * w + (x & ~1);
    int V = s[uv] - 128, U = s[uv + 1] - 128;
    o[0] = clamp(Y + (1436 * V >> 10));
    o[1] = clamp(Y - ((352 * U + 731 * V) >> 10));
    o[2] = clamp(Y + (1815 * U >> 10));
}

JNIEXPORT jint FN(HwARGBTORGB)(JNIEnv *e, jclass c, jint w, jint h, IA arr, BA rgb)
{
    jint *a = (*e)->GetIntArrayElements(e, arr, NULL);
    jbyte *o = (*e)->GetByteArrayElements(e, rgb, NULL);
    for (int i = 0; i < w * h; i++) {
        o[3 * i] = (a[i] >> 16) & 0xff;
        o[3 * i + 1] = (a[i] >> 8) & 0xff;
        o[3 * i + 2] = a[i] & 0xff;
    }
    (*e)->ReleaseByteArrayElements(e, rgb, o, 0);
    (*e)->ReleaseIntArrayElements(e, arr, a, JNI_ABORT);
    return 0;
}

JNIEXPORT jint FN(HwNV21TORGB)(JNIEnv *e, jclass c, jint w, jint h, BA nv21, BA rgb)
{
    jbyte *s = (*e)->GetByteArrayElements(e, nv21, NULL);
    jbyte *o = (*e)->GetByteArrayElements(e, rgb, NULL);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
            nv21_px((unsigned char *) s, w, h, x, y, (unsigned char *) o + 3 * (y * w + x));
    (*e)->ReleaseByteArrayElements(e, rgb, o, 0);
    (*e)->ReleaseByteArrayElements(e, nv21, s, JNI_ABORT);
    return 0;
}

JNIEXPORT jint FN(HwRGBTOARGB)(JNIEnv *e, jclass c, jint w, jint h, BA rgb, IA argb)
{
    jbyte *s = (*e)->GetByteArrayElements(e, rgb, NULL);
    jint *o = (*e)->GetIntArrayElements(e, argb, NULL);
    unsigned char *p = (unsigned char *) s;
    for (int i = 0; i < w * h; i++)
        o[i] = (jint) (0xff000000u | p[3 * i] << 16 | p[3 * i + 1] << 8 | p[3 * i + 2]);
    (*e)->ReleaseIntArrayElements(e, argb, o, 0);
    (*e)->ReleaseByteArrayElements(e, rgb, s, JNI_ABORT);
    return 0;
}

/* img_format 0: the crop as NV21; any other: the crop as RGB. */
JNIEXPORT jint FN(CropYUVNV21)(JNIEnv *e, jclass c, BA src, jint sw, jint sh, jint x, jint y,
                               jint w, jint h, jint fmt, BA buf)
{
    if (x < 0 || y < 0 || w <= 0 || h <= 0 || x + w > sw || y + h > sh) return -1;
    x &= ~1; y &= ~1; w &= ~1; h &= ~1;
    unsigned char *s = (unsigned char *) (*e)->GetByteArrayElements(e, src, NULL);
    jbyte *b = (*e)->GetByteArrayElements(e, buf, NULL);
    unsigned char *o = (unsigned char *) b;
    for (int j = 0; j < h; j++)
        for (int i = 0; i < w; i++) {
            if (fmt != 0) { nv21_px(s, sw, sh, x + i, y + j, o + 3 * (j * w + i)); continue; }
            o[j * w + i] = s[(y + j) * sw + x + i];
            if (!(j & 1)) o[w * h + (j / 2) * w + i] = s[sw * sh + ((y + j) / 2) * sw + x + i];
        }
    (*e)->ReleaseByteArrayElements(e, buf, b, 0);
    (*e)->ReleaseByteArrayElements(e, src, (jbyte *) s, JNI_ABORT);
    return 0;
}

/* Nearest-neighbour resize of an RGB picture; the two index tables are not needed. */
JNIEXPORT jint FN(HwRESIZE)(JNIEnv *e, jclass c, BA src, jint ws, jint hs, jint wd, jint hd, BA dst,
                            IA pixelIndex, IA pixelOffset)
{
    jbyte *s = (*e)->GetByteArrayElements(e, src, NULL);
    jbyte *d = (*e)->GetByteArrayElements(e, dst, NULL);
    for (int y = 0; y < hd; y++)
        for (int x = 0; x < wd; x++) {
            int k = 3 * ((y * hs / hd) * ws + x * ws / wd);
            for (int n = 0; n < 3; n++) d[3 * (y * wd + x) + n] = s[k + n];
        }
    (*e)->ReleaseByteArrayElements(e, dst, d, 0);
    (*e)->ReleaseByteArrayElements(e, src, s, JNI_ABORT);
    return 0;
}

JNIEXPORT jstring FN(HwGetSDKVersion)(JNIEnv *e, jclass c)
{
    return (*e)->NewStringUTF(e, "HWFaceRecogLibSDK stand-in 1.0");
}

JNIEXPORT jint FN(HwInitFace)(JNIEnv *e, jclass c, BA handle, BA licence, jobject ctx)
{
    return HW_LICENCE_REFUSED;
}

JNIEXPORT jint FN(HwGetKeyCode)(JNIEnv *e, jclass c, BA seq, IA seqLen, jstring pkg, jobject ctx)
{
    return HW_LICENCE_REFUSED;
}

JNIEXPORT jint FN(HwInitialLib)(JNIEnv *e, jclass c, jint id, BA lib, jint size) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwReleaseLib)(JNIEnv *e, jclass c) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwAddLibIDTemplet)(JNIEnv *e, jclass c, jint id, BA f, jint size, jint tid) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwDeleteLibIDTemplet)(JNIEnv *e, jclass c, jint id, jint tid) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwGetLibIDTemplet)(JNIEnv *e, jclass c, jint id, jint tid, BA buf, IA size) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwGetLibIDTempletNum)(JNIEnv *e, jclass c, jint id, IA num) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwGetLibIDList)(JNIEnv *e, jclass c, IA ids, IA count) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwGetLibIDNum)(JNIEnv *e, jclass c, IA num) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwGetTempletLib)(JNIEnv *e, jclass c, BA buf, IA size) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwGetTempletLibSize)(JNIEnv *e, jclass c, IA size) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwGetEyes)(JNIEnv *e, jclass c, BA h, IA l, IA r) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwDetectMultiFaceByRGB)(JNIEnv *e, jclass c, BA rgb, BA h, BA yuv, jint w, jint ht,
                                          IA rect, IA count) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwGetFaceFeatureEx)(JNIEnv *e, jclass c, BA rgb, BA h, jint w, jint ht, IA rect,
                                      BA ftr) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwJudgeFaceQuality)(JNIEnv *e, jclass c, BA rgb, BA h, jint w, jint ht, IA rect,
                                      IA eyes, FA q) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwGetFeatureSize)(JNIEnv *e, jclass c, BA h, IA size) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwGetFaceByRect)(JNIEnv *e, jclass c, BA rgb, BA h, jint w, jint ht, IA rect,
                                   IA size) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwDetectMultiFaceAndEyeEx)(JNIEnv *e, jclass c, BA rgb, BA h, jint w, jint ht,
                                             IA rect, IA eyes) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwCompareFaceFeatureMix)(JNIEnv *e, jclass c, BA h, BA f1, BA f2, FA score) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwSetMinFace)(JNIEnv *e, jclass c, BA h, jint size) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwSetPortrait)(JNIEnv *e, jclass c, BA h, jint ht) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwSetThreadNum)(JNIEnv *e, jclass c, BA h, jint n) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwReleaseFace)(JNIEnv *e, jclass c, BA h) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwEnableLibNewTplt)(JNIEnv *e, jclass c) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwRecogFaceFtr)(JNIEnv *e, jclass c, BA f, IA tid) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwRecogFaceFtrScore)(JNIEnv *e, jclass c, BA f, IA id, FA score) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwVerifyFaceFtr)(JNIEnv *e, jclass c, BA f, jint id) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwVerifyFaceFtrScore)(JNIEnv *e, jclass c, BA f, jint id, FA score) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwSetRecogTh)(JNIEnv *e, jclass c, jfloat same, jfloat diff) { return HW_NOT_INIT; }
JNIEXPORT jint FN(HwRecogFaceFtrCandScore)(JNIEnv *e, jclass c, BA f, IA cand, IA num, FA score) { return HW_NOT_INIT; }
