/*
 * Downloads an APK from a given URL into the app's private files directory while showing progress
 * and status text, then hands the file to the install step. onCreate builds the download callback
 * in initAPK before starting the download, and onStart re-attaches that same callback if a
 * download is still running. When the download completes, the dialog closes and install permission
 * is checked. The file is then installed, or the user is asked to allow installs. Where the stored
 * isForce preference equals "1", a download failure or refused permission closes every activity
 * through AppManager.
 */
package com.ralrarix.android.base.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralrarix.android.base.R;
import com.ralrarix.android.base.utils.AppManager;
import com.ralrarix.android.base.utils.Hint;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;
import com.maning.updatelibrary.InstallUtils;

/**
 * 下载安装APK
 */
public class DownLoadApkDialog extends Dialog {
    /**
     * Cast to Activity for the permission and install calls, so passing any other Context fails
     * with ClassCastException once the download completes.
     */
    private Context context;
    /**
     * Set in onComplete and read later by the permission callbacks, which run after this dialog is
     * already dismissed.
     */
    private String apkDownloadPath;
    private String url;
    private FlikerProgressBar progressBar;
    private TextView tip;

    /**
     * Built by initAPK and null until then; the same instance is handed to the library at start
     * and again in onStart.
     */
    private InstallUtils.DownloadCallBack downloadCallBack;
    /**
     * Field initializers run after the Dialog constructor, so getContext() is available here;
     * every download is saved under this one fixed file name.
     */
    private String APK_SAVE_PATH = getContext().getFilesDir().getAbsolutePath() + "/sanban.apk";

    public DownLoadApkDialog(Context context, String url) {
        super(context, R.style.Dialog);
        this.context = context;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_dialog);
        progressBar = findViewById(R.id.progressBar);
        tip = findViewById(R.id.tip);
        // Must run before the builder below, because setCallBack reads the downloadCallBack field
        // and would otherwise receive null.
        initAPK();
        // A new download starts each time onCreate runs.
        InstallUtils.with(context)
                .setApkUrl(url)
                .setApkPath(APK_SAVE_PATH)
                .setCallBack(downloadCallBack)
                .startDownload();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //下载进行中时重新设置回调
        if (InstallUtils.isDownloading()) {
            InstallUtils.setDownloadCallBack(downloadCallBack);
        }
    }

    private void initAPK() {
        downloadCallBack = new InstallUtils.DownloadCallBack() {
            @Override
            public void onStart() {
                progressBar.setProgress(0);
                tip.setText("正在下载...");
            }

            @Override
            public void onComplete(String path) {
                // Kept in a field because the install can run from nested permission callbacks
                // much later.
                apkDownloadPath = path;
                progressBar.setProgress(100);
                tip.setText("下载成功");
                // The dialog closes before the permission check, so the follow-up AlertDialog is
                // built on the outer context rather than on this dialog.
                dismiss();
                InstallUtils.checkInstallPermission((Activity) context, new InstallUtils.InstallPermissionCallBack() {
                    @Override
                    public void onGranted() {
                        installApk(apkDownloadPath);
                    }

                    @Override
                    public void onDenied() {
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setTitle("温馨提示")
                                .setMessage("必须授权才能安装APK，请设置允许安装")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // isForce is stored as a string with default "0", so only
                                        // an exact "1" forces shutdown; otherwise Cancel just
                                        // closes the prompt.
                                        if (SharedPreferencesUtil.getInstance(context).getStringValue("isForce", "0").equals("1")) {
                                            Hint.Short(context, "此版本必须更新！");
                                            AppManager.getAppManager().finishAllActivity();
                                        }
                                    }
                                })
                                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Opens the library's install-permission setting; the
                                        // outcome arrives in the callbacks below.
                                        InstallUtils.openInstallPermissionSetting((Activity) context, new InstallUtils.InstallPermissionCallBack() {
                                            @Override
                                            public void onGranted() {
                                                installApk(apkDownloadPath);
                                            }

                                            @Override
                                            public void onDenied() {
                                                Hint.Short(context, "请允许安装应用程序！");
                                                if (SharedPreferencesUtil.getInstance(context).getStringValue("isForce", "0").equals("1")) {
                                                    Hint.Short(context, "此版本必须更新！");
                                                    AppManager.getAppManager().finishAllActivity();
                                                }
                                            }
                                        });
                                    }
                                })
                                .create();
                        // Neither back nor an outside touch closes the prompt, so the user must
                        // choose Cancel or Settings.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                });
            }

            @Override
            public void onLoading(long total, long current) {
                // current is multiplied as a long before dividing, so large sizes do not overflow;
                // e.g. total 2,000,000 and current 500,000 give 50,000,000,000 / 2,000,000 = 25. A
                // total of 0 throws ArithmeticException.
                int progress = (int) (current * 100 / total);
                progressBar.setProgress(progress);
            }

            @Override
            public void onFail(Exception e) {
                tip.setText("下载失败:" + e.toString());
                dismiss();
                Hint.Short(context, "下载失败:" + e.toString());
                // Same forced-update rule as the permission path: "1" closes all activities after
                // the message.
                if (SharedPreferencesUtil.getInstance(context).getStringValue("isForce", "0").equals("1")) {
                    Hint.Short(context, "此版本必须更新！");
                    AppManager.getAppManager().finishAllActivity();
                }
            }

            @Override
            public void cancle() {
                // cancle is the library's callback name; cancellation only closes the dialog, with
                // no isForce check.
                tip.setText("下载取消");
                dismiss();
            }
        };
    }

    /**
     * Shared by both granted branches; on success only a short message is shown.
     */
    private void installApk(String apkPath) {
        InstallUtils.installAPK((Activity) context, apkPath, new InstallUtils.InstallCallBack() {
            @Override
            public void onSuccess() {
                Hint.Short(context, "正在安装程序");
            }

            @Override
            public void onFail(Exception e) {
                // Install failure writes the error to tip only and does not consult isForce.
                tip.setText("安装失败:" + e.toString());
            }
        });
    }
}
