/*
 * Imports each non-directory file in one folder as a face template, using four threads joined by
 * two bounded queues. The producer lists the folder, reports the count, starts the other three
 * threads and feeds files into fileQueue. Two feature threads each open their own engine handle
 * and turn files into features for featureQueue. The consumer reserves a face id for each feature,
 * adds it to the engine library and records the user; after its loop it saves the library and
 * fires onFinish. The threads are fields built once, so start can run only once per instance, as a
 * Thread cannot be started twice.
 */
package com.ralrarix.android.FCManager.hanwang.biz;

import com.gardanex.faceRec.FaceCoreHelper;
import com.ralrarix.android.FCManager.BaseApplication;
import com.ralrarix.android.FCManager.hanwang.base.Constants;
import com.ralrarix.android.FCManager.hanwang.db.DbHelper;
import com.ralrarix.android.FCManager.hanwang.db.model.User;
import com.ralrarix.android.FCManager.hanwang.facelib.KeyHelper;
import com.ralrarix.android.FCManager.hanwang.util.FileUtils;
import com.ralrarix.android.FCManager.hanwang.util.LogUtils;
import com.ralrarix.android.FCManager.hanwang.util.TimeUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BatchImportBiz {
    private final String TAG = "BatchImportBiz";
    /**
     * Both queues hold at most 10 items, which bounds how many files and features wait in memory.
     * A full queue makes the offering thread wait up to 2 s.
     */
    private LinkedBlockingQueue<File> fileQueue = new LinkedBlockingQueue<>(10);
    private LinkedBlockingQueue<FeatureBean> featureQueue = new LinkedBlockingQueue<>(10);
    private String path;
    /**
     * Read by all four threads; volatile so a stop from another thread is seen by their loops.
     */
    private volatile boolean on = true;

    public BatchImportBiz(String path) {
        this.path = path;
    }

    public void start() {
        on = true;
        producerThread.start();
    }

    /**
     * Only clears the flag. Each loop ends at its next check, and the consumer still saves the
     * library and calls onFinish afterwards.
     */
    public void stop() {
        on = false;
    }

    private Thread producerThread = new Thread(new Runnable() {
        @Override
        public void run() {
            File directory = new File(path);
            // Subdirectories are skipped but files of any type pass. Non-jpg files fail later in
            // getFeatureFromJpg and are reported as failed.
            File[] files = directory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return !pathname.isDirectory();
                }
            });
            if (mCallback != null) {
                mCallback.onProduce(files == null ? 0 : files.length);
            }
            // Started before the null check, so when the folder can't be listed the workers find
            // nothing, time out, and onFinish still fires.
            getFeatureThread1.start();
            getFeatureThread2.start();
            consumerThread.start();
            if (files == null) {
                return;
            }
            for (File item : files) {
                if (!on) {
                    break;
                }
                try {
                    // A file the queue does not accept within 2 s is skipped and reported as failed.
                    if (!fileQueue.offer(item, 2000, TimeUnit.MILLISECONDS) && mCallback != null) {
                        mCallback.onConsume(false, item);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }, "producer");

    private Thread getFeatureThread1 = new Thread(new Runnable() {
        @Override
        public void run() {
            // Filled by initCore and used by this thread alone. If init fails, this thread ends
            // and the other feature thread carries the work.
            byte[] handle = new byte[4];
            if (!initCore(handle)) {
                return;
            }
            FaceBiz faceBiz = new FaceBiz();
            getFeature(handle, faceBiz);
            releaseCore(handle);
        }
    }, "getFeature1");

    private Thread getFeatureThread2 = new Thread(new Runnable() {
        @Override
        public void run() {
            byte[] handle = new byte[4];
            if (!initCore(handle)) {
                return;
            }
            FaceBiz faceBiz = new FaceBiz();
            getFeature(handle, faceBiz);
            releaseCore(handle);
        }
    }, "getFeature2");

    private Thread consumerThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // Ends when no feature arrives for 2 s after both feature threads have ended, or no
            // face id is left; callbacks run on this thread, not the UI thread.
            while (on) {
                FeatureBean featureBean = null;
                try {
                    featureBean = featureQueue.poll(2000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The 2 s wait and the alive checks let the consumer outlast slow feature threads
                // instead of quitting on the first empty poll.
                if (featureBean == null) {
                    if (getFeatureThread1.isAlive() || getFeatureThread2.isAlive() || !featureQueue.isEmpty()) {
                        continue;
                    }
                    break;
                }
                // Returns null once 10000 users exist, which stops the import even if features are
                // still queued.
                User av = DbHelper.getInstance().queryAvailableFaceId();
                if (av == null) {
                    break;
                }
                int ret = FaceCoreHelper.HwAddLibIDTemplet(av.getFaceId(), featureBean.feature, featureBean.feature.length, 0);
                // On failure the reserved row keeps a null IdCardNum, so the same face id is
                // handed out again for the next feature.
                if (ret != 0) {
                    if (mCallback != null) {
                        mCallback.onConsume(false, featureBean.file);
                    }

                    continue;
                }
                saveUser(featureBean.file, av);

                if (mCallback != null) {
                    mCallback.onConsume(true, featureBean.file);
                }
            }
            // A fresh FaceBiz is enough here because this call takes no handle. It also runs after
            // stop, so templates added before stopping are still saved.
            FaceBiz faceBiz = new FaceBiz();
            faceBiz.activateAndUpdateLocalFeatureLib();
            if (mCallback != null) {
                mCallback.onFinish();
            }
        }
    }, "consumer");

    private ImportCallback mCallback;

    public void setImportCallback(ImportCallback callback) {
        mCallback = callback;
    }

    public interface ImportCallback {
        void onProduce(int count);

        void onConsume(boolean isSuccess, File file);

        void onFinish();
    }

    /**
     * Returns false if the key from KeyHelper is null or empty, or if HwInitFace does not return
     * 0. On success it sets the engine to 2 threads for this handle.
     */
    private boolean initCore(byte[] handle) {
        byte[] key = KeyHelper.getInstance().getKey();
        if (key == null || key.length <= 0) {
            return false;
        }
        int ret = FaceCoreHelper.HwInitFace(handle, key, BaseApplication.getBaseApplication());
        if (ret != 0) {
            return false;
        }
        FaceCoreHelper.HwSetThreadNum(handle, 2);
        return true;
    }

    /**
     * True only when the engine reports 0 for the release.
     */
    private boolean releaseCore(byte[] handle) {
        int ret = FaceCoreHelper.HwReleaseFace(handle);
        return ret == 0;
    }

    /**
     * Runs on both feature threads at once, and they share fileQueue, so each file is taken by
     * exactly one of them. The loop ends when no file arrives within 1 s, so the threads stop once
     * the producer is done or stalls. A file with no usable feature is reported as failed here and
     * never reaches the consumer.
     */
    private void getFeature(byte[] handle, FaceBiz faceBiz) {
        while (on) {
            File file = null;
            try {
                file = fileQueue.poll(1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (file == null) {
                break;
            }

            byte[] feature = faceBiz.getFeatureFromJpg(handle, file.getAbsolutePath());

            LogUtils.e(TAG, file.getName() + "---" + Thread.currentThread().getName());

            if (feature == null || feature.length <= 0) {
                if (mCallback != null) {
                    mCallback.onConsume(false, file);
                }
            } else {
                try {
                    if (!featureQueue.offer(new FeatureBean(file, feature), 2000, TimeUnit.MILLISECONDS) && mCallback != null) {
                        mCallback.onConsume(false, file);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the photo into the feature photo folder as "<faceId>-yyyyMMdd-HHmmss.jpg", so face id
     * 7 gives a name starting "7-". A failed copy is only printed, and the user row is still
     * updated. Storing the source file name as IdCardNum marks the face id as used, so
     * queryAvailableFaceId no longer returns it.
     */
    private void saveUser(File file, User user) {
        String time = TimeUtils.getCurrentTime("yyyyMMdd-HHmmss");
        String fileName = user.getFaceId() + "-" + time + ".jpg";
        try {
            FileUtils.copyFile(file, Constants.FEATURE_PHOTO_DIR, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        user.setIdCardNum(file.getName());
        DbHelper.getInstance().updateUser(user);
    }

    /**
     * Carries a feature together with its source file, so the consumer can save and report that
     * file.
     */
    private class FeatureBean {
        public File file;
        public byte[] feature;

        public FeatureBean(File file, byte[] feature) {
            this.file = file;
            this.feature = feature;
        }
    }
}
