/*
 * Shows locally stored collect and attendance records under two tabs, updated with answers from
 * the server, and filters them by name. On create and on each tab change, getData loads the tab's
 * stored list from SharedPreferencesUtil and requests up to 100 results of the matching type.
 * setView then merges the response into that list by uuid, sorts it newest first, binds the tab's
 * adapter and shows a summary dialog, at most once per tab. selectIndex is the state every method
 * keys on: 0 means the collect tab, list and adapter, and 1 means the attendance ones. findUser
 * filters the bound adapter as the search text changes, and it does nothing until setView has
 * created that adapter.
 */
package com.ralrarix.android.FCManager.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.adapter.AttendResultAdapter;
import com.ralrarix.android.FCManager.adapter.CollectResultAdapter;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.dialog.NoteDialog;
import com.ralrarix.android.base.entity.LoginInfo;
import com.ralrarix.android.base.entity.QueryInfoEntity;
import com.ralrarix.android.base.entity.QueryResultEntity;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;
import com.ralrarix.android.base.utils.SoftKeyboardUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class QueryResultActivity extends BaseActivity {

    ImageView iv_search;
    ListView lv_data;


    /**
     * Index of the tab shown: 0 selects the collect list, collect layout and request type 2; 1
     * selects the attendance ones with type 1.
     */
    int selectIndex = 0;
    TextView tv_01, tv_02;
    View view_01, view_02;
    RelativeLayout rl_01, rl_02;
    /**
     * tvs, rls and views are parallel arrays filled in initTab; entry i of each belongs to tab i,
     * and selectIndex indexes them.
     */
    TextView[] tvs;
    RelativeLayout[] rls;
    View[] views;
    /**
     * Last parsed server response, written in getData's success callback and read by setView
     * straight after.
     */
    QueryResultEntity queryResultEntity;
    AttendResultAdapter attendResultAdapter;
    CollectResultAdapter collectResultAdapter;
    /**
     * Reloaded from preferences on every getData call for its tab, then extended and updated by
     * setView; findUser filters a copy and never changes them.
     */
    ArrayList<QueryInfoEntity> collectQueryList;
    ArrayList<QueryInfoEntity> attendQueryList;
    LoginInfo.ResultBean loginUser;
    RelativeLayout rl_back;
    LinearLayout ll_collect, ll_attend;
    EditText ed_jhName;
    /**
     * One-shot flags: each tab's summary dialog appears at most once while this activity lives, on
     * the first response that leaves its list non-empty.
     */
    boolean showCollect = true;
    boolean showAttend = true;
    /**
     * One dialog shared by both tabs; setView resets its title and content before each show.
     */
    NoteDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_result_activity);
        loginUser = JSON.parseObject(MyApplication.app, LoginInfo.ResultBean.class);
        initView();
    }

    private void initView() {
        rl_01 = findViewById(R.id.rl_01);
        view_01 = findViewById(R.id.view_01);
        tv_01 = findViewById(R.id.tv_01);

        rl_02 = findViewById(R.id.rl_02);
        view_02 = findViewById(R.id.view_02);
        tv_02 = findViewById(R.id.tv_02);
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        iv_search = findViewById(R.id.iv_search);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findUser();
            }
        });
        lv_data = findViewById(R.id.lv_data);
        ll_collect = findViewById(R.id.ll_collect);
        ll_attend = findViewById(R.id.ll_attendance);
        ed_jhName = findViewById(R.id.ed_jhName);
        dialog = new NoteDialog(this);
        // The search action runs the filter and hides the keyboard; returning true consumes it,
        // and any other action gets the default handling.
        ed_jhName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    findUser();
                    SoftKeyboardUtil.hideSoftKeyboard(QueryResultActivity.this);
                    return true;
                }
                return false;
            }
        });
        ed_jhName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                findUser();
            }
        });
        initTab();
        getData();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    private void initTab() {
        tvs = new TextView[]{tv_01, tv_02};
        views = new View[]{view_01, view_02};
        rls = new RelativeLayout[]{rl_01, rl_02};
        for (int i = 0; i < rls.length; i++) {
            // index copies i so each listener keeps its own tab number rather than the loop
            // variable.
            int index = i;
            rls[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the tab already shown does nothing, so no request is repeated.
                    if (selectIndex != index) {
                        tvs[selectIndex].setTextColor(getResources().getColor(R.color.darkgray));
                        views[selectIndex].setVisibility(View.GONE);
                        selectIndex = index;
                        tvs[selectIndex].setTextColor(getResources().getColor(R.color.blue1));
                        views[selectIndex].setVisibility(View.VISIBLE);
                        // Clearing the text fires afterTextChanged, so findUser runs for the new
                        // tab, with empty text, before getData replaces that tab's list.
                        ed_jhName.setText("");
                        if (selectIndex == 0) {
                            ll_attend.setVisibility(View.GONE);
                            ll_collect.setVisibility(View.VISIBLE);
                        } else {
                            ll_attend.setVisibility(View.VISIBLE);
                            ll_collect.setVisibility(View.GONE);
                        }
                        getData();
                    }
                }
            });
        }

    }

    private void getData() {
        // The stored list replaces the field each time, so statuses merged from an earlier
        // response are dropped and rebuilt from the new one.
        ArrayList<QueryInfoEntity> list = SharedPreferencesUtil.getInstance(this).getQueryList(selectIndex);
        if (selectIndex == 1) {
            attendQueryList = list;
        } else {
            collectQueryList = list;
        }
        String uuids = "";
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                uuids = uuids + list.get(i).getUuid() + "_";
            }
            if (!TextUtils.isEmpty(uuids)) {
                uuids.substring(0, uuids.length() - 1);
            }
        }
        showLoading();
        int type;
        // Snapshot of the tab at request time, compared in onSuccess.
        final int tab = selectIndex;
        if (selectIndex == 0) {
            type = 2;
        } else {
            type = 1;
        }
        // A single page of at most 100 results is requested; psId comes from getSelectUnit, and
        // type follows the tab mapping above.
        OkGo.<String>get(HttpConfig.QUERY_RESULT).params("psId", getSelectUnit()).
                params("pageNum", 1)
                .params("numPerPage", 100)
                .params("type", type)
                .execute(new JsonCallback<String>(QueryResultActivity.this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        dismissLoading();
                        Log.e(TAG, "onSuccess: " + response);
                        queryResultEntity = JSON.parseObject(response.body(), QueryResultEntity.class);
                        // An answer for a tab no longer selected is dropped; choosing a tab queries it again.
                        if (tab == selectIndex) {
                            setView();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On failure the loading indicator closes and a warning shows; on a first
                        // load no adapter exists yet, so the list view stays empty and findUser
                        // does nothing.
                        super.onError(response);
                        dismissLoading();
                        showWarning("网络请求失败");
                    }
                });
    }

    /**
     * Each server entry whose randomNumber equals a stored uuid updates that entry, and unmatched
     * entries are appended only with an accepted answer; handel counts both. Example: 4 stored
     * entries, and the server returns 3 matches plus 1 new entry with answer 2; the list grows to
     * 5, handel is 4, and the dialog reports 4 and 1.
     */
    private void setView() {
        if (selectIndex == 0) {
            int handel = 0;
            // With no result body the list is only sorted and bound, and handel stays 0, so the
            // dialog reports 0 handled.
            if (queryResultEntity.getResult() != null) {

                // Lookups go against a snapshot, so positions match the stored prefix of
                // collectQueryList while entries are appended; appended entries are never matched
                // again, so an unknown randomNumber that repeats is added once per occurrence.
                ArrayList<QueryInfoEntity> templist = new ArrayList<>(collectQueryList);
                for (int i = 0; i < queryResultEntity.getResult().getResult().size(); i++) {
                    int index = findIndex(templist, queryResultEntity.getResult().getResult().get(i).getRandomNumber());
                    if (index > -1) {
                        handel++;
                        // Collect matches take only the status and message; name, score, path and
                        // time stay as stored.
                        collectQueryList.get(index).setStatus(queryResultEntity.getResult().getResult().get(i).getAnswer());
                        collectQueryList.get(index).setMsg(queryResultEntity.getResult().getResult().get(i).getMsg());
                    } else {
                        QueryResultEntity.ResultEntity tempresultEntity = queryResultEntity.getResult().getResult().get(i);
                        // Unmatched collect results are appended only for answers 1 or 2; others
                        // are neither added nor counted.
                        if (tempresultEntity.getAnswer() == 1||tempresultEntity.getAnswer() == 2) {
                            QueryInfoEntity tempEntity = new QueryInfoEntity();
                            tempEntity.setCreateTime(tempresultEntity.getCreateTIme());
                            tempEntity.setScore(tempresultEntity.getScore());
                            tempEntity.setPath(tempresultEntity.getCollectPicture());
                            tempEntity.setName(tempresultEntity.getName());
                            tempEntity.setStatus(tempresultEntity.getAnswer());
                            tempEntity.setCheckType(tempresultEntity.getCheckType());
                            tempEntity.setUuid(tempresultEntity.getRandomNumber());
                            tempEntity.setMsg(tempresultEntity.getMsg());
                            collectQueryList.add(tempEntity);
                            handel++;
                        }
                    }
                }
            }
            //根据xml中记录的入库时间进行排序
            if (collectQueryList != null) {
                // Newest first: a smaller createTime returns 1 and moves later. Example: times 100
                // and 200 give result -100, so 1, and the entry at 200 comes first. Comparing the
                // sign avoids casting the long difference to int.
                Collections.sort(collectQueryList, new Comparator<QueryInfoEntity>() {
                    @Override
                    public int compare(QueryInfoEntity queryInfoEntity, QueryInfoEntity queryInfoEntity2) {
                        long result = queryInfoEntity.getCreateTime() - queryInfoEntity2.getCreateTime();
                        if (result < 0) {
                            return 1;
                        }
                        if (result > 0) {
                            return -1;
                        }
                        return 0;
                    }
                });
            }
            // The adapter is built once per tab and then reused with the new list; setAdapter runs
            // in both branches because the ListView may hold the other tab's adapter.
            if (collectResultAdapter == null) {
                collectResultAdapter = new CollectResultAdapter(this, collectQueryList);
                lv_data.setAdapter(collectResultAdapter);
            } else {
                collectResultAdapter.setQueryInfoEntities(collectQueryList);
                lv_data.setAdapter(collectResultAdapter);

            }
            // handel reaching the size means every entry was answered or came from the server, so
            // only the handled count is shown; otherwise the second number is the stored entries
            // still without an answer.
            if (showCollect && !collectQueryList.isEmpty()) {
                if (handel >= collectQueryList.size()) {
                    dialog.setContent(String.format(getStringById(R.string.query_handle), handel));
                } else {
                    dialog.setContent(String.format(getStringById(R.string.query_result), handel, collectQueryList.size() - handel));
                }
                dialog.setTitle(getStringById(R.string.query_result_title));
                dialog.show();
                showCollect = false;
            }

        } else {
            int handel = 0;
            if (queryResultEntity.getResult() != null) {

                ArrayList<QueryInfoEntity> templist = new ArrayList<>(attendQueryList);
                for (int i = 0; i < queryResultEntity.getResult().getResult().size(); i++) {
                    int index = findIndex(templist, queryResultEntity.getResult().getResult().get(i).getRandomNumber());
                    if (index > -1) {
                        handel++;
                        // Attendance matches take the status, name and score, but not the message.
                        attendQueryList.get(index).setStatus(queryResultEntity.getResult().getResult().get(i).getAnswer());
                        attendQueryList.get(index).setName(queryResultEntity.getResult().getResult().get(i).getName());
                        attendQueryList.get(index).setScore(queryResultEntity.getResult().getResult().get(i).getScore());
                    } else {
                        QueryResultEntity.ResultEntity tempresultEntity = queryResultEntity.getResult().getResult().get(i);
                        // Unmatched attendance results are appended only for answers 1, 501 or
                        // 502; others are neither added nor counted.
                        if (tempresultEntity.getAnswer() == 1||tempresultEntity.getAnswer() == 501||tempresultEntity.getAnswer() == 502){
                            QueryInfoEntity tempEntity = new QueryInfoEntity();
                            tempEntity.setCreateTime(tempresultEntity.getCreateTIme());
                            tempEntity.setScore(tempresultEntity.getScore());
                            tempEntity.setPath(tempresultEntity.getCollectPicture());
                            tempEntity.setName(tempresultEntity.getName());
                            tempEntity.setStatus(tempresultEntity.getAnswer());
                            tempEntity.setCheckType(tempresultEntity.getCheckType());
                            tempEntity.setMsg(tempresultEntity.getMsg());
                            tempEntity.setUuid(tempresultEntity.getRandomNumber());
                            attendQueryList.add(tempEntity);
                            handel++;
                        }
                    }
                }
            }
            //根据xml中记录的入库时间进行排序
            if (attendQueryList != null) {
                Collections.sort(attendQueryList, new Comparator<QueryInfoEntity>() {
                    @Override
                    public int compare(QueryInfoEntity queryInfoEntity, QueryInfoEntity queryInfoEntity2) {
                        long result = queryInfoEntity.getCreateTime() - queryInfoEntity2.getCreateTime();
                        if (result < 0) {
                            return 1;
                        }
                        if (result > 0) {
                            return -1;
                        }
                        return 0;
                    }
                });
            }
            if (attendResultAdapter == null) {
                attendResultAdapter = new AttendResultAdapter(this, attendQueryList);
                lv_data.setAdapter(attendResultAdapter);
            } else {
                attendResultAdapter.setQueryInfoEntities(attendQueryList);
                lv_data.setAdapter(attendResultAdapter);

            }
            // Same one-shot summary as the collect branch, with the attendance title.
            if (showAttend && !attendQueryList.isEmpty()) {
                if (handel >= attendQueryList.size()) {
                    dialog.setContent(String.format(getStringById(R.string.query_handle), handel));
                } else {
                    dialog.setContent(String.format(getStringById(R.string.query_result), handel, attendQueryList.size() - handel));
                }
                dialog.setTitle(getStringById(R.string.query_attend_title));
                dialog.show();
                showAttend = false;
            }
        }

    }

    /**
     * Linear search returning the first position whose uuid equals the given value, or -1 for a
     * null or empty list or no match. setView passes a snapshot so positions refer to entries
     * present before the merge.
     */
    private int findIndex(ArrayList<QueryInfoEntity> queryInfoEntities, String uuid) {
        int result = -1;
        if (queryInfoEntities == null || queryInfoEntities.isEmpty()) {
            return result;
        }
        for (int i = 0; i < queryInfoEntities.size(); i++) {
            if (queryInfoEntities.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return result;
    }

    /**
     * Filters the current tab's full list by case-sensitive substring of name and hands the
     * matches to that tab's adapter. It returns early while the list or adapter is still null,
     * that is, before the first successful response for the tab.
     */
    private void findUser() {
        String str_name = ed_jhName.getText().toString();
        ArrayList<QueryInfoEntity> list = new ArrayList<>();
        if (selectIndex == 0) {
            if (collectQueryList == null) {
                return;
            }
            if (collectResultAdapter == null) {
                return;
            }
            // Empty text shows the whole list, entries without a name included.
            if (TextUtils.isEmpty(str_name)) {
                collectResultAdapter.setQueryInfoEntities(collectQueryList);
                return;
            }
            for (int i = 0; i < collectQueryList.size(); i++) {
                // Once any text is entered, entries with an empty or null name never match.
                if (!TextUtils.isEmpty(collectQueryList.get(i).getName()) && collectQueryList.get(i).getName().contains(str_name)) {
                    list.add(collectQueryList.get(i));
                }
            }
            collectResultAdapter.setQueryInfoEntities(list);
        } else if (selectIndex == 1) {
            if (attendQueryList == null) {
                return;
            }
            if (attendResultAdapter == null) {
                return;
            }
            if (TextUtils.isEmpty(str_name)) {
                attendResultAdapter.setQueryInfoEntities(attendQueryList);
                return;
            }
            for (int i = 0; i < attendQueryList.size(); i++) {
                if (!TextUtils.isEmpty(attendQueryList.get(i).getName()) && attendQueryList.get(i).getName().contains(str_name)) {
                    list.add(attendQueryList.get(i));
                }
            }
            attendResultAdapter.setQueryInfoEntities(list);
        }

    }
}
