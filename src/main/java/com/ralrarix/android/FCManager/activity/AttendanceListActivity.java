/*
 * Lists attendance records for one project passed in the launching intent, 20 per page, and lets
 * the user narrow them by text or by a photo. Every query goes through getData. It posts the page
 * number, page size, project id and search text to ATTENDANCE_LIST, adding an image file for photo
 * queries. Its callback replaces or extends listData, which the adapter shows. Text edits, the
 * keyboard search action, the search icon and pull-to-refresh all reload page 1. The adapter's
 * load-more listener advances currentPage. A photo returned by ImageGridActivity is copied into
 * app storage and sent as a file query. currentPage and totalPage are shared between these paths:
 * refresh resets the first, and each successful response sets the second.
 */
package com.ralrarix.android.FCManager.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.FCManager.adapter.AttendanceListAdapter;
import com.ralrarix.android.FCManager.adapter.SpacesItemDecoration;
import com.ralrarix.android.FCManager.okgohttp.DialogCallback1;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.constant.HttpConfig;
import com.ralrarix.android.base.dialog.NoteDialog;
import com.ralrarix.android.base.entity.PeopleAttendanceInfo;
import com.ralrarix.android.base.entity.ProjectClassInfo;
import com.ralrarix.android.base.takePhoto.ImagePicker;
import com.ralrarix.android.base.takePhoto.bean.ImageItem;
import com.ralrarix.android.base.takePhoto.ui.ImageGridActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import rx.functions.Action1;

public class AttendanceListActivity extends BaseActivity {

    RecyclerView recyclerView;
    TextView tvName, tv_no_data, tv_refresh_note;
    ProjectClassInfo.ProjectInfo projectInfo;

    AttendanceListAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    ArrayList<PeopleAttendanceInfo.ListInfo> listData;
    PeopleAttendanceInfo attendanceInfo;

    /**
     * Page counter, starting at 1; refresh resets it and load-more increments it before fetching.
     */
    private int currentPage = 1;
    /**
     * Page size, sent as numPerPage; load-more also compares the whole list size against it.
     */
    private final int prePage = 20;
    /**
     * Total page count taken from the last successful response; until then it is 1.
     */
    int totalPage = 1;

    ImageView iv_back, iv_camera, iv_clean, iv_search;
    EditText ed_project;
    NoteDialog dialog;
    /**
     * Holds the picked photo's path, then the path of its copy in app storage, which getData
     * uploads and then deletes.
     */
    String thumbPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_list_activity);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying the picker's result code with data are handled, and request code
        // 100 matches the one used by the camera button.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && null != data) {
            if (requestCode == 100) {
                ArrayList<ImageItem> takeforPic = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first returned image is used.
                thumbPath = takeforPic.get(0).path;

                // 按照比例压缩图片到400，400
                String uuid = UUID.randomUUID().toString().replace("-", "");
                // A UUID with its dashes removed gives each capture its own file name in internal
                // storage, so an earlier copy is not overwritten before it is deleted.
                File file = new File(getFilesDir(), "attend_" + uuid + ".jpg");
                Bitmap src = BitmapFactory.decodeFile(thumbPath);
                // resize and savePicToSdcard are inherited helpers, both given the decoded source
                // bitmap and the target file path.
                resize(src, file, 400, 400);
                Bitmap bitmap = savePicToSdcard(file.getAbsolutePath(), src);
                // From here thumbPath names the copy, so the upload and the later delete act on
                // the copy, not on the picked original.
                thumbPath = file.getAbsolutePath();
                bitmap.recycle();
                // Runs a page-1 query in photo mode, which ignores the typed search text.
                getData(true, true);
            }
        }
    }

    private void initView() {
        // The launching intent must carry a ProjectInfo under "item"; its name titles the screen
        // and its id scopes every query.
        projectInfo = (ProjectClassInfo.ProjectInfo) getIntent().getExtras().getSerializable("item");
        tvName = (TextView) findViewById(R.id.text_title);
        tvName.setText(projectInfo.getPsName());
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);

        iv_back = (ImageView) findViewById(R.id.icon_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The dialog is reused for server messages returned by photo searches.
        dialog = new NoteDialog(this);
        dialog.setTitle("查询结果");

        tv_refresh_note = (TextView) findViewById(R.id.tv_refresh_note);
        // The refresh note stays hidden until a photo search succeeds.
        tv_refresh_note.setVisibility(View.GONE);

        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RxPermissions emits one combined boolean, true only when both camera and storage
                // are granted.
                RxPermissions rxPermissions = new RxPermissions(AttendanceListActivity.this);
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean grant) {
                                if (grant) {
                                    Intent intent = new Intent(AttendanceListActivity.this, ImageGridActivity.class);
                                    intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true);
                                    intent.putExtra("RETAIN", true);
                                    // Request code 100 is the one onActivityResult checks.
                                    startActivityForResult(intent, 100);
                                } else {
                                    showWarning(getStringById(R.string.carma_open));
                                }
                            }
                        });
            }
        });

        ed_project = (EditText) findViewById(R.id.ed_project);
        ed_project.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change, including clearing by iv_clean, reloads page 1, so typing sends one
                // request per keystroke.
                Log.e(TAG, "afterTextChanged: " + s.toString());
                getData(true, false);
            }
        });
        ed_project.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed by returning true; other actions fall
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getData(true, false);
                    return true;
                }
                return false;
            }
        });

        iv_clean = (ImageView) findViewById(R.id.iv_clean);
        iv_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing an already empty field is skipped, so no needless reload is fired
                // through the text watcher.
                if (TextUtils.isEmpty(ed_project.getText().toString())) {
                    return;
                } else {
                    ed_project.setText("");
                }
            }
        });

        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData(true, false);
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.newestSrl);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_jh);

        // The first request starts before initSwipe and initAdapter run. These run synchronously
        // right after, so the adapter and listData exist before the callback uses them.
        showLoading();
        getData(true, false);
        initSwipe();
        initAdapter();
    }

    private void initSwipe() {
        // 进度view
        refreshLayout.setColorSchemeResources(R.color.time_tv_color_success);

        // 下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true, false);
            }
        });
    }

    /**
     * isRefresh selects page 1 instead of the currentPage already advanced by load-more; byFile
     * adds thumbPath as an uploaded file and blanks the text condition.
     */
    private void getData(final boolean isRefresh, final boolean byFile) {
        if (isRefresh) {
            currentPage = 1;
        } else {
            // This marks the load-more footer as ended, and execution still continues to the
            // request below.
            if (currentPage > totalPage) {
                adapter.loadMoreEnd();
            }
        }
        // An empty field leaves the search condition as an empty string, which is still sent as
        // "combination".
        String searchTask = "";
        if (!TextUtils.isEmpty(ed_project.getText())) {
            searchTask = ed_project.getText().toString();
        }

        File file = null;
        if (byFile) {
            searchTask = "";// 图片检索时，搜索条件为空
            file = new File(thumbPath);
            showLoading();
        }
        PostRequest<String> request = OkGo.<String>post(HttpConfig.ATTENDANCE_LIST)
                .params("pageNum", currentPage)
                .params("numPerPage", prePage)
                .params("psId", projectInfo.getId())
                .params("combination", searchTask);
        // Only photo queries include the "file" part, which makes the request multipart.
        if (byFile && file != null) {
            request = request.params("file", file);
        }
        request.execute(new DialogCallback1<String>(this, "") {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                dismissLoading();
                // A refresh stops the pull spinner, while a page load ends the load-more footer,
                // whose adapter may not exist yet on the very first response.
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                } else {
                    if (adapter != null) {
                        adapter.loadMoreEnd();
                    }
                }
                // The uploaded copy is needed for this one request only, so it is deleted in both
                // onSuccess and onError.
                if (byFile) {
                    try {
                        // 请求结束立即删除图片文件
                        new File(thumbPath).delete();
                    } catch (Exception e) {
                        Log.e(TAG, "onSuccess: " + e.toString());
                    }
                }
                // Two levels are checked: the HTTP status first, then the code field inside the
                // JSON body.
                int code = response.code();
                if (code == 200) {
                    attendanceInfo = JSONObject.parseObject(response.body(), PeopleAttendanceInfo.class);
                    // When the body code is not 200, a photo search shows the server message in
                    // the dialog and a text search shows the empty label; the current list is left
                    // untouched.
                    if (attendanceInfo.getCode() != 200) {
                        if (byFile) {
                            dialog.setContent(attendanceInfo.getMsg());
                            dialog.show();
                        } else {
                            tv_no_data.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    // totalPage is refreshed from every successful response, so later load-more
                    // checks use the newest count.
                    totalPage = attendanceInfo.getResult().getTotalPage();
                    // A refresh replaces listData with the parsed list, and a page load appends to
                    // it. setNewData then points the adapter at whichever list is current.
                    if (isRefresh) {
                        listData = attendanceInfo.getResult().getResult();
                    } else {
                        listData.addAll(attendanceInfo.getResult().getResult());
                    }
                    adapter.setNewData(listData);
                    // The note appears only after a photo search and hides again on the next text
                    // query.
                    if (byFile) {
                        tv_refresh_note.setVisibility(View.VISIBLE);
                    } else {
                        tv_refresh_note.setVisibility(View.GONE);
                    }
                    // The empty label follows the adapter's item count after the update.
                    if (adapter.getItemCount() > 0) {
                        tv_no_data.setVisibility(View.GONE);
                    } else {
                        tv_no_data.setVisibility(View.VISIBLE);
                    }
                } else {
                    // When the HTTP status is not 200, photo and text searches are reported in the
                    // same way as for a bad body code.
                    if (byFile) {
                        dialog.setContent(attendanceInfo.getMsg());
                        dialog.show();
                    } else {
                        tv_no_data.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoading();
                if (byFile) {
                    try {
                        // 请求结束立即删除图片文件
                        new File(thumbPath).delete();
                    } catch (Exception e) {
                        Log.e(TAG, "onSuccess: " + e.toString());
                    }
                }
                // After a failed request the list is cleared and load-more re-enabled, so the
                // screen shows an empty list that can still be reloaded.
                showWarning("网络请求失败");
                if (isRefresh) {
                    refreshLayout.setRefreshing(false);
                }
                adapter.setEnableLoadMore(true);
                listData.clear();
                adapter.setNewData(listData);
            }
        });
    }

    private void initAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Every row gets a SpacesItemDecoration built with 30.
        recyclerView.addItemDecoration(new SpacesItemDecoration(30));
        // The adapter starts on an empty list, which getData later replaces through setNewData.
        listData = new ArrayList<>();
        adapter = new AttendanceListAdapter(listData);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The check uses the total number of items loaded, not the last page's size. With
                // 13 items, 13 < 20 ends loading. With 20 items and totalPage 1, currentPage
                // becomes 2 > 1 and loading ends. With totalPage 3, page 2 is fetched and
                // appended, giving 40 items.
                if (listData.size() < prePage) {
                    adapter.loadMoreEnd();
                    adapter.setEnableLoadMore(false);
                } else {
                    currentPage++;
                    adapter.setEnableLoadMore(true);
                    if (currentPage > totalPage) {
                        adapter.loadMoreEnd();
                        adapter.setEnableLoadMore(false);
                    } else {
                        getData(false, false);
                    }
                }
            }
        }, recyclerView);
    }
}
