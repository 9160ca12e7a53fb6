/*
 * Wraps remote face comparison and face registration calls in one shared instance, and turns their
 * asynchronous outcomes into OneToOneType results for callbacks the caller sets. faceCompare
 * parses the JSON score and reports a match when the score reaches 40. registerFace hashes the
 * name, sends the image, and on success records the person in the local database through DbHelper.
 * Each listener is held in a single field on the one instance, so a caller sets it before starting
 * a call, and a later setter replaces the earlier listener for every pending request.
 */
package com.ralrarix.android.FCManager.baidu.FaceCompare;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrarix.android.FCManager.baidu.APIService;
import com.ralrarix.android.FCManager.baidu.db.DbHelper;
import com.ralrarix.android.FCManager.baidu.db.model.User;
import com.ralrarix.android.FCManager.baidu.exception.FaceError;
import com.ralrarix.android.FCManager.baidu.model.RegResult;
import com.ralrarix.android.FCManager.baidu.model.ResponseResult;
import com.ralrarix.android.FCManager.baidu.registInfo;
import com.ralrarix.android.FCManager.baidu.scoreInfo;
import com.ralrarix.android.FCManager.baidu.utils.Md5;
import com.ralrarix.android.FCManager.baidu.utils.OnResultListener;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.entity.AddOldInfo;
import com.ralrarix.android.base.utils.Hint;

import java.io.File;
import java.util.List;

public class OneToOneUtil {
    /**
     * Receives every faceCompare outcome; while it is null, outcomes are dropped without notice.
     */
    private OneToOneUtilCallBack oneToOneUtilCallBack;
    /**
     * Receives registerFace outcomes; while it is null, a successful response also skips the
     * database write (see onResult).
     */
    private RegisterCallBack registerCallBack;

    private OneToOneUtil() {
    }

    private static volatile OneToOneUtil instance = null;

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that take the unlocked fast path.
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
     * Uses the same lazy creation as getInstance(), so both overloads hand back the one shared
     * instance.
     */
    public static OneToOneUtil getInstance(boolean isRelase) {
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
     * Sends both image files for comparison and reports each outcome once through
     * oneToOneUtilCallBack. The second argument is always null, and the boolean is true only for a
     * match.
     */
    public void faceCompare(File fileSource, File fileDiff) {
        APIService.getInstance().faceCompare(new OnResultListener<ResponseResult>() {
            @Override
            public void onResult(ResponseResult result) {
                if (result != null) {

                    String jsonRes = result.getJsonRes();
                    String acAvatar=null;
                    // An empty response body is treated as no match: SUCCESS with false.
                    if (TextUtils.isEmpty(jsonRes)){
                        if (OneToOneUtil.this.oneToOneUtilCallBack != null) {
                            OneToOneUtil.this.oneToOneUtilCallBack.callBackSuccess(OneToOneType.SUCCESS,acAvatar, false);
                        }
                        return;
                    }
                    // The score lives in the result section; a missing section also counts as no
                    // match.
                    scoreInfo scoreInfo = new Gson().fromJson(jsonRes, scoreInfo.class);
                    scoreInfo.ResultBean resultBean = scoreInfo.getResult();
                    if (resultBean != null) {
                        double score = resultBean.getScore();
                        Log.e("face", score + "");
                        // Match threshold: a score of 40.0 reports true, and 39.9 reports false.
                        if (score >= 40) {
                            if (OneToOneUtil.this.oneToOneUtilCallBack != null) {
                                OneToOneUtil.this.oneToOneUtilCallBack.callBackSuccess(OneToOneType.SUCCESS,acAvatar, true);
                            }
                        } else {
                            if (OneToOneUtil.this.oneToOneUtilCallBack != null) {
                                OneToOneUtil.this.oneToOneUtilCallBack.callBackSuccess(OneToOneType.SUCCESS,acAvatar, false);
                            }
                        }

                    } else {
                        if (OneToOneUtil.this.oneToOneUtilCallBack != null) {
                            OneToOneUtil.this.oneToOneUtilCallBack.callBackSuccess(OneToOneType.SUCCESS,acAvatar, false);
                        }
                    }
                } else {
                    // A null result from the service is reported the same way as a failed match.
                    if (OneToOneUtil.this.oneToOneUtilCallBack != null) {
                        OneToOneUtil.this.oneToOneUtilCallBack.callBackSuccess(OneToOneType.SUCCESS,null, false);
                    }

                }
            }

            @Override
            public void onError(FaceError error) {
                // Errors are sorted by code only when a message is present; a null error or an
                // empty message is reported as SUCCESS with false, whatever its code.
                if (error != null && !TextUtils.isEmpty(error.getErrorMessage())) {
                    String acAvatar=null;
                    // Code 222202 is the only error reported as RIGHT, and 223114 is the only
                    // error reported as a match; every other code is SUCCESS with false.
                    if (error.getErrorCode()==222202){
                        if (OneToOneUtil.this.oneToOneUtilCallBack!=null){
                            OneToOneUtil.this.oneToOneUtilCallBack.callBackSuccess(OneToOneType.RIGHT,acAvatar,false);
                        }
                    }else if (error.getErrorCode()==223114){
                        if (OneToOneUtil.this.oneToOneUtilCallBack!=null){
                            OneToOneUtil.this.oneToOneUtilCallBack.callBackSuccess(OneToOneType.SUCCESS,acAvatar,true);
                        }
                    }else {
                        if (OneToOneUtil.this.oneToOneUtilCallBack!=null){
                            OneToOneUtil.this.oneToOneUtilCallBack.callBackSuccess(OneToOneType.SUCCESS,acAvatar,false);
                        }
                    }
                }else {
                    if (OneToOneUtil.this.oneToOneUtilCallBack!=null){
                        OneToOneUtil.this.oneToOneUtilCallBack.callBackSuccess(OneToOneType.SUCCESS,null,false);
                    }
                }
            }
        }, fileSource, fileDiff);
    }

    /**
     * Registers the face image under the given name, which is also stored as the user's IdCardNum.
     * An empty name only shows a toast and never calls registerCallBack. Existing rows are looked
     * up before the request, so both outcome handlers can reuse them.
     */
    public void registerFace(final Context context, final String name, File file) {
        final List<User> listIdCard = DbHelper.getInstance().queryIdNumFromAllUser(name);
        if (TextUtils.isEmpty(name)){
            Toast.makeText(context,"姓名不能为空",Toast.LENGTH_SHORT).show();
        }else {
            // The MD5 of the UTF-8 name is passed alongside the plain name to the registration
            // request.
            String md5Name = Md5.MD5(name,"utf-8");
            APIService.getInstance().reg(new OnResultListener<RegResult>() {
                @Override
                public void onResult(RegResult result) {
                    String jsonRes = result.getJsonRes();
                    Gson gson = new Gson();
                    registInfo registinfo = gson.fromJson(jsonRes, registInfo.class);
                    registInfo.ResultBean resultBean = registinfo.getResult();
                    // The local record is written only when a register callback is set and the
                    // response has a result section; otherwise the listener, if any, gets false.
                    if (registerCallBack!=null && resultBean!=null){
                        // Matches come back oldest first, so the oldest row for this name is the
                        // one updated; any other rows with the same name are left as they are.
                        if (listIdCard.size() > 0) {
                            User user = listIdCard.get(0);
                            user.setDateSource(2);
                            user.setCharacteristics("无");
                            DbHelper.getInstance().updateUser(user);
                        } else {
                            // No row exists yet, so one is inserted, keyed by the name and stamped
                            // with the current time, which queryAllUser later sorts on.
                            User user = new User();
                            user.setDateSource(2);
                            user.setIdCardNum(name);
                            user.setCharacteristics("无");//特征值
                            user.setTime(BaseActivity.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                            DbHelper.getInstance().initUser(user);
                        }
                        if (registerCallBack!=null){
                            registerCallBack.registerSuccess(OneToOneType.SUCCESS,true,null);
                        }
                    }else {
                        if (registerCallBack!=null){
                            registerCallBack.registerSuccess(OneToOneType.SUCCESS,false,null);
                        }
                    }

                }

                @Override
                public void onError(FaceError error) {
                    // Code 222210 counts as success but only updates an existing row; unlike
                    // onResult, it inserts nothing when the name has no row.
                    if (error.getErrorCode() == 222210) {
                        if (listIdCard.size() > 0) {
                            User user = listIdCard.get(0);
                            user.setDateSource(2);
                            user.setCharacteristics("无");
                            DbHelper.getInstance().updateUser(user);
                        }
                        if (registerCallBack!=null){
                            registerCallBack.registerSuccess(OneToOneType.SUCCESS,true,null);
                        }
                    } else if (error.getErrorCode() == 216611) {
                        if (registerCallBack!=null){
                            registerCallBack.registerSuccess(OneToOneType.SUCCESS,false,null);
                        }
                    }else if (error.getErrorCode() == FaceError.NETWORK_ERROR){
                        Hint.Short(context,"人脸校验不通过,请检查网络后重试");
                        if (registerCallBack!=null){
                            registerCallBack.registerSuccess(OneToOneType.SUCCESS,false,null);
                        }
                    }  else {
                        if (registerCallBack!=null){
                            registerCallBack.registerSuccess(OneToOneType.RIGHT,false,null);
                        }
                    }
                }
            }, file, md5Name, name);
        }
    }

    public void addOldFace(final AddOldInfo.ResultBean resultBean, final String day, final Bitmap face) {
    }

    /**
     * Replaces the listener for all later and pending comparisons, since the single instance holds
     * only one.
     */
    public void setOneToOneUtilCallBack(OneToOneUtilCallBack oneToOneUtilCallBack) {
        this.oneToOneUtilCallBack = oneToOneUtilCallBack;
    }

    /**
     * faceBool is true for a match; this class always passes null for hwIcon.
     */
    public interface OneToOneUtilCallBack {
        void callBackSuccess(OneToOneType type,String hwIcon, boolean faceBool);
    }

    /**
     * register is true when the face was recorded; this class always passes null for jsonRes.
     */
    public interface RegisterCallBack {
        void registerSuccess(OneToOneType type,boolean register,String jsonRes);
    }

    public void setRegisterCallBack(RegisterCallBack registerCallBack) {
        this.registerCallBack = registerCallBack;
    }


}
