package com.ralrarix.android.FCManager.hanwang.aLiYun;

import android.content.Context;
import android.util.Base64;

import com.ralrarix.android.FCManager.hanwang.util.FileUtils;
import com.ralrarix.android.FCManager.hanwang.db.model.User;

import java.util.List;

/**
 * Prepares local users for upload: on a worker thread each user's two photo paths
 * (identityCardHeadBase64, bigHeadPhotoBase64) are replaced by the Base64 of those files. The callback
 * runs on that worker thread: onSuccess with the same list, or onError when a file cannot be read.
 */
public class SysUtils {
    private static final SysUtils instance = new SysUtils();

    public static SysUtils getInstance(Context context) {
        return instance;
    }

    public void sysLocalCertifiedInfo(final List<User> users, final OnSysCertifiedInfoCb cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (User user : users) {
                    String head = base64(user.getIdentityCardHeadBase64());
                    String big = base64(user.getBigHeadPhotoBase64());
                    if (head == null || big == null) {
                        cb.onError();
                        return;
                    }
                    user.setIdentityCardHeadBase64(head);
                    user.setBigHeadPhotoBase64(big);
                }
                cb.onSuccess(users);
            }
        }).start();
    }

    private static String base64(String path) {
        byte[] bytes = path == null ? null : FileUtils.readBytes(path);
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public interface OnSysCertifiedInfoCb {
        void onSuccess(List<User> users);

        void onError();
    }
}
