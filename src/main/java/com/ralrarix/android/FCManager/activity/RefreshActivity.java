/*
 * Base for screens that show a paged list in a RecyclerView inside a SwipeRefreshLayout. onCreate
 * runs the subclass's setData first, which must set the layout, adapter and refreshCb; initSwipe
 * then binds the views and attaches the adapter. Pulls, load-more requests and item clicks are
 * passed to refreshCb. currentPage, totalPage and numPerPage drive the paging, and
 * setRefreshStatus settles the list state when a request ends.
 */
package com.ralrarix.android.FCManager.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrarix.android.FCManager.R;
import com.ralrarix.android.base.base.BaseActivity;

public abstract class RefreshActivity extends BaseActivity {
    /**
     * currentPage starts at 1, and the subclass sets totalPage. numPerPage is both the page size
     * and the threshold that decides whether load-more can continue.
     */
    protected int currentPage = 1;
    protected int totalPage = 0;
    protected int numPerPage = 50;

    protected RefreshCb refreshCb;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected BaseQuickAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initSwipe calls initAdapter, which uses adapter, so setData must
        // already have set it.
        setData();
        initSwipe();
    }


    protected abstract void setData();

    protected void initSwipe() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.newestSrl);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_jh);
        refreshLayout.setColorSchemeResources(R.color.time_tv_color_success);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull asks for a refresh; setRefreshStatus later resets the page and stops the
                // spinner.
                if (refreshCb != null) refreshCb.getData(true);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initAdapter();
    }

    /**
     * It can be called again after the subclass swaps adapter, which reattaches the new adapter
     * with fresh listeners.
     */
    protected void initAdapter(){
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // A list shorter than one page means no more pages. Example: with numPerPage 50,
                // 120 items, totalPage 3 and currentPage 2, the page moves to 3 and is fetched.
                // The next request makes it 4, which is above 3, so load-more ends.
                if (adapter.getData().size() < numPerPage) {
                    adapter.loadMoreEnd();
                    adapter.setEnableLoadMore(false);
                } else {
                    currentPage++;
                    adapter.setEnableLoadMore(true);
                    if (currentPage > totalPage) {
                        adapter.loadMoreEnd();
                        adapter.setEnableLoadMore(false);
                    } else {
                        if (refreshCb != null) refreshCb.getData(false);
                    }
                }
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (refreshCb != null) refreshCb.onClick(position);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int viewId = view.getId();
                if (refreshCb != null) refreshCb.onChildClicked(viewId, position);
            }
        });
    }

    /**
     * Always dismisses the loading dialog. Only a successful refresh resets currentPage to 1, and a
     * failed load-more steps it back so that page is asked for again; load-more is re-enabled in
     * every case.
     */
    protected void setRefreshStatus(boolean isRefresh, boolean isSuc){
        dismissLoading();
        if(isRefresh){
            if(isSuc){
                currentPage = 1;
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }else{
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }
        }else{
            if(isSuc){
                if(adapter != null){
                    adapter.loadMoreComplete();
                    adapter.setEnableLoadMore(true);
                }
            }else{
                currentPage--;
                adapter.loadMoreComplete();
                adapter.setEnableLoadMore(true);
            }
        }
    }

    /**
     * Callbacks the subclass supplies: getData(true) for a refresh and getData(false) for the next
     * page, plus item clicks and child-view clicks by position.
     */
    public interface RefreshCb {
        void getData(boolean isFresh);
        void onClick(int pos);
        void onChildClicked(int viewId, int pos);
    }

}
