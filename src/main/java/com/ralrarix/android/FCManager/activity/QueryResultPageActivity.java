/*
 * Shows two tabs of query results: collection is tab 0 and attendance is tab 1. Each tab is built
 * by merging a locally stored list with a paged server answer. On refresh, a fetch reloads the
 * tab's list from SharedPreferencesUtil and then asks the server for the selected tab. setView
 * matches server items to local entries by their random number, updates status and message,
 * appends unknown items, drops finished entries from storage, sorts newest first and fills the
 * shared adapter. selectIndex decides which list, adapter, page total and query type are in use,
 * and the tab clicks switch all of these together.
 */
package com.ralrarix.android.FCManager.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.adapter.AttendanceAdapter;
import com.ralrarix.android.FCManager.adapter.CollectRefreshAdapter;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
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

/*该页面显示查询结果，分采集结果与考勤结果两个tab
* 本地列表从sp中获取，按服务器查询结果更新状态，并按创建时间倒序排列
* 采集结果：状态为1或2时从sp中清除数据
* 考勤结果：状态大于0且不为101时从sp中清除数据*/
public class QueryResultPageActivity extends RefreshActivity implements View.OnClickListener{
    /**
     * Search box. It is assigned in setData, which the superclass runs before init, so init can
     * already attach listeners to it.
     */
    EditText ed_jhName;
    LoginInfo.ResultBean loginUser;
    NoteDialog dialog;
    RelativeLayout rl_01,rl_02,rl_back;
    TextView tv_01,tv_02;
    /**
     * rls, tvs and views are indexed by tab, 0 for collection and 1 for attendance, matching
     * selectIndex.
     */
    RelativeLayout[] rls;
    TextView[] tvs;
    View view_01,view_02;
    View[] views;
    /**
     * Selected tab. _getData and setView read it to pick the list, the storage slot and the query
     * type.
     */
    int selectIndex = 0;
    LinearLayout ll_collect, ll_attend,ll_filter;
    CollectRefreshAdapter collectResultAdapter;
    AttendanceAdapter attendResultAdapter;
    /**
     * Working lists per tab. Each refresh replaces them with the stored list, and setView then
     * updates them and copies their contents into the adapter's own data list.
     */
    ArrayList<QueryInfoEntity> collectQueryList;
    ArrayList<QueryInfoEntity> attendQueryList;
    QueryResultEntity queryResultEntity;
    /**
     * These flags let the result dialog appear only once per tab for the life of this activity;
     * setView clears each one after showing it.
     */
    boolean showCollect = true;
    boolean showAttend = true;
    ImageView iv_search;
    /**
     * Last server page total per tab. It is restored into totalPage on a tab switch, so load-more
     * checks the limit of the tab now shown.
     */
    int collectTotal = 1;
    int attendTotal = 1;
    CheckBox ck_pwd;
    /**
     * Collection entries whose status is neither 1 nor 2. setView rebuilds it on each collection
     * result, and it is shown instead of the full list while ck_pwd is checked.
     */
    ArrayList<QueryInfoEntity> failList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because the superclass calls setData, which already sends the
        // first query with this page size.
        numPerPage = 300;
        super.onCreate(savedInstanceState);
        init();
    }
    /*界面初始化：采集结果tab与考勤结果tab*/
    private void init(){
        rl_01=(RelativeLayout)findViewById(R.id.rl_01);
        view_01=(View)findViewById(R.id.view_01);
        tv_01=(TextView)findViewById(R.id.tv_01);
        rl_02=(RelativeLayout)findViewById(R.id.rl_02);
        view_02=(View)findViewById(R.id.view_02);
        tv_02=(TextView)findViewById(R.id.tv_02);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryResultPageActivity.this.onBackPressed();
            }
        });

        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search icon refreshes the current tab with the loading dialog shown.
                _getData(true,true);
            }
        });
        ll_collect=(LinearLayout)findViewById(R.id.ll_collect);
        ll_attend=(LinearLayout)findViewById(R.id.ll_attendance);

        dialog = new NoteDialog(this);

        // The keyboard's search action refreshes the current tab without the loading dialog and
        // hides the keyboard. Only that action is consumed by returning true.
        ed_jhName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                switch (actionId){
                    case EditorInfo.IME_ACTION_SEARCH:
                        _getData(true, false);
                        SoftKeyboardUtil.hideSoftKeyboard(QueryResultPageActivity.this);
                        flag = true;
                        break;
                    default:
                        break;
                }
                return flag;
            }
        });

        ed_jhName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a refresh filtered by the new text, including the setText("")
                // done on a tab switch.
                _getData(true, false);
            }
        });

        ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
        failList = new ArrayList<>();
        ck_pwd = (CheckBox) findViewById(R.id.ck_pwd);
        ck_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Swaps the collection adapter between failList and the full list. setView
                // rebuilds both, so the filter follows each new query result.
                if(isChecked){
                    collectResultAdapter.getData().clear();
                    collectResultAdapter.getData().addAll(failList);
                    collectResultAdapter.notifyDataSetChanged();

                }else{
                    collectResultAdapter.getData().clear();
                    collectResultAdapter.getData().addAll(collectQueryList);
                    collectResultAdapter.notifyDataSetChanged();
                }
            }
        });

        initTab();
    }

    private void initTab(){
        tvs = new TextView[]{tv_01, tv_02};
        views = new View[]{view_01, view_02};
        rls = new RelativeLayout[]{rl_01, rl_02};
        for(int i = 0; i < rls.length; i++) {
            final int index = i;
            rls[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the tab that is already selected does nothing.
                    if(selectIndex != index){
                        tvs[selectIndex].setTextColor(getResources().getColor(R.color.darkgray));
                        views[selectIndex].setVisibility(View.GONE);
                        selectIndex = index;
                        tvs[selectIndex].setTextColor(getResources().getColor(R.color.blue1));
                        views[selectIndex].setVisibility(View.VISIBLE);
                        // Clearing the search text runs the text watcher, which already queries
                        // the new tab because selectIndex was changed above.
                        ed_jhName.setText("");
                        if(selectIndex == 0){
                            ll_filter.setVisibility(View.VISIBLE);
                            // adapter, totalPage and the visible container are switched together.
                            // initAdapter then reattaches the adapter to the RecyclerView with
                            // fresh listeners.
                            adapter = collectResultAdapter;
                            totalPage = collectTotal;
                            ll_attend.setVisibility(View.GONE);
                            ll_collect.setVisibility(View.VISIBLE);
                            initAdapter();
                        }else{
                            adapter = attendResultAdapter;
                            totalPage = attendTotal;
                            ll_attend.setVisibility(View.VISIBLE);
                            ll_collect.setVisibility(View.GONE);
                            ll_filter.setVisibility(View.GONE);
                            initAdapter();
                        }
                        // Queries the new tab with the loading dialog. A late answer for the old
                        // tab is ignored in onSuccess.
                        _getData(true, true);
                    }
                }
            });
        }
    }
    @Override
    protected void setData() {
        // Pull-to-refresh and load-more from RefreshActivity both arrive through getData and
        // always show the loading dialog. Item clicks do nothing.
        refreshCb = new RefreshCb() {
            @Override
            public void getData(boolean isRefresh) {
                _getData(isRefresh, true);
            }

            @Override
            public void onChildClicked(int viewId, int position) {

            }

            @Override
            public void onClick(int position) {

            }
        };
        // The layout and adapter must be ready here, since RefreshActivity runs initSwipe right
        // after this method and attaches adapter to the RecyclerView.
        setContentView(R.layout.activity_query_result_refresh);
        ed_jhName = (EditText) findViewById(R.id.ed_jhName);
        collectQueryList =  new ArrayList<>();
        attendQueryList = new ArrayList<>();
        collectResultAdapter = new CollectRefreshAdapter(collectQueryList, this);
        attendResultAdapter = new AttendanceAdapter(attendQueryList, this);
        adapter = collectResultAdapter;
        _getData(true, true);
    }

    /*查询获取数据 SP或者 server*/
    private void _getData(final boolean isRefresh, boolean showLoading){
        // Clears Fresco's image caches on every query, which includes each keystroke in the search
        // box.
        Fresco.getImagePipeline().clearCaches();
        // A refresh reloads the tab's list from local storage and restarts at page 1. Load-more
        // keeps the list and the currentPage that RefreshActivity already advanced.
        if(isRefresh){
            ArrayList<QueryInfoEntity> entities = SharedPreferencesUtil.getInstance(this).getQueryList(selectIndex);
            if(selectIndex == 1){
                attendQueryList = entities;
            }else{
                collectQueryList = entities;
            }
            currentPage = 1;
        }
        if(showLoading){
            showLoading();
        }
        final int tab = selectIndex;
        // Server query type: tab 0 (collection) sends 2 and tab 1 (attendance) sends 1. psId comes
        // from getSelectUnit, and name is the search text.
        int type = tab== 0 ? 2 : 1;
        OkGo.<String>get(HttpConfig.QUERY_RESULT).params("psId", getSelectUnit()).params("pageNum", currentPage).params("numPerPage", numPerPage).params("type", type).params("name", ed_jhName.getText().toString()).execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // Load state is settled before the code check, so a non-200 answer still stops the
                // spinner and keeps the page number.
                setRefreshStatus(isRefresh, true);
                Log.e(TAG, "onSuccess: " + response);
                queryResultEntity = JSON.parseObject(response.body(), QueryResultEntity.class);
                //successful; an answer for a tab no longer selected is dropped, as choosing a tab queries it again
                if(queryResultEntity.getCode() == 200 && tab == selectIndex){
                    setView(isRefresh);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                showWarning("网络请求失败");
                setRefreshStatus(isRefresh, false);
            }
        });
    }

    /*queryResult of server transfer to the view: attendanceList and collectList
    * collectList sort according to the timeStamp from sp */
    private void setView(boolean isRefresh){
        // totalPage keeps its previous value when the answer has no result body.
        if(queryResultEntity.getResult() != null) totalPage = queryResultEntity.getResult().getTotalPage();
        if(selectIndex == 0){
            if(isRefresh) {
                // On refresh the list is read from storage again, so entries removed by earlier
                // results no longer appear as local entries.
                collectQueryList = SharedPreferencesUtil.getInstance(this).getQueryList(selectIndex);
            }
            collectTotal = totalPage;
            // Lookups run against this snapshot, taken before any append, so its indexes equal
            // those of the original entries in collectQueryList. Appended items are never matched,
            // so a number that repeats in the answer but is absent locally is appended once per
            // occurrence.
            ArrayList<QueryInfoEntity> cacheList = new ArrayList<QueryInfoEntity>(collectQueryList);
            //根据查询结果把本地列表中的对应项改成相应状态
            int matchCount = 0;
            if(queryResultEntity.getResult() != null){
                for(int i = 0; i < queryResultEntity.getResult().getResult().size(); i++){
                    int index = findIndex(cacheList, queryResultEntity.getResult().getResult().get(i).getRandomNumber());
                    //检测到唯一号
                    if(index > -1){
                        matchCount++;
                        collectQueryList.get(index).setStatus(queryResultEntity.getResult().getResult().get(i).getAnswer());
                        collectQueryList.get(index).setMsg(queryResultEntity.getResult().getResult().get(i).getMsg());
                        int status = collectQueryList.get(index).getStatus();
                        if(status == 1 || status == 2){
                            // Once an entry is removed from storage, a later refresh no longer has
                            // it locally. If the server returns it again, it is appended as a new
                            // entry.
                            SharedPreferencesUtil.getInstance(this).removeCollectEntity(collectQueryList.get(index), selectIndex);
                        }
                    }
                    //本地列表中没有的项按服务器数据新建
                    else {
                        QueryResultEntity.ResultEntity resultEntity = queryResultEntity.getResult().getResult().get(i);
                        QueryInfoEntity entity = new QueryInfoEntity();
                        entity.setCreateTime(resultEntity.getCreateTIme());
                        entity.setScore(resultEntity.getScore());
                        entity.setName(resultEntity.getName());
                        entity.setStatus(resultEntity.getAnswer());
                        entity.setCheckType(resultEntity.getCheckType());
                        entity.setUuid(resultEntity.getRandomNumber());
                        entity.setMsg(resultEntity.getMsg());
                        entity.setPhone(resultEntity.getPhone());
                        // A new collection entry gets the collected picture path only when the
                        // answer is 1 or 2. New attendance entries below always take it.
                        if(resultEntity.getAnswer() == 1 || resultEntity.getAnswer() == 2){
                            entity.setPath(resultEntity.getCollectPicture());
                        }
                        collectQueryList.add(entity);
                        matchCount++;
                    }
                }
                if(collectQueryList != null){
                    // Newest createTime first. For times 200 and 100, diff is 100, so 200 sorts
                    // ahead. Equal times keep their order, since Collections.sort is stable.
                    Collections.sort(collectQueryList, new Comparator<QueryInfoEntity>() {
                        public int compare(QueryInfoEntity arg0, QueryInfoEntity arg1) {
                            long time0 = arg0.getCreateTime();
                            long time1 = arg1.getCreateTime();
                            long diff = time0 - time1;
                            if (diff < 0) {
                                    return 1;
                            } else if (diff > 0){
                                    return -1;
                            }
                            return  0;
                        }
                    });
                }
                // failList is rebuilt from the sorted list, so it keeps the newest-first order.
                failList.clear();
                for(int i = 0; i < collectQueryList.size(); i++){
                    if(collectQueryList.get(i).getStatus() == 2 || collectQueryList.get(i).getStatus() == 1){
                    }else{
                        failList.add(collectQueryList.get(i));
                    }
                }
                // The adapter's data is replaced with either failList or the full list, depending
                // on ck_pwd.
                adapter.getData().clear();
                if(ck_pwd.isChecked()){
                    adapter.getData().addAll(failList);
                }else{
                    adapter.getData().addAll(collectQueryList);
                }
                adapter.notifyDataSetChanged();
                if(showCollect && !collectQueryList.isEmpty()){
                    // Example: 5 stored entries and a server answer of 3 matching items give
                    // matchCount 3, which is below 5, so query_result shows 3 and 2. When
                    // matchCount reaches the list size, query_handle shows just the count.
                    if(matchCount >= collectQueryList.size()){
                        dialog.setContent(String.format(getStringById(R.string.query_handle), matchCount));
                    }else{
                        dialog.setContent(String.format(getStringById(R.string.query_result),matchCount, collectQueryList.size()- matchCount));
                    }
                    dialog.setTitle(getStringById(R.string.query_result_title));
                    dialog.show();
                    showCollect = false;
                }
            }
        }else{
            // Attendance follows the collection branch, with its own rule for leaving storage, no
            // failure filter, and a picture path on every new entry.
            attendTotal = totalPage;
             /*操作过程中刷新例表 adapter数据要更新*/
            if(isRefresh) {
                attendQueryList = SharedPreferencesUtil.getInstance(this).getQueryList(selectIndex);
            }

            ArrayList<QueryInfoEntity> cacheList = new ArrayList<QueryInfoEntity>(attendQueryList);
            int matchCount = 0;
            if(queryResultEntity.getResult() != null){
                for(int i = 0; i < queryResultEntity.getResult().getResult().size(); i++){
                    int index = findIndex(cacheList, queryResultEntity.getResult().getResult().get(i).getRandomNumber());
                    //检测到随机数
                    if(index > -1){
                        matchCount++;
                        attendQueryList.get(index).setStatus(queryResultEntity.getResult().getResult().get(i).getAnswer());
                        attendQueryList.get(index).setMsg(queryResultEntity.getResult().getResult().get(i).getMsg());
                        int status = attendQueryList.get(index).getStatus();
                        // For example, status 0 or 101 keeps the entry stored, while status 3
                        // removes it.
                        if( status> 0 && status != 101){
                            SharedPreferencesUtil.getInstance(this).removeCollectEntity(attendQueryList.get(index), selectIndex);
                        }
                    }else {
                        QueryResultEntity.ResultEntity resultEntity = queryResultEntity.getResult().getResult().get(i);
                        QueryInfoEntity entity = new QueryInfoEntity();
                        entity.setCreateTime(resultEntity.getCreateTIme());
                        entity.setScore(resultEntity.getScore());
                        entity.setPath(resultEntity.getCollectPicture());
                        entity.setName(resultEntity.getName());
                        entity.setStatus(resultEntity.getAnswer());
                        entity.setCheckType(resultEntity.getCheckType());
                        entity.setUuid(resultEntity.getRandomNumber());
                        entity.setMsg(resultEntity.getMsg());
                        attendQueryList.add(entity);
                        matchCount++;
                    }
                }

                if(attendQueryList != null){
                    Collections.sort(attendQueryList, new Comparator<QueryInfoEntity>() {
                        public int compare(QueryInfoEntity arg0, QueryInfoEntity arg1) {
                            long time0 = arg0.getCreateTime();
                            long time1 = arg1.getCreateTime();
                            long diff = time0 - time1;
                            if (diff < 0) {
                                return 1;
                            } else if (diff > 0) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                }

                adapter.getData().clear();
                // No filter applies here: the whole sorted list goes to the adapter.
                adapter.getData().addAll(attendQueryList);
                adapter.notifyDataSetChanged();

                if(showAttend && !attendQueryList.isEmpty()){
                    if(matchCount >= attendQueryList.size()){
                        dialog.setContent(String.format(getStringById(R.string.query_handle), matchCount));
                    }else{
                        dialog.setContent(String.format(getStringById(R.string.query_result),matchCount, attendQueryList.size()- matchCount));
                    }
                    dialog.setTitle(getStringById(R.string.query_result_title));
                    dialog.show();
                    showAttend = false;
                }
            }
        }
    }

    /**
     * Linear scan that returns the first matching index, or -1 for a null or empty list.
     */
    private int findIndex(ArrayList<QueryInfoEntity> collectList, String uuid){
        if(collectList == null || collectList.isEmpty()){
            return -1;
        }else{
            for(int i = 0; i < collectList.size(); i++){
                // Returns the first uuid match. A null server number never matches, and an entry
                // appended from a server item without one has a null uuid.
                if(uuid != null && uuid.equals(collectList.get(i).getUuid())) return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
    }

}
