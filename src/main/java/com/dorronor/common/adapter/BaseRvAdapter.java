/*
 * Gives list adapters a shared base. A subclass supplies a layout per view type and binds rows
 * from the public data list. This class inflates each row into a BaseViewHolder and counts rows
 * from that list. Item clicks go to a BaseListener and other row events to an OnItemEventListener;
 * the screen sets both, and subclasses read them when they bind.
 */
package com.dorronor.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorronor.common.listener.BaseListener;
import com.dorronor.common.listener.ItemEvent;

import java.util.ArrayList;
import java.util.List;

/** A list adapter whose rows inflate getLayoutResourceId(viewType) into a BaseViewHolder. */
public abstract class BaseRvAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /** Events a row raises besides a plain click (see ItemEvent subclasses). */
    public interface OnItemEventListener<T> {
        void onItemEvent(int position, T item, ItemEvent event);
    }

    public final Context context;
    public List<T> data = new ArrayList<>();
    protected BaseListener<T> listener;
    protected OnItemEventListener<T> eventListener;

    public BaseRvAdapter(Context context) {
        this.context = context;
    }

    public abstract int getLayoutResourceId(int viewType);

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against the parent so the row gets its layout params, but with attachToRoot
        // false because RecyclerView attaches the view itself.
        return new BaseViewHolder(LayoutInflater.from(context).inflate(getLayoutResourceId(viewType), parent, false));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Appends and never replaces, so call clearData first to swap the content; a null list leaves
     * both the data and the display untouched.
     */
    public void addData(List<T> list) {
        if (list == null) return;
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    public void setOnItemClickListener(BaseListener<T> listener) {
        this.listener = listener;
    }

    public void setOnItemEventListener(OnItemEventListener<T> eventListener) {
        this.eventListener = eventListener;
    }
}
