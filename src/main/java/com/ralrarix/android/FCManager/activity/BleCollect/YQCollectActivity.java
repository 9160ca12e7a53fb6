/*
 * Runs an epidemic-tracking registration screen: a Bluetooth reader client reads an ID card, the
 * user fills in a form of yes/no answers, dates, regions, transport, companions and symptoms, and
 * the data is handed to YQAuthActivity. onCreate opens BleSearchActivity to pick a device,
 * connects the reader client to the server on a worker thread and loads the region list; the
 * search result then drives the Bluetooth connect. The read button starts a worker-thread card
 * read whose results and progress come back to the main thread as mHandler messages. The auth
 * button validates the form, requests camera and storage permission and opens an image picker;
 * that result is packed into a Bundle for YQAuthActivity, and its own result decides how much
 * clear() wipes. Answers in the shared yes/no picker show or hide dependent sections, and
 * validation checks only the sections that are visible.
 */
package com.ralrarix.android.FCManager.activity.BleCollect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
import com.ralrarix.android.base.adapter.PartnerAdapter;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.base.Utils;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.entity.BooleanListInfo;
import com.ralrarix.android.base.entity.CountryInfo;
import com.ralrarix.android.base.entity.PartnerInfo;
import com.ralrarix.android.base.entity.WarTravelInfo;
import com.ralrarix.android.base.takePhoto.ImagePicker;
import com.ralrarix.android.base.takePhoto.bean.ImageItem;
import com.ralrarix.android.base.utils.Hint;
import com.ralrarix.android.base.utils.Judge;
import com.ralrarix.android.base.utils.Network;
import com.kaer.sdk.IDCardItem;
import com.kaer.sdk.OnClientCallback;
import com.kaer.sdk.bt.BtReadClient;
import com.kaer.sdk.bt.OnBluetoothListener;
import com.kaer.sdk.utils.CardCode;
import com.kaer.sdk.utils.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.functions.Action1;

public class YQCollectActivity extends BaseActivity implements View.OnClickListener,OnClientCallback,OnBluetoothListener {
    /**
     * Despite its prefix this is a RelativeLayout; clicking it reopens BleSearchActivity so a
     * different reader can be chosen.
     */
    private RelativeLayout iv_bluetooth;
    /**
     * Request code for BleSearchActivity; its result carries the chosen BluetoothDevice in
     * BluetoothDevice.EXTRA_DEVICE and starts the connect.
     */
    private final int SEARCH_REQUEST = 1001;
    /**
     * Request code for YQAuthActivity; its result's "read" extra decides whether clear() resets
     * the whole form or only the card data.
     */
    private final int AUTH_REQUEST = 1003;
    /**
     * Written by the preExcute callback and again by the read worker just before it connects; the
     * read worker measures its two elapsed times from it.
     */
    private long startTime;
    /**
     * Shared client from getInstance(); this screen registers as its client callback in onCreate
     * and as its Bluetooth listener in connect(), and both are cleared in onDestroy.
     */
    private BtReadClient mBtReadClient = null;
    /**
     * Gate for card reads: the read button sets it, loopRead and its worker return at once while
     * it is false, and a successful read resets it.
     */
    private boolean flag = false;
    /**
     * Null until a device comes back from the search screen; both the read and the auth buttons
     * refuse to go on while it is null.
     */
    private BluetoothDevice device;
    private TextView tv_name,tv_sex,tv_id_num;
    /**
     * Contact and workplace inputs; startAuth requires all three, and the phone must also pass
     * Judge.isMobile.
     */
    private EditText et_tel,et_workName,et_workAdress;
    private TextView tv_bLiveAddress;
    private LinearLayout ll_liveAddress;
    private EditText et_liveAddress;
    private LinearLayout ll_bGoOut;
    private TextView tv_bGoOut;
    private LinearLayout ll_goOutTime;
    private TextView tv_goOutTime;
    private LinearLayout ll_goOutAddress;
    private EditText et_goOutAddress;
    private LinearLayout ll_select;
    /**
     * Five checkbox rows for the transport used when going out, each paired with an EditText; the
     * rows are inside ll_select, which the going-out answer shows or hides.
     */
    private LinearLayout ll_select1,ll_select2,ll_select3,ll_select4,ll_select5;
    ImageView iv_select1,iv_select2,iv_select3,iv_select4,iv_select5;
    private EditText et_goOutCar1;
    private EditText et_goOutCar2;
    private EditText et_goOutCar3;
    private EditText et_goOutCar4;
    private EditText et_goOutCar5;
    private LinearLayout ll_come;
    /**
     * The come-from region fields show the chosen province, city and district names and open the
     * cascading pickers when clicked.
     */
    private TextView tv_comeProvince,tv_comeCity,tv_comeDistrict;
    private LinearLayout ll_comeAddress;
    private EditText et_comeAddress;
    private LinearLayout ll_comeTime;
    private TextView tv_comeTime;
    private LinearLayout ll_goAddress;
    private EditText et_goAddress;
    private TextView tv_bgoBy;
    private LinearLayout ll_goByTime;
    private TextView tv_goByTime;

    /**
     * Companion list area; entries are typed into et_name1 and et_phone1 and added with iv_jia.
     */
    private LinearLayout ll_partner;
    private RecyclerView rv_partner;

    private EditText et_name1;
    private EditText et_phone1;
    EditText tv_name1;
    EditText tv_phone1;
    private TextView iv_jia;

    private LinearLayout ll_travelSelect;
    /**
     * Five checkbox rows for the transport used when passing through, laid out like the going-out
     * rows but sent with group 2 instead of 1.
     */
    private LinearLayout ll_travelSelect1,ll_travelSelect2,ll_travelSelect3,ll_travelSelect4,ll_travelSelect5;
    ImageView iv_travelSelect1,iv_travelSelect2,iv_travelSelect3,iv_travelSelect4,iv_travelSelect5;
    private EditText et_travel1;
    private EditText et_travel2;
    private EditText et_travel3;
    private EditText et_travel4;
    private EditText et_travel5;

    private TextView tv_bTouch;
    private LinearLayout ll_touchTime;
    private TextView tv_touchTime;

    private EditText et_tiwen;
    /**
     * Five symptom checkbox rows; the fourth excludes the other four, and the fifth reveals
     * ll_behavior for a free-text symptom.
     */
    private LinearLayout ll_behavior1,ll_behavior2,ll_behavior3,ll_behavior4,ll_behavior5;
    ImageView iv_behavior1,iv_behavior2,iv_behavior3,iv_behavior4,iv_behavior5;
    private LinearLayout ll_behavior;
    private EditText et_behavior;

    /**
     * Read progress widgets, fed by updateProgress through message 100 and reset to zero by
     * clear().
     */
    private ProgressBar proBar;
    private TextView proTv;
    private Button read;
    private TextView auth;
    private ImageView head;
    private RelativeLayout rl_back;

    /**
     * Loaded from stored settings in onCreate; only url, account and the hashed password reach
     * connectServer, while ip and port are just stored.
     */
    String ip;
    int port;
    String account;
    String password;
    /**
     * The last successful card read, set by updateView and nulled by clear(); startAuth demands
     * it, and the photo result reads name, gender and number from it.
     */
    IDCardItem item;
    /**
     * Scaled copy of the card photo, written to head.jpg when the image picker returns.
     */
    Bitmap headBitmap;
    /**
     * File paths of the saved card photo and of the first picked image; both go into the bundle
     * under keys named as Base64 fields.
     */
    private String headPath;
    private String thumbPath;

    /**
     * Checkbox states of the going-out transport rows; in the submitted list rows 1, 2 and 3 keep
     * their index as type code while rows 4 and 5 become 6 and 7.
     */
    private boolean selectChoose1,selectChoose2,selectChoose3,selectChoose4,selectChoose5;
    /**
     * Text snapshots of the going-out transport inputs, taken in startAuth and reused when the
     * photo result builds the bundle.
     */
    private String goOutCarStr1,goOutCarStr2,goOutCarStr3,goOutCarStr4,goOutCarStr5;

    /**
     * Checkbox states and text snapshots of the passing-through transport rows, mapped to type
     * codes the same way as the going-out rows.
     */
    private boolean travelSelectChoose1,travelSelectChoose2,travelSelectChoose3,travelSelectChoose4,travelSelectChoose5;
    private String travelStr1,travelStr2,travelStr3,travelStr4,travelStr5;
    /**
     * Symptom checkbox states; onClick keeps option 4 from being selected together with any other
     * option.
     */
    private boolean behaviorChoose1,behaviorChoose2,behaviorChoose3,behaviorChoose4,behaviorChoose5;
    private PartnerAdapter partnerAdapter;

    /*****防疫跟踪*********/

    private String nameStr1,phoneStr1;
    /**
     * Snapshots of the text inputs taken at the start of startAuth, so the bundle built later
     * carries what was on screen when auth was pressed.
     */
    private String workNameStr,workAdressStr,liveAddressStr, goOutAddressStr,comeAddressStr,goAddressStr;
    private String tiwenStr,behaviorStr;

    /**
     * Which yes/no field the shared boolean picker writes to: 1 live address, 2 going out, 3
     * passing through, 4 contact. It must be set before initBooleanPicker runs.
     */
    private int isBooleanClickPosition = 0;
    /**
     * Each yes/no answer is kept twice, as the picker item's position (1 for "是", 2 for "否") and
     * as its text; both start at "是" and both go into the bundle.
     */
    private int bLiveAddress = 1;private String bLiveAddressStr = "是";
    private int bGoOut = 1;private String bGoOutStr = "是";
    private int bgoBy = 1;private String bgoByStr = "是";
    private int bTouch = 1;private String bTouchStr = "是";

    /**
     * Which date field the time picker writes to: 1 going out, 2 arrival, 3 passing through, 4
     * contact.
     */
    private int isTimeClickPosition = 0;

    /**
     * Built once by initProvincePicker after the region list loads, and null until then.
     */
    OptionsPickerView provinceOptions;
    /**
     * An id of 0 means nothing is chosen; validation and the city/district click guards test these
     * ids rather than the displayed text.
     */
    private int provinceId =0,cityId=0,districtId=0;
    private String provinceStr,cityStr,districtStr;
    private String goOutTimeStr,comeTimeStr,goByTimeStr,touchTimeStr;

    boolean lanya = false;

    /**
     * Holds exactly two items, added in onCreate; picker index 0 is position 1 "是" and index 1 is
     * position 2 "否".
     */
    List<BooleanListInfo> booleanList = new ArrayList<>();//是否
    /**
     * Flat region list from the server; entries of type "2" are provinces, "3" cities and "4"
     * districts, linked to their parent through parentId.
     */
    List<CountryInfo.ResultBean> countryList = new ArrayList<>(); //地区
    List<CountryInfo.ResultBean> provinceList = new ArrayList<>();//省
    List<CountryInfo.ResultBean> cityList = new ArrayList<>();//市
    List<CountryInfo.ResultBean> districtList = new ArrayList<>();//区
    /**
     * The companion list that is submitted; the adapter's data is rebuilt as a copy of it after
     * every change.
     */
    List<PartnerInfo> partnerList = new ArrayList<>();//同行人
    /**
     * Today's date formatted by getTime in onCreate; it seeds the four date fields and is what
     * clear(true) resets them to.
     */
    String currentTime = "";
    /**
     * Server address handed to connectServer, both at start-up and on every card read.
     */
    String url;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Pan mode moves the window so the focused field stays visible when the keyboard opens,
        // instead of resizing the long form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_yq_collect);

        // The device search opens before the views are wired; its result is delivered later to
        // onActivityResult under SEARCH_REQUEST, by which time setup has finished.
        startActivityForResult(new Intent(this, BleSearchActivity.class), SEARCH_REQUEST);
        // Being offline only shows a warning; setup carries on, and the region request below will
        // then go through onError.
        if (!Network.isOnline(this)) {
            showWarning(R.string.net_error);
        }

        rl_back = (RelativeLayout)findViewById(R.id.rl_back);
        iv_bluetooth = (RelativeLayout)findViewById(R.id.iv_bluetooth);

        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_sex = (TextView)findViewById(R.id.tv_sex);
        tv_id_num = (TextView)findViewById(R.id.tv_id_num);
        et_tel = (EditText)findViewById(R.id.et_tel);
        et_workName = (EditText)findViewById(R.id.et_workName);
        et_workAdress = (EditText)findViewById(R.id.et_workAdress);
        tv_bLiveAddress = (TextView)findViewById(R.id.tv_bLiveAddress);
        ll_liveAddress = (LinearLayout)findViewById(R.id.ll_liveAddress);
        et_liveAddress = (EditText)findViewById(R.id.et_liveAddress);
        ll_bGoOut = (LinearLayout)findViewById(R.id.ll_bGoOut);
        tv_bGoOut = (TextView)findViewById(R.id.tv_bGoOut);
        ll_goOutTime = (LinearLayout)findViewById(R.id.ll_goOutTime);
        tv_goOutTime = (TextView)findViewById(R.id.tv_goOutTime);
        ll_goOutAddress = (LinearLayout)findViewById(R.id.ll_goOutAddress);
        et_goOutAddress = (EditText)findViewById(R.id.et_goOutAddress);

        ll_select = (LinearLayout)findViewById(R.id.ll_select);
        ll_select1 = (LinearLayout)findViewById(R.id.ll_select1);
        iv_select1 = (ImageView)findViewById(R.id.iv_select1);
        et_goOutCar1 = (EditText)findViewById(R.id.et_goOutCar1);

        ll_select2 = (LinearLayout)findViewById(R.id.ll_select2);
        iv_select2 = (ImageView)findViewById(R.id.iv_select2);
        et_goOutCar2 = (EditText)findViewById(R.id.et_goOutCar2);

        ll_select3 = (LinearLayout)findViewById(R.id.ll_select3);
        iv_select3 = (ImageView)findViewById(R.id.iv_select3);
        et_goOutCar3 = (EditText)findViewById(R.id.et_goOutCar3);

        ll_select4 = (LinearLayout)findViewById(R.id.ll_select4);
        iv_select4 = (ImageView)findViewById(R.id.iv_select4);
        et_goOutCar4 = (EditText)findViewById(R.id.et_goOutCar4);

        ll_select5 = (LinearLayout)findViewById(R.id.ll_select5);
        iv_select5 = (ImageView)findViewById(R.id.iv_select5);
        et_goOutCar5 = (EditText)findViewById(R.id.et_goOutCar5);

        ll_come = (LinearLayout)findViewById(R.id.ll_come);
        tv_comeProvince = (TextView)findViewById(R.id.tv_comeProvince);
        tv_comeCity = (TextView)findViewById(R.id.tv_comeCity);
        tv_comeDistrict = (TextView)findViewById(R.id.tv_comeDistrict);
        ll_comeAddress = (LinearLayout)findViewById(R.id.ll_comeAddress);
        et_comeAddress = (EditText)findViewById(R.id.et_comeAddress);
        ll_comeTime = (LinearLayout)findViewById(R.id.ll_comeTime);
        tv_comeTime = (TextView)findViewById(R.id.tv_comeTime);
        ll_goAddress = (LinearLayout)findViewById(R.id.ll_goAddress);
        et_goAddress = (EditText)findViewById(R.id.et_goAddress);

        tv_bgoBy = (TextView)findViewById(R.id.tv_bgoBy);
        ll_goByTime = (LinearLayout)findViewById(R.id.ll_goByTime);
        tv_goByTime = (TextView)findViewById(R.id.tv_goByTime);
        ll_partner = (LinearLayout)findViewById(R.id.ll_partner);
        rv_partner = (RecyclerView)findViewById(R.id.rv_partner);
        et_name1 = (EditText)findViewById(R.id.et_name1);
        et_phone1 = (EditText)findViewById(R.id.et_phone1);
        iv_jia = (TextView)findViewById(R.id.iv_jia);

        ll_travelSelect = (LinearLayout)findViewById(R.id.ll_travelSelect);

        ll_travelSelect1 = (LinearLayout)findViewById(R.id.ll_travelSelect1);
        iv_travelSelect1 = (ImageView)findViewById(R.id.iv_travelSelect1);
        et_travel1 = (EditText)findViewById(R.id.et_travel1);

        ll_travelSelect2 = (LinearLayout)findViewById(R.id.ll_travelSelect2);
        iv_travelSelect2 = (ImageView)findViewById(R.id.iv_travelSelect2);
        et_travel2 = (EditText)findViewById(R.id.et_travel2);

        ll_travelSelect3 = (LinearLayout)findViewById(R.id.ll_travelSelect3);
        iv_travelSelect3 = (ImageView)findViewById(R.id.iv_travelSelect3);
        et_travel3 = (EditText)findViewById(R.id.et_travel3);

        ll_travelSelect4 = (LinearLayout)findViewById(R.id.ll_travelSelect4);
        iv_travelSelect4 = (ImageView)findViewById(R.id.iv_travelSelect4);
        et_travel4 = (EditText)findViewById(R.id.et_travel4);

        ll_travelSelect5 = (LinearLayout)findViewById(R.id.ll_travelSelect5);
        iv_travelSelect5 = (ImageView)findViewById(R.id.iv_travelSelect5);
        et_travel5 = (EditText)findViewById(R.id.et_travel5);

        tv_bTouch = (TextView)findViewById(R.id.tv_bTouch);
        ll_touchTime = (LinearLayout)findViewById(R.id.ll_touchTime);
        tv_touchTime = (TextView)findViewById(R.id.tv_touchTime);

        et_tiwen = (EditText)findViewById(R.id.et_tiwen);
        ll_behavior1 = (LinearLayout)findViewById(R.id.ll_behavior1);
        iv_behavior1 = (ImageView)findViewById(R.id.iv_behavior1);

        ll_behavior2 = (LinearLayout)findViewById(R.id.ll_behavior2);
        iv_behavior2 = (ImageView)findViewById(R.id.iv_behavior2);

        ll_behavior3 = (LinearLayout)findViewById(R.id.ll_behavior3);
        iv_behavior3 = (ImageView)findViewById(R.id.iv_behavior3);

        ll_behavior4 = (LinearLayout)findViewById(R.id.ll_behavior4);
        iv_behavior4 = (ImageView)findViewById(R.id.iv_behavior4);

        ll_behavior5 = (LinearLayout)findViewById(R.id.ll_behavior5);
        iv_behavior5 = (ImageView)findViewById(R.id.iv_behavior5);

        ll_behavior = (LinearLayout)findViewById(R.id.ll_behavior);
        et_behavior = (EditText)findViewById(R.id.et_behavior);

        proTv = (TextView) findViewById(R.id.proTv);
        head = (ImageView) findViewById(R.id.head);
        proBar = (ProgressBar) findViewById(R.id.probar);
        read = (Button) findViewById(R.id.read);
        auth = (TextView)findViewById(R.id.auth);

        rl_back.setOnClickListener(this);
        tv_bLiveAddress.setOnClickListener(this);
        tv_bGoOut.setOnClickListener(this);
        tv_goOutTime.setOnClickListener(this);

        ll_select1.setOnClickListener(this);
        ll_select2.setOnClickListener(this);
        ll_select3.setOnClickListener(this);
        ll_select4.setOnClickListener(this);
        ll_select5.setOnClickListener(this);

        tv_comeProvince.setOnClickListener(this);
        tv_comeCity.setOnClickListener(this);
        tv_comeDistrict.setOnClickListener(this);
        tv_comeTime.setOnClickListener(this);
        tv_bgoBy.setOnClickListener(this);
        tv_goByTime.setOnClickListener(this);
        iv_jia.setOnClickListener(this);

        ll_travelSelect1.setOnClickListener(this);
        ll_travelSelect2.setOnClickListener(this);
        ll_travelSelect3.setOnClickListener(this);
        ll_travelSelect4.setOnClickListener(this);
        ll_travelSelect5.setOnClickListener(this);

        tv_bTouch.setOnClickListener(this);
        tv_touchTime.setOnClickListener(this);

        ll_behavior1.setOnClickListener(this);
        ll_behavior2.setOnClickListener(this);
        ll_behavior3.setOnClickListener(this);
        ll_behavior4.setOnClickListener(this);
        ll_behavior5.setOnClickListener(this);

        iv_bluetooth.setOnClickListener(this);
        read.setOnClickListener(this);
        auth.setOnClickListener(this);

        // The client is obtained and given this callback before the start-up server connect thread
        // uses it.
        mBtReadClient = BtReadClient.getInstance();
        mBtReadClient.setClientCallback(this);
        LogUtils.setDebug(true);

        // Starts false so no read runs until the read button is pressed.
        flag = false;
        ip = Utils.getIp(this);
        port = Utils.getPort(this);
        account = Utils.getAccount(this);
        String pwd = Utils.getPassword(this);
        // The stored password is hashed with getMD5 over its bytes, and only that digest is handed
        // to connectServer here and in loopRead.
        password = getMD5(pwd.getBytes());
        url = Utils.getUrl(this);

        // The start-up server connection runs on a worker thread; its result code is posted as
        // message 900, which the handler only logs as a description. Every card read connects to
        // the server again anyway.
        new Thread(new Runnable() {

            @Override
            public void run() {
                int result = mBtReadClient.connectServer(YQCollectActivity.this, url, account, password);
                mHandler.obtainMessage(900, result, result).sendToTarget();
            }

        }).start();

        // The order of these two items sets the picker indexes, and the picker callbacks compare
        // the chosen name with "是" to decide which sections to show.
        BooleanListInfo info1 = new BooleanListInfo(1, "是");  // 下拉框中的 是
        BooleanListInfo info2 = new BooleanListInfo(2, "否");  //下拉框中的 否
        booleanList.add(info1);
        booleanList.add(info2);

        // Loads the regions asynchronously; the province picker exists only after it succeeds.
        queryCountry();

        // One timestamp string is shared by all four date fields, so each starts at today until
        // the user picks another date.
        Date nowTime = Calendar.getInstance().getTime();
        currentTime = getTime(nowTime);
        goOutTimeStr = currentTime;
        comeTimeStr = currentTime;
        goByTimeStr = currentTime;
        touchTimeStr = currentTime;

        tv_goOutTime.setText(currentTime);
        tv_comeTime.setText(currentTime);
        tv_goByTime.setText(currentTime);
        tv_touchTime.setText(currentTime);
        //同行人
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rv_partner.setLayoutManager(manager);
        partnerAdapter = new PartnerAdapter(this);
        rv_partner.setAdapter(partnerAdapter);
        partnerAdapter.getData().addAll(partnerList);
        partnerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        // Both companion inputs are read on every click, before the branch, so the add-companion
        // branch sees the current text.
        nameStr1 = et_name1.getText().toString().trim();
        phoneStr1 = et_phone1.getText().toString().trim();

        if(v.getId() == R.id.rl_back) {
            finish();
            return;
        }else if(v.getId() == R.id.tv_bLiveAddress) { //居住地址
            // The position is set before the picker opens because all four yes/no fields share one
            // picker callback, which reads it.
            isBooleanClickPosition = 1;
            hideInput();
            initBooleanPicker();
            return;
        }
        else if(v.getId() == R.id.tv_bGoOut) { //是否外出
            isBooleanClickPosition = 2;
            hideInput();
            initBooleanPicker();
            return;
        }else if(v.getId() == R.id.tv_goOutTime) {//外出时间
            isTimeClickPosition = 1;
            hideInput();
            initTimePicker();
            return;
        }else if(v.getId() == R.id.ll_select1)
        {
            // Each checkbox row flips its flag and its icon together; validation and the submitted
            // list use only the flag, so the icon is for display.
            if(selectChoose1) {
                selectChoose1 = false;
                iv_select1.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
            else {
                selectChoose1 = true;
                iv_select1.setImageResource(R.mipmap.photoselect_pic_sel);
            }
            return;
        }
        else if(v.getId() == R.id.ll_select2)
        {
            if(selectChoose2) {
                selectChoose2 = false;
                iv_select2.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
            else {
                selectChoose2 = true;
                iv_select2.setImageResource(R.mipmap.photoselect_pic_sel);
            }
            return;
        }
        else if(v.getId() == R.id.ll_select3)
        {
            if(selectChoose3) {
                selectChoose3 = false;
                iv_select3.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
            else {
                selectChoose3 = true;
                iv_select3.setImageResource(R.mipmap.photoselect_pic_sel);
            }
            return;
        }
        else if(v.getId() == R.id.ll_select4)
        {
            if(selectChoose4) {
                selectChoose4 = false;
                iv_select4.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
            else {
                selectChoose4 = true;
                iv_select4.setImageResource(R.mipmap.photoselect_pic_sel);
            }
            return;
        }
        else if(v.getId() == R.id.ll_select5)//其他
        {
            if(selectChoose5) {
                selectChoose5 = false;
                iv_select5.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
            else {
                selectChoose5 = true;
                iv_select5.setImageResource(R.mipmap.photoselect_pic_sel);
            }
            return;
        }
        else if(v.getId() == R.id.tv_comeProvince)//来源地-省
        {
            hideInput();
            // provinceOptions stays null until the region request succeeds, so this click does
            // nothing before then.
            if(provinceOptions != null)
                provinceOptions.show();
            return;
        }
        else if(v.getId() == R.id.tv_comeCity)//来源地-市
        {
            // City needs a province. initCityPicker also does nothing when cityList is empty,
            // which is the case after a province without cities has been copied into the city.
            if(provinceId == 0)
            {
                Hint.Short(this,"请选择省");
                return;
            }
            hideInput();
            initCityPicker();
            return;
        }
        else if(v.getId() == R.id.tv_comeDistrict)//来源地-区
        {
            // District needs both province and city; initDistrictPicker does nothing when the
            // chosen city has no districts, which leaves districtId at 0.
            if(provinceId == 0)
            {
                Hint.Short(this,"请选择省");
                return;
            }
            if(cityId == 0)
            {
                Hint.Short(this,"请选择市");
                return;
            }
            hideInput();
            initDistrictPicker();
            return;
        }
        else if(v.getId() == R.id.tv_comeTime) { //到达时间
            isTimeClickPosition = 2;
            hideInput();
            initTimePicker();
            return;
        }
        else if(v.getId() == R.id.tv_bgoBy) { //是否途经疫区
            isBooleanClickPosition = 3;
            hideInput();
            initBooleanPicker();
            return;
        }
        else if(v.getId() == R.id.tv_goByTime) {//途经疫区时间
            isTimeClickPosition = 3;
            hideInput();
            initTimePicker();
            return;
        }
        else if(v.getId() == R.id.iv_jia) { //添加同行人
            // Checks run in order: name present, phone present, then phone format; the first
            // failure shows its hint and nothing is added.
            if(TextUtils.isEmpty(nameStr1)){
                Hint.Short(this,"请输入姓名！");
                return;
            }
            else if(TextUtils.isEmpty(phoneStr1)){
                Hint.Short(this,"请输入联系方式！");
                return;
            }
            else if (!Judge.isMobile(phoneStr1)){
                Hint.Short(this,"手机号码输入有误");
                return;
            }

            // No duplicate check is made, so adding the same name and phone twice gives two list
            // entries, and the adapter is rebuilt from the list each time.
            partnerList.add(new PartnerInfo(nameStr1,phoneStr1));
            partnerAdapter.getData().clear();
            partnerAdapter.getData().addAll(partnerList);
            partnerAdapter.notifyDataSetChanged();

            //清除输入框
            nameStr1 = "";
            phoneStr1 = "";
            et_name1.setText(nameStr1);
            et_phone1.setText(phoneStr1);
            et_name1.requestFocus();
        }
        else if(v.getId() == R.id.ll_travelSelect1)
        {
            if(travelSelectChoose1) {
                travelSelectChoose1 = false;
                iv_travelSelect1.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
            else {
                travelSelectChoose1 = true;
                iv_travelSelect1.setImageResource(R.mipmap.photoselect_pic_sel);
            }
            return;
        }
        else if(v.getId() == R.id.ll_travelSelect2)
        {
            if(travelSelectChoose2) {
                travelSelectChoose2 = false;
                iv_travelSelect2.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
            else {
                travelSelectChoose2 = true;
                iv_travelSelect2.setImageResource(R.mipmap.photoselect_pic_sel);
            }
            return;
        }
        else if(v.getId() == R.id.ll_travelSelect3)
        {
            if(travelSelectChoose3) {
                travelSelectChoose3 = false;
                iv_travelSelect3.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
            else {
                travelSelectChoose3 = true;
                iv_travelSelect3.setImageResource(R.mipmap.photoselect_pic_sel);
            }
            return;
        }
        else if(v.getId() == R.id.ll_travelSelect4)
        {
            if(travelSelectChoose4) {
                travelSelectChoose4 = false;
                iv_travelSelect4.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
            else {
                travelSelectChoose4 = true;
                iv_travelSelect4.setImageResource(R.mipmap.photoselect_pic_sel);
            }
            return;
        }
        else if(v.getId() == R.id.ll_travelSelect5)//其他
        {
            if(travelSelectChoose5) {
                travelSelectChoose5 = false;
                iv_travelSelect5.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
            else {
                travelSelectChoose5 = true;
                iv_travelSelect5.setImageResource(R.mipmap.photoselect_pic_sel);
            }
            return;
        }
        else if(v.getId() == R.id.tv_bTouch) { //是否接触过
            isBooleanClickPosition = 4;
            hideInput();
            initBooleanPicker();
            return;
        }
        else if(v.getId() == R.id.tv_touchTime) {//接触时间
            isTimeClickPosition = 4;
            hideInput();
            initTimePicker();
            return;
        }
        else if(v.getId() == R.id.ll_behavior1)
        {
            // Selecting option 1, 2, 3 or 5 unchecks option 4, and selecting option 4 unchecks the
            // rest, so 4 is never checked together with another symptom.
            if(behaviorChoose1)
            {
                behaviorChoose1 = false;
                iv_behavior1.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
            else
            {
                behaviorChoose1 = true;
                iv_behavior1.setImageResource(R.mipmap.photoselect_pic_sel);

                behaviorChoose4 = false;
                iv_behavior4.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
        }
        else if(v.getId() == R.id.ll_behavior2)
        {
            if(behaviorChoose2)
            {
                behaviorChoose2 = false;
                iv_behavior2.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
            else
            {
                behaviorChoose2 = true;
                iv_behavior2.setImageResource(R.mipmap.photoselect_pic_sel);
                behaviorChoose4 = false;
                iv_behavior4.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
        }
        else if(v.getId() == R.id.ll_behavior3)
        {
            if(behaviorChoose3)
            {
                behaviorChoose3 = false;
                iv_behavior3.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
            else
            {
                behaviorChoose3 = true;
                iv_behavior3.setImageResource(R.mipmap.photoselect_pic_sel);
                behaviorChoose4 = false;
                iv_behavior4.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
        }
        else if(v.getId() == R.id.ll_behavior4)
        {
            // Option 4 also hides the free-text row, as option 5 is unchecked with it; the text
            // already typed there stays in et_behavior.
            if(behaviorChoose4)
            {
                behaviorChoose4 = false;
                iv_behavior4.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
            else
            {
                behaviorChoose4 = true;
                iv_behavior4.setImageResource(R.mipmap.photoselect_pic_sel);

                behaviorChoose1 = false;
                iv_behavior1.setImageResource(R.mipmap.photoselect_pic_unsel);
                behaviorChoose2 = false;
                iv_behavior2.setImageResource(R.mipmap.photoselect_pic_unsel);
                behaviorChoose3 = false;
                iv_behavior3.setImageResource(R.mipmap.photoselect_pic_unsel);
                behaviorChoose5 = false;
                ll_behavior.setVisibility(View.GONE);
                iv_behavior5.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
        }
        else if(v.getId() == R.id.ll_behavior5)
        {
            // The free-text row follows option 5, and startAuth requires its text only while that
            // row is visible.
            if(behaviorChoose5)
            {
                behaviorChoose5 = false;
                ll_behavior.setVisibility(View.GONE);
                iv_behavior5.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
            else
            {
                behaviorChoose5 = true;
                ll_behavior.setVisibility(View.VISIBLE);
                iv_behavior5.setImageResource(R.mipmap.photoselect_pic_sel);
                behaviorChoose4 = false;
                iv_behavior4.setImageResource(R.mipmap.photoselect_pic_unsel);
            }
        }
        else if(v.getId() == R.id.iv_bluetooth)//蓝牙连接
        {
            // Opens the device search again; a successful result drops any current link in state 2
            // and connects to the new device.
            startActivityForResult(new Intent(this, BleSearchActivity.class), SEARCH_REQUEST);
        }
        else if(v.getId()==R.id.read){
            // Both links are dropped before reading, because loopRead connects Bluetooth and the
            // server again by itself for each read.
            if (device == null) {
                Hint.Short(this,"请先连接蓝牙");
                return;
            }
            flag = true;
            mBtReadClient.disconnectBt();
            mBtReadClient.disconnectServer();
            loopRead();
        }
        else if(v.getId() == R.id.auth) {
            // Validation, the permission request and the photo step all start from here.
            startAuth();
        }
    }

    /**
     * Copies every input into its field first, so the bundle built after the photo uses these
     * values, then checks the form in screen order and stops at the first failure with a hint.
     * Only when every check passes does it ask for camera and storage permission and open the
     * image picker; the picked photo comes back to onActivityResult, which expects request code
     * 100.
     */
    private void startAuth() {

        hideInput();

        // The phone number is only a local here, so the bundle later reads et_tel again.
        String telStr = et_tel.getText().toString().trim();
        workNameStr =  et_workName.getText().toString().trim();
        workAdressStr = et_workAdress.getText().toString().trim();
        liveAddressStr = et_liveAddress.getText().toString().trim();
        goOutAddressStr = et_goOutAddress.getText().toString().trim();

        goOutCarStr1 = et_goOutCar1.getText().toString().trim();
        goOutCarStr2 = et_goOutCar2.getText().toString().trim();
        goOutCarStr3 = et_goOutCar3.getText().toString().trim();
        goOutCarStr4 = et_goOutCar4.getText().toString().trim();
        goOutCarStr5 = et_goOutCar5.getText().toString().trim();

        comeAddressStr = et_comeAddress.getText().toString().trim();
        goAddressStr = et_goAddress.getText().toString().trim();

        nameStr1 = et_name1.getText().toString().trim();
        phoneStr1 = et_phone1.getText().toString().trim();

        travelStr1 = et_travel1.getText().toString().trim();
        travelStr2 = et_travel2.getText().toString().trim();
        travelStr3 = et_travel3.getText().toString().trim();
        travelStr4 = et_travel4.getText().toString().trim();
        travelStr5 = et_travel5.getText().toString().trim();

        tiwenStr = et_tiwen.getText().toString().trim();
        behaviorStr = et_behavior.getText().toString().trim();

        if(device == null)  // 判断蓝牙设备
        {
            Hint.Short(this,"请连接蓝牙！");
            return;
        }

        // A device alone is not enough; the client's Bluetooth state must also be 2.
        if(mBtReadClient.getBtState()!=2){
            Hint.Short(this,"请连接蓝牙！");
            return ;
        }
        // Requires a successful card read since the last clear(); a failed read or a finished auth
        // nulls item.
        if(item == null){
            Hint.Short(this,"请扫描身份证！");
            return ;
        }
        if(TextUtils.isEmpty(telStr)){
            Hint.Short(this,"请输入手机号！");
            return ;
        }
        else if (!Judge.isMobile(telStr)){
            Hint.Short(this,"手机号码输入有误");
            return;
        }
        else if(TextUtils.isEmpty(workNameStr)){
            Hint.Short(this,"请输入工作单位！");
            return ;
        }
        else if(TextUtils.isEmpty(workAdressStr)){
            Hint.Short(this,"请输入工作地址！");
            return ;
        }
        else if(ll_liveAddress.getVisibility() == View.VISIBLE && TextUtils.isEmpty(liveAddressStr)) {
            Hint.Short(this,"请输入居住地址！");
            return ;
        }
        else if(ll_goOutAddress.getVisibility() == View.VISIBLE && TextUtils.isEmpty(goOutAddressStr)) {
            Hint.Short(this,"请输入外出地址！");
            return ;
        }
        else if (ll_select.getVisibility() == View.VISIBLE){
            if(!selectChoose1 && !selectChoose2 &&! selectChoose3 && !selectChoose4 && !selectChoose5) {
                Hint.Short(this, "请选择外出工具！");
                return;
            }
            else if(selectChoose1 && TextUtils.isEmpty(goOutCarStr1)){
                Hint.Short(this,"请输入车牌号！");
                return;
            }
            else if(selectChoose2 && TextUtils.isEmpty(goOutCarStr2)){
                Hint.Short(this,"请输入车次+时间！");
                return;
            }
            else if(selectChoose3 && TextUtils.isEmpty(goOutCarStr3)){
                Hint.Short(this,"请输入车次+车厢+座位+时间！");
                return;
            }
            else if(selectChoose4 && TextUtils.isEmpty(goOutCarStr4)){
                Hint.Short(this,"请输入航班+座位+时间！");
                return;
            }
            else if(selectChoose5 && TextUtils.isEmpty(goOutCarStr5)){
                Hint.Short(this,"请输入交通工具！");
                return;
            }
        }

        // Province and city are required while the come-from block is visible; district stays
        // optional and may remain 0.
        if(ll_come.getVisibility() == View.VISIBLE) {
            if (provinceId == 0) {
                Hint.Short(this, "请选择省");
                return;
            } else if (cityId == 0) {
                Hint.Short(this, "请选择市");
                return;
            }
        }

        if(ll_comeAddress.getVisibility() == View.VISIBLE && TextUtils.isEmpty(comeAddressStr)) {
            Hint.Short(this,"请输入来源地详细地址！");
            return ;
        }else if(ll_goAddress.getVisibility() == View.VISIBLE && TextUtils.isEmpty(goAddressStr)) {
            Hint.Short(this,"请输入楼栋、单元、门牌号！");
            return ;
        }

        // A companion typed but not yet added is added here when both fields are filled; with only
        // one field filled the entry is ignored without a hint.
        if(!TextUtils.isEmpty(nameStr1) && !TextUtils.isEmpty(phoneStr1)) {
            if (!Judge.isMobile(phoneStr1)){
                Hint.Short(this,"手机号码输入有误");
                return;
            }
            partnerList.add(new PartnerInfo(nameStr1,phoneStr1));
            partnerAdapter.getData().clear();
            partnerAdapter.getData().addAll(partnerList);
            partnerAdapter.notifyDataSetChanged();

            //清除输入框
            nameStr1 = "";
            phoneStr1 = "";
            et_name1.setText(nameStr1);
            et_phone1.setText(phoneStr1);
            et_name1.requestFocus();
        }
        // Same rule as the going-out rows: at least one passing-through row checked, and text for
        // every checked row.
        if (ll_travelSelect.getVisibility() == View.VISIBLE){
            if(!travelSelectChoose1 && !travelSelectChoose2 && !travelSelectChoose3 && !travelSelectChoose4 && !travelSelectChoose5) {
                Hint.Short(this, "请选择交通工具！");
                return;
            }
            else if(travelSelectChoose1 && TextUtils.isEmpty(travelStr1)){
                Hint.Short(this,"请输入车牌号！");
                return;
            }
            else if(travelSelectChoose2 && TextUtils.isEmpty(travelStr2)){
                Hint.Short(this,"请输入车次+时间！");
                return;
            }
            else if(travelSelectChoose3 && TextUtils.isEmpty(travelStr3)){
                Hint.Short(this,"请输入车次+车厢+座位+时间！");
                return;
            }
            else if(travelSelectChoose4 && TextUtils.isEmpty(travelStr4)){
                Hint.Short(this,"请输入航班+座位+时间！");
                return;
            }
            else if(travelSelectChoose5 && TextUtils.isEmpty(travelStr5)){
                Hint.Short(this,"请输入交通工具！");
                return;
            }
        }

        // Temperature must be non-empty, but its content is not checked as a number.
        if(TextUtils.isEmpty(tiwenStr)){
            Hint.Short(this,"请输入检测体温！");
            return ;
        }
        else if(!behaviorChoose1 && !behaviorChoose2 && !behaviorChoose3 && !behaviorChoose4 && !behaviorChoose5)
        {
            Hint.Short(this,"请选择有无不适症状！");
            return ;
        }
        else if(ll_behavior.getVisibility() == View.VISIBLE && TextUtils.isEmpty(behaviorStr))
        {
            Hint.Short(this,"请输入症状！");
            return;
        }

        // The subscriber receives one boolean for both permissions together: true only when camera
        // and storage are both granted, and otherwise a warning is shown and no picker opens.
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    imagePicker(YQCollectActivity.this);
                } else {
                    showWarning("尚未打开相机权限");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both Bluetooth and server links are closed, and the shared client lets go of this screen,
        // when the screen goes away.
        mBtReadClient.disconnectBt();
        mBtReadClient.disconnectServer();
        mBtReadClient.setClientCallback(null);
        mBtReadClient.setBluetoothListener(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The photo branch is chosen by the result code first; a matching code with no data or
        // another request code only shows the no-data hint.
        if(resultCode == ImagePicker.RESULT_CODE_ITEMS){    //拍照的处理
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // The card photo is written to head.jpg in the app's files directory, replacing
                // the previous one, and the path goes into the bundle.
                File file = new File(getFilesDir(),"head.jpg");
                saveBitmap(file.getAbsolutePath(),headBitmap);
                headPath = file.getAbsolutePath();
                // The first picked image is taken as the collected photo.
                thumbPath = images.get(0).path;
                // Builds comma-joined symptom codes in which option 4 sends "5" and option 5 sends
                // "4"; for example, options 1 and 5 give "1,4," and then "1,4" once the last
                // character is cut. startAuth has already made sure at least one option is
                // checked.
                String isUncomfortable = "";
                if(behaviorChoose1)
                    isUncomfortable += "1,";
                if(behaviorChoose2)
                    isUncomfortable += "2,";
                if(behaviorChoose3)
                    isUncomfortable += "3,";
                if(behaviorChoose4)
                    isUncomfortable += "5,";
                if(behaviorChoose5)
                    isUncomfortable += "4,";
                isUncomfortable = isUncomfortable.substring(0,isUncomfortable.length()-1);

                // Each entry is WarTravelInfo(type, text, group), with group 1 for going out and 2
                // for passing through; a hidden section adds nothing. For example, going out with
                // rows 1 and 4 gives (1, plate, 1) and (6, flight, 1).
                List<WarTravelInfo> travelSubmitList = new ArrayList<>();
                if (ll_select.getVisibility() == View.VISIBLE){
                    if(selectChoose1)
                        travelSubmitList.add(new WarTravelInfo(1,goOutCarStr1,1));
                    if(selectChoose2)
                        travelSubmitList.add(new WarTravelInfo(2,goOutCarStr2,1));
                    if(selectChoose3)
                        travelSubmitList.add(new WarTravelInfo(3,goOutCarStr3,1));
                    if(selectChoose4)
                        travelSubmitList.add(new WarTravelInfo(6,goOutCarStr4,1));
                    if(selectChoose5)
                        travelSubmitList.add(new WarTravelInfo(7,goOutCarStr5,1));
                }

                if (ll_travelSelect.getVisibility() == View.VISIBLE){
                    if(travelSelectChoose1)
                        travelSubmitList.add(new WarTravelInfo(1,travelStr1,2));
                    if(travelSelectChoose2)
                        travelSubmitList.add(new WarTravelInfo(2,travelStr2,2));
                    if(travelSelectChoose3)
                        travelSubmitList.add(new WarTravelInfo(3,travelStr3,2));
                    if(travelSelectChoose4)
                        travelSubmitList.add(new WarTravelInfo(6,travelStr4,2));
                    if(travelSelectChoose5)
                        travelSubmitList.add(new WarTravelInfo(7,travelStr5,2));
                }

                // The bundle carries both the ids and the display text for every yes/no answer and
                // region, along with the raw checkbox flags and texts next to the serialized list.
                Bundle bundle = new Bundle();
                bundle.putString("idPhotoBase64", headPath);
                bundle.putString("collectPhotoBase64", thumbPath);
                bundle.putString("registrationName", item.partyName);
                bundle.putString("Sex", item.gender);
                bundle.putString("IdCardNumber", item.certNumber);
                // The phone is read from et_tel here; startAuth kept it only in a local.
                bundle.putString("phone", et_tel.getText().toString());
                bundle.putString("unitName", workNameStr);
                bundle.putString("unitAddress", workAdressStr);
                bundle.putInt("isResidentialArea", bLiveAddress);
                bundle.putString("isResidentialAreaStr", bLiveAddressStr);
                bundle.putString("residentialAddress", liveAddressStr);
                bundle.putInt("isTravelled", bGoOut);
                bundle.putString("isTravelledStr", bGoOutStr);
                bundle.putString("outTime", goOutTimeStr);
                bundle.putString("outAddress", goOutAddressStr);
                bundle.putInt("sourceProvinceId",provinceId);
                bundle.putString("sourceProvinceStr",provinceStr);
                bundle.putInt("sourceCityId",cityId);
                bundle.putString("sourceCityStr",cityStr);
                bundle.putInt("sourceAreaId",districtId);
                bundle.putString("sourceAreaStr",districtStr);
                bundle.putString("sourceAddress",comeAddressStr);
                bundle.putString("accessTime",comeTimeStr);
                bundle.putString("whereAddress",goAddressStr);
                bundle.putInt("isAfterEpidemicArea", bgoBy);
                bundle.putString("isAfterEpidemicAreaStr",bgoByStr);
                bundle.putString("afterEpidemicAreaTime",goByTimeStr);
                bundle.putInt("contactAreaPerson",bTouch);
                bundle.putString("contactAreaPersonStr",bTouchStr);
                bundle.putString("contactTime",touchTimeStr);
                bundle.putString("bodyTemperature", tiwenStr);
                bundle.putBoolean("behaviorChoose1",behaviorChoose1);
                bundle.putBoolean("behaviorChoose2",behaviorChoose2);
                bundle.putBoolean("behaviorChoose3",behaviorChoose3);
                bundle.putBoolean("behaviorChoose4",behaviorChoose4);
                bundle.putBoolean("behaviorChoose5",behaviorChoose5);
                bundle.putString("isUncomfortable", isUncomfortable);
                // partnerList is an ArrayList, which is Serializable; the bundle holds the live
                // list object.
                bundle.putSerializable("personList",(Serializable) partnerList);

                bundle.putBoolean("selectChoose1",selectChoose1);
                bundle.putBoolean("selectChoose2",selectChoose2);
                bundle.putBoolean("selectChoose3",selectChoose3);
                bundle.putBoolean("selectChoose4",selectChoose4);
                bundle.putBoolean("selectChoose5",selectChoose5);
                bundle.putString("goOutCarStr1",goOutCarStr1);
                bundle.putString("goOutCarStr2",goOutCarStr2);
                bundle.putString("goOutCarStr3",goOutCarStr3);
                bundle.putString("goOutCarStr4",goOutCarStr4);
                bundle.putString("goOutCarStr5",goOutCarStr5);

                bundle.putBoolean("travelSelectChoose1",travelSelectChoose1);
                bundle.putBoolean("travelSelectChoose2",travelSelectChoose2);
                bundle.putBoolean("travelSelectChoose3",travelSelectChoose3);
                bundle.putBoolean("travelSelectChoose4",travelSelectChoose4);
                bundle.putBoolean("travelSelectChoose5",travelSelectChoose5);
                bundle.putString("travelStr1",travelStr1);
                bundle.putString("travelStr2",travelStr2);
                bundle.putString("travelStr3",travelStr3);
                bundle.putString("travelStr4",travelStr4);
                bundle.putString("travelStr5",travelStr5);

                // The transport list is sent as a JSON string built by the JSON library's
                // toJSONString.
                bundle.putString("wayTravelList", JSON.toJSONString(travelSubmitList));

                bundle.putString("behaviorStr", behaviorStr);
                Intent intent = new Intent(YQCollectActivity.this,YQAuthActivity.class);
                intent.putExtras(bundle);
                // The auth screen's result returns below under AUTH_REQUEST.
                startActivityForResult(intent, AUTH_REQUEST);
            }
            else
            {
                Hint.Short(this,"没有数据");
            }

        }

        // This check runs after the photo block as a separate if, so RESULT_OK results for search
        // and auth are handled here.
        if (resultCode == RESULT_OK) {
            if (requestCode == SEARCH_REQUEST) {
                showLoading();
                // The search screen is expected to return the device in EXTRA_DEVICE; the loading
                // shown here is dismissed by message 700 or on the paths below.
                device = data.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                lanya = true;
                // State 0 connects straight away. State 2 drops the current link first and
                // connects only if that succeeds. When no connection starts, the loading is
                // dismissed here.
                if (mBtReadClient.getBtState() == 0) {
                    connect();
                } else if (mBtReadClient.getBtState() == 2) {
                    if (mBtReadClient.disconnectBt()) {
                        Log.e(TAG, "设备已断开连接");
                        connect();
                    } else {
                        Log.e(TAG, "断开连接失败");
                        dismissLoading();
                    }
                } else {
                    dismissLoading();
                }
            }
            else if(requestCode == AUTH_REQUEST){
                // A "read" value of "true" resets the whole form for the next person; any other
                // value clears only the card data and keeps the answers.
                String auth = data.getStringExtra("read");
                if(auth.equals("true")){
                    clear(true);
                }else{
                    clear(false);
                }
            }
        }
    }

    /**
     * Registers this screen as the Bluetooth listener and connects by device address on a worker
     * thread; the outcome is posted as message 700 with arg1 1 for success or 0 for failure, and
     * the handler then dismisses the loading shown in onActivityResult.
     */
    private void connect() {
        Log.e(TAG, "开始连接设备...");
        mBtReadClient.setBluetoothListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This connect uses the address string, while loopRead connects with the device
                // object.
                boolean result = mBtReadClient.connectBt(device.getAddress());
                lanya = false;
                if (!result) {
                    mHandler.obtainMessage(700, 0, 0).sendToTarget();
                } else {
                    mHandler.obtainMessage(700, 1, 1).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Connection results and lost-connection events need no handling here; connect outcomes arrive
     * through the worker's message 700 instead.
     */
    @Override
    public void connectResult(boolean result) { }

    @Override
    public void preExcute(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void updateProgress(int result) {
        mHandler.obtainMessage(100, result, result).sendToTarget();
    }

    @Override
    public void connectionLost() { }

    @Override
    public void onConnectChange(int status) {
        mHandler.obtainMessage(400, status, status).sendToTarget();
    }

    /**
     *
     * 更新UI
     *
     */
    private void updateResult(IDCardItem data) {
        read.setEnabled(true);
        read.setBackgroundColor(Color.parseColor("#135ccb"));
        if (data.retCode!=1) {
            clear(false);
        }
        if (data.retCode == 1) {
            // Resetting the gate means the next read needs another press of the read button.
            if(flag){
                flag = false;
            }
            updateView(data);
        } else {
            showWarning(CardCode.errorCodeDescription(data.retCode));
        }
    }

    /**
     *
     * 重置View
     *
     */
    private void clear(boolean isAuthSuccess) {
        item = null;
        proBar.setProgress(0);
        proTv.setText(null);

        tv_name.setText("");
        tv_sex.setText("");
        tv_id_num.setText("");

        if(isAuthSuccess){
            et_tel.setText("");
            workNameStr =  "";
            et_workName.setText(workNameStr);
            workAdressStr = "";
            et_workAdress.setText(workAdressStr);
            workNameStr =  "";

            // Visibility is set to match the "是" answer for the live-address question: live
            // address and going-out rows shown, come-from rows hidden.
            ll_liveAddress.setVisibility(View.VISIBLE);
            ll_bGoOut.setVisibility(View.VISIBLE);

            if (bGoOutStr.equals("是")){
                ll_goOutTime.setVisibility(View.VISIBLE);
                ll_goOutAddress.setVisibility(View.VISIBLE);
                ll_select.setVisibility(View.VISIBLE);
            }
            else{
                ll_goOutTime.setVisibility(View.GONE);
                ll_goOutAddress.setVisibility(View.GONE);
                ll_select.setVisibility(View.GONE);
            }
            ll_come.setVisibility(View.GONE);
            ll_comeAddress.setVisibility(View.GONE);
            ll_comeTime.setVisibility(View.GONE);
            ll_goAddress.setVisibility(View.GONE);

            // After this reset the going-out, passing-through, companion, travel and contact-time
            // rows are all visible, matching the "是" defaults written next to them.
            bLiveAddressStr = "是";bLiveAddress = 1;
            tv_bLiveAddress.setText(bLiveAddressStr);
            liveAddressStr = "";
            et_liveAddress.setText(liveAddressStr);
            ll_goOutTime.setVisibility(View.VISIBLE);
            ll_goOutAddress.setVisibility(View.VISIBLE);
            ll_select.setVisibility(View.VISIBLE);
            bGoOutStr = "是";bGoOut = 1;
            tv_bGoOut.setText(bGoOutStr);
            goOutTimeStr = currentTime;
            tv_goOutTime.setText(goOutTimeStr);
            goOutAddressStr = "";
            et_goOutAddress.setText(goOutAddressStr);

            selectChoose1 = false;
            iv_select1.setImageResource(R.mipmap.photoselect_pic_unsel);
            goOutCarStr1 = "";
            et_goOutCar1.setText(goOutCarStr1);
            selectChoose2 = false;
            iv_select2.setImageResource(R.mipmap.photoselect_pic_unsel);
            goOutCarStr2 = "";
            et_goOutCar2.setText(goOutCarStr2);

            selectChoose3 = false;
            iv_select3.setImageResource(R.mipmap.photoselect_pic_unsel);
            goOutCarStr3 = "";
            et_goOutCar3.setText(goOutCarStr3);

            selectChoose4 = false;
            iv_select4.setImageResource(R.mipmap.photoselect_pic_unsel);
            goOutCarStr4 = "";
            et_goOutCar4.setText(goOutCarStr4);

            selectChoose5 = false;
            iv_select5.setImageResource(R.mipmap.photoselect_pic_unsel);
            goOutCarStr5 = "";
            et_goOutCar5.setText(goOutCarStr5);

            // The placeholder text is only for display; validation relies on the ids, which are
            // all 0 here.
            provinceId = 0;provinceStr = "省";
            tv_comeProvince.setText(provinceStr);
            cityId = 0;cityStr = "市";
            tv_comeCity.setText(cityStr);
            districtId = 0;districtStr = "区";
            tv_comeDistrict.setText(districtStr);
            comeAddressStr = "";
            et_comeAddress.setText(comeAddressStr);
            comeTimeStr = currentTime;
            tv_comeTime.setText(comeTimeStr);
            goAddressStr = "";
            et_goAddress.setText(goAddressStr);

            ll_goByTime.setVisibility(View.VISIBLE);
            ll_partner.setVisibility(View.VISIBLE);
            ll_travelSelect.setVisibility(View.VISIBLE);

            bgoByStr = "是";bgoBy = 1;
            tv_bgoBy.setText(bgoByStr);
            goByTimeStr = currentTime;
            tv_goByTime.setText(goByTimeStr);

            nameStr1 = "";
            phoneStr1 = "";
            et_name1.setText(nameStr1);
            et_phone1.setText(phoneStr1);
            // Both the list and the adapter's copy are emptied so the next registration starts
            // with no companions.
            partnerList.clear();
            partnerAdapter.getData().clear();
            partnerAdapter.getData().addAll(partnerList);
            partnerAdapter.notifyDataSetChanged();

            travelSelectChoose1 = false;
            iv_travelSelect1.setImageResource(R.mipmap.photoselect_pic_unsel);
            travelStr1 = "";
            et_travel1.setText(travelStr1);
            travelSelectChoose2 = false;
            iv_travelSelect2.setImageResource(R.mipmap.photoselect_pic_unsel);
            travelStr2 = "";
            et_travel2.setText(travelStr2);
            travelSelectChoose3 = false;
            iv_travelSelect3.setImageResource(R.mipmap.photoselect_pic_unsel);
            travelStr3 = "";
            et_travel3.setText(travelStr3);
            travelSelectChoose4 = false;
            iv_travelSelect4.setImageResource(R.mipmap.photoselect_pic_unsel);
            travelStr4 = "";
            et_travel4.setText(travelStr4);
            travelSelectChoose5 = false;
            iv_travelSelect5.setImageResource(R.mipmap.photoselect_pic_unsel);
            travelStr5 = "";
            et_travel5.setText(travelStr5);
            ll_touchTime.setVisibility(View.VISIBLE);

            bTouchStr = "是";bTouch = 1;
            tv_bTouch.setText(bTouchStr);
            touchTimeStr = currentTime;
            tv_touchTime.setText(touchTimeStr);

            tiwenStr = "";
            et_tiwen.setText(tiwenStr);
            behaviorChoose1 = false;
            iv_behavior1.setImageResource(R.mipmap.photoselect_pic_unsel);
            behaviorChoose2 = false;
            iv_behavior2.setImageResource(R.mipmap.photoselect_pic_unsel);
            behaviorChoose3 = false;
            iv_behavior3.setImageResource(R.mipmap.photoselect_pic_unsel);
            behaviorChoose4 = false;
            iv_behavior4.setImageResource(R.mipmap.photoselect_pic_unsel);
            behaviorChoose5 = false;
            iv_behavior5.setImageResource(R.mipmap.photoselect_pic_unsel);

            ll_behavior.setVisibility(View.GONE);
            behaviorStr = "";
            et_behavior.setText(behaviorStr);
        }

        // The default picture replaces the card photo in both modes.
        head.setImageResource(R.mipmap.user_img);
    }

    /**
     *
     * 更新View
     *
     */
    private void updateView(IDCardItem data) {
        item = data;
        tv_name.setText(item.partyName);
        tv_sex.setText(item.gender);
        tv_id_num.setText(item.certNumber);
        head.setImageBitmap(scale(data.picBitmap));
        headBitmap = scale(data.picBitmap);
    }


    /**
     *
     * 按屏幕宽度的四分之一缩放显示
     *
     */
    @Override
    protected Bitmap scale(Bitmap bitmap) {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        float desity = (float) 4.0;
        int screenWidth = metric.widthPixels;
        Matrix matrix = new Matrix();
        matrix.postScale(screenWidth / (bitmap.getWidth() * desity), screenWidth / (bitmap.getWidth() * desity));
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     *
     * 发送消息更新UI
     *
     */
    private void postResult(IDCardItem data) {
        updateResult(data);
    }

    /**
     *
     * 读二代证
     *
     */
    private void loopRead() {

        if(!flag) return;

        read.setEnabled(false);
        read.setBackgroundColor(Color.parseColor("#333333"));
        clear(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the worker, because the thread starts after the first
                // check.
                if(!flag) return;
                startTime = System.currentTimeMillis();
                boolean connected = mBtReadClient.connectBt(device);
                // time1 is the Bluetooth connect time in milliseconds; time2 stays 0 unless the
                // card is read, and then covers the whole read. Both ride in the message, but the
                // handler uses only its obj.
                int time1 = (int) (System.currentTimeMillis() - startTime);

                int time2 = 0;
                if (connected) {
                    int result = mBtReadClient.connectServer(YQCollectActivity.this, url, account, password);
                    IDCardItem data;
                    // When the server connect returns a non-zero code, a card item built from that
                    // code is posted instead, so updateResult shows the description for it.
                    if (result == 0) {
                        data = mBtReadClient.readCert();
                        time2 = (int) (System.currentTimeMillis() - startTime);
                    } else {
                        data = new IDCardItem(result);
                    }
                    mHandler.obtainMessage(500, time1, time2, data).sendToTarget();
                    // The server link is dropped after every read, and any exception from that is
                    // only printed.
                    try {
                        mBtReadClient.disconnectServer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mHandler.obtainMessage(700, 0, 0).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Turns a client result code into its description text; the handler uses it to log codes 900,
     * 1000 and 2000.
     */
    protected String getEInfoByCode(int code) {
        return CardCode.errorCodeDescription(code);
    }

    /**
     * Created with the activity on the main thread, so every message posted from worker threads
     * and client callbacks is handled there. what selects the case and arg1 carries the code or
     * value.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // At 100 percent with no phone entered, the text prompts for the phone number
                // instead of showing the percentage.
                if (msg.arg1 == 100) {
                    if(et_tel.getText().toString().trim().length() == 0)
                    {
                        proTv.setText("读取完成，请输入手机号");
                    }else{
                        proTv.setText(msg.arg1 + " %");
                    }
                } else {
                    proTv.setText(msg.arg1 + " %");
                }
                proBar.setProgress(msg.arg1);
            } else if (msg.what == 200) {
                updateResult((IDCardItem) msg.obj);
            } else if (msg.what == 500) {
                postResult((IDCardItem) msg.obj);
            } else if (msg.what == 300) {

                showWarning("读取异常＝" + msg.obj.toString());
            } else if (msg.what == 400) {
                Log.e(TAG, msg.arg1 == 1 ? "服务器已连接" : "服务器已断开");
            }
            else if (msg.what == 900) {
                Log.e(TAG, getEInfoByCode(msg.arg1));
            }
            else if (msg.what == 600) {
                // Code 101 warns that Bluetooth is not connected; 100 and 102 are ignored; any
                // other value is logged as signal strength.
                if (msg.arg1 == 101) {
                    showWarning("蓝牙未连接");
                } else if (msg.arg1 != 100 && msg.arg1 != 102) {
                    Log.e(TAG, "信号强度:" + msg.arg1);
                }

            } else if (msg.what == 700) {
                // A success only shows a toast; a failure also re-enables the read button in blue,
                // and the loading dialog is dismissed in both cases.
                if (msg.arg1 == 1) {
                    showSuccess("蓝牙连接成功!");
                    ByteBuffer command = ByteBuffer.allocate(10);
                    command.put((byte) 0x01);
                } else {
                    read.setEnabled(true);
                    read.setBackgroundColor(Color.parseColor("#135ccb"));
                    showWarning("蓝牙连接失败！");
                }
                dismissLoading();
            } else if (msg.what == 800) {
                Log.e(TAG, msg.obj.toString());
            } else if (msg.what == 1000) {
                Log.e(TAG, getEInfoByCode(msg.arg1));
            } else if (msg.what == 2000) {
                Log.e(TAG, getEInfoByCode(msg.arg1));
            }
        };
    };

    /**
     * Fetches the region list with a GET request behind a loading dialog. On response code 200 it
     * appends every region to countryList, copies the type "2" entries into provinceList and
     * builds the province picker. Any other code leaves provinceOptions null, so the province
     * field does nothing; on a request error only the loading is dismissed.
     */
    private void queryCountry(){

        showLoading();
        OkGo.<String>get(HttpConfig.CONUNTRY).execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);

                dismissLoading();
                CountryInfo info = JSON.parseObject(response.body(), CountryInfo.class);
                if(info.getCode() == 200)
                {
                    countryList.addAll(info.getResult());

                    for(int i=0; i<countryList.size(); i++) {
                        if(countryList.get(i).getType().equals("2"))
                            provinceList.add(countryList.get(i));
                    }
                    initProvincePicker();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoading();
            }
        });
    }

    //布尔型选择
    private void initBooleanPicker(){
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                // options1 indexes booleanList, so index 0 gives "是" with position 1 and index 1
                // gives "否" with position 2.
                String name = booleanList.get(options1).getName();
                int isPosition = booleanList.get(options1).getIsPosition();

                // For the live-address question, "是" shows the live address and going-out
                // question, and the going-out details follow the current going-out answer; "否"
                // hides all of those and shows the come-from region, address, time and destination
                // rows instead.
                if(isBooleanClickPosition == 1)
                {
                    if (name.equals("是")){
                        ll_liveAddress.setVisibility(View.VISIBLE);
                        ll_bGoOut.setVisibility(View.VISIBLE);
                        if (bGoOutStr.equals("是")){
                            ll_goOutTime.setVisibility(View.VISIBLE);
                            ll_goOutAddress.setVisibility(View.VISIBLE);
                            ll_select.setVisibility(View.VISIBLE);
                        }
                        else{
                            ll_goOutTime.setVisibility(View.GONE);
                            ll_goOutAddress.setVisibility(View.GONE);
                            ll_select.setVisibility(View.GONE);
                        }
                        ll_come.setVisibility(View.GONE);
                        ll_comeAddress.setVisibility(View.GONE);
                        ll_comeTime.setVisibility(View.GONE);
                        ll_goAddress.setVisibility(View.GONE);
                    }
                    else
                    {
                        ll_liveAddress.setVisibility(View.GONE);
                        ll_bGoOut.setVisibility(View.GONE);
                        ll_goOutTime.setVisibility(View.GONE);
                        ll_goOutAddress.setVisibility(View.GONE);
                        ll_select.setVisibility(View.GONE);

                        ll_come.setVisibility(View.VISIBLE);
                        ll_comeAddress.setVisibility(View.VISIBLE);
                        ll_comeTime.setVisibility(View.VISIBLE);
                        ll_goAddress.setVisibility(View.VISIBLE);
                    }
                    bLiveAddressStr = name;
                    bLiveAddress = isPosition;
                    tv_bLiveAddress.setText(name);
                }
                else if(isBooleanClickPosition == 2)
                {
                    // For the going-out question, the time, address and transport rows follow the
                    // answer; their values are kept while hidden but are skipped by validation and
                    // the transport list.
                    if (name.equals("是")){
                        ll_goOutTime.setVisibility(View.VISIBLE);
                        ll_goOutAddress.setVisibility(View.VISIBLE);
                        ll_select.setVisibility(View.VISIBLE);
                    }
                    else{
                        ll_goOutTime.setVisibility(View.GONE);
                        ll_goOutAddress.setVisibility(View.GONE);
                        ll_select.setVisibility(View.GONE);
                    }

                    bGoOutStr = name;
                    bGoOut = isPosition;
                    tv_bGoOut.setText(name);
                }
                else if(isBooleanClickPosition == 3)
                {
                    // For the passing-through question, the answer shows or hides the time,
                    // companion and passing-through transport rows together.
                    if (name.equals("是")){
                        ll_goByTime.setVisibility(View.VISIBLE);
                        ll_partner.setVisibility(View.VISIBLE);
                        ll_travelSelect.setVisibility(View.VISIBLE);
                    }
                    else{
                        ll_goByTime.setVisibility(View.GONE);
                        ll_partner.setVisibility(View.GONE);
                        ll_travelSelect.setVisibility(View.GONE);
                    }
                    bgoByStr = name;
                    bgoBy = isPosition;
                    tv_bgoBy.setText(name);
                }else if(isBooleanClickPosition == 4) {
                    // For the contact question, only the contact-time row follows the answer.
                    if (name.equals("是")){
                        ll_touchTime.setVisibility(View.VISIBLE);
                    }
                    else{
                        ll_touchTime.setVisibility(View.GONE);
                    }
                    bTouchStr = name;
                    bTouch = isPosition;
                    tv_bTouch.setText(name);
                }
            }
        }).setSelectOptions(0, 1, 1)
                .setItemVisibleCount(5)
                .build();
        // A new picker is built on every click and opens with its first column at index 0, so it
        // starts on "是" whatever the current answer is.
        pvOptions.setPicker(booleanList);
        pvOptions.show();
    }

    //时间选择器
    private void initTimePicker(){
        // endDate is the fixed lower bound passed first to setRangDate, and startDate (now) is
        // both the upper bound and the initial selection, so future dates cannot be picked. Only
        // year, month and day columns are shown, and Calendar months count from 0.
        Calendar startDate = Calendar.getInstance();

        Calendar endDate = Calendar.getInstance();
        endDate.set(2019, 1, 1);
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(2019, 12, 13);

        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The chosen date is formatted with getTime and written, as field and as text, to
                // the slot named by isTimeClickPosition.
                String timeStr = getTime(date);
                if(isTimeClickPosition == 1) {
                    goOutTimeStr = timeStr;
                    tv_goOutTime.setText(timeStr);
                }
                else if(isTimeClickPosition == 2){
                    comeTimeStr = timeStr;
                    tv_comeTime.setText(timeStr);
                }
                else if(isTimeClickPosition == 3){
                    goByTimeStr = timeStr;
                    tv_goByTime.setText(timeStr);
                }else if(isTimeClickPosition == 4){
                    touchTimeStr = timeStr;
                    tv_touchTime.setText(timeStr);
                }
            }
        })
                .setDate(startDate)
                .setRangDate(endDate, startDate)
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build();

        // In dialog mode the picker container is made full width at the bottom of the screen, with
        // a slide animation and a light dim behind it.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
        if (pvTime != null)
            pvTime.show();
    }

    //省选择
    private void initProvincePicker(){
        // Chosen once the region list is loaded. A selection sets the province, resets city and
        // district to placeholders with id 0, and rebuilds cityList from the type "3" entries
        // whose parentId equals the province id.
        provinceOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                provinceStr = provinceList.get(options1).getName();
                // Region ids and parentIds are strings parsed with Integer.parseInt, so a
                // non-numeric id throws here.
                provinceId = Integer.parseInt(provinceList.get(options1).getId());
                tv_comeProvince.setText(provinceStr);
                cityId = 0;cityStr = "市";
                tv_comeCity.setText(cityStr);
                districtId = 0;districtStr = "区";
                tv_comeDistrict.setText(districtStr);
                districtList.clear();

                cityList.clear();
                for(int i=0; i<countryList.size(); i++) {
                    if(provinceId == Integer.parseInt(countryList.get(i).getParentId()) &&
                            countryList.get(i).getType().equals("3"))
                        cityList.add(countryList.get(i));
                }
                // With no cities the province is copied into the city, id and name, so the city
                // check in startAuth passes; for example, province id 11 with no children gives
                // cityId 11 and an empty districtList.
                if(cityList.size() == 0) //直辖市
                {
                    cityStr = provinceStr;
                    cityId = provinceId;
                    tv_comeCity.setText(cityStr);
                }
            }
        }).setSelectOptions(0, 1, 1)
                .setItemVisibleCount(5)
                .build();
        // The picker is only filled here and is shown by the province click in onClick.
        provinceOptions.setPicker(provinceList);
    }

    /**
     * Silently does nothing while cityList is empty. A selection sets the city and rebuilds
     * districtList from the type "4" entries whose parentId equals the city id.
     */
    private void initCityPicker(){
        if(cityList.size()==0) return;
        OptionsPickerView cityOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                cityStr = cityList.get(options1).getName();
                cityId = Integer.parseInt(cityList.get(options1).getId());
                tv_comeCity.setText(cityStr);

                districtList.clear();
                for(int i=0; i<countryList.size(); i++) {
                    if(cityId == Integer.parseInt(countryList.get(i).getParentId()) &&
                            countryList.get(i).getType().equals("4"))
                        districtList.add(countryList.get(i));
                }
                // A new city resets the district to its placeholder with id 0. District is never
                // required.
                districtStr = "区";
                districtId = 0;
                tv_comeDistrict.setText(districtStr);
            }
        }).setSelectOptions(0, 1, 1)
                .setItemVisibleCount(5)
                .build();

        cityOptions.setPicker(cityList);
        cityOptions.show();
    }

    /**
     * Silently does nothing while districtList is empty; a selection stores the district name and
     * its parsed id.
     */
    private void initDistrictPicker() {

        if(districtList.size()==0) return;
        OptionsPickerView districtOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                districtStr = districtList.get(options1).getName();
                districtId = Integer.parseInt(districtList.get(options1).getId());
                tv_comeDistrict.setText(districtStr);
            }
        }).setSelectOptions(0, 1, 1)
                .setItemVisibleCount(5)
                .build();

        districtOptions.setPicker(districtList);
        districtOptions.show();
    }
}
