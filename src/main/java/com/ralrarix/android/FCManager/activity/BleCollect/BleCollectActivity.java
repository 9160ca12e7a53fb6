/*
 * Gathers a worker's ID-card data from a Bluetooth card reader, together with optional work
 * assignment, phone and temperature, and passes it all to an auth screen after a photo is taken.
 * On creation it opens a device search screen and, on a worker thread, connects the shared
 * BtReadClient to a server with stored settings. Picking a device starts a Bluetooth connection.
 * The read button drops both connections, then loopRead reconnects and reads a card on a worker
 * thread. Results reach the views only through mHandler messages on the UI thread. The fields
 * _item, headBitmap and the selected ids and labels are shared between the read path, the
 * selection screens and the photo step, and clear resets them.
 */
package com.ralrarix.android.FCManager.activity.BleCollect;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.base.Utils;
import com.ralrarix.android.base.entity.DialogInfo;
import com.ralrarix.android.base.takePhoto.ImagePicker;
import com.ralrarix.android.base.takePhoto.bean.ImageItem;
import com.ralrarix.android.base.utils.DateUtils;
import com.ralrarix.android.base.utils.Hint;
import com.ralrarix.android.base.utils.Judge;
import com.ralrarix.android.base.utils.Network;
import com.ralrarix.android.base.utils.Tools;
import com.kaer.sdk.IDCardItem;
import com.kaer.sdk.OnClientCallback;
import com.kaer.sdk.bt.BtReadClient;
import com.kaer.sdk.bt.OnBluetoothListener;
import com.kaer.sdk.utils.Base16Utils;
import com.kaer.sdk.utils.ByteUtils;
import com.kaer.sdk.utils.CardCode;
import com.kaer.sdk.utils.LogUtils;
import com.kaer.sdk.utils.PhotoDecoder;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Acts as its own click listener and as the reader client's callback and Bluetooth listener.
 * Progress and connection callbacks are forwarded as mHandler messages instead of changing views
 * directly.
 */
public class BleCollectActivity extends BaseActivity implements View.OnClickListener, OnClientCallback, OnBluetoothListener {

    /**
     * SEARCH_REQUEST is the device search screen and AUTH_REQUEST the auth screen. The selection
     * screens use the literal code 1004, and the image picker result is matched on code 100.
     */
    private final int SEARCH_REQUEST = 1001;
    private final int AUTH_REQUEST = 1003;

    private TextView name, sex, nation, birth, id_num, address, police, idCardDate, tv_unit, tv_group, tv_work_type, tv_class, tv_salary, proTv, tv_salaryType;
    private EditText tel, et_tiwen, ed_salary_jishi;
    private ImageView head, ivRight;
    private Button read;
    private TextView auth;
    private ProgressBar proBar;
    private RelativeLayout rl_back, iv_bluetooth;
    /**
     * Set true by the read button and checked by loopRead both before it starts and again inside
     * its worker thread; updateResult sets it back to false after a successful read.
     */
    private boolean flag = false;
    private LinearLayout ll_work_info, ll_salary_jishi;
    private long startTime;
    private BluetoothDevice device;
    private BtReadClient mBtReadClient;
    /**
     * Set true when a device is picked in the search screen, and false once the worker thread in
     * connect has returned from its connect attempt.
     */
    boolean lanya = false;
    /**
     * The last card that passed the expiry check in updateView. It is null after clear, and both
     * startAuth and the photo step refuse to go on without it.
     */
    IDCardItem _item;
    /**
     * Head image for _item. For two fixed card numbers it is a bundled image set at once;
     * otherwise it is null until background decoding of the card photo finishes.
     */
    Bitmap headBitmap;
    private String headPath;
    private String thumbPath;
    /**
     * Fixed choice lists for work type and salary, filled in onCreate and sent serialized to
     * SearchActivity in place of a search type.
     */
    List<DialogInfo.ResultBean> classList = new ArrayList<>();
    List<DialogInfo.ResultBean> salaryList = new ArrayList<>();
    /**
     * Records which field the next 1004 result fills: 1 unit, 2 group, 3 class, 4 work type, 5
     * salary. All selection screens share request code 1004, so it must be set before each launch.
     */
    int clickPosition = 0;
    String ip;
    int port;
    String account;
    String password;
    String url;
    /**
     * Amount typed for hourly or daily pay, read from ed_salary_jishi in startAuth and sent to
     * auth as "wage".
     */
    private String salaryJishiStr = "";
    private String unitStr, groupStr, workTypeStr, classStr, salaryStr;
    /**
     * The ids start as empty strings, so the auth bundle carries "" rather than null when no work
     * info was chosen. The label fields are refreshed from their views in startAuth before the
     * photo step.
     */
    private String unitId = "", groupId = "", workTypeId = "", classId = "", salaryId = "";
    /**
     * Validity dates of the card as converted by Tools.changeDateStr in updateView, sent to auth
     * as "start" and "end".
     */
    private String idCardStart = "", idCardEnd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otg_idcard);
        // The device search opens right away; the chosen device is handled in the SEARCH_REQUEST
        // branch of onActivityResult. The network check below only warns, and setup goes on either
        // way.
        startActivityForResult(new Intent(this, BleSearchActivity.class), SEARCH_REQUEST);//添加蓝牙设备
        if (!Network.isOnline(this)) {
            showWarning(R.string.open_net);
        }
        ((TextView) findViewById(R.id.text_title)).setText(R.string.collect_title);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        iv_bluetooth = (RelativeLayout) findViewById(R.id.iv_bluetooth);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_group = (TextView) findViewById(R.id.tv_group);
        tv_work_type = (TextView) findViewById(R.id.tv_work_type);
        tv_class = (TextView) findViewById(R.id.tv_class);
        tv_salary = (TextView) findViewById(R.id.tv_salary);
        ll_salary_jishi = (LinearLayout) findViewById(R.id.ll_salary_jishi);
        tv_salaryType = (TextView) findViewById(R.id.tv_salaryType);
        ed_salary_jishi = (EditText) findViewById(R.id.ed_salary_jishi);
        name = (TextView) findViewById(R.id.name);
        sex = (TextView) findViewById(R.id.sex);
        nation = (TextView) findViewById(R.id.nation);
        birth = (TextView) findViewById(R.id.birth);
        id_num = (TextView) findViewById(R.id.id_num);
        address = (TextView) findViewById(R.id.address);
        police = (TextView) findViewById(R.id.police);
        tel = (EditText) findViewById(R.id.tel);
        et_tiwen = (EditText) findViewById(R.id.et_tiwen);
        proTv = (TextView) findViewById(R.id.proTv);
        head = (ImageView) findViewById(R.id.head);
        proBar = (ProgressBar) findViewById(R.id.probar);
        read = (Button) findViewById(R.id.read);
        auth = (TextView) findViewById(R.id.auth);

        rl_back.setOnClickListener(this);
        iv_bluetooth.setOnClickListener(this);
        tv_unit.setOnClickListener(this);
        tv_group.setOnClickListener(this);
        tv_work_type.setOnClickListener(this);
        tv_class.setOnClickListener(this);
        tv_salary.setOnClickListener(this);
        read.setOnClickListener(this);
        auth.setOnClickListener(this);

        idCardDate = (TextView) findViewById(R.id.id_date);
        ll_work_info = (LinearLayout) findViewById(R.id.ll_work_info);
        // VERSION_TYPE 1 hides the work section. Because startAuth checks work fields only when at
        // least one of them is filled, hidden empty fields skip that check.
        if (MyApplication.VERSION_TYPE == 1) {
            ll_work_info.setVisibility(View.GONE);
        }

        // The client is shared through getInstance, so this screen registers itself to receive
        // preExcute and updateProgress.
        mBtReadClient = BtReadClient.getInstance();
        mBtReadClient.setClientCallback(this);
        LogUtils.setDebug(true);

        flag = false;
        ip = Utils.getIp(this);
        port = Utils.getPort(this);
        account = Utils.getAccount(this);
        password = Utils.getPassword(this);
        // The stored password is replaced by getMD5 of its bytes. This value is what connectServer
        // receives here and in loopRead.
        password = getMD5(password.getBytes());
        url = Utils.getUrl(this);
        // The server connect runs off the UI thread. Its return code is posted as message 900 and
        // only logged. If it throws, the exception is logged and no message is posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int retCode = mBtReadClient.connectServer(BleCollectActivity.this, url, account, password);
                    mHandler.obtainMessage(900, retCode, retCode).sendToTarget();
                } catch (Exception e) {
                    Log.e(TAG, "run: " + e.toString());
                }
            }
        }).start();

        // Work-type choices with ids 1 and 2; the id sent back by SearchActivity becomes
        // workTypeId.
        DialogInfo.ResultBean person1 = new DialogInfo.ResultBean(1, getStringById(R.string.worker_1), false);
        DialogInfo.ResultBean person2 = new DialogInfo.ResultBean(2, getStringById(R.string.worker_2), false);
        classList.add(person1);
        classList.add(person2);

        // Salary choices listed in the order time, day, content, with ids 1, 3 and 2. The chosen
        // id becomes salaryId.
        DialogInfo.ResultBean time = new DialogInfo.ResultBean(1, getStringById(R.string.salary_time), false);
        DialogInfo.ResultBean day = new DialogInfo.ResultBean(3, getStringById(R.string.salary_day), false);
        DialogInfo.ResultBean content = new DialogInfo.ResultBean(2, getStringById(R.string.salary_content), false);
        salaryList.add(time);
        salaryList.add(day);
        salaryList.add(content);

        ivRight = (ImageView) findViewById(R.id.iv_right);
        // The clean icon clears the unit and every field under it, with their ids, and shows the
        // down arrow again. It does this only when a unit is set; phone and temperature are kept.
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(tv_unit.getText().toString())) {
                    tv_unit.setText("");
                    unitStr = "";
                    tv_group.setText("");
                    tv_class.setText("");
                    tv_work_type.setText("");
                    tv_class.setText("");
                    ll_salary_jishi.setVisibility(View.GONE);
                    ed_salary_jishi.setText("");
                    tv_salary.setText("");
                    ivRight.setImageResource(R.mipmap.ic_list_down_b);

                    unitId = "";
                    groupId = "";
                    workTypeId = "";
                    classId = "";
                    salaryId = "";
                }
            }
        });
    }

    /**
     * Dispatches taps by view id. Each selection sets clickPosition and then opens SearchActivity
     * with request 1004. Unit, group and class pass type 0, 1 and 2; work type and salary pass a
     * list instead.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_back) {
            finish();
        } else if (view.getId() == R.id.iv_bluetooth) {
            startActivityForResult(new Intent(this, BleSearchActivity.class), SEARCH_REQUEST);
        } else if (view.getId() == R.id.tv_unit) {
            clickPosition = 1;
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 1004);
        } else if (view.getId() == R.id.tv_group) {
            // A group can only be chosen after a unit, because the group search receives unitId.
            unitStr = tv_unit.getText().toString().trim();
            if (TextUtils.isEmpty(unitStr)) {
                Hint.Short(this, getString(R.string.depart_note));
                return;
            }
            clickPosition = 2;
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("id", unitId);
            startActivityForResult(intent, 1004);
        } else if (view.getId() == R.id.tv_class) {
            clickPosition = 3;
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("type", 2);
            startActivityForResult(intent, 1004);
        } else if (view.getId() == R.id.tv_work_type) {
            clickPosition = 4;
            Intent intent = new Intent(this, SearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", (Serializable) classList);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1004);
        } else if (view.getId() == R.id.tv_salary) {
            clickPosition = 5;
            Intent intent = new Intent(this, SearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", (Serializable) salaryList);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1004);
        } else if (view.getId() == R.id.read) {
            // Reading needs a device picked. Both connections are closed first, because loopRead
            // opens a fresh Bluetooth and server connection for every read.
            if (device == null) {
                showWarning(R.string.blue_note);
            } else {
                flag = true;
                mBtReadClient.disconnectBt();
                mBtReadClient.disconnectServer();
                loopRead();
            }
        } else if (view.getId() == R.id.auth) {
            startAuth();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reader client is shared through getInstance, so its connections are closed and this
        // screen is dropped as its callback when the screen goes away.
        mBtReadClient.disconnectBt();
        mBtReadClient.disconnectServer();
        mBtReadClient.setClientCallback(null);
        mBtReadClient.setBluetoothListener(null);
    }

    /**
     * Handles four kinds of result: the picked photo leads to the auth screen, a device pick leads
     * to a connect, and the auth result and selection results update the form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image picker results are matched on result code. Only request 100 with data goes on; any
        // other case with this result code shows no_data.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // headBitmap is saved before _item is checked, so the head file is written even
                // when the card has to be read again. Without a decoded head of this card the card
                // has to be read again too.
                File files = new File(getFilesDir(), "head.jpg");//保存头像至本地
                saveBitmap(files.getAbsolutePath(), headBitmap);
                headPath = files.getAbsolutePath();
                thumbPath = images.get(0).path;
                if (_item == null || headBitmap == null) {
                    showWarning("请重新读取身份证");
                    return;
                }
                // Bundles the card data, the head file, the photo path, the work ids and labels,
                // and the wage and dates for BleAuthActivity. Its result comes back under
                // AUTH_REQUEST.
                Bundle info = new Bundle();
                info.putString("auth_photo", thumbPath);
                info.putString("tel", tel.getText().toString());
                info.putString("tiwen", et_tiwen.getText().toString());
                info.putString("name", _item.partyName);
                info.putString("sex", _item.gender);
                info.putString("nation", _item.nation);
                info.putString("birth", _item.bornDay);
                info.putString("id_num", _item.certNumber);
                info.putString("address", _item.certAddress);
                info.putString("head", headPath);
                info.putString("police", _item.certOrg);
                info.putString("wnId", unitId);
                info.putString("tmId", groupId);
                info.putString("wtId", workTypeId);
                info.putString("type", classId);
                info.putString("wageType", salaryId);
                info.putString("unitStr", unitStr);
                info.putString("groupStr", groupStr);
                info.putString("workTypeStr", workTypeStr);
                info.putString("classStr", classStr);
                info.putString("salaryStr", salaryStr);
                info.putString("wage", salaryJishiStr);
                info.putString("start", idCardStart);
                info.putString("end", idCardEnd);
                Intent intent = new Intent(this, BleAuthActivity.class);
                intent.putExtras(info);
                startActivityForResult(intent, AUTH_REQUEST);
            } else {
                Hint.Short(this, getString(R.string.no_data));
            }
        }
        // The branches below read data without a null check, so each screen they handle must
        // return an Intent with RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == SEARCH_REQUEST) {
                // The loading indicator is dismissed by the 700 handler after connect finishes, or
                // directly in the branches below that do not connect.
                showLoading();
                device = data.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                lanya = true;
                // State 0 connects directly. State 2 first disconnects the current device and
                // connects only if that succeeds. Any other state just dismisses loading without
                // connecting.
                if (mBtReadClient.getBtState() == 0) { //蓝牙未连接
                    connect();
                } else if (mBtReadClient.getBtState() == 2) {//蓝牙已连接
                    boolean isSuccess = mBtReadClient.disconnectBt();//先断开蓝牙连接
                    if (isSuccess) {
                        Log.e(TAG, getStringById(R.string.blue_device_note));
                        connect();//蓝牙断开后再连接新的蓝牙设备
                    } else {
                        Log.e(TAG, getStringById(R.string.blue_device_error));
                        dismissLoading();
                    }
                } else {
                    dismissLoading();
                }
            } else if (requestCode == AUTH_REQUEST) {
                // The auth screen returns "read"; "true" clears the whole form, and any other
                // value clears only the card fields.
                String isRead = data.getStringExtra("read");
                if (isRead.equals("true")) {
                    clear(true);
                } else {
                    clear(false);
                }
            } else if (requestCode == 1004) {
                String search = data.getStringExtra("search");
                if (!TextUtils.isEmpty(search)) {
                    int id = data.getIntExtra("id", 0);
                    // Choosing a unit empties the group label, since groups are looked up per
                    // unit, and switches the icon to the clean icon that clears the unit.
                    if (clickPosition == 1) {
                        unitId = id + "";
                        unitStr = search;
                        tv_unit.setText(unitStr);

                        groupStr = "";
                        tv_group.setText(groupStr);
                        ivRight.setImageResource(R.mipmap.icon_clean);
                    } else if (clickPosition == 2) {
                        groupId = id + "";
                        groupStr = search;
                        tv_group.setText(groupStr);
                    } else if (clickPosition == 4) {
                        workTypeId = id + "";
                        workTypeStr = search;
                        tv_work_type.setText(workTypeStr);
                    } else if (clickPosition == 3) {
                        classId = id + "";
                        classStr = search;
                        tv_class.setText(classStr);
                    } else if (clickPosition == 5) {
                        // The salary choice is matched by its label against the string resources.
                        // "Content" hides the amount field. Time or day shows it with the matching
                        // label and hint, and startAuth later requires an amount in those cases.
                        if (search.equals(getStringById(R.string.salary_content))) {//点工不需要输入数额
                            ll_salary_jishi.setVisibility(View.GONE);
                        } else {
                            if (search.equals(getStringById(R.string.salary_time))) {//时薪
                                tv_salaryType.setText(getStringById(R.string.salary_time));
                                ed_salary_jishi.setHint(R.string.salary_time_note);
                            } else {//日薪
                                tv_salaryType.setText(getStringById(R.string.salary_day));
                                ed_salary_jishi.setHint(R.string.salary_day_note);
                            }
                            ll_salary_jishi.setVisibility(View.VISIBLE);//非点工需要输入数额
                        }
                        salaryId = id + "";
                        salaryStr = search;
                        tv_salary.setText(salaryStr);
                    }
                }
            }
        }
    }

    /**
     * Registers the Bluetooth listener before connecting so that state changes are reported. It
     * connects by address on a worker thread and posts message 700 with arg1 1 on success or 0 on
     * failure.
     */
    private void connect() {
        Log.e(TAG, "开始连接设备...");
        mBtReadClient.setBluetoothListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean flag = mBtReadClient.connectBt(device.getAddress());
                lanya = false;
                if (!flag) {
                    mHandler.obtainMessage(700, 0, 0).sendToTarget();
                } else {
                    mHandler.obtainMessage(700, 1, 1).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Refreshes the labels from their views first, then checks that a device is connected (state
     * 2). Work info is all or nothing, then a read card, a valid mobile number and a temperature
     * are required. The image picker opens only after camera and storage permissions are granted.
     * For example, with only a unit chosen, the group check stops with group_note.
     */
    private void startAuth() {
        hideInputKeyboard(et_tiwen);
        String tel = BleCollectActivity.this.tel.getText().toString().trim();
        String tiwen = et_tiwen.getText().toString().trim();
        unitStr = tv_unit.getText().toString().trim();
        groupStr = tv_group.getText().toString().trim();
        workTypeStr = tv_work_type.getText().toString().trim();
        classStr = tv_class.getText().toString().trim();
        salaryStr = tv_salary.getText().toString().trim();
        salaryJishiStr = ed_salary_jishi.getText().toString().trim();
        if (device == null) {
            Hint.Short(this, getStringById(R.string.blue_note));
            return;
        }
        if (mBtReadClient.getBtState() != 2) {
            Hint.Short(this, getStringById(R.string.blue_note));
            return;
        }
        // Any filled work field makes all five selections required. A salary other than content
        // also requires its amount.
        if (!TextUtils.isEmpty(unitStr) || !TextUtils.isEmpty(groupStr) || !TextUtils.isEmpty(workTypeStr) || !TextUtils.isEmpty(classStr) || !TextUtils.isEmpty(salaryStr) || !TextUtils.isEmpty(salaryJishiStr)) {
            if (TextUtils.isEmpty(unitStr)) {
                Hint.Short(this, getStringById(R.string.depart_note));
                return;
            }
            if (TextUtils.isEmpty(groupStr)) {
                Hint.Short(this, getStringById(R.string.group_note));
                return;
            }
            if (TextUtils.isEmpty(workTypeStr)) {
                Hint.Short(this, getStringById(R.string.worker_note));
                return;
            }
            if (TextUtils.isEmpty(classStr)) {
                Hint.Short(this, getStringById(R.string.class_note));
                return;
            }
            if (TextUtils.isEmpty(salaryStr)) {
                Hint.Short(this, getStringById(R.string.salary_note));
                return;
            }
            if (!salaryStr.equals(getStringById(R.string.salary_content))) {
                if (salaryStr.equals(getStringById(R.string.salary_time))) {
                    if (TextUtils.isEmpty(salaryJishiStr)) {
                        Hint.Short(this, getStringById(R.string.salary_time_note));
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(salaryJishiStr)) {
                        Hint.Short(this, getStringById(R.string.salary_day_note));
                        return;
                    }
                }
            }
        }
        if (_item == null) {
            Hint.Short(this, getStringById(R.string.read_id_card));
            return;
        }
        if (TextUtils.isEmpty(tel)) {
            Hint.Short(this, getStringById(R.string.phone_note));
            return;
        }
        if (!Judge.isMobile(tel)) {
            Hint.Short(this, getStringById(R.string.phone_note_1));
            return;
        }
        if (TextUtils.isEmpty(tiwen)) {
            Hint.Short(this, getStringById(R.string.collect_tiwen_hint));
            return;
        }
        //打开摄像头
        new RxPermissions(BleCollectActivity.this).request("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            imagePicker(BleCollectActivity.this);
                        } else {
                            showWarning(R.string.carma_open);
                        }
                    }
                });
    }

    /**
     * Stores the start time given by the client; loopRead also overwrites startTime before each
     * connect.
     */
    @Override
    public void preExcute(long btMillis) {
        startTime = btMillis;
    }

    @Override
    public void updateProgress(int progress) {
        // Relays read progress as message 100 with the percentage in arg1.
        mHandler.obtainMessage(100, progress, progress).sendToTarget();
    }

    @Override
    public void connectResult(boolean flag) {

    }

    @Override
    public void connectionLost() {

    }

    @Override
    public void onConnectChange(int state) {
        // Bluetooth state changes become message 400, which only logs connected when arg1 is 1 and
        // disconnected otherwise.
        mHandler.obtainMessage(400, state, state).sendToTarget();
    }

    /**
     * Runs on the UI thread and turns the read button blue and usable again. A return code of 1 is
     * a good read and goes to updateView. Any other code clears the card fields but keeps the
     * form, then shows the CardCode description of the code.
     */
    private void updateResult(final IDCardItem item) {
        read.setEnabled(true);
        read.setBackgroundColor(Color.parseColor("#135ccb"));
        if (item.retCode != 1) {
            clear(false);
        }
        if (item.retCode == 1) {
            if (flag) {
                flag = false;
            }
            updateView(item);
        } else {
            showWarning(CardCode.errorCodeDescription(item.retCode));
        }
    }

    /**
     * Always resets the card fields, progress and head image, and sets _item to null so that auth
     * needs a new read.
     */
    private void clear(boolean clearForm) {
        _item = null;
        proBar.setProgress(0);
        proTv.setText(null);
        name.setText("");
        sex.setText("");
        nation.setText("");
        birth.setText("");
        address.setText("");
        id_num.setText("");
        police.setText("");
        idCardDate.setText("");
        // true also resets the work info with its ids, phone and temperature.
        if (clearForm) {
            unitId = "";
            unitStr = "";
            tv_unit.setText(unitStr);
            groupId = "";
            groupStr = "";
            tv_group.setText(groupStr);
            workTypeId = "";
            workTypeStr = "";
            tv_work_type.setText(workTypeStr);
            classId = "";
            classStr = "";
            tv_class.setText(classStr);
            salaryId = "";
            salaryStr = "";
            tv_salary.setText(salaryStr);
            salaryJishiStr = "";
            ed_salary_jishi.setText(salaryJishiStr);
            tel.setText("");
            et_tiwen.setText("");
        }
        head.setImageResource(R.mipmap.user_img);
    }

    /**
     * Rejects a card whose trimmed expiry date fails DateUtils.checkIdCardTime before _item is
     * set. After loopRead's clear this leaves _item null, so auth asks for a read again.
     */
    private void updateView(IDCardItem item) {
        if (!DateUtils.checkIdCardTime(item.expDate.trim())) {//身份证到期
            Hint.Short(this, "身份证已经过期，请更换身份证！");
            return;
        }
        _item = item;
        // The expiry date is stored trimmed, and changeDateStr below gets that trimmed value.
        _item.expDate = _item.expDate.trim();
        name.setText(item.partyName);
        sex.setText(item.gender);
        nation.setText(item.nation);
        birth.setText(item.bornDay);
        address.setText(item.certAddress);
        id_num.setText(item.certNumber);
        police.setText(item.certOrg);
        idCardEnd = Tools.changeDateStr(item.expDate);
        idCardStart = Tools.changeDateStr(item.effDate);
        // Shows the converted start and end dates joined by a separator, e.g. start then end.
        idCardDate.setText(idCardStart + " 至 " + idCardEnd);
        // Two fixed card number substrings get a bundled head image that is decoded synchronously,
        // so headBitmap is ready at once for those cards.
        if (item.certNumber.contains("000000190001010011")) {//测试用头像
            head.setImageResource(R.mipmap.xh_head);
            headBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.xh_head);
        } else if (item.certNumber.contains("000000190001010022")) {//测试用头像
            head.setImageResource(R.mipmap.ph_head);
            headBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ph_head);
        } else {
            // The raw photo bytes go through a hex string and back before decoding; decoding runs
            // on a worker thread and the result is handed to the UI thread. Until then this card
            // has no head.
            headBitmap = null;
            final byte[] imgData = Base16Utils.decode(ByteUtils.byteToHexString(_item.picData));//头像
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PhotoDecoder decoder = new PhotoDecoder();
                    Bitmap bitmap = decoder.getDecodedPicData(imgData);
                    // headBitmap is only set when decoding returns a bitmap, so on failure it stays
                    // null and the photo step asks for the card again.
                    if (bitmap != null) {
                        _item.picBitmap = bitmap;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                head.setImageBitmap(_item.picBitmap);
                                headBitmap = _item.picBitmap;
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Only passes a message 500 result on to updateResult.
     */
    private void postResult(IDCardItem msg) {
        updateResult(msg);
    }

    /**
     * read again
     */
    private void loopRead() {
        // Does nothing unless the read button set flag. It greys out and disables the button,
        // clears the card fields, then connects and reads on a worker thread. On a Bluetooth
        // failure it posts 700 with 0, which enables the button again.
        if (!flag)
            return;
        read.setEnabled(false);
        read.setBackgroundColor(Color.parseColor("#333333"));
        clear(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int btMillis, certMillis, retCode;
                if (!flag)
                    return;
                // startTime is reset here so that both timings below are measured from this
                // connect attempt.
                startTime = System.currentTimeMillis();
                // Inside this thread, flag from here on is the local connect result, not the
                // field.
                boolean flag = mBtReadClient.connectBt(device);
                // Time spent on the Bluetooth connect; e.g. started at 1000 ms and connected at
                // 1800 ms gives 800.
                btMillis = (int) (System.currentTimeMillis() - startTime);
                if (flag) {
                    //连接服务器
                    retCode = mBtReadClient.connectServer(BleCollectActivity.this, url, account, password);
                    IDCardItem ci;
                    if (retCode == 0) {
                        ci = mBtReadClient.readCert();
                        // Measured from the same startTime, so it includes the Bluetooth connect
                        // time; with the start at 1000 ms and the card back at 3500 ms it is 2500.
                        certMillis = (int) (System.currentTimeMillis() - startTime);
                    } else {
                        certMillis = 0;
                        // A server failure is wrapped as an item with that code, so updateResult
                        // shows its description like a failed read.
                        ci = new IDCardItem(retCode);
                    }
                    // Message 500 carries both timings in arg1 and arg2 and the item in obj.
                    mHandler.obtainMessage(500, btMillis, certMillis, ci).sendToTarget();
                    try {
                        // The server connection is closed after each read; a failure here is only
                        // printed.
                        mBtReadClient.disconnectServer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mHandler.obtainMessage(700, 0, 0).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Created as a field with no Looper given, during construction on the UI thread, so
     * handleMessage runs on the UI thread and may touch views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Progress at 100 with an empty phone field shows the enter-phone prompt instead of
            // the percentage. For example, arg1 60 shows "60 %".
            if (msg.what == 100) {
                if (msg.arg1 == 100) {
                    if (tel.getText().toString().trim().length() == 0) {
                        proTv.setText(R.string.blue_input_phone);
                    } else {
                        proTv.setText(msg.arg1 + " %");
                    }
                } else {
                    proTv.setText(msg.arg1 + " %");
                }
                proBar.setProgress(msg.arg1);
            } else if (msg.what == 200) {
                // Message 200 shows its item the same way the 500 path does.
                updateResult((IDCardItem) msg.obj);
            } else if (msg.what == 300) {
                // Message 300 shows the Bluetooth error text followed by the text of the object it
                // carries.
                showWarning(getStringById(R.string.blue_error)
                        + msg.obj.toString());
            } else if (msg.what == 400) {
                Log.e(TAG, msg.arg1 == 1 ? getStringById(R.string.blue_service_conn)
                        : getStringById(R.string.blue_service_dis));
            } else if (msg.what == 500) {
                postResult((IDCardItem) msg.obj);
            } else if (msg.what == 600) {
                // Message 600 warns on 101, ignores 100 and 102, and logs any other code.
                if (msg.arg1 == 101) {
                    showWarning(R.string.blue_disconnect);
                } else if (msg.arg1 != 100 && msg.arg1 != 102) {
                    Log.e(TAG, getStringById(R.string.blue_sign) + msg.arg1);
                }
            } else if (msg.what == 700) {//蓝牙连接结果
                // On success only a toast is shown. On failure the read button, disabled by
                // loopRead, is enabled again. Loading is dismissed in both cases.
                if (msg.arg1 == 1) {
                    showSuccess(R.string.blue_connect_success);
                    ByteBuffer buffer = ByteBuffer.allocate(10);
                    buffer.put((byte) 1);
                } else {
                    read.setEnabled(true);
                    read.setBackgroundColor(Color.parseColor("#135ccb"));
                    showWarning(R.string.blue_connect_error);
                }
                dismissLoading();
            } else if (msg.what == 800) {
                Log.e(TAG, msg.obj.toString());
            } else if (msg.what == 900) {//连接服务器返回码
                // Messages 900, 1000 and 2000 are only logged, as CardCode's description of arg1.
                Log.e(TAG, getEInfoByCode(msg.arg1));
            } else if (msg.what == 1000) {
                Log.e(TAG, getEInfoByCode(msg.arg1));
            } else if (msg.what == 2000) {
                Log.e(TAG, getEInfoByCode(msg.arg1));
            }
        }

    };

    /**
     * Maps a reader or server return code to its CardCode description text.
     */
    protected String getEInfoByCode(int errorCode) {
        return CardCode.errorCodeDescription(errorCode);
    }
}
