/*
 * Shows a searchable list of name and id entries and returns the one the user picks to the calling
 * screen. The launching intent's "type" extra picks the source. 0 loads units from
 * HttpConfig.UNIT, 1 loads units and then the groups for the "id" extra, 2 loads work types, and
 * any other value takes a ready-made "list" extra. Whatever is loaded is kept in searchList as the
 * unfiltered master set. Typing filters it by substring into the adapter's data, and emptying the
 * text restores the full set. Tapping an entry returns RESULT_OK with "search" (its name) and "id"
 * extras and finishes.
 */
package com.ralrarix.android.FCManager.activity.BleCollect;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.okgohttp.JsonCallback;
import com.ralrarix.android.base.adapter.DialogAdapter;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.entity.DialogInfo;
import com.ralrarix.android.base.entity.DialogInfo1;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_back;
    private EditText et_sousuo;
    private RecyclerView rv_list;
    private DialogAdapter dialogAdapter;
    /**
     * Master set of entries for the current type; the adapter's data is only a filtered view of
     * it, so filtering never loses entries.
     */
    private List<DialogInfo.ResultBean> searchList = new ArrayList<>();
    /**
     * Holds the trimmed query while typing and, after a tap, the picked entry's name sent back as
     * "search".
     */
    private String sousuoStr;

    /**
     * Source selector read from the intent; -1 when absent, which falls into the "list" extra
     * branch.
     */
    int type;

    /**
     * 单位列表
     */
    List<DialogInfo.ResultBean> unitList = new ArrayList<>();
    /**
     * 分公司列表
     */
    List<DialogInfo.ResultBean> groupList = new ArrayList<>();
    /**
     * 工种列表
     */
    List<DialogInfo.ResultBean> workTypeList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        assignViews();
    }

    private void assignViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        et_sousuo = (EditText) findViewById(R.id.et_sousuo);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_list.setLayoutManager(layoutManager);
        dialogAdapter = new DialogAdapter(this);
        rv_list.setAdapter(dialogAdapter);
        dialogAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter adapter, final View view, final int position) {
                // Reads from the adapter's data, not searchList, so the position matches the
                // filtered list the user actually sees.
                sousuoStr = dialogAdapter.getData().get(position).getName();

                Intent intent = new Intent();
                intent.putExtra("search", sousuoStr);
                intent.putExtra("id", dialogAdapter.getData().get(position).getId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        et_sousuo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Trimmed, so input of only spaces counts as empty and brings back the whole list
                // instead of matching nothing.
                sousuoStr = et_sousuo.getText().toString().trim();
                if (sousuoStr.length() == 0) {

                    // Clears and refills the adapter's own list in place, then notifies, rather
                    // than handing the adapter a new list.
                    dialogAdapter.getData().clear();
                    dialogAdapter.getData().addAll(searchList);
                    dialogAdapter.notifyDataSetChanged();
                } else {
                    queryData(sousuoStr);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        type = getIntent().getIntExtra("type", -1);
        if (type == 0) {
            queryUnit();
        } else if (type == 1) {
            // The "id" extra must be a decimal string here; a missing or non-numeric value makes
            // Integer.valueOf throw before any request is sent.
            id = Integer.valueOf(getIntent().getStringExtra("id"));
            // For type 1 the unit request runs first, and its success callback then chains to
            // queryGroup(id); the unit results themselves are not displayed.
            queryUnit();
        } else if (type == 2) {
            queryWork();
        } else {
            // Any type other than 0, 1 or 2 requires the caller to put a List of
            // DialogInfo.ResultBean under "list" in the extras.
            searchList = (List<DialogInfo.ResultBean>) getIntent().getExtras().get("list");
            dialogAdapter.getData().addAll(searchList);
            dialogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Case-sensitive substring match over searchList, skipping entries with an empty or null name.
     * For example, with names "East Branch" and "West Branch", the query "East" shows only the
     * first, and "east" shows none.
     */
    private void queryData(String sousuo) {
        List<DialogInfo.ResultBean> source = new ArrayList<>();
        for (int i = 0; i < searchList.size(); i++) {
            if (TextUtils.isEmpty(searchList.get(i).getName())){
            }else if (searchList.get(i).getName().contains(sousuo)) {
                source.add(searchList.get(i));
            }
        }
        // Either way the adapter is cleared first, so no match leaves an empty list rather than
        // the previous results.
        if (source.size() == 0) {
            //没有搜索到
            dialogAdapter.getData().clear();
            dialogAdapter.notifyDataSetChanged();
        } else {
            dialogAdapter.getData().clear();
            dialogAdapter.getData().addAll(source);
            dialogAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.rl_back) {
            finish();
        }
    }

    /**
     * 查询单位
     */
    private void queryUnit() {

        OkGo.<String>get(HttpConfig.UNIT)
                .params("psId", getSelectUnit())
                .execute(new JsonCallback<String>(this) {

                    @Override
                    public void onSuccess(final Response<String> response) {
                        super.onSuccess(response);
                        DialogInfo mDialogInfo = JSON.parseObject(response.body(), DialogInfo.class);
                        if (mDialogInfo.getCode() == 200) {
                            // Results accumulate in unitList across calls; it is filled for both
                            // type 0 and type 1.
                            unitList.addAll(mDialogInfo.getResult());
                            if (0 == type) {
                                searchList.addAll(unitList);
                                dialogAdapter.getData().addAll(searchList);
                                dialogAdapter.notifyDataSetChanged();
                            } else if (1 == type) {
                                // The group list replaces the unit results, so type 1 ends up
                                // showing groups filtered by the id from the intent.
                                queryGroup(id);
                            }
                        }
                    }

                    @Override
                    public void onError(final Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Set from the "id" extra only when type is 1 and sent to the server as the wnId parameter.
     */
    int id;
    /**
     * 查询分公司
     */
    private void queryGroup(int id) {

        OkGo.<String>get(HttpConfig.GROUP)
                .params("wnId", id + "")
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(final Response<String> response) {
                        super.onSuccess(response);

                        DialogInfo1 groupInfo = JSON.parseObject(response.body(), DialogInfo1.class);
                        if (groupInfo.getCode() == 200) {
                            // The group response uses a different bean type, so each result is
                            // copied into a DialogInfo.ResultBean, with tmName as the name. This
                            // lets the shared adapter and queryData work on it unchanged.
                            searchList.clear();

                            for (int i = 0; i < groupInfo.getResult().size(); i++) {
                                DialogInfo.ResultBean resultBean = new DialogInfo.ResultBean();
                                resultBean.setId(groupInfo.getResult().get(i).getId());
                                resultBean.setName(groupInfo.getResult().get(i).getTmName());
                                searchList.add(resultBean);
                            }

                        }

                        // Runs even when the code is not 200; in that case searchList was not
                        // cleared or refilled here, so its current contents are appended.
                        dialogAdapter.getData().addAll(searchList);
                        dialogAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onError(final Response<String> response) {
                        super.onError(response);
                        dismissLoading();
                    }
                });
    }

    /**
     * 查询工种
     */
    private void queryWork() {

        OkGo.<String>get(HttpConfig.WORKTYPE)
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(final Response<String> response) {
                        super.onSuccess(response);
                        DialogInfo mDialogInfo = JSON.parseObject(response.body(), DialogInfo.class);
                        if (mDialogInfo.getCode() == 200) {

                            // Work types are kept in workTypeList and also copied into searchList
                            // so typing can filter them.
                            workTypeList.addAll(mDialogInfo.getResult());
                            searchList.addAll(workTypeList);
                            dialogAdapter.getData().addAll(searchList);
                            dialogAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(final Response<String> response) {
                        super.onError(response);
                    }
                });
    }

}
