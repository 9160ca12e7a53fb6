/*
 * Reads identity-card data through a USB OTG reader client, shows the fields, and then, after a
 * phone number and a photo, passes everything on to OtgCollectResultActivity. onCreate binds the
 * views, gathers the stored account, hashed password and url, and connects the client to its
 * server on a worker thread. Pressing read runs ReadAsync, which connects the device and reads
 * online when its parameter is 0 and offline otherwise. The client's progress callbacks reach the
 * UI as mHandler messages, and each result goes to updateResult. item holds the last successful
 * read. The auth button needs that read and a valid mobile number before it asks for camera and
 * storage permissions and opens the picker. The wake lock and the USB attach/detach receiver are
 * held only between onResume and onPause.
 */
package com.ralrarix.android.FCManager.activity.collect;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.base.Utils;
import com.ralrarix.android.base.takePhoto.ImagePicker;
import com.ralrarix.android.base.takePhoto.bean.ImageItem;
import com.ralrarix.android.base.utils.Hint;
import com.ralrarix.android.base.utils.Judge;
import com.kaer.sdk.IDCardItem;
import com.kaer.sdk.OnClientCallback;
import com.kaer.sdk.otg.OtgReadClient;
import com.kaer.sdk.utils.CardCode;
import com.kaer.sdk.utils.LogUtils;
import com.kaer.sdk.utils.StringUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import rx.functions.Action1;

public class OTGReadActivity extends BaseActivity implements OnClientCallback, View.OnClickListener{
    /**
     * Start of the current read, set by the client's preExcute callback or by the offline path,
     * and used only for the elapsed-time log.
     */
    private long startTime;
    private TextView address;
    private TextView id_num;
    private TextView name;
    private TextView nation;
    private TextView police;
    private TextView sex;
    private TextView birth;
    private TextView proTv;
    private ProgressBar probar;
    private ImageView head;
    private Button read;

    /**
     * 0: read with net, otherwise read without net
     */
    private int type = 1;

    private BroadcastReceiver usbBroadcastReceiver;

    private OtgReadClient mOtgReadClient;
    private CountDownTimer mTimer;
    private ReadAsync async;

    private PowerManager pm;
    private PowerManager.WakeLock wl;

    /**
     * Last successful read; null after clear() or a failed read, which is what blocks the auth
     * button.
     */
    IDCardItem item;

    private RelativeLayout rl_back;
    private TextView auth;

    private EditText tel;

    /**
     * Request code for OtgCollectResultActivity; its result decides whether the phone field is
     * cleared too.
     */
    private final int AUTH_REQUEST = 1003;

    String url;
    String account;
    String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otg_idcard);
        tel = (EditText) findViewById(R.id.tel);
        tel.setInputType(InputType.TYPE_CLASS_PHONE);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        head = (ImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        sex = (TextView) findViewById(R.id.sex);
        nation = (TextView) findViewById(R.id.nation);
        birth = (TextView) findViewById(R.id.birth);
        id_num = (TextView) findViewById(R.id.id_num);
        address = (TextView) findViewById(R.id.address);
        police = (TextView) findViewById(R.id.police);
        proTv = (TextView) findViewById(R.id.proTv);
        probar = (ProgressBar) findViewById(R.id.probar);
        read = (Button) findViewById(R.id.read);
        auth = (TextView) findViewById(R.id.auth);

        rl_back.setOnClickListener(this);
        read.setOnClickListener(this);
        auth.setOnClickListener(this);

        probar.setMax(100);

        account = Utils.getAccount(this);
        // The password is passed through getMD5 before use; connectServer receives that value, not
        // the stored text.
        password = getMD5(Utils.getPassword(this).getBytes());
        url = Utils.getUrl(this);

        // Only builds the timer here; a read starts only when it finishes.
        setTimer(1);

        mOtgReadClient = OtgReadClient.getInstance();
        mOtgReadClient.setClientCallback(this);
        mOtgReadClient.setVidPid(0x5000, 0x0500);
        mOtgReadClient.enableLog(true);
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A dim-screen wake lock keeps the display on while the screen is in use; it is acquired
        // in onResume and released in onPause and onDestroy.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "otg");

        //连接服务器
        new Thread(new Runnable() {

            @Override
            public void run() {
                // connectServer runs off the main thread because it may block. Its return code is
                // posted as message 600 so the handler can log its description.
                int ret = mOtgReadClient.connectServer(OTGReadActivity.this, url, account, password);
                mHandler.obtainMessage(600, ret, ret).sendToTarget();
            }
        }).start();

        usbBroadcastReceiver = new USBBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wl != null && !wl.isHeld()) {
            wl.acquire();
        }

        // The receiver is registered here and unregistered in onPause, so the two calls stay
        // paired across every resume and pause.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbBroadcastReceiver, filter);
    }

    private void releaseWakeLock() {
        if (wl != null) {
            if (wl.isHeld()) {
                wl.release();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
        unregisterReceiver(usbBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        // The server connection made in onCreate is closed only here, not on pause.
        mOtgReadClient.disconnectServer();
    }

    /**
     * clear the name, address, sex,date of the old card.
     */
    private void clear(Boolean clearTel) {
        // Resetting item forces a new read before the auth button will proceed; the phone field is
        // kept unless clearTel is true.
        item = null;
        probar.setProgress(0);
        proTv.setText(null);
        name.setText("");
        sex.setText("");
        nation.setText("");
        birth.setText("");
        address.setText("");
        id_num.setText("");
        police.setText("");
        head.setImageResource(R.mipmap.user_img);

        if (clearTel) {
            tel.setText("");
        }

    }

    private void updateResult(IDCardItem item) {
        // Re-enables and recolours the read button that ReadAsync.onPreExecute disabled, whatever
        // the outcome.
        read.setEnabled(true);
        read.setBackgroundColor(Color.parseColor("#135ccb"));
        if (item == null) {
            showWarning("未读取到身份证信息");
            clear(false);
            return;
        }
        // Return code 1 is treated as a good read; any other code is shown using CardCode's
        // description of that code.
        if (item.retCode == 1) {
            updateView(item);
        } else if (item.retCode == 7) {
            showWarning(CardCode.errorCodeDescription(item.retCode));
            //重试连接服务器
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mOtgReadClient.connectServer(OTGReadActivity.this, url, account, password);
                }
            }).start();

        } else {
            showWarning(CardCode.errorCodeDescription(item.retCode));
        }
    }

    /**
     * update the result of the card reading.
     */
    private void updateView(IDCardItem item) {
        this.item = item;
        name.setText(item.partyName);
        sex.setText(item.gender);
        nation.setText(item.nation);
        birth.setText(item.bornDay);
        address.setText(item.certAddress);
        id_num.setText(item.certNumber);
        police.setText(item.certOrg);
        // The photo shown is scaled, while saveBitmap later stores the unscaled item.picBitmap.
        head.setImageBitmap(scale(item.picBitmap));
        StringBuilder builder = new StringBuilder();
        builder.append("姓名:" + item.partyName + "\n");
        builder.append("性别:" + item.gender + "\n");
        builder.append("民族:" + item.nation + "\n");
        builder.append("出生:" + item.bornDay + "\n");
        builder.append("住址:" + item.certAddress + "\n");
        builder.append("证件号:" + item.certNumber + "\n");
        builder.append("签发机关:" + item.certOrg + "\n");
        String effDate = item.effDate;
        String expDate = item.expDate;
        // Both dates must be at least eight characters in year-month-day order; for example
        // "20200101" becomes "2020.01.01". A shorter string makes substring throw.
        builder.append("有效期限:" + effDate.substring(0, 4) + "." + effDate.substring(4, 6) + "."
                + effDate.substring(6, 8) + "-" + expDate.substring(0, 4) + "." + expDate.substring(4, 6) + "."
                + expDate.substring(6, 8) + "\n");
    }

    /**
     * Carries worker-thread and client callbacks onto the main thread by message code: 100
     * progress, 200 result, 300 error text, 400 connection change (ignored), 500 log text, 600
     * server-connect code.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {//进度
                // At 100 percent the label asks for a phone number, the next step before the auth
                // button.
                if (msg.arg1 == 100) {
                    proTv.setText("读取完成，请输入手机号");
                } else {
                    proTv.setText("" + msg.arg1 + " %");
                }
                probar.setProgress(msg.arg1);
            } else if (msg.what == 200) {//结果
                updateResult((IDCardItem) msg.obj);
            } else if (msg.what == 300) {
                Hint.Short(OTGReadActivity.this, "读取异常＝" + msg.obj.toString());
            } else if (msg.what == 400) {
            } else if (msg.what == 500) {
                Log.d("customTagPrefix", msg.obj.toString());
            } else if (msg.what == 600) {
                Log.d("customTagPrefix", getEInfoByCode(msg.arg1));
            }

        }
    };

    protected String getEInfoByCode(int code) {
        return CardCode.errorCodeDescription(code);
    }

    @Override
    public void preExcute(long time) {
        startTime = time;
    }

    @Override
    public void updateProgress(int value) {
        // Called by the client during a read; it goes through the handler because the progress bar
        // must be updated on the main thread.
        mHandler.obtainMessage(100, value, value).sendToTarget();
    }

    @Override
    public void onConnectChange(int changeinfo) {
        mHandler.obtainMessage(400, changeinfo, changeinfo).sendToTarget();
        ByteBuffer.allocate(10);
    }

    class USBBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.i("USBBroadcastReceiver " + action);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mOtgReadClient = OtgReadClient.getInstance();
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                String tmp = "device.vid pid = " + usbDevice.getVendorId() + "," + usbDevice.getProductId();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                mOtgReadClient = OtgReadClient.getInstance();
                // Unplugging the reader drops the OTG link; attaching only fetches the client
                // instance again and does not connect, since connectDevice runs at the start of
                // each read.
                mOtgReadClient.disconnectOtg();
            }
        }

    }

    class ReadAsync extends AsyncTask<Integer, Integer, IDCardItem> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            read.setEnabled(false);
            read.setBackgroundColor(Color.parseColor("#333333"));
            // Clears the old card fields, but not the phone number, before the background read
            // starts.
            clear(false);
        }

        @Override
        protected IDCardItem doInBackground(Integer... params) {
            int ret = mOtgReadClient.connectDevice(OTGReadActivity.this);
            LogUtils.i("connectDevice ret:" + ret);
            // A non-zero device-connect code is wrapped in an IDCardItem so updateResult shows its
            // description. Code 7 also reconnects the server here, on the worker thread.
            if (ret != 0) {
                if (ret == 7) {
                    mOtgReadClient.connectServer(OTGReadActivity.this, url, account, password);
                }
                return new IDCardItem(ret);
            }
            //0:read with net
            //otherwise:read without net
            if (params[0] == 0) {
                return mOtgReadClient.readCertWithNet();
            } else {
                // The offline path sets startTime itself; the online path relies on the preExcute
                // callback for it.
                startTime = System.currentTimeMillis();
                LogUtils.i("readCertWithoutNet");
                return mOtgReadClient.readCertWithoutNet();
            }
        }

        @Override
        protected void onPostExecute(IDCardItem idCardItem) {
            super.onPostExecute(idCardItem);
            LogUtils.i("读卡时间" + (System.currentTimeMillis() - startTime));
            updateResult(idCardItem);
        }

    }

    private void setTimer(int type) {
        // Fires once after 500 ms, and onFinish then starts a ReadAsync using the activity's
        // current type.
        mTimer = new CountDownTimer(500, 500) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                async = new ReadAsync();
                async.execute(OTGReadActivity.this.type);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the image picker result (request code 100). It takes the first picked image and
        // forwards it with item's fields and the phone number. It relies on item still holding the
        // read that the auth button checked.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == 100) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            thumbPath = images.get(0).path;

            Bundle bundle = new Bundle();
            bundle.putString("auth_photo", thumbPath);
            bundle.putString("tel", tel.getText().toString());
            bundle.putString("name", item.partyName);
            bundle.putString("sex", item.gender);
            bundle.putString("nation", item.nation);
            bundle.putString("birth", item.bornDay);
            bundle.putString("id_num", item.certNumber);
            bundle.putString("address", item.certAddress);
            // The card photo is written to a file, and its path is passed instead of the bitmap.
            bundle.putString("head", saveBitmap(item.picBitmap));
            bundle.putString("police", item.certOrg);

            Intent intent = new Intent(this, OtgCollectResultActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, AUTH_REQUEST);
        }
        if (requestCode == AUTH_REQUEST) {
            // Expects the result activity to return data with a "read" extra; "true" means the
            // record was collected, so the phone number is cleared as well.
            String haveRead = data.getStringExtra("read");
            // 采集成功，清空界面
            if (haveRead.equals("true")){
                clear(true);
            } else {
                clear(false);
            }
        }
    }

    private String thumbPath;

    /**
     * Always writes to the same path under external storage, <package>/head.jpg, removing any
     * older file first. The data is PNG-encoded, which ignores the quality argument. The path is
     * returned even if the write failed.
     */
    public String saveBitmap(Bitmap bitmap) {
        String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + getPackageName() + "/head.jpg";
        final File file = new File(imagePath);
        file.getParentFile().mkdirs();
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {
           finish();
        } else if (v.getId() == R.id.read) {
            try {
                clear(false);

                // Forces the online read mode before starting a fresh task; each AsyncTask
                // instance can run only once.
                type = 0;
                async = new ReadAsync();
                async.execute(type);
            } catch (Exception e) {
                e.printStackTrace();
                // A failure to start the task is reported through message 300, which shows a short
                // hint with the exception text.
                mHandler.obtainMessage(300, e.getMessage()).sendToTarget();
            }
        } else if (v.getId() == R.id.auth) {
            hideInputKeyboard(tel);
            // The checks run in order: a card read, then a non-empty phone number, then a valid
            // mobile format. Only then are camera and storage permissions requested.
            if (item == null){
                showWarning("请扫描身份证");
                return;
            }
            String telNum = tel.getText().toString().trim();
            if (StringUtils.isEmpty(telNum)) {
                Hint.Short(OTGReadActivity.this, "请输入手机号");
                return;
            }
            if (!Judge.isMobile(telNum)){
                Hint.Short(OTGReadActivity.this, "手机号码输入有误");
                return;
            }

            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.CAMERA
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            // The picker opens only if both permissions are granted; otherwise a
                            // warning explains that the camera is needed.
                            if (aBoolean) {
                                imagePicker(OTGReadActivity.this);
                            } else {
                                showWarning(R.string.carma_open);
                            }
                        }
                    });
        }
    }
}
