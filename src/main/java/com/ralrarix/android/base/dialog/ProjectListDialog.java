/*
 * Shows a searchable dialog that lists projects grouped under named entries and passes the chosen
 * project and its group name to a callback set by the caller. The constructor that takes a context
 * and class info stores the data and sizes the window. onCreate then inflates the layout and calls
 * initView, which prunes empty groups and hands the rest to an expandable list adapter. Typing in
 * the search box builds a filtered copy in selectInfo and swaps it into the adapter, and clearing
 * the box restores the full groups. Child clicks read from whichever list is currently shown, so
 * the filtered copy and the adapter must stay in step.
 */
package com.ralrarix.android.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.ralrarix.android.base.R;
import com.ralrarix.android.base.adapter.ProjectListExpandAdapter;
import com.ralrarix.android.base.entity.ProjectClassInfo;

import java.util.ArrayList;

public class ProjectListDialog extends Dialog {

    private Context context;

    ProjectClassInfo classInfo;
    /**
     * Holds the filtered groups while a search has results; an empty list means the full list in
     * classInfo is on screen, and the child click handler relies on that.
     */
    ProjectClassInfo selectInfo;

    /**
     * Called on each child click; set it with setOnItemClick before the user can pick an item.
     */
    OnItemClick onItemClick;

    /**
     * Replacing the data after the dialog is built also pushes the new groups into the adapter;
     * before onCreate the adapter is null and initView uses the stored value instead.
     */
    public void setClassInfo(ProjectClassInfo classInfo) {
        this.classInfo = classInfo;
        if (adapter != null) {
            adapter.setComInfo(classInfo.getComs());
        }
    }

    /**
     * Clearing the search field fires afterTextChanged with empty text, which empties selectInfo
     * and restores the full list, so the dialog reopens unfiltered.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        ed_project.setText("");
    }

    private View bindView;
    /**
     * Only this constructor stores the data and runs init, so the window width and gravity are set
     * before onCreate runs.
     */
    public ProjectListDialog(Context context, ProjectClassInfo classInfo) {
        //自定义样式(不自定义用默认样式背景为黑色的)
        super(context, R.style.dialog);
        this.classInfo = classInfo;
        init(context);
    }

    public ProjectListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ProjectListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_list_layout);
        initView();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    ExpandableListView listView;
    EditText ed_project;
    private ImageView ivBack;
    private ImageView ivClean;

    ProjectListExpandAdapter adapter;

    /**
     * selectInfo starts with an empty list so the text watcher and the click handler can call
     * getComs() on it without a null check.
     */
    private void initView() {
        selectInfo = new ProjectClassInfo();
        selectInfo.setComs(new ArrayList<ProjectClassInfo.ComInfo>());

        listView = findViewById(R.id.project_list);
        ed_project = findViewById(R.id.ed_project);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ivClean = findViewById(R.id.iv_clean);
        ivClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_project.setText("");
            }
        });

        // Drops groups whose project list is null or empty, editing classInfo's own list in place.
        // The i-- rechecks the same index after a removal: with groups [A(empty), B(empty), C],
        // removing A moves B to index 0, which is checked next instead of skipped.
        for (int i = 0; i < classInfo.getComs().size(); i++) {
            if (classInfo.getComs().get(i).getProject() == null || classInfo.getComs().get(i).getProject().isEmpty()) {
                classInfo.getComs().remove(i);
                i--;
            }
        }
        adapter = new ProjectListExpandAdapter(context, classInfo.getComs());
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition and childPosition refer to the rows the adapter shows, so they
                // index the filtered copy when a search has results and the full list otherwise;
                // returning true marks the click as handled.
                if (selectInfo.getComs()!=null && !selectInfo.getComs().isEmpty()) {
                    onItemClick.onItemClick(selectInfo.getComs().get(groupPosition).getProject().get(childPosition), selectInfo.getComs().get(groupPosition).getName());
                } else {
                    onItemClick.onItemClick(classInfo.getComs().get(groupPosition).getProject().get(childPosition), classInfo.getComs().get(groupPosition).getName());
                }
                dismiss();
                return true;
            }
        });

        ed_project.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable inps) {
                String inp = inps.toString();
                // Empty text clears the filter and shows every group again.
                if (TextUtils.isEmpty(inp)) {
                    selectInfo.getComs().clear();
                    adapter.setComInfo(classInfo.getComs());
                }else {
                    selectInfo.getComs().clear();
                    if (classInfo != null && classInfo.getComs() != null && !classInfo.getComs().isEmpty()) {
                        for (int i = 0; i < classInfo.getComs().size(); i++) {
                            if (classInfo.getComs().get(i).getProject() != null) {
                                // Each group is rebuilt as a new entry that holds only the
                                // projects whose name contains the typed text as a case-sensitive
                                // substring, so typing "Park" keeps "North Park" but not "north
                                // park"; the entries in classInfo are left unchanged.
                                ProjectClassInfo.ComInfo comInfo = new ProjectClassInfo.ComInfo();
                                comInfo.setBuildingsDepartment(new ProjectClassInfo.DepartmentInfo());
                                comInfo.setName(classInfo.getResult().get(i).getName());
                                comInfo.setProject(new ArrayList<ProjectClassInfo.ProjectInfo>());
                                for (int j = 0; j < classInfo.getComs().get(i).getProject().size(); j++) {
                                    if (classInfo.getComs().get(i).getProject().get(j).getPsName().contains(inp)) {
                                        comInfo.getProject().add(classInfo.getComs().get(i).getProject().get(j));
                                    }
                                }
                                // Groups with no matches are left out so that no empty headers
                                // appear.
                                if (!comInfo.getProject().isEmpty()) {
                                    selectInfo.getComs().add(comInfo);
                                }
                            }
                        }
                        // When getItemCount returns zero, the adapter gets an empty list and
                        // selectInfo is cleared, so the list shows nothing.
                        if (getItemCount(selectInfo) > 0) {
                            adapter.setComInfo(selectInfo.getComs());
                        }else {
                            selectInfo.getComs().clear();
                            adapter.setComInfo(new ArrayList<ProjectClassInfo.ComInfo>());
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds up the sizes of the project lists of the entries in getResult(), skipping entries whose
     * list is null; a null result list gives 0.
     */
    private int getItemCount(ProjectClassInfo projectClassInfo) {
        int size = 0;
        if (projectClassInfo.getResult() != null) {
            for (int i = 0; i < projectClassInfo.getResult().size(); i++) {
                if (projectClassInfo.getResult().get(i).getProject() != null) {
                    size += projectClassInfo.getResult().get(i).getProject().size();
                }
            }
        }
        return size;
    }

    /**
     * Keeps the context for the adapter and adjusts the dialog window: no decor padding, centred,
     * and a width 40 pixels less than the screen, for example 1040 on a 1080-pixel-wide screen.
     */
    private void init(Context context) {
        this.context = context;
        bindView = LayoutInflater.from(context).inflate(R.layout.project_list_layout, null, false);

        //获取Dialog所在的窗体
        Window dialogWindow = getWindow();
        //去掉Dialog默认的padding
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 窗口宽度为屏幕宽度减去40像素
        lp.width = context.getResources().getDisplayMetrics().widthPixels - 40;
        //居中显示
        lp.gravity = Gravity.CENTER;
        //设置窗口的属性
        dialogWindow.setAttributes(lp);
    }

    public ProjectListDialog(Context context) {
        super(context);
    }

    /**
     * Receives the chosen project and the name of the group it was listed under.
     */
    public interface OnItemClick {
        void onItemClick(ProjectClassInfo.ProjectInfo projectInfo, String comName);
    }
}
