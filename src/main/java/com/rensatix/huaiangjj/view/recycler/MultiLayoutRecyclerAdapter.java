/*
 * Adapts a list of items to a RecyclerView, placing optional header views before them and footer
 * views after them. Headers and footers are inflated once when added and kept as HeaderRes and
 * FooterRes records, while body rows are inflated from one layout and bound by the subclass in
 * onBindBodyView. getItemViewType records each header and footer type it hands out, and
 * onCreateViewHolder relies on those records to pick the stored view, so the type must be asked
 * for before the holder is created, as RecyclerView does. Positions run headers first, then items,
 * then footers, and grid layouts give headers and footers the full row width.
 */
package com.rensatix.huaiangjj.view.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensatix.huaiangjj.utils.SingleClick;
import com.rensatix.huaiangjj.utils.SingleClickAspect;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiLayoutRecyclerAdapter<T> extends RecyclerView.Adapter<MultiLayoutViewHolder>{
    /**
     * Type returned for every position that is neither a header nor a footer.
     */
    public static final int TYPE_NORMAL = 1;
    /**
     * A header view type is its layout id and a footer view type is its layout id negated, so a type
     * always names the same view whatever its position.
     */
    public static final int TYPE_FLAG = 1000;
    /**
     * Layout inflated for each body row in onCreateViewHolder.
     */
    private int layoutRes;
    private AdapterItemClickListener mAdapterItemClickListener;
    /**
     * The constructor replaces this list with the caller's list, kept by reference, so later
     * changes to that list are seen by getItemCount and onBindViewHolder.
     */
    private List<T> mDatas = new ArrayList<>();
    private Context mContext;
    /**
     * Types handed out by getItemViewType for headers, checked by onCreateViewHolder to tell a
     * header type from a body type.
     */
    private List<Integer> mHeaderViewTypes = new ArrayList<>();//用来标识头部
    private List<Integer> mFooterViewTypes = new ArrayList<>();
    private List<HeaderRes> mHeaderViews = new ArrayList<>();
    private List<FooterRes> mFooterViews = new ArrayList<>();//底部view
    /**
     * Returned by isHasHeaderRes and isHasFooterRes when no record has the id; being negative, it
     * cannot be mistaken for a list index.
     */
    private final int NO_HAS = -1001;//无相同布局
    private final int HAS = -1002;//有相同的布局

    public MultiLayoutRecyclerAdapter(int layoutRes, Context context, List<T> t) {
        this.layoutRes = layoutRes;
        this.mContext = context;
        this.mDatas = t;
    }

    @Override
    public MultiLayoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderViewTypes.contains(viewType)) {
            // A header type is its layout id, which finds its index in mHeaderViews.
            return new MultiLayoutViewHolder(mContext, mHeaderViews.get(isHasHeaderRes(viewType)).getmView());
        } else if (mFooterViewTypes.contains(viewType)) {
            // A footer type is its layout id negated, which finds its index in mFooterViews.
            int position = isHasFooterRes(-viewType);
            return new MultiLayoutViewHolder(mContext, mFooterViews.get(position).getmView());
        }
        // Any other type is a body row, inflated fresh against the parent without attaching, so
        // the RecyclerView can add it itself.
        return new MultiLayoutViewHolder(mContext, LayoutInflater.from(mContext).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(MultiLayoutViewHolder holder, final int position) {
        // Example with 2 headers, 3 items and 1 footer: the count is 6, positions 0 and 1 are
        // headers, 2 to 4 bind items 0 to 2, and position 5 is footer 5 - (6 - 1) = 0.
        if (isHeaderPosition(position)) {
            //头部
            onBindHeaderView(holder, mHeaderViews.get(position).getmLayoutRes());
            return;
        }
        if (isFooterPosition(position)) {
            //底部
            onBinFooterView(holder, mFooterViews.get(position - (getItemCount() - mFooterViews.size())).getmLayoutRes());
            return;
        }
        int realPosition = getRealPosition(position);
        // Guards the item lookup so a position past the data is left unbound.
        if (realPosition < mDatas.size()) {
            final T t = mDatas.get(realPosition);
            onBindBodyView(holder, t, realPosition);
            // The listener is set on each bind, replacing the one from the item this holder showed
            // before; it reports the item together with the adapter position, which counts the
            // headers.
            holder.mItemView.setOnClickListener(new View.OnClickListener() {
                @SingleClick
                @Override
                public void onClick(View view) {
                    // Returns early unless SingleClickAspect.isSingleClick accepts this click on
                    // the view.
                    if (!SingleClickAspect.isSingleClick(view)) return;
                    if (mAdapterItemClickListener != null) {
                        mAdapterItemClickListener.adapterItemClick(t, position);
                    }
                }
            });
        }
    }

    public void setmAdapterItemClickListener(AdapterItemClickListener adapterItemClickListener) {
        this.mAdapterItemClickListener = adapterItemClickListener;
    }

    /**
     * 获取实际位置
     *
     * @param position
     * @return
     */
    private int getRealPosition(int position) {
        // Subtracts the header count, e.g. position 3 with 2 headers is item 1.
        return position - mHeaderViews.size();
    }

    /**
     * 判断是不是Footer
     *
     * @param position
     * @return
     */
    private boolean isFooterPosition(int position) {
        // True for the last mFooterViews.size() positions; false whenever there are no footers.
        return mFooterViews.size() > 0 ? position >= (getItemCount() - mFooterViews.size()) && position < getItemCount() : false;
    }

    /**
     * 判断是不是header
     *
     * @param position
     * @return
     */
    private boolean isHeaderPosition(int position) {
        return mHeaderViews.size() > 0 ? position < mHeaderViews.size() : false;
    }

    @Override
    public int getItemCount() {
        // Each header, item and footer takes exactly one position.
        return mDatas.size() + mHeaderViews.size() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderViews.size() > 0) {
            if (position < mHeaderViews.size()) {
                int headerType = mHeaderViews.get(position).getmLayoutRes();
                // Records the type so onCreateViewHolder can recognise it; the list gains an entry
                // on every call.
                mHeaderViewTypes.add(headerType);
                return headerType;
            }
        }
        if (mFooterViews.size() > 0) {
            if (position >= (getItemCount() - mFooterViews.size()) && position < getItemCount()) {
                // The footer's index is the position minus the first footer position; negating the
                // layout id keeps a footer's type apart from a header made from the same layout.
                int footerType = -mFooterViews.get(position - (getItemCount() - mFooterViews.size())).getmLayoutRes();
                mFooterViewTypes.add(footerType);
                return footerType;
            }
        }
        return TYPE_NORMAL;
    }

    /**
     * 添加头部布局
     *
     * @param layoutRes
     */
    public void addHeaderView(int layoutRes) {
        // A layout already added as a header is ignored, so each layout id appears at most once
        // among headers.
        if ((isHasHeaderRes(layoutRes)) != NO_HAS) {
            return;
        }
        // Inflated without a parent, so the layout's own root params are dropped and full-width,
        // wrap-height params are set here instead.
        View inflate = LayoutInflater.from(mContext).inflate(layoutRes, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inflate.setLayoutParams(layoutParams);
        HeaderRes headerRes = new HeaderRes(inflate, layoutRes);
        mHeaderViews.add(headerRes);
    }

    /**
     * 添加head 全屏布局
     *
     * @param layoutRes
     */
    public void addStateView(int layoutRes) {
        if ((isHasHeaderRes(layoutRes)) != NO_HAS) {
            return;
        }
        View inflate = LayoutInflater.from(mContext).inflate(layoutRes, null);
        // Unlike addHeaderView, the view fills the parent in height as well; it shares the header
        // list and its duplicate check.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        inflate.setLayoutParams(layoutParams);
        HeaderRes headerRes = new HeaderRes(inflate, layoutRes);
        mHeaderViews.add(headerRes);
    }

    /**
     * 添加底部布局
     *
     * @param layoutRes
     */
    public void addFooterView(int layoutRes) {
        // An id of -1 is ignored here and in removeFooterView.
        if (layoutRes == -1) {
            return;
        }
        if (isHasFooterRes(layoutRes) != NO_HAS) {
            return;
        }
        View inflate = LayoutInflater.from(mContext).inflate(layoutRes, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inflate.setLayoutParams(layoutParams);
        FooterRes footerRes = new FooterRes(inflate, layoutRes);
        mFooterViews.add(footerRes);
    }

    /**
     * 移除底部布局
     *
     * @param layoutRes
     */
    public void removeFooterView(int layoutRes) {
        if (layoutRes == -1) {
            return;
        }
        int hasFooterRes = isHasFooterRes(layoutRes);
        if (hasFooterRes == NO_HAS) {
            return;
        }
        // Removing a footer shifts nothing before it, but the footer index of later positions
        // changes.
        mFooterViews.remove(mFooterViews.get(hasFooterRes));
    }

    /**
     * 移除头部
     *
     * @param layoutRes
     */
    public void removeHeaderView(int layoutRes) {
        int hasFooterRes = isHasHeaderRes(layoutRes);
        if (hasFooterRes == NO_HAS) {
            return;
        }
        // Removing a header shifts the position of every later row by one.
        mHeaderViews.remove(mHeaderViews.get(hasFooterRes));
    }

    /**
     * 判断是否有相同的头布局
     *
     * @param layoutRes
     * @return
     */
    private int isHasHeaderRes(int layoutRes) {
        // Linear scan returning the first index whose layout id matches.
        for (int position = 0; position < mHeaderViews.size(); position++) {
            if (mHeaderViews.get(position).getmLayoutRes() == layoutRes) {
                return position;
            }
        }
        return NO_HAS;
    }

    /**
     * 判断是否有相同的底部布局
     *
     * @param layoutRes
     * @return
     */
    private int isHasFooterRes(int layoutRes) {
        for (int position = 0; position < mFooterViews.size(); position++) {
            if (mFooterViews.get(position).getmLayoutRes() == layoutRes) {
                return position;
            }
        }
        return NO_HAS;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // Headers and footers take the grid's full span count, e.g. all 3 columns of a
            // 3-column grid, while body items take 1.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isHeaderPosition(position) || isFooterPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(MultiLayoutViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.mItemView.getLayoutParams();
        // For staggered grids the same rule is applied per view as it attaches, using its current
        // layout position.
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(isHeaderPosition(holder.getLayoutPosition()) || isFooterPosition(holder.getLayoutPosition()));
        }
    }

    /**
     * 设置内容视图
     *
     * @param holder MultiLayoutViewHolder
     * @param t      T
     */
    public abstract void onBindBodyView(MultiLayoutViewHolder holder, T t, int position);

    /**
     * 设置头部视图
     *
     * @param holder
     * @param layoutRes
     */
    public void onBindHeaderView(MultiLayoutViewHolder holder, int layoutRes) {

    }

    /**
     * 设置底部视图
     *
     * @param holder
     * @param layoutRes
     */
    public void onBinFooterView(MultiLayoutViewHolder holder, int layoutRes) {

    }

    /**
     * Item点击监听
     *
     * @param <T>
     */
    public interface AdapterItemClickListener<T> {
        /**
         * Receives the clicked item and its adapter position, headers included.
         */
        void adapterItemClick(T t, int position);
    }
}
