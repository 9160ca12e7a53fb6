/*
 * Compares face features taken from two JPG files, and registers face templates both in the
 * FaceCoreHelper template library and in the local user table, keyed by ID card number. Every call
 * works on the process-wide BaseApplication.globleHandle and sets its portrait mode before
 * touching the library: 1 for comparing and 0 for adding templates. That mode stays on the handle,
 * so the order of calls matters to whatever runs next. Outcomes go only through the three listener
 * fields, which must be set through their setters beforehand, or results are dropped silently.
 * Each successful library add is followed by a table write and
 * FaceBiz.activateAndUpdateLocalFeatureLib.
 */
package com.ralrarix.android.FCManager.hanwang.FaceCompare;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.gardanex.faceRec.FaceCoreHelper;
import com.ralrarix.android.FCManager.BaseApplication;
import com.ralrarix.android.FCManager.hanwang.biz.FaceBiz;
import com.ralrarix.android.FCManager.hanwang.db.DbHelper;
import com.ralrarix.android.FCManager.hanwang.db.model.User;
import com.ralrarix.android.FCManager.hanwang.facelib.FaceConfigs;
import com.ralrarix.android.FCManager.hanwang.util.FileUtils;
import com.ralrarix.android.FCManager.hanwang.util.ToastUtil;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.entity.AddOldInfo;

import java.util.List;

public class OneToOneUtil {

    /**
     * Listener for faceCompare; when it is null the comparison still runs but its result is lost.
     */
    private OneToOneUtilCallBack oneToOneUtilCallBack;
    /**
     * Listener used only by registerFace.
     */
    private RegisterCallBack registerCallBack;
    /**
     * A single field shared by updateFace and addOldFace, so the last listener set receives the
     * results of both methods.
     */
    private RegisterCallBack1 registerCallBack1;

    private OneToOneUtil() {
    }

    private static volatile OneToOneUtil instance;

    /**
     * Double-checked locking on the class monitor; the volatile field keeps another thread from
     * seeing a partly built instance.
     */
    public static OneToOneUtil getInstance() {
        if (instance == null) {
            synchronized (OneToOneUtil.class) {
                if (instance == null) {
                    instance = new OneToOneUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the same shared instance as getInstance().
     */
    public static OneToOneUtil getInstance(boolean isRegister) {
        if (instance == null) {
            synchronized (OneToOneUtil.class) {
                if (instance == null) {
                    instance = new OneToOneUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 人脸比对
     */
    public void faceCompare(Context context, String path2, String path1) {

        FaceCoreHelper.HwSetPortrait(BaseApplication.globleHandle, 1);
        //两张图片都必须是jpg格式
        String housui2 = path2.substring(path2.length() - 4).toLowerCase();
        // The last four characters are compared after lowercasing, so "A.JPG" passes and ".jpeg"
        // fails; a path shorter than four characters makes substring throw.
        if (!".jpg".equals(housui2)) {
            ToastUtil.showToast(context, "身份证必须是.jpg格式");
            // Problems with path2, the first argument, are reported as LEFT, and problems with
            // path1 as RIGHT.
            if (null != oneToOneUtilCallBack) {
                oneToOneUtilCallBack.callBackSuccess(OneToOneType.LEFT, null, false);
            }
            return;
        }
        String housui1 = path1.substring(path1.length() - 4).toLowerCase();
        if (!".jpg".equals(housui1)) {
            ToastUtil.showToast(context, "大头照必须是.jpg格式");
            if (null != oneToOneUtilCallBack) {
                oneToOneUtilCallBack.callBackSuccess(OneToOneType.RIGHT, null, false);
            }
            return;
        }

        FaceBiz faceBiz = new FaceBiz();
        // Both features are extracted before either is checked, so a bad path2 still costs an
        // extraction of path1.
        byte[] feats2 = faceBiz.getFeatureFromJpg(BaseApplication.globleHandle, path2);
        byte[] feats1 = faceBiz.getFeatureFromJpg(BaseApplication.globleHandle, path1);

        // A null array and an empty array both count as no face found.
        if (null == feats2 || feats2.length <= 0) {
            if (null != oneToOneUtilCallBack) {
                oneToOneUtilCallBack.callBackSuccess(OneToOneType.LEFT, null, false);
            }
            return;
        }

        if (null == feats1 || feats1.length <= 0) {
            if (null != oneToOneUtilCallBack) {
                oneToOneUtilCallBack.callBackSuccess(OneToOneType.RIGHT, null, false);
            }
            return;
        }

        // This one-element array is an out-parameter that the native compare fills with the
        // similarity score.
        float[] fScore = new float[1];

        // A match needs return code 0 and a score at or above BaseApplication.fazhi, so a score
        // exactly equal to the threshold passes. A miss is still reported with type SUCCESS, so
        // listeners must read isSuccess. On a match, path1's features are handed back.
        int result = FaceCoreHelper.HwCompareFaceFeatureMix(BaseApplication.globleHandle, feats2, feats1, fScore);


        //返回码为0且分数达到阈值才算比对通过
        if (result == 0 && fScore[0] >= BaseApplication.fazhi) {
            if (null != oneToOneUtilCallBack) {
                oneToOneUtilCallBack.callBackSuccess(OneToOneType.SUCCESS, feats1, true);
            }
        } else {
            if (null != oneToOneUtilCallBack) {
                oneToOneUtilCallBack.callBackSuccess(OneToOneType.SUCCESS, null, false);
            }
        }
    }

    /**
     * 注册人脸
     */
    public void registerFace(String idCardNum, byte[] faceFeature) {
        // Mode 0 is set here, where faceCompare sets 1.
        FaceCoreHelper.HwSetPortrait(BaseApplication.globleHandle, 0);
        // A row with the same ID card number means re-registration: the first match keeps its
        // faceId and only its template changes.
        List<User> users = DbHelper.getInstance().queryIdNumFromAllUser(idCardNum);
        if (users.size() > 0) {

            int faceId = users.get(0).getFaceId();
            // The old template is removed and the library file is written before the new one is
            // added. If the add fails, the stored template is added back and the file written again.
            FaceCoreHelper.HwDeleteLibIDTemplet(faceId, -1);
            // The size query and the fetch use the same out-parameter pattern: len[0] receives the
            // byte count, which sizes the buffer the library is copied into before it is saved to
            // FaceConfigs.HW_FEATURE_LIB_FILE.
            int[] len = new int[1];
            FaceCoreHelper.HwGetTempletLibSize(len);
            byte[] lib = new byte[len[0]];
            FaceCoreHelper.HwGetTempletLib(lib, len);
            FileUtils.writeBytes(lib, FaceConfigs.HW_FEATURE_LIB_FILE);
            int retCode = FaceCoreHelper.HwAddLibIDTemplet(faceId, faceFeature, faceFeature.length, 0);
            if (retCode == 0) {
                // The feature is stored as Base64 text; DEFAULT inserts line breaks, which the
                // DEFAULT decode below accepts.
                String characteristics = Base64.encodeToString(faceFeature, Base64.DEFAULT);
                User user = users.get(0);
                user.setDateSource(1);
                user.setCharacteristics(characteristics);
                DbHelper.getInstance().updateUser(user);
                FaceBiz faceBiz = new FaceBiz();
                faceBiz.activateAndUpdateLocalFeatureLib();
                if (null != registerCallBack) {
                    registerCallBack.registerSuccess(OneToOneType.SUCCESS, true, users.get(0).getFaceId());
                }
            } else {
                // The previous template is rebuilt from the user's stored Base64 characteristics
                // and re-added under the same faceId, and the outcome is reported as RIGHT with
                // faceId 0.
                byte[] oldFeature = Base64.decode(users.get(0).getCharacteristics(), Base64.DEFAULT);
                FaceCoreHelper.HwAddLibIDTemplet(faceId, oldFeature, oldFeature.length, 0);
                FaceBiz faceBiz = new FaceBiz();
                faceBiz.activateAndUpdateLocalFeatureLib();
                if (null != registerCallBack) {
                    registerCallBack.registerSuccess(OneToOneType.RIGHT, false, 0);
                }
            }
        } else {

            List<User> userList = DbHelper.getInstance().queryAllUser();
            int faceId;
            if (userList.size() == 0) {
                faceId = 1;
            } else {
                // A new faceId is one more than that of the last user in queryAllUser's list, or 1
                // when the table is empty; for example, a last user with faceId 7 gives 8.
                faceId = userList.get(userList.size() - 1).getFaceId() + 1;
            }
            // Unlike the re-registration branch, nothing is written to the table when this add
            // fails.
            int retCode = FaceCoreHelper.HwAddLibIDTemplet(faceId, faceFeature, faceFeature.length, 0);
            if (retCode == 0) {
                String characteristics = Base64.encodeToString(faceFeature, Base64.DEFAULT);
                User user = new User();
                user.setDateSource(1);
                user.setFaceId(faceId);
                user.setIdCardNum(idCardNum);
                user.setTime(BaseActivity.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                user.setCharacteristics(characteristics);
                DbHelper.getInstance().initUser(user);
                FaceBiz faceBiz = new FaceBiz();
                faceBiz.activateAndUpdateLocalFeatureLib();
                if (null != registerCallBack) {
                    registerCallBack.registerSuccess(OneToOneType.SUCCESS, true, faceId);
                }
            } else {
                if (null != registerCallBack) {
                    registerCallBack.registerSuccess(OneToOneType.RIGHT, false, 0);
                }
            }
        }
    }

    /**
     * 更新上传新成员头像
     */
    public void updateFace(String idCardNum, byte[] faceFeature, String time, String name, int psId) {
        // A duplicate ID card number is rejected outright with CHONGMING and the existing faceId,
        // and neither the library nor the table changes.
        List<User> users = DbHelper.getInstance().queryIdNumFromAllUser(idCardNum);
        if (users.size() > 0) {
            if (null != registerCallBack1) {
                registerCallBack1.registerSuccess1(OneToOneType.CHONGMING, false, users.get(0).getFaceId());
            }
        } else {
            // Portrait mode is set only on this branch, so a rejected duplicate leaves the handle
            // in whatever mode the previous call set.
            FaceCoreHelper.HwSetPortrait(BaseApplication.globleHandle, 0);
            List<User> userList = DbHelper.getInstance().queryAllUser();
            int faceId;
            if (userList.size() == 0) {
                faceId = 1;
            } else {
                faceId = userList.get(userList.size() - 1).getFaceId() + 1;
            }
            int retCode = FaceCoreHelper.HwAddLibIDTemplet(faceId, faceFeature, faceFeature.length, 0);
            if (retCode == 0) {
                String characteristics = Base64.encodeToString(faceFeature, Base64.DEFAULT);
                User user = new User();
                user.setDateSource(1);
                user.setPsId(psId);
                user.setName(name);
                user.setFaceId(faceId);
                user.setIdCardNum(idCardNum);
                // The caller's time string is stored as given, while registerFace and addOldFace
                // stamp the current time.
                user.setTime(time);
                user.setCharacteristics(characteristics);
                // Rows added here get isUpdate 1, and addOldFace writes 0, so the flag separates
                // rows from the two methods.
                user.setIsUpdate(1);
                DbHelper.getInstance().initUser(user);
                FaceBiz faceBiz = new FaceBiz();
                faceBiz.activateAndUpdateLocalFeatureLib();
                if (null != registerCallBack1) {
                    registerCallBack1.registerSuccess1(OneToOneType.SUCCESS, true, faceId);
                }
            } else {
                if (null != registerCallBack1) {
                    registerCallBack1.registerSuccess1(OneToOneType.RIGHT, false, 0);
                }
            }
        }
    }

    /**
     * 导入老成员信息时注册人脸
     */
    public void addOldFace(AddOldInfo.ResultBean Info, String path, Bitmap b, int psId) {
        FaceCoreHelper.HwSetPortrait(BaseApplication.globleHandle, 0);
        // Same duplicate check as updateFace, reported through the same listener.
        List<User> userList2 = DbHelper.getInstance().queryIdNumFromAllUser(Info.getIdCardNum());
        if (userList2.size() > 0) {
            if (null != registerCallBack1) {
                registerCallBack1.registerSuccess1(OneToOneType.CHONGMING, false, userList2.get(0).getFaceId());
            }
        } else {

            FaceBiz faceBiz = new FaceBiz();
            byte[] feats = faceBiz.getFeatureFromJpg(BaseApplication.globleHandle, path);
            // On a failed extraction, the bitmap is rotated 90 degrees and written over path,
            // then extraction is retried once. b must therefore be the image at path, and the
            // original file is lost.
            if (null == feats || feats.length <= 0) {
                //取不到特征值时把图片旋转90度后重试一次
                BaseActivity.saveBitmap(path, BaseActivity.rotaingImageView(90, b));
                feats = faceBiz.getFeatureFromJpg(BaseApplication.globleHandle, path);
                // If the rotated image also yields no features, the failure is reported as SUCCESS
                // with isSuccess false, unlike a failed library add, which reports RIGHT.
                if (null == feats || feats.length <= 0) {
                    if (null != registerCallBack1) {
                        registerCallBack1.registerSuccess1(OneToOneType.SUCCESS, false, 0);
                        // The ID card number is logged only when a listener is set, because the
                        // log call sits inside the null check.
                        Log.e("cuowuShenFenz", Info.getIdCardNum());
                    }
                    return;
                }
            }

            List<User> userList = DbHelper.getInstance().queryAllUser();
            int faceId;
            if (userList.size() == 0) {
                faceId = 1;
            } else {
                faceId = userList.get(userList.size() - 1).getFaceId() + 1;
            }
            // feats may come from the rotated file here; faceId is derived the same way as in
            // registerFace.
            int retCode = FaceCoreHelper.HwAddLibIDTemplet(faceId, feats, feats.length, 0);

            if (retCode == 0) {
                String characteristics = Base64.encodeToString(feats, Base64.DEFAULT);
                User user = new User();
                user.setFaceId(faceId);
                user.setDateSource(1);
                user.setName(Info.getName());
                user.setIdCardNum(Info.getIdCardNum());
                user.setPsId(psId);
                user.setCharacteristics(characteristics);
                user.setTime(BaseActivity.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                user.setIsUpdate(0);
                DbHelper.getInstance().initUser(user);
                FaceBiz faceBiz1 = new FaceBiz();
                faceBiz1.activateAndUpdateLocalFeatureLib();
                if (null != registerCallBack1) {
                    registerCallBack1.registerSuccess1(OneToOneType.SUCCESS, true, faceId);
                }
            } else {
                if (null != registerCallBack1) {
                    registerCallBack1.registerSuccess1(OneToOneType.RIGHT, false, 0);
                }
            }

        }
    }

    /**
     * Each setter replaces the previous listener, and passing null stops delivery.
     */
    public void setOneToOneUtilCallBack(OneToOneUtilCallBack callBack) {
        this.oneToOneUtilCallBack = callBack;
    }

    /**
     * isSuccess carries the outcome. The type names the input that failed (LEFT or RIGHT), or is
     * SUCCESS once a comparison ran, and bytes are non-null only on a match.
     */
    public interface OneToOneUtilCallBack {
        void callBackSuccess(OneToOneType oneToOneType, byte[] bytes, boolean isSuccess);
    }

    public void setRegisterCallBack(RegisterCallBack callBack) {
        this.registerCallBack = callBack;
    }

    /**
     * faceId is the registered id on success and 0 on failure.
     */
    public interface RegisterCallBack {
        void registerSuccess(OneToOneType oneToOneType, boolean isSuccess, int faceId);
    }

    public void setRegisterCallBack1(RegisterCallBack1 callBack) {
        this.registerCallBack1 = callBack;
    }

    /**
     * Same shape as RegisterCallBack, plus CHONGMING with the existing faceId for a duplicate ID
     * card number.
     */
    public interface RegisterCallBack1 {
        void registerSuccess1(OneToOneType oneToOneType, boolean isSuccess, int faceId);
    }
}
