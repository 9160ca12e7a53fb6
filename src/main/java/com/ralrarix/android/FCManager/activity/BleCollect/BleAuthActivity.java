/*
 * Shows the card data and photos passed in the launching Intent's extras, picks a face helper by
 * MyApplication.FACE_TYPE and starts its compare once setup is done. The helper must exist before
 * initView runs, because initView ends by calling helper.startFaceCompare. Picker results for
 * request 100 go to the same helper. The three exits set up here (re-read button, back bar, system
 * back key) all go through back, so each one answers RESULT_OK with the "read" extra.
 */
package com.ralrarix.android.FCManager.activity.BleCollect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.takePhoto.ImagePicker;

import java.io.File;

/**
 * Result screen of a Bluetooth/NFC collection (the screen of OtgCollectResultActivity): shows the card and
 * the photo, then the face helper of MyApplication.FACE_TYPE checks and uploads them. It always answers
 * RESULT_OK with the String extra "read": "false" to read the card again, else "true".
 */
public class BleAuthActivity extends BaseActivity {
    /**
     * Fields without private can be reached by BaiduHelper, HWHelper and OnLineHelper, which sit
     * in this package; initView fills them from the extras.
     */
    ImageView auth_photo;
    private ImageView head;
    TextView name, sex, nation, birth, address, police, tel;
    private TextView id_num;
    /**
     * Each string comes from one extra in initView and stays null when that extra is missing;
     * strTiwen is stored from "tiwen" but not shown on screen.
     */
    String strName, strSex, strBirth, strNation, strPolice, strAddress, strIdNum, strTel, strTiwen, strHead;
    /**
     * Copied from the extras wnId, tmId, wtId, type, wageType, wage, start and end; none of them
     * is shown on screen.
     */
    String unitId, groupId, classId, workTypeId, salaryId, salaryJishiStr, idStart, idEnd;
    /**
     * headfile points at the card photo path from extra "head"; authFile is the copy in the app's
     * files directory that the helpers use.
     */
    File headfile, authFile;
    String auth_photo_path;
    /** Path of the uncompressed image last returned by the picker. */
    String thumbPath;
    private FaceHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_result);
        auth_photo = (ImageView) findViewById(R.id.auth_photo);
        head = (ImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        sex = (TextView) findViewById(R.id.sex);
        nation = (TextView) findViewById(R.id.nation);
        birth = (TextView) findViewById(R.id.birth);
        id_num = (TextView) findViewById(R.id.id_num);
        address = (TextView) findViewById(R.id.address);
        police = (TextView) findViewById(R.id.police);
        tel = (TextView) findViewById(R.id.tel);

        findViewById(R.id.re_read_idcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back("false");
            }
        });
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back("true");
            }
        });

        // 1 gives BaiduHelper, 2 gives HWHelper, and any other value, 0 or 3 for example, gives
        // OnLineHelper.
        if (MyApplication.FACE_TYPE == 1) {
            helper = new BaiduHelper(this);
        } else if (MyApplication.FACE_TYPE == 2) {
            helper = new HWHelper(this);
        } else {
            helper = new OnLineHelper(this);
        }
        // Must come after the helper choice, since initView ends in helper.startFaceCompare and
        // helper would otherwise still be null.
        initView();
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        // With no extras the screen stays empty and no compare starts.
        if (bundle == null) {
            return;
        }
        // The photo is compressed into anth.jpg; the helpers check and upload that copy.
        Bitmap bitmap = BitmapFactory.decodeFile(bundle.getString("auth_photo"));
        authFile = new File(getFilesDir(), "anth.jpg");
        resize(bitmap, authFile, 400, 400);
        auth_photo.setImageBitmap(savePicToSdcard(authFile.getAbsolutePath(), bitmap));
        auth_photo_path = authFile.getAbsolutePath();
        strHead = bundle.getString("head");
        headfile = new File(strHead);
        head.setImageBitmap(BitmapFactory.decodeFile(strHead));
        strTel = bundle.getString("tel");
        tel.setText(strTel);
        strName = bundle.getString("name");
        name.setText(strName);
        strSex = bundle.getString("sex");
        sex.setText(strSex);
        strNation = bundle.getString("nation");
        nation.setText(strNation);
        strBirth = bundle.getString("birth");
        birth.setText(strBirth);
        strIdNum = bundle.getString("id_num");
        id_num.setText(strIdNum);
        strAddress = bundle.getString("address");
        address.setText(strAddress);
        strPolice = bundle.getString("police");
        police.setText(strPolice);
        // Extra keys differ from field names here: "tmId" fills groupId, "type" fills classId,
        // "wage" fills salaryJishiStr.
        strTiwen = bundle.getString("tiwen");
        unitId = bundle.getString("wnId");
        groupId = bundle.getString("tmId");
        workTypeId = bundle.getString("wtId");
        classId = bundle.getString("type");
        salaryId = bundle.getString("wageType");
        salaryJishiStr = bundle.getString("wage");
        idStart = bundle.getString("start");
        idEnd = bundle.getString("end");
        // Runs last, so every field above is already set when the helper starts.
        helper.startFaceCompare();
    }

    /**
     * "false" asks the caller to read a card again and "true" does not; the result code is
     * RESULT_OK in both cases, and the activity then finishes.
     */
    private void back(String read) {
        Intent intent = new Intent();
        intent.putExtra("read", read);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key acts like the back bar, so it never leaves the caller with
        // RESULT_CANCELED.
        back("true");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker answers result code 1004 to request 100 (BaseActivity.imagePicker).
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && requestCode == 100 && data != null) {
            // Only a picker answer that has items reaches the helper; a cancelled or unrelated
            // result stops after the base class has seen it.
            helper.onActivityResult(data);
        }
    }
}
