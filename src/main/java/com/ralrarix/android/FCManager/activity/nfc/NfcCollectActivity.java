/*
 * Collects a worker's identity card by NFC, plus optional work-assignment fields, a phone number
 * and a temperature, then passes everything to BleAuthActivity. A card tap arrives through
 * onNewIntent into the NFCHelper, whose callbacks update the view directly or post through
 * mHandler; a successful, unexpired read stores the card in item and its photo in headBitmap. Each
 * picker row opens SearchActivity with request 1004, and clickPosition records which row the
 * returned value belongs to. startAuth validates the inputs, asks for permissions and opens the
 * image picker. The picker result saves the head photo and starts the auth screen, whose reply
 * decides whether clear wipes the whole form or only the card data.
 */
package com.ralrarix.android.FCManager.activity.nfc;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.netnfcreadidcardlib.Bean.IdCardInfo;
import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.activity.BleCollect.BleAuthActivity;
import com.ralrarix.android.FCManager.activity.BleCollect.BleCollectActivity;
import com.ralrarix.android.FCManager.activity.BleCollect.SearchActivity;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.entity.DialogInfo;
import com.ralrarix.android.base.nfc.NFCFactory;
import com.ralrarix.android.base.nfc.NFCHelper;
import com.ralrarix.android.base.nfc.OnReadCardCb;
import com.ralrarix.android.base.takePhoto.ImagePicker;
import com.ralrarix.android.base.takePhoto.bean.ImageItem;
import com.ralrarix.android.base.utils.DateUtils;
import com.ralrarix.android.base.utils.Hint;
import com.ralrarix.android.base.utils.Judge;
import com.ralrarix.android.base.utils.Network;
import com.ralrarix.android.base.utils.PreferData;
import com.ralrarix.android.base.utils.Tools;
import com.kaer.sdk.IDCardItem;
import com.kaer.sdk.utils.CardCode;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class NfcCollectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * iv_bluetooth is a layout used as a button that switches to the Bluetooth reader screen.
     */
    private RelativeLayout rl_back, iv_bluetooth;
    private TextView name, sex, nation, birth, address, id_num, police, proTv, auth,
            tv_unit, tv_group, tv_work_type, tv_class, tv_salary, idCardDate;
    private LinearLayout ll_salary_jishi;
    private EditText tel, et_tiwen, ed_salary_jishi;
    private ImageView head, ivRight;
    private ProgressBar proBar;
    private Button read;

    /**
     * Built in onCreate by NFCFactory for MyApplication.NFC_TYPE; every lifecycle callback below
     * is forwarded to it, so it must exist before onStart.
     */
    NFCHelper nfcHelper;
    /**
     * Only ever reset to false in updateResult; nothing shown sets it to true.
     */
    boolean flag;
    /**
     * The last successfully read card that has not expired. It is null until updateView accepts a
     * card, and clear sets it back to null, so startAuth refuses to continue while it is null.
     */
    IDCardItem item;

    /**
     * A result under this code forwards the chosen Bluetooth device to BleCollectActivity.
     */
    private final int SEARCH_REQUEST = 1001;

    /**
     * The reply from BleAuthActivity carries a "read" extra that decides how much of the form
     * clear wipes.
     */
    private final int AUTH_REQUEST = 1003;

    /**
     * The unit, group and work-type lists are declared but never filled here; those pickers get
     * their choices from SearchActivity by type.
     */
    List<DialogInfo.ResultBean> unitList = new ArrayList<>();
    List<DialogInfo.ResultBean> groupList = new ArrayList<>();
    List<DialogInfo.ResultBean> workTypeList = new ArrayList<>();
    /**
     * Filled in onCreate with two fixed entries (ids 1 and 2) and sent as the choice list for the
     * work-type row.
     */
    List<DialogInfo.ResultBean> classList = new ArrayList<>();
    /**
     * Filled in onCreate with the time-based and piece-based wage entries (ids 1 and 2) for the
     * salary row.
     */
    List<DialogInfo.ResultBean> salaryList = new ArrayList<>();

    /**
     * Set before each picker launch: 1 unit, 2 group, 3 class, 4 work type, 5 salary. All pickers
     * share request code 1004, so this is the only way onActivityResult knows which field to fill.
     */
    int clickPosition = 0;
    private String unitStr;
    private String groupStr;
    private String workTypeStr;
    private String classStr;
    private String salaryStr;
    /**
     * The hourly-wage text, needed only when the salary choice is the time-based option.
     */
    private String salaryJishiStr = "";
    /**
     * Ids are kept as strings because they go into the auth bundle as string extras; an empty
     * string means nothing has been picked.
     */
    private String unitId = "", groupId = "", workTypeId = "", classId = "", salaryId = "";
    /**
     * Absolute path of head.jpg in the app files directory, written just before the auth screen
     * starts.
     */
    private String headPath;
    /**
     * The first image returned by the picker, sent as "auth_photo".
     */
    private String thumbPath;
    private PreferData preferData;
    /**
     * Display forms of the card's start and end dates, produced by Tools.changeDateStr in
     * updateView.
     */
    String idCardStart, idCardEnd;
    /**
     * The scaled card photo, or the bundled head image, saved to head.jpg when the picker returns.
     */
    Bitmap headBitmap;
    LinearLayout ll_work_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizing the window keeps the phone and temperature inputs visible above the soft
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_otg_idcard);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Only warns; the screen still opens and card reading still works without a network.
        if (!Network.isOnline(this)) {
            showWarning(getStringById(R.string.net_error));
        }

        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        iv_bluetooth = (RelativeLayout) findViewById(R.id.iv_bluetooth);

        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_group = (TextView) findViewById(R.id.tv_group);
        tv_work_type = (TextView) findViewById(R.id.tv_work_type);
        tv_class = (TextView) findViewById(R.id.tv_class);
        tv_salary = (TextView) findViewById(R.id.tv_salary);

        ll_salary_jishi = (LinearLayout) findViewById(R.id.ll_salary_jishi);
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

        auth.setOnClickListener(this);
        read.setOnClickListener(this);

        idCardDate = (TextView) findViewById(R.id.id_date);

        ll_work_info = (LinearLayout) findViewById(R.id.ll_work_info);

        // With the work section hidden, the picker rows cannot be tapped, so the optional
        // work-field check in startAuth normally finds every field empty and is skipped.
        if (MyApplication.VERSION_TYPE == 1) {
            ll_work_info.setVisibility(View.GONE);
        }
        preferData = new PreferData(this);

        nfcHelper = NFCFactory.getNfcHelper(this, MyApplication.NFC_TYPE);

        // The reader drives the screen through these callbacks: onPreExecute starts a read, then
        // progress, connection changes and a final result from one of two result paths.
        nfcHelper.setOnAsyncTaskCb(new OnReadCardCb() {
            @Override
            public void onPreExecute() {
                // The read button is greyed out during a read, and updateResult turns it back to
                // its blue colour.
                read.setEnabled(false);
                read.setBackgroundColor(getResources().getColor(R.color.black_1));
                // Passing false wipes only the card fields and photo, so the work fields, phone
                // and temperature typed earlier survive a re-read.
                clear(false);
            }

            @Override
            public void onPostExecute(IDCardItem item) {
                dismissLoading();
                updateResult(item);
            }

            @Override
            public void updateProgress(int progress) {
                // Sent through mHandler so the progress views are changed on the thread that
                // created the handler, which is the main thread where the activity is constructed.
                mHandler.obtainMessage(100, progress, progress).sendToTarget();
            }

            @Override
            public void onConnectChange(int tag) {
                // The connection state goes through mHandler as message 400 and is only logged
                // there.
                mHandler.obtainMessage(400, tag, tag).sendToTarget();
            }

            @Override
            public void readSuccess(IdCardInfo idCardInfo) {
                // Second result path: the reader returns an IdCardInfo instead of an IDCardItem,
                // and the overload below converts it.
                dismissLoading();
                updateResult(idCardInfo);
            }
        });

        // Only the label and id of these entries come back from SearchActivity; the boolean is
        // passed as false for each.
        DialogInfo.ResultBean classBean1 = new DialogInfo.ResultBean(1, getStringById(R.string.worker_1), false);
        DialogInfo.ResultBean classBean2 = new DialogInfo.ResultBean(2, getStringById(R.string.worker_2), false);

        classList.add(classBean1);
        classList.add(classBean2);

        DialogInfo.ResultBean salaryBean1 = new DialogInfo.ResultBean(1, getStringById(R.string.salary_time),
                false);
        DialogInfo.ResultBean salaryBean2 = new DialogInfo.ResultBean(2, getStringById(R.string.salary_content),
                false);

        salaryList.add(salaryBean1);
        salaryList.add(salaryBean2);

        ivRight = (ImageView) findViewById(R.id.iv_right);

        // The right-hand icon of the unit row acts as a clear button once a unit is chosen.
        // onActivityResult switches it to the clean icon, and this listener switches it back to
        // the down arrow after wiping all work fields, their ids and the wage input.
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no unit is shown, the tap does nothing.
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {

            finish();

        } else if (v.getId() == R.id.iv_bluetooth) {

            // Switching readers replaces this screen instead of stacking on top of it.
            startActivity(new Intent(this, BleCollectActivity.class));

            finish();

        } else if (v.getId() == R.id.tv_unit) {

            clickPosition = 1;

            Intent intent = new Intent(this, SearchActivity.class);

            // Type 0 asks SearchActivity for units; the group picker uses type 1 and the class
            // picker type 2.
            intent.putExtra("type", 0);

            startActivityForResult(intent, 1004);

        } else if (v.getId() == R.id.tv_group) {

            // A group can only be looked up inside a chosen unit, so the unit text is checked
            // first and its id is sent as "id".
            unitStr = tv_unit.getText().toString().trim();

            if (TextUtils.isEmpty(unitStr)) {//单位为空,提示先选择单位

                Hint.Short(NfcCollectActivity.this, getStringById(R.string.depart_note));

                return;
            }

            clickPosition = 2;

            Intent intent = new Intent(this, SearchActivity.class);

            intent.putExtra("type", 1);

            intent.putExtra("id", unitId);

            startActivityForResult(intent, 1004);

        } else if (v.getId() == R.id.tv_class) {

            clickPosition = 3;

            Intent intent = new Intent(this, SearchActivity.class);

            intent.putExtra("type", 2);

            startActivityForResult(intent, 1004);

        } else if (v.getId() == R.id.tv_work_type) {

            clickPosition = 4;

            Intent intent = new Intent(this, SearchActivity.class);

            // Unlike the unit, group and class rows, this row sends a ready list instead of a
            // type, here classList; the returned id is stored as workTypeId.
            intent.putExtra("list", (Serializable) classList);

            startActivityForResult(intent, 1004);


        } else if (v.getId() == R.id.tv_salary) {

            clickPosition = 5;

            Intent intent = new Intent(this, SearchActivity.class);

            intent.putExtra("list", (Serializable) salaryList);

            startActivityForResult(intent, 1004);

        } else if (v.getId() == R.id.auth) {

            startAuth();

        } else if (v.getId() == R.id.read) {

            // The button only shows a hint, because a read starts when a card is tapped and
            // delivered through onNewIntent.
            Hint.Short(NfcCollectActivity.this, getStringById(R.string.read_card_note));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The NFC helper is tied to the activity lifecycle; every callback from onStart to
        // onDestroy is forwarded after the super call.
        nfcHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nfcHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        nfcHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        nfcHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        nfcHelper.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A card tap is delivered as a new intent. The loading indicator shown here is dismissed
        // by onPostExecute or readSuccess.
        showLoading();
        nfcHelper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The image picker returns a result code of its own, not RESULT_OK, so this branch runs
        // separately from the checks below.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {

            // The picker result is used only when it came from request 100 and carries data;
            // otherwise only a no-data hint is shown.
            if (data == null || requestCode != 100) {

                Hint.Short(NfcCollectActivity.this, getStringById(R.string.no_data));

            } else {

                // Only the first picked image is used, as the authentication photo.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

                // The head photo is written to a fixed file name, so each authentication
                // overwrites the previous head.jpg.
                File imgFileOrigin = new File(getFilesDir(), "head.jpg");
                //保存头像
                saveBitmap(imgFileOrigin.getAbsolutePath(), headBitmap);
                headPath = imgFileOrigin.getAbsolutePath();

                thumbPath = images.get(0).path;

                Bundle bundle = new Bundle();

                bundle.putString("auth_photo", thumbPath);
                bundle.putString("tel", tel.getText().toString());
                bundle.putString("tiwen", et_tiwen.getText().toString());

                // These card fields come from item, which startAuth required to be non-null before
                // the picker opened.
                bundle.putString("name", item.partyName);
                bundle.putString("sex", item.gender);
                bundle.putString("nation", item.nation);
                bundle.putString("birth", item.bornDay);
                bundle.putString("id_num", item.certNumber);
                bundle.putString("address", item.certAddress);
                bundle.putString("head", headPath);
                bundle.putString("police", item.certOrg);

                // The keys differ from the field names (wnId, tmId, wtId, type, wageType); the
                // receiving screen reads these keys, so renaming either side breaks the handoff.
                bundle.putString("wnId", unitId);
                bundle.putString("tmId", groupId);
                bundle.putString("wtId", workTypeId);
                bundle.putString("type", classId);
                bundle.putString("wageType", salaryId);

                bundle.putString("unitStr", unitStr);
                bundle.putString("groupStr", groupStr);
                bundle.putString("workTypeStr", workTypeStr);
                bundle.putString("classStr", classStr);
                bundle.putString("salaryStr", salaryStr);

                bundle.putString("wage", salaryJishiStr);

                //添加身份证起始时间
                bundle.putString("start", idCardStart);

                //添加身份证结束时间
                bundle.putString("end", idCardEnd);

                Intent intent = new Intent(this, BleAuthActivity.class);

                intent.putExtras(bundle);

                startActivityForResult(intent, AUTH_REQUEST);
            }
        }
        // Each branch below reads from data.
        if (resultCode == RESULT_OK) {

            if (requestCode == AUTH_REQUEST) {
                String read = data.getStringExtra("read");

                // A "true" reply wipes the whole form for the next worker; any other value keeps
                // the work fields, phone and temperature and clears only the card.
                if (read.equals("true")) {
                    clear(true);
                } else {
                    clear(false);
                }

            } else if (requestCode == 1004) {

                String name = data.getStringExtra("search");

                // An empty search result leaves every field and id unchanged.
                if (!TextUtils.isEmpty(name)) {

                    // A missing id falls back to 0, which is stored as the string "0".
                    int id = data.getIntExtra("id", 0);

                    if (clickPosition == 1) {//单位

                        // Picking a new unit blanks the group text and groupStr, because a group
                        // belongs to one unit.
                        unitId = id + "";
                        unitStr = name;
                        tv_unit.setText(unitStr);

                        groupStr = "";
                        tv_group.setText(groupStr);

                        // The down arrow becomes a clean icon, which activates the clear listener
                        // set in onCreate.
                        ivRight.setImageResource(R.mipmap.icon_clean);


                    } else if (clickPosition == 2) {//班组

                        groupId = id + "";
                        groupStr = name;
                        tv_group.setText(groupStr);

                    } else if (clickPosition == 4) {//工种

                        workTypeId = id + "";
                        workTypeStr = name;
                        tv_work_type.setText(workTypeStr);

                    } else if (clickPosition == 3) {//班级

                        classId = id + "";
                        classStr = name;
                        tv_class.setText(classStr);

                    } else if (clickPosition == 5) {//核算方式

                        // Matching is by the displayed label: only the time-based wage choice
                        // shows the hourly-wage input, and the other choice hides it.
                        if (name.equals(getStringById(R.string.salary_time))) {
                            ll_salary_jishi.setVisibility(View.VISIBLE);
                        } else {
                            ll_salary_jishi.setVisibility(View.GONE);
                        }
                        
                        salaryId = id + "";
                        salaryStr = name;
                        tv_salary.setText(salaryStr);

                    }

                }

            } else if (requestCode == SEARCH_REQUEST) {//otg蓝牙

                // The device chosen in the search result is passed on unchanged to the Bluetooth
                // reader screen.
                Intent mIntent = new Intent(this, BleCollectActivity.class);

                mIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, (Parcelable) data.getParcelableExtra(BluetoothDevice
                        .EXTRA_DEVICE));

                startActivity(mIntent);
            }
        }
    }

    /**
     * Validates the form in a fixed order and shows one hint at the first failure. The work fields
     * are all or nothing, then a card, a phone number, its format and a temperature are required,
     * and only then are camera and storage permissions requested.
     */
    private void startAuth() {

        hideInputKeyboard(et_tiwen);

        String telStr = tel.getText().toString().trim();

        String tiwen = et_tiwen.getText().toString().trim();

        // The fields are re-read from the views here, so the values sent in the auth bundle are
        // the ones shown at this moment.
        unitStr = tv_unit.getText().toString().trim();

        groupStr = tv_group.getText().toString().trim();

        workTypeStr = tv_work_type.getText().toString().trim();

        classStr = tv_class.getText().toString().trim();

        salaryStr = tv_salary.getText().toString().trim();

        salaryJishiStr = ed_salary_jishi.getText().toString().trim();

        // The work fields are optional as a group. If any one is filled, all must be; for example,
        // a chosen unit with no group stops at group_note.
        if (!TextUtils.isEmpty(unitStr) || !TextUtils.isEmpty(groupStr) ||
                !TextUtils.isEmpty(workTypeStr) || !TextUtils.isEmpty(classStr) ||
                !TextUtils.isEmpty(salaryStr) || !TextUtils.isEmpty(salaryJishiStr)) {

            if (TextUtils.isEmpty(unitStr)) {//单位为空,提示先选择单位

                Hint.Short(NfcCollectActivity.this, getStringById(R.string.depart_note));

                return;
            }

            if (TextUtils.isEmpty(groupStr)) {

                Hint.Short(NfcCollectActivity.this, getStringById(R.string.group_note));

                return;
            }

            if (TextUtils.isEmpty(workTypeStr)) {

                Hint.Short(NfcCollectActivity.this, getStringById(R.string.worker_note));

                return;
            }

            if (TextUtils.isEmpty(classStr)) {

                Hint.Short(NfcCollectActivity.this, getStringById(R.string.class_note));

                return;
            }

            if (TextUtils.isEmpty(salaryStr)) {

                Hint.Short(NfcCollectActivity.this, getStringById(R.string.salary_note));

                return;
            }

            // A time-based wage also needs the hourly amount typed in; a piece-based choice does
            // not.
            if (salaryStr.equals(getStringById(R.string.salary_time))) {

                if (TextUtils.isEmpty(salaryJishiStr)) {

                    Hint.Short(NfcCollectActivity.this, getStringById(R.string.salary_note_1));

                    return;
                }
            }
        }

        // The card check comes after the work fields, so a half-filled work section is reported
        // before a missing card.
        if (item == null) {
            Hint.Short(NfcCollectActivity.this, getStringById(R.string.read_id_card));

            return;
        }

        if (TextUtils.isEmpty(telStr)) {
            Hint.Short(NfcCollectActivity.this, getStringById(R.string.phone_note));
            return;
        }

        if (!Judge.isMobile(telStr)) {
            Hint.Short(NfcCollectActivity.this, getStringById(R.string.phone_note_1));
            return;
        }

        if (TextUtils.isEmpty(tiwen)) {
            Hint.Short(NfcCollectActivity.this, getStringById(R.string.tiwen_note));
            return;
        }

        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // Once granted, the image picker opens, and its result returns through
                        // onActivityResult to build the auth bundle; a refusal only shows a
                        // warning.
                        if (aBoolean) {
                            imagePicker(NfcCollectActivity.this);
                        } else {
                            showWarning(getStringById(R.string.carma_per));
                        }
                    }
                });
    }

    /**
     * Handles the IDCardItem read path. Code 1 means success; any other code clears the card
     * fields and shows an error.
     */
    private void updateResult(IDCardItem item) {
        read.setEnabled(true);
        // Restores the button colour that onPreExecute replaced with grey.
        read.setBackgroundColor(Color.parseColor("#135ccb"));

        if (item.retCode != 1) {
            clear(false);
        }

        if (item.retCode == 1) {

            if (flag) {
                flag = false;
            }

            updateView(item);

            // Records in preferences that a phone NFC read has succeeded at least once.
            preferData.writeData("NfcPhoneReadOk", true);

        } else if (item.retCode >= 0xd5) {

            showWarning(R.string.read_card_error_213);

        } else {
            showWarning(CardCode.errorCodeDescription(item.retCode));
        }
    }

    /**
     * Setting item to null blocks startAuth until another card is read. Only clearForm == true clears
     * the work text with its ids, wage, phone and temperature.
     */
    private void clear(boolean clearForm) {
        item = null;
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
     * Shows a card only when DateUtils says its expiry date is still valid. An expired card
     * returns before item is assigned, so startAuth still reports that no card has been read.
     */
    private void updateView(IDCardItem item) {

        if (!DateUtils.checkIdCardTime(item.expDate.trim())) {

            Hint.Short(NfcCollectActivity.this, "身份证已经过期，请更换身份证！");

            return;
        }

        this.item = item;
        name.setText(item.partyName);
        sex.setText(item.gender);
        nation.setText(item.nation);
        birth.setText(item.bornDay);
        address.setText(item.certAddress);
        id_num.setText(item.certNumber);
        police.setText(item.certOrg);

        // expDate is trimmed before both the expiry check and the date conversion; the two
        // converted dates are joined for display and sent in the auth bundle as "start" and "end".
        idCardEnd = Tools.changeDateStr(item.expDate.trim());
        idCardStart = Tools.changeDateStr(item.effDate);
        idCardDate.setText(idCardStart + " 至 " + idCardEnd);

        // A card number containing this fixed string gets the bundled head image instead of the
        // chip photo, and that image is also what head.jpg receives.
        if (item.certNumber.contains("110105199001010000")) {
            head.setImageResource(R.mipmap.xh_head);
            headBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.xh_head);
        } else {
            // The chip photo is scaled to the screen width, and the scaled bitmap is also kept for
            // saving to head.jpg.
            head.setImageBitmap(scale(item.picBitmap));
            headBitmap = scale(item.picBitmap);
        }
    }

    /**
     * This is the second reader path. It maps IdCardInfo into an IDCardItem so updateView and the
     * auth bundle use one shape; updateView keeps it only when the card has not expired. It needs
     * photo bytes to decode the head picture.
     */
    private void updateResult(IdCardInfo result) {

        // The constructor argument is 0, and retCode is not set here, so the item reaches
        // updateView directly and the retCode checks in the other overload never run for this
        // path.
        IDCardItem item = new IDCardItem(0);
        item.nation = result.getNation();
        item.partyName = result.getName();
        item.gender = result.getSex();
        item.bornDay = result.getBirthday();
        item.certAddress = result.getAddress();
        item.certNumber = result.getIdNum();
        item.certOrg = result.getIssue();
        // getPhoto is called twice, for the bytes and for their length; a photo that cannot be
        // decoded leaves picBitmap null before scale uses it.
        item.picBitmap = BitmapFactory.decodeByteArray(result.getPhoto(), 0, result.getPhoto
                ().length);
        item.expDate = result.getEndDate();
        item.effDate = result.getStartDate();

        updateView(item);
    }

    /**
     * 按屏幕宽度缩放头像图片
     */
    @Override
    protected Bitmap scale(Bitmap bitmap) {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取屏幕分辨率

        int screenWidth = dm.widthPixels;

        Matrix matrix = new Matrix();

        // The factor makes the photo a quarter of the screen width while keeping its aspect ratio.
        // For example, a 1080 px wide screen and a 102 px wide photo give 1080 / 408 ≈ 2.65, so
        // the result is about 270 px wide.
        float scale = screenWidth / (bitmap.getWidth() * 4.0f);

        matrix.postScale(scale, scale);

        // Filtering is turned on so the enlarged photo is smoothed instead of showing blocky
        // pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this field, the main
     * thread during activity construction, so reader callbacks posted here can touch views.
     * Message codes are 100 for progress, 200 for a result item, 400 for connection state and 600
     * for a log text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // At 100 % with no phone number entered, the label becomes a prompt instead of
                // "100 %", telling the user what to fill in next; the bar still goes to 100.
                if (msg.arg1 == 100) {

                    if (tel.getText().toString().trim().length() == 0) {

                        proTv.setText(getStringById(R.string.read_note_1));
                    } else {

                        proTv.setText(msg.arg1 + " %");
                    }

                } else {
                    proTv.setText(msg.arg1 + " %");
                }
                proBar.setProgress(msg.arg1);
            } else if (msg.what == 200) {
                updateResult((IDCardItem) msg.obj);
            } else if (msg.what == 400) {

                // A connection tag of 1 logs one note, and any other value logs the other; the
                // screen itself does not change.
                if (msg.arg1 == 1) {

                    Log.e(TAG, getStringById(R.string.read_note_2));

                } else {

                    Log.e(TAG, getStringById(R.string.read_note_3));
                }
            } else if (msg.what == 600) {

                // Message 600 must carry a non-null obj, because toString is called on it.
                Log.e(TAG, msg.obj.toString());
            }
        }

    };

}
