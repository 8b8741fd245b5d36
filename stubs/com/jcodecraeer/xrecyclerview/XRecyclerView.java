/*
 * Stand-in for the XRecyclerView library (com.jcodecraeer:xrecyclerview), which is not served to
 * this build. It is NOT that library: it is a small list written for this app, carrying only the
 * names the app calls. Position 0 is a refresh header row and the last position a load-more
 * footer, so the data rows are at adapter position 1..n (the screens index rows as position - 1).
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class XRecyclerView extends RecyclerView {

    /** Called when the list wants its first page again (onRefresh) or the next page (onLoadMore). */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 2;

    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    /** Data row count when onLoadMore was last called; it fires again once the count changes or
     *  the list was scrolled away from its end and back (as after a failed load more). */
    private int lastLoadMoreCount = -1;
    private int arrowRes;
    private int refreshProgressStyle;
    private int loadingMoreProgressStyle;
    private TextView header;
    private TextView footer;
    private View emptyView;
    private Adapter inner;
    private float downY = -1;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override public void onChanged() { wrapper.notifyDataSetChanged(); checkEmpty(); }
        @Override public void onItemRangeChanged(int start, int count) { wrapper.notifyItemRangeChanged(start + 1, count); }
        @Override public void onItemRangeChanged(int start, int count, Object payload) { wrapper.notifyItemRangeChanged(start + 1, count, payload); }
        @Override public void onItemRangeInserted(int start, int count) { wrapper.notifyItemRangeInserted(start + 1, count); checkEmpty(); }
        @Override public void onItemRangeRemoved(int start, int count) { wrapper.notifyItemRangeRemoved(start + 1, count); checkEmpty(); }
        @Override public void onItemRangeMoved(int from, int to, int count) { wrapper.notifyDataSetChanged(); }
    };

    /** The adapter really attached: header row, the caller's rows, footer row. */
    private final Adapter<ViewHolder> wrapper = new Adapter<ViewHolder>() {
        @Override
        public int getItemCount() {
            return (inner == null ? 0 : inner.getItemCount()) + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_HEADER;
            if (position == getItemCount() - 1) return TYPE_FOOTER;
            return inner.getItemViewType(position - 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                TextView row = new TextView(parent.getContext());
                row.setGravity(Gravity.CENTER);
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                if (viewType == TYPE_HEADER) header = row; else footer = row;
                ViewHolder holder = new ViewHolder(row) { };
                holder.setIsRecyclable(false);
                updateRows();
                return holder;
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type != TYPE_HEADER && type != TYPE_FOOTER) inner.onBindViewHolder(holder, position - 1);
        }
    };

    public XRecyclerView(Context context) { super(context); }

    public XRecyclerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    public void setAdapter(Adapter adapter) {
        if (inner != null) inner.unregisterAdapterDataObserver(observer);
        inner = adapter;
        if (inner != null) inner.registerAdapterDataObserver(observer);
        super.setAdapter(wrapper);
        wrapper.notifyDataSetChanged();
        checkEmpty();
    }

    public void setLoadingListener(LoadingListener listener) { loadingListener = listener; }

    public void setPullRefreshEnabled(boolean enabled) { pullRefreshEnabled = enabled; updateRows(); }

    public void setLoadingMoreEnabled(boolean enabled) { loadingMoreEnabled = enabled; updateRows(); }

    public void setArrowImageView(int resId) { arrowRes = resId; updateRows(); }

    /** Kept for the callers; the stand-in draws plain text rows, not progress styles. */
    public void setRefreshProgressStyle(int style) { refreshProgressStyle = style; }

    /**
     * Only stored, like the refresh style above; the library passes this style on to its footer's
     * loading indicator.
     */
    public void setLoadingMoreProgressStyle(int style) { loadingMoreProgressStyle = style; }

    /** Shows the header row and asks the listener for the first page. */
    public void refresh() {
        refreshing = true;
        loadingMore = false;
        lastLoadMoreCount = -1;
        updateRows();
        scrollToPosition(0);
        // Asks for the first page even while pull refresh is disabled, whereas the library's
        // refresh does nothing in that case.
        if (loadingListener != null) loadingListener.onRefresh();
    }

    /** Ends a refresh (or any loading): the header and footer rows are hidden again. */
    public void refreshComplete() {
        refreshing = false;
        updateRows();
    }

    public void loadMoreComplete() {
        loadingMore = false;
        updateRows();
    }

    public boolean isRefreshing() { return refreshing; }


    /** While the caller's adapter has no rows, the empty view shows and the list is hidden. */
    public void setEmptyView(View view) {
        emptyView = view;
        checkEmpty();
    }

    private void checkEmpty() {
        if (emptyView == null) return;
        boolean empty = inner == null || inner.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /** The header and footer rows are zero high unless refreshing / loading more. */
    private void updateRows() {
        if (header != null) {
            header.setText("正在刷新...");
            header.setCompoundDrawablesWithIntrinsicBounds(refreshing ? 0 : arrowRes, 0, 0, 0);
            setRowShown(header, refreshing && pullRefreshEnabled);
        }
        if (footer != null) {
            footer.setText("正在加载...");
            setRowShown(footer, loadingMore && loadingMoreEnabled);
        }
    }

    private static void setRowShown(View row, boolean shown) {
        // a bound row keeps its own params: RecyclerView finds the row's holder through them
        ViewGroup.LayoutParams params = row.getLayoutParams();
        if (params == null) {
            params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        params.height = shown ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        row.setLayoutParams(params);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Looks for the end of the list after every scroll step, posted so it sees the laid-out
        // rows; the library looks only when scrolling comes to rest.
        super.onScrolled(dx, dy);
        post(new Runnable() {
            @Override
            public void run() {
                checkLoadMore();
            }
        });
    }

    /** Calls onLoadMore once when the last data row is visible, until loadMoreComplete. */
    private void checkLoadMore() {
        if (!loadingMoreEnabled || loadingListener == null || refreshing || loadingMore || inner == null) return;
        int count = inner.getItemCount();
        if (count == 0 || getChildCount() == 0) return;
        int lastVisible = getChildAdapterPosition(getChildAt(getChildCount() - 1));
        if (lastVisible < count) {
            lastLoadMoreCount = -1; // away from the end: the next arrival there asks again
            return;
        }
        if (count == lastLoadMoreCount) return;
        loadingMore = true;
        lastLoadMoreCount = count;
        updateRows();
        loadingListener.onLoadMore();
    }

    /** A drag downwards from the top of the list, released, refreshes it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No row moves while the finger drags here; the library's header grows with the pull, and
        // releasing it starts the refresh.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = atTop() ? ev.getY() : -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downY >= 0) {
            float pulled = ev.getY() - downY;
            downY = -1;
            if (pullRefreshEnabled && !refreshing && atTop()
                    && pulled > 60 * getResources().getDisplayMetrics().density) {
                refresh();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The first data row shows whole at the top (the header row above it is 0 px high). */
    private boolean atTop() {
        View first = getChildAt(0);
        return first == null || getChildAdapterPosition(first) <= 1 && first.getTop() >= getPaddingTop();
    }
}
