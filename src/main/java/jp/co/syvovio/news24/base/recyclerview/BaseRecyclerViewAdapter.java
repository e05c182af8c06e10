/*
 * Base adapter that keeps its items in a CopyOnWriteArrayList and leaves creating and binding view
 * holders to subclasses; getItemCount is the list size. The item list is replaced with
 * setDataSource or extended with addDataSource, and neither notifies the RecyclerView, so the
 * caller must trigger the refresh. The context is held weakly and used only to inflate item views.
 */
package jp.co.syvovio.news24.base.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, T>
        extends RecyclerView.Adapter<VH> {

    /**
     * Copy-on-write list: each write copies the array, so a read that iterates sees a fixed
     * snapshot.
     */
    protected CopyOnWriteArrayList<T> mDatas = new CopyOnWriteArrayList<>();
    protected WeakReference<Context> mContext;

    /**
     * 创建RecyclerView Adapter
     * @param context context
     */
    public BaseRecyclerViewAdapter(Context context) {
        mContext = new WeakReference<>(context);
    }

    public BaseRecyclerViewAdapter(Context context, CopyOnWriteArrayList<T> dataList) {
        mContext = new WeakReference<>(context);
        // Copies the given list, so later changes to the caller's list do not reach the adapter; a
        // null list throws.
        mDatas = new CopyOnWriteArrayList<>(Preconditions.checkNotNull(dataList));
    }

    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(VH holder, int position);

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * 为RecyclerView设置数据源
     * @param data 数据
     */
    public void setDataSource(List data) {
        // A null list leaves the adapter empty instead of throwing.
        try {
            mDatas = new CopyOnWriteArrayList<>(Preconditions.checkNotNull(data));
        } catch (NullPointerException e) {
            mDatas = new CopyOnWriteArrayList<>();
        }
    }

    public void addDataSource(List<T> data) {
        // Unlike setDataSource, a null list throws here.
        mDatas.addAll(Preconditions.checkNotNull(data));
    }

    /**
     * 创建RecyclerView的item View.
     * @param layoutId id
     * @param parent ViewGroup
     * @return 返回相应对的item View
     */
    public View getItemView(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(mContext.get()).inflate(layoutId, parent, false);
    }

    /**
     * 用于为RecyclerView添加 item 点击事件
     */
    public interface OnItemClickListener {
        /**
         * 该方法是RecyclerView 每项的点击事件
         * @param view itemView
         * @param position viewHolder的position
         * @param o 获得当前ViewHolder对应的数据实例
         */
        void onItemClick(View view, int position, Object o);
    }
}
