/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves:
 * only the members this app calls, written from its callers. Rows are inflated from one layout and
 * bound by convert(); footers sit in one last row; reaching the last row asks for the next page
 * until loadMoreEnd(), and never while the list is too short to scroll.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int FOOTER_VIEW = 0x00000555;

    private final int layoutResId;
    private final List<T> data;
    private OnItemClickListener onItemClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private LinearLayout footerLayout;
    private boolean loadMoreEnable;
    private boolean fullPageOnly;
    private boolean loading;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(K helper, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
        loadMoreEnable = true;
        loading = false;
    }

    /**
     * The current page arrived; the next one may be asked for.
     */
    public void loadMoreComplete() {
        loading = false;
        loadMoreEnable = loadMoreListener != null;
    }

    /**
     * There are no more pages.
     */
    public void loadMoreEnd() {
        loading = false;
        loadMoreEnable = false;
    }

    public void disableLoadMoreIfNotFullPage() {
        disableLoadMoreIfNotFullPage(recyclerView);
    }

    /**
     * Asks for no page while every row already shows, since the list can't be scrolled to ask for
     * more.
     */
    public void disableLoadMoreIfNotFullPage(RecyclerView view) {
        // The argument is ignored: this only sets a flag that each later page request checks,
        // whereas the library turns load-more off and back on once the given list proves full.
        fullPageOnly = true;
    }

    private boolean isFullPage() {
        if (!fullPageOnly || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return true;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        return manager.findLastCompletelyVisibleItemPosition() + 1 < getItemCount()
                || manager.findFirstCompletelyVisibleItemPosition() > 0;
    }

    public void addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = new LinearLayout(footer.getContext());
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        footerLayout.addView(footer);
        if (footerLayout.getChildCount() == 1) {
            notifyItemInserted(data.size());
        }
    }

    public void removeAllFooterView() {
        if (footerLayout != null && footerLayout.getChildCount() > 0) {
            footerLayout.removeAllViews();
            notifyItemRemoved(data.size());
        }
    }

    private boolean hasFooter() {
        return footerLayout != null && footerLayout.getChildCount() > 0;
    }

    @Override
    public int getItemCount() {
        // No load-more row is counted; the library appends one while load-more is on.
        return data.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < data.size() ? 0 : FOOTER_VIEW;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_VIEW) {
            if (footerLayout.getParent() != null) {
                ((ViewGroup) footerLayout.getParent()).removeView(footerLayout);
            }
            return (K) new BaseViewHolder(footerLayout);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // Always a plain BaseViewHolder; the library builds the adapter's own K subclass by
        // reflection.
        K holder = (K) new BaseViewHolder(itemView);
        itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (getItemViewType(position) == FOOTER_VIEW) {
            return;
        }
        convert(holder, data.get(position));
        if (position == data.size() - 1 && loadMoreEnable && !loading && loadMoreListener != null) {
            loading = true;
            recyclerView.post(() -> {
                if (isFullPage()) {
                    loadMoreListener.onLoadMoreRequested();
                } else {
                    loading = false;
                }
            });
        }
    }
}
