/*
 * Shows a health-declaration record that an earlier screen passed in as Intent extras, posts it to
 * the server as JSON as soon as the screen opens, and shows the outcome. onCreate binds the views
 * and exit buttons, then calls initView. initView copies the extras into fields, compresses the
 * collected photo into a private file, blanks the fields of sections the yes/no flags hide, and
 * calls commitData. The server reply picks the button shown: a finish button, a resend button or a
 * failure panel. From the failure panel a retaken photo comes back through onActivityResult and is
 * resubmitted.
 */
package com.ralrarix.android.FCManager.activity.BleCollect;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
import com.ralrarix.android.base.adapter.PartnerAdapter1;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.entity.AuthJsonInfo;
import com.ralrarix.android.base.entity.LoginInfo;
import com.ralrarix.android.base.entity.PartnerInfo;
import com.ralrarix.android.base.entity.ResultEntity;
import com.ralrarix.android.base.takePhoto.ImagePicker;
import com.ralrarix.android.base.takePhoto.bean.ImageItem;
import com.kaer.sdk.utils.ImageBase64;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * The fields mirror the request body that commitData builds, so each value sent is whatever
 * initView or onActivityResult last left in its field.
 */
public class YQAuthActivity extends BaseActivity {

    private ImageView iv_head, iv_auth, result_icon;
    private TextView result;
    private TextView tv_name, tv_sex, tv_id_num, tv_tel;
    private TextView tv_workName, tv_workAdress;
    private TextView tv_bLiveAddress;
    private LinearLayout ll_liveAddress;
    private TextView tv_liveAddress;
    private LinearLayout ll_bGoOut;
    private TextView tv_bGoOut;
    private LinearLayout ll_goOutTime;
    private TextView tv_goOutTime;
    private LinearLayout ll_goOutAddress;
    private TextView tv_goOutAddress;
    private LinearLayout ll_select;
    ImageView iv_select1, iv_select2, iv_select3, iv_select4, iv_select5;
    private TextView tv_goOutCar1, tv_goOutCar2, tv_goOutCar3, tv_goOutCar4, tv_goOutCar5;

    private LinearLayout ll_come, ll_comeAddress, ll_comeTime;
    private TextView tv_comeProvince;
    private TextView tv_comeAddress, tv_comeTime;

    private LinearLayout ll_goAddress;
    private TextView tv_goAddress;
    private TextView tv_bgoBy;
    private LinearLayout ll_goByTime;
    private TextView tv_goByTime;
    private LinearLayout ll_partner;
    private RecyclerView rv_partner;
    private LinearLayout ll_travelSelect;
    ImageView iv_travelSelect1, iv_travelSelect2, iv_travelSelect3, iv_travelSelect4, iv_travelSelect5;
    private TextView tv_travel1, tv_travel2, tv_travel3, tv_travel4, tv_travel5;

    private TextView tv_bTouch;
    private LinearLayout ll_touchTime;
    private TextView tv_touchTime;
    private TextView tv_tiwen;
    ImageView iv_behavior1, iv_behavior2, iv_behavior3, iv_behavior4, iv_behavior5;
    private LinearLayout ll_behavior;
    private TextView tv_behavior;

    private TextView commit, commit_again;
    private LinearLayout ll_fail;
    private TextView re_commit;
    private TextView re_read_idcard;
    private RelativeLayout rl_back;

    private String nameStr, sexStr, idCardStr, phoneStr;
    private String headPath, authPath;
    private String headPhotoBase64, authPhotoBase64;
    Bitmap headBitmap, authBitmap;
    private String workNameStr, workAdressStr;
    /**
     * The yes/no flags (bLiveAddress, bGoOut, bgoBy, bTouch) use 1 for yes. Their defaults are
     * overwritten in initView by Bundle.getInt, which yields 0 when a key is missing, so a missing
     * flag counts as no.
     */
    private int bLiveAddress = 1;
    private String liveAddressStr;

    private int bGoOut = 1;
    private String goOutTimeStr, goOutAddressStr;
    private String goOutCarStr1;
    private String goOutCarStr2;
    private String goOutCarStr3;
    private String goOutCarStr4;
    private String goOutCarStr5;

    /**
     * Source-region ids. A districtId of 0 means no area level, and initView zeroes all three when
     * bLiveAddress is 1.
     */
    private int provinceId = 0, cityId = 0, districtId = 0;
    private String comeAddressStr, comeTimeStr;
    private String goAddressStr;
    private int bgoBy = 1;
    private String goByTimeStr;
    private String behaviorStr, tiwenStr, touchTimeStr;
    private int bTouch = 1;
    /**
     * Raw value of the "isUncomfortable" extra, sent unchanged as the uncomfortable field.
     */
    String behaviorDuoStr = "";

    private PartnerAdapter1 partnerAdapter1;
    /**
     * The list serialized into personList on submit. initView replaces it with the "personList"
     * extra and empties it when bgoBy is not 1, so the request then carries an empty JSON array.
     */
    List<PartnerInfo> partnerList = new ArrayList<>();
    private String wayTravelListStr;

    private String travelStr1;
    private String travelStr2;
    private String travelStr3;
    private String travelStr4;
    private String travelStr5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view is looked up before initView runs, because initView writes to these views and
        // then starts the network submit.
        setContentView(R.layout.activity_yq_auth);
        iv_head = findViewById(R.id.iv_head);
        iv_auth = findViewById(R.id.iv_auth);
        result_icon = findViewById(R.id.result_icon);
        result = findViewById(R.id.result);

        tv_name = findViewById(R.id.tv_name);
        tv_sex = findViewById(R.id.tv_sex);
        tv_id_num = findViewById(R.id.tv_id_num);
        tv_tel = findViewById(R.id.tv_tel);

        tv_workName = findViewById(R.id.tv_workName);
        tv_workAdress = findViewById(R.id.tv_workAdress);

        tv_bLiveAddress = findViewById(R.id.tv_bLiveAddress);
        ll_liveAddress = findViewById(R.id.ll_liveAddress);
        tv_liveAddress = findViewById(R.id.tv_liveAddress);
        ll_bGoOut = findViewById(R.id.ll_bGoOut);
        tv_bGoOut = findViewById(R.id.tv_bGoOut);
        ll_goOutTime = findViewById(R.id.ll_goOutTime);
        tv_goOutTime = findViewById(R.id.tv_goOutTime);
        ll_goOutAddress = findViewById(R.id.ll_goOutAddress);
        tv_goOutAddress = findViewById(R.id.tv_goOutAddress);
        ll_select = findViewById(R.id.ll_select);
        iv_select1 = findViewById(R.id.iv_select1);
        tv_goOutCar1 = findViewById(R.id.tv_goOutCar1);
        iv_select2 = findViewById(R.id.iv_select2);
        tv_goOutCar2 = findViewById(R.id.tv_goOutCar2);
        iv_select3 = findViewById(R.id.iv_select3);
        tv_goOutCar3 = findViewById(R.id.tv_goOutCar3);
        iv_select4 = findViewById(R.id.iv_select4);
        tv_goOutCar4 = findViewById(R.id.tv_goOutCar4);
        iv_select5 = findViewById(R.id.iv_select5);
        tv_goOutCar5 = findViewById(R.id.tv_goOutCar5);

        ll_come = findViewById(R.id.ll_come);
        tv_comeProvince = findViewById(R.id.tv_comeProvince);
        ll_comeAddress = findViewById(R.id.ll_comeAddress);
        tv_comeAddress = findViewById(R.id.tv_comeAddress);
        ll_comeTime = findViewById(R.id.ll_comeTime);
        tv_comeTime = findViewById(R.id.tv_comeTime);
        ll_goAddress = findViewById(R.id.ll_goAddress);
        tv_goAddress = findViewById(R.id.tv_goAddress);
        tv_bgoBy = findViewById(R.id.tv_bgoBy);
        ll_goByTime = findViewById(R.id.ll_goByTime);
        tv_goByTime = findViewById(R.id.tv_goByTime);
        ll_partner = findViewById(R.id.ll_partner);
        rv_partner = findViewById(R.id.rv_partner);
        ll_travelSelect = findViewById(R.id.ll_travelSelect);
        iv_travelSelect1 = findViewById(R.id.iv_travelSelect1);
        tv_travel1 = findViewById(R.id.tv_travel1);
        iv_travelSelect2 = findViewById(R.id.iv_travelSelect2);
        tv_travel2 = findViewById(R.id.tv_travel2);
        iv_travelSelect3 = findViewById(R.id.iv_travelSelect3);
        tv_travel3 = findViewById(R.id.tv_travel3);
        iv_travelSelect4 = findViewById(R.id.iv_travelSelect4);
        tv_travel4 = findViewById(R.id.tv_travel4);
        iv_travelSelect5 = findViewById(R.id.iv_travelSelect5);
        tv_travel5 = findViewById(R.id.tv_travel5);

        tv_bTouch = findViewById(R.id.tv_bTouch);
        ll_touchTime = findViewById(R.id.ll_touchTime);
        tv_touchTime = findViewById(R.id.tv_touchTime);
        tv_tiwen = findViewById(R.id.tv_tiwen);
        iv_behavior1 = findViewById(R.id.iv_behavior1);
        iv_behavior2 = findViewById(R.id.iv_behavior2);
        iv_behavior3 = findViewById(R.id.iv_behavior3);
        iv_behavior4 = findViewById(R.id.iv_behavior4);
        iv_behavior5 = findViewById(R.id.iv_behavior5);
        ll_behavior = findViewById(R.id.ll_behavior);
        tv_behavior = findViewById(R.id.tv_behavior);

        commit = findViewById(R.id.commit);
        commit_again = findViewById(R.id.commit_again);
        ll_fail = findViewById(R.id.ll_fail);
        re_commit = findViewById(R.id.re_commit);
        re_read_idcard = findViewById(R.id.re_read_idcard);
        // Shown only after a code-200 reply. It reports "read" as "true" so the caller treats the
        // ID card as done.
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("read", "true");
                // All three exits use RESULT_OK, so the caller must tell them
                // apart by the "read" extra, not by the result code.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Shown only after a -13 reply. It resends the same fields and photos without taking a new
        // picture.
        commit_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitData();
            }
        });
        // Part of the failure panel. Retaking the photo needs camera and storage permission first,
        // and the result comes back through onActivityResult.
        re_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRecommit(view);
            }
        });
        re_read_idcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Reporting "false" tells the caller to read the ID card again, unlike the "true"
                // reported by the commit button.
                intent.putExtra("read", "false");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The back button follows the panel state. While the failure panel shows it
                // reports "false", like the re-read button; otherwise it reports "true", like the
                // commit button.
                if (ll_fail.getVisibility() == View.VISIBLE) {
                    intent.putExtra("read", "false");
                } else {
                    intent.putExtra("read", "true");
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // initView ends by calling commitData, so opening the screen triggers the first upload
        // with no tap.
        initView();
    }

    /**
     * Holds the value written into every time field whose section is hidden. initView resets it to
     * an empty string first, so those cleared times go to the server empty.
     */
    String currentTime = "";

    protected void initView() {
        currentTime = "";

        // Parses the login record held in MyApplication.app. commitData reads the user id from
        // this object, so it must be set before any submit.
        user = JSON.parseObject(MyApplication.app, LoginInfo.ResultBean.class);
        // Everything below, including the automatic submit, runs only when extras were supplied.
        // Without them the fields stay at their defaults and nothing is sent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Despite its key name, this extra is read as a file path and decoded from disk. The
            // Base64 text is produced later from the bitmap in commitData.
            headPath = bundle.getString("idPhotoBase64");
            headBitmap = BitmapFactory.decodeFile(headPath);
            iv_head.setImageBitmap(headBitmap);

            authPath = bundle.getString("collectPhotoBase64");
            Bitmap bitmap = BitmapFactory.decodeFile(authPath);
            //压缩并保存采集照片
            File auth = new File(getFilesDir(), "anth.jpg");
            // The decoded photo goes to resize with the fixed target file "anth.jpg" in the app's
            // files directory and a 400 by 400 bound. That same file is overwritten on every
            // retake.
            resize(bitmap, auth, 400, 400);
            // The bitmap returned here becomes authBitmap, the image displayed and later
            // Base64-encoded. authPath is then repointed to the private file instead of the source
            // picture.
            authBitmap = savePicToSdcard(auth.getAbsolutePath(), bitmap);
            authPath = auth.getAbsolutePath();
            iv_auth.setImageBitmap(authBitmap);

            nameStr = bundle.getString("registrationName");
            tv_name.setText(nameStr);
            sexStr = bundle.getString("Sex");
            tv_sex.setText(sexStr);
            idCardStr = bundle.getString("IdCardNumber");
            tv_id_num.setText(idCardStr);
            phoneStr = bundle.getString("phone");
            tv_tel.setText(phoneStr);

            workNameStr = bundle.getString("unitName");
            tv_workName.setText(workNameStr);
            workAdressStr = bundle.getString("unitAddress");
            tv_workAdress.setText(workAdressStr);

            // For each yes/no question the int flag drives visibility and the request value, while
            // the matching *Str extra is only the label shown.
            bLiveAddress = bundle.getInt("isResidentialArea");
            String isResidentialAreaStr = bundle.getString("isResidentialAreaStr");
            tv_bLiveAddress.setText(isResidentialAreaStr);
            liveAddressStr = bundle.getString("residentialAddress");
            tv_liveAddress.setText(liveAddressStr);
            bGoOut = bundle.getInt("isTravelled");
            String isTravelledStr = bundle.getString("isTravelledStr");
            tv_bGoOut.setText(isTravelledStr);
            goOutTimeStr = bundle.getString("outTime");
            tv_goOutTime.setText(goOutTimeStr);
            goOutAddressStr = bundle.getString("outAddress");
            tv_goOutAddress.setText(goOutAddressStr);

            provinceId = bundle.getInt("sourceProvinceId");
            String sourceProvinceStr = bundle.getString("sourceProvinceStr");
            cityId = bundle.getInt("sourceCityId");
            String sourceCityStr = bundle.getString("sourceCityStr");
            districtId = bundle.getInt("sourceAreaId");
            String sourceAreaStr = bundle.getString("sourceAreaStr");
            // With no area id the label stops at city, for example "ProvinceA-CityB". Otherwise it
            // becomes "ProvinceA-CityB-AreaC".
            if (districtId == 0) {
                tv_comeProvince.setText(sourceProvinceStr + "-" + sourceCityStr);
            } else {
                tv_comeProvince.setText(sourceProvinceStr + "-" + sourceCityStr + "-" + sourceAreaStr);
            }

            comeAddressStr = bundle.getString("sourceAddress");
            tv_comeAddress.setText(comeAddressStr);
            comeTimeStr = bundle.getString("accessTime");
            tv_comeTime.setText(comeTimeStr);
            goAddressStr = bundle.getString("whereAddress");
            tv_goAddress.setText(goAddressStr);

            bgoBy = bundle.getInt("isAfterEpidemicArea");
            String isAfterEpidemicAreaStr = bundle.getString("isAfterEpidemicAreaStr");
            tv_bgoBy.setText(isAfterEpidemicAreaStr);
            goByTimeStr = bundle.getString("afterEpidemicAreaTime");
            tv_goByTime.setText(goByTimeStr);
            bTouch = bundle.getInt("contactAreaPerson");
            String contactAreaPersonStr = bundle.getString("contactAreaPersonStr");
            tv_bTouch.setText(contactAreaPersonStr);
            touchTimeStr = bundle.getString("contactTime");
            tv_touchTime.setText(touchTimeStr);
            tiwenStr = bundle.getString("bodyTemperature");
            tv_tiwen.setText(tiwenStr);

            // Bundle.getBoolean yields false for a missing key, so an absent choice shows as
            // unselected.
            Boolean behaviorChoose1 = bundle.getBoolean("behaviorChoose1");
            Boolean behaviorChoose2 = bundle.getBoolean("behaviorChoose2");
            Boolean behaviorChoose3 = bundle.getBoolean("behaviorChoose3");
            Boolean behaviorChoose4 = bundle.getBoolean("behaviorChoose4");
            Boolean behaviorChoose5 = bundle.getBoolean("behaviorChoose5");
            behaviorStr = bundle.getString("behaviorStr");
            behaviorDuoStr = bundle.getString("isUncomfortable");
            if (!behaviorChoose1) {
                iv_behavior1.setImageResource(R.mipmap.photoselect_pic_unsel);
            } else {
                iv_behavior1.setImageResource(R.mipmap.photoselect_pic_sel);
            }
            if (!behaviorChoose2) {
                iv_behavior2.setImageResource(R.mipmap.photoselect_pic_unsel);
            } else {
                iv_behavior2.setImageResource(R.mipmap.photoselect_pic_sel);
            }
            if (!behaviorChoose3) {
                iv_behavior3.setImageResource(R.mipmap.photoselect_pic_unsel);
            } else {
                iv_behavior3.setImageResource(R.mipmap.photoselect_pic_sel);
            }
            if (!behaviorChoose4) {
                iv_behavior4.setImageResource(R.mipmap.photoselect_pic_unsel);
            } else {
                iv_behavior4.setImageResource(R.mipmap.photoselect_pic_sel);
            }
            // The fifth choice also controls the free-text symptom row. When it is unchecked the
            // text is cleared, so otherSymptoms is sent empty even if the extra held text.
            if (!behaviorChoose5) {
                iv_behavior5.setImageResource(R.mipmap.photoselect_pic_unsel);
                ll_behavior.setVisibility(View.GONE);
                behaviorStr = "";
                tv_behavior.setText(behaviorStr);
            } else {
                ll_behavior.setVisibility(View.VISIBLE);
                iv_behavior5.setImageResource(R.mipmap.photoselect_pic_sel);
                tv_behavior.setText(behaviorStr);
            }

            // Reads the passenger list from the same extras bundle. The adapter gets its own copy
            // of the elements below, so later changes to partnerList need the explicit clear and
            // refill shown in the bgoBy branch.
            partnerList = (List<PartnerInfo>) getIntent().getExtras().getSerializable("personList");

            LinearLayoutManager manager = new LinearLayoutManager(this);
            rv_partner.setLayoutManager(manager);
            partnerAdapter1 = new PartnerAdapter1(this);
            rv_partner.setAdapter(partnerAdapter1);

            // Clearing before addAll keeps the adapter from showing entries twice when initView
            // runs again on the same adapter data.
            partnerAdapter1.getData().clear();
            partnerAdapter1.getData().addAll(partnerList);
            partnerAdapter1.notifyDataSetChanged();

            Boolean selectChoose1 = bundle.getBoolean("selectChoose1");
            Boolean selectChoose2 = bundle.getBoolean("selectChoose2");
            Boolean selectChoose3 = bundle.getBoolean("selectChoose3");
            Boolean selectChoose4 = bundle.getBoolean("selectChoose4");
            Boolean selectChoose5 = bundle.getBoolean("selectChoose5");

            goOutCarStr1 = bundle.getString("goOutCarStr1");
            goOutCarStr2 = bundle.getString("goOutCarStr2");
            goOutCarStr3 = bundle.getString("goOutCarStr3");
            goOutCarStr4 = bundle.getString("goOutCarStr4");
            goOutCarStr5 = bundle.getString("goOutCarStr5");

            Boolean travelSelectChoose1 = bundle.getBoolean("travelSelectChoose1");
            Boolean travelSelectChoose2 = bundle.getBoolean("travelSelectChoose2");
            Boolean travelSelectChoose3 = bundle.getBoolean("travelSelectChoose3");
            Boolean travelSelectChoose4 = bundle.getBoolean("travelSelectChoose4");
            Boolean travelSelectChoose5 = bundle.getBoolean("travelSelectChoose5");

            travelStr1 = bundle.getString("travelStr1");
            travelStr2 = bundle.getString("travelStr2");
            travelStr3 = bundle.getString("travelStr3");
            travelStr4 = bundle.getString("travelStr4");
            travelStr5 = bundle.getString("travelStr5");

            // A label is written only for checked choices. Unchecked rows keep their layout text,
            // and the goOutCar and travel strings are never sent; only wayTravelListStr is.
            if (!selectChoose1) {
                iv_select1.setImageResource(R.mipmap.photoselect_pic_unsel);
            } else {
                iv_select1.setImageResource(R.mipmap.photoselect_pic_sel);
                tv_goOutCar1.setText(goOutCarStr1);
            }
            if (!selectChoose2) {
                iv_select2.setImageResource(R.mipmap.photoselect_pic_unsel);
            } else {
                iv_select2.setImageResource(R.mipmap.photoselect_pic_sel);
                tv_goOutCar2.setText(goOutCarStr2);
            }
            if (!selectChoose3) {
                iv_select3.setImageResource(R.mipmap.photoselect_pic_unsel);
            } else {
                iv_select3.setImageResource(R.mipmap.photoselect_pic_sel);
                tv_goOutCar3.setText(goOutCarStr3);
            }
            if (!selectChoose4) {
                iv_select4.setImageResource(R.mipmap.photoselect_pic_unsel);
            } else {
                iv_select4.setImageResource(R.mipmap.photoselect_pic_sel);
                tv_goOutCar4.setText(goOutCarStr4);
            }
            if (!selectChoose5) {
                iv_select5.setImageResource(R.mipmap.photoselect_pic_unsel);
            } else {
                iv_select5.setImageResource(R.mipmap.photoselect_pic_sel);
                tv_goOutCar5.setText(goOutCarStr5);
            }

            if (!travelSelectChoose1) {
                iv_travelSelect1.setImageResource(R.mipmap.photoselect_pic_unsel);
            } else {
                iv_travelSelect1.setImageResource(R.mipmap.photoselect_pic_sel);
                tv_travel1.setText(travelStr1);
            }
            if (!travelSelectChoose2) {
                iv_travelSelect2.setImageResource(R.mipmap.photoselect_pic_unsel);
            } else {
                iv_travelSelect2.setImageResource(R.mipmap.photoselect_pic_sel);
                tv_travel2.setText(travelStr2);
            }
            if (!travelSelectChoose3) {
                iv_travelSelect3.setImageResource(R.mipmap.photoselect_pic_unsel);
            } else {
                iv_travelSelect3.setImageResource(R.mipmap.photoselect_pic_sel);
                tv_travel3.setText(travelStr3);
            }
            if (!travelSelectChoose4) {
                iv_travelSelect4.setImageResource(R.mipmap.photoselect_pic_unsel);
            } else {
                iv_travelSelect4.setImageResource(R.mipmap.photoselect_pic_sel);
                tv_travel4.setText(travelStr4);
            }
            if (!travelSelectChoose5) {
                iv_travelSelect5.setImageResource(R.mipmap.photoselect_pic_unsel);
            } else {
                iv_travelSelect5.setImageResource(R.mipmap.photoselect_pic_sel);
                tv_travel5.setText(travelStr5);
            }

            // Sent as-is in commitData, independent of the travel check boxes above.
            wayTravelListStr = bundle.getString("wayTravelList");

            // Living in the area (1) shows the residence and outbound-trip sections and hides the
            // arrival sections. It also resets the arrival fields, so a region id left over from
            // an earlier entry never reaches the server.
            if (bLiveAddress == 1) {
                ll_liveAddress.setVisibility(View.VISIBLE);
                ll_bGoOut.setVisibility(View.VISIBLE);
                // Within the local branch only, a "no" to the outbound trip hides its time, place
                // and vehicle rows and blanks their values before upload.
                if (bGoOut == 1) {
                    ll_goOutTime.setVisibility(View.VISIBLE);
                    ll_goOutAddress.setVisibility(View.VISIBLE);
                    ll_select.setVisibility(View.VISIBLE);
                } else {
                    ll_goOutTime.setVisibility(View.GONE);
                    ll_goOutAddress.setVisibility(View.GONE);
                    ll_select.setVisibility(View.GONE);
                    goOutTimeStr = currentTime;
                    goOutAddressStr = "";
                }
                ll_come.setVisibility(View.GONE);
                ll_comeAddress.setVisibility(View.GONE);
                ll_comeTime.setVisibility(View.GONE);
                ll_goAddress.setVisibility(View.GONE);
                provinceId = 0;
                cityId = 0;
                districtId = 0;
                comeAddressStr = "";
                comeTimeStr = currentTime;
                goAddressStr = "";
            } else {
                // Not living in the area shows the arrival sections instead. The outbound-trip
                // flag is forced to 0 and its fields blanked, whatever the extras said.
                ll_liveAddress.setVisibility(View.GONE);
                ll_bGoOut.setVisibility(View.GONE);
                ll_goOutTime.setVisibility(View.GONE);
                ll_goOutAddress.setVisibility(View.GONE);
                ll_select.setVisibility(View.GONE);
                ll_come.setVisibility(View.VISIBLE);
                ll_comeAddress.setVisibility(View.VISIBLE);
                ll_comeTime.setVisibility(View.VISIBLE);
                ll_goAddress.setVisibility(View.VISIBLE);
                bGoOut = 0;
                liveAddressStr = "";
                goOutTimeStr = currentTime;
                goOutAddressStr = "";
            }
            // Passing through an affected area (1) keeps the time, companion list and travel-mode
            // rows. Otherwise their data is dropped from both the request and the list display.
            if (bgoBy == 1) {
                ll_goByTime.setVisibility(View.VISIBLE);
                ll_partner.setVisibility(View.VISIBLE);
                ll_travelSelect.setVisibility(View.VISIBLE);
            } else {
                ll_goByTime.setVisibility(View.GONE);
                ll_partner.setVisibility(View.GONE);
                ll_travelSelect.setVisibility(View.GONE);

                goByTimeStr = currentTime;
                // partnerList and the adapter hold separate lists, so each one is cleared.
                // Skipping the first would still upload the old companions.
                partnerList.clear();
                partnerAdapter1.getData().clear();
                partnerAdapter1.getData().addAll(partnerList);
                partnerAdapter1.notifyDataSetChanged();
            }

            // For a "no" on contact, the contact time is blanked the same way as the other hidden
            // times.
            if (bTouch == 1) {
                ll_touchTime.setVisibility(View.VISIBLE);
            } else {
                ll_touchTime.setVisibility(View.GONE);
                touchTimeStr = currentTime;
            }

            commitData();
        }

    }

    private void onRecommit(View view) {
        // RxPermissions emits true only when both CAMERA and WRITE_EXTERNAL_STORAGE are granted.
        // If either is refused, a warning appears and no picker opens.
        new RxPermissions(this)
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            imagePicker(YQAuthActivity.this);
                        } else {
                            showWarning("尚未打开相机权限");
                        }
                    }

                });
    }

    /**
     * Handles the photo picker's return. It compresses the first chosen image the same way
     * initView does and submits again with the new picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to ImagePicker.RESULT_CODE_ITEMS with request code 100. Any other result,
        // including a cancelled pick, leaves the screen unchanged and sends nothing.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {

                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first picked image is used, and the list is expected to hold at least
                // one item.
                authPath = images.get(0).path;
                //压缩并保存采集照片
                File auth = new File(getFilesDir(), "anth.jpg");
                Bitmap bitmap = BitmapFactory.decodeFile(authPath);
                // Overwrites the same "anth.jpg" as initView, so the private file always holds
                // only the latest collected photo.
                resize(bitmap, auth, 400, 400);
                authBitmap = savePicToSdcard(auth.getAbsolutePath(), bitmap);
                authPath = auth.getAbsolutePath();
                iv_auth.setImageBitmap(authBitmap);
                // Resubmits all earlier declaration fields with only the collected photo replaced.
                commitData();
            }
        }
    }

    LoginInfo.ResultBean user;

    /**
     * Builds one AuthJsonInfo from the current fields and posts it as JSON to HttpConfig.TIWEN.
     * The reply decides which controls stay visible. It needs initView to have set user, sexStr
     * and both bitmaps first.
     */
    private void commitData() {
        showLoading();
        // The sex label becomes a code: exactly "女" gives 2, any other label (for example "男")
        // gives 1.
        int sex = 1;
        if (sexStr.equals("女")) {
            sex = 2;
        }
        // Both photos are re-encoded from the in-memory bitmaps on every call, so a resend always
        // uses the latest bitmap, not the file paths.
        headPhotoBase64 = ImageBase64.bitmapToBase64(headBitmap);
        authPhotoBase64 = ImageBase64.bitmapToBase64(authBitmap);

        AuthJsonInfo authJsonInfo = new AuthJsonInfo();
        authJsonInfo.setUserId(user.getUserId());
        authJsonInfo.setIdPhotoBase64(headPhotoBase64);
        authJsonInfo.setCollectPhotoBase64(authPhotoBase64);
        authJsonInfo.setRegistrationName(nameStr);
        authJsonInfo.setSex(sex);
        authJsonInfo.setIdCardNumber(idCardStr);
        authJsonInfo.setPhone(phoneStr);
        authJsonInfo.setUnitName(workNameStr);
        authJsonInfo.setUnitAddress(workAdressStr);
        authJsonInfo.setIsResidentialArea(bLiveAddress);
        authJsonInfo.setResidentialAddress(liveAddressStr);
        authJsonInfo.setIsTravelled(bGoOut);
        authJsonInfo.setOutTime(goOutTimeStr);
        authJsonInfo.setOutAddress(goOutAddressStr);
        authJsonInfo.setSourceProvinceId(provinceId);
        authJsonInfo.setSourceCityId(cityId);
        authJsonInfo.setSourceAreaId(districtId);
        authJsonInfo.setSourceAddress(comeAddressStr);
        authJsonInfo.setAccessTime(comeTimeStr);
        authJsonInfo.setWhereAddress(goAddressStr);
        authJsonInfo.setIsAfterEpidemicArea(bgoBy);
        authJsonInfo.setAfterEpidemicAreaTime(goByTimeStr);
        authJsonInfo.setContactAreaPerson(bTouch);
        authJsonInfo.setContactTime(touchTimeStr);
        authJsonInfo.setBodyTemperature(tiwenStr);
        authJsonInfo.setIsUncomfortable(behaviorDuoStr);
        // Companions travel as a JSON string inside the JSON body. An empty list becomes "[]".
        authJsonInfo.setPersonList(JSON.toJSONString(partnerList));
        authJsonInfo.setWayTravelList(wayTravelListStr);
        authJsonInfo.setOtherSymptoms(behaviorStr);
        String json = JSON.toJSONString(authJsonInfo);
        // The loading indicator shown at the top of this method is dismissed in every success and
        // error branch below.
        OkGo.<String>post(HttpConfig.TIWEN).upJson(json).execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // The HTTP call succeeded, but the collection result comes from the code field in
                // the body.
                ResultEntity resultEntity = JSON.parseObject(response.body(), ResultEntity.class);
                // Code 200 shows only the commit button, whose exit tells the caller the card was
                // read.
                if (resultEntity.getCode() == 200) {
                    dismissLoading();
                    showSuccess("采集成功");
                    result.setText("采集成功");
                    result.setTextColor(Color.parseColor("#4cca95"));
                    result_icon.setImageResource(R.mipmap.right);
                    ll_fail.setVisibility(View.GONE);
                    commit.setVisibility(View.VISIBLE);
                    commit_again.setVisibility(View.GONE);
                } else {
                    dismissLoading();
                    showWarning("采集失败");
                    result.setText(resultEntity.getMsg());
                    result.setTextColor(Color.parseColor("#D31D04"));
                    result_icon.setImageResource(R.mipmap.wrong);
                    // Code -13 offers the plain resend button. Any other failure code opens the
                    // failure panel with retake and re-read options, and the server's message
                    // stays in the result label.
                    if (resultEntity.getCode() == -13) {
                        commit_again.setVisibility(View.VISIBLE);
                        ll_fail.setVisibility(View.GONE);
                        commit.setVisibility(View.GONE);
                    } else {
                        commit_again.setVisibility(View.GONE);
                        ll_fail.setVisibility(View.VISIBLE);
                        commit.setVisibility(View.GONE);
                    }
                }
            }

            // A transport or parse failure is treated like a non -13 server failure: the failure
            // panel opens with a generic message. The back button then reports "false".
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoading();
                showWarning("采集失败");
                result.setText("采集失败");
                result.setTextColor(Color.parseColor("#D31D04"));
                result_icon.setImageResource(R.mipmap.wrong);
                commit_again.setVisibility(View.GONE);
                ll_fail.setVisibility(View.VISIBLE);
                commit.setVisibility(View.GONE);
            }
        });
    }
}
