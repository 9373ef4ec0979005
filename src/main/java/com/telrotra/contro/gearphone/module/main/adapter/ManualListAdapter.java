/*
 * Binds manual entries to rows of a RecyclerView: each row inflates one item layout, the holder
 * caches its three text views, and binding copies an entry's number, title and text into them by
 * position.
 */
package com.telrotra.contro.gearphone.module.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrotra.contro.gearphone.R;
import com.telrotra.contro.gearphone.module.main.bean.ManualBean;

import java.util.List;

/**
 * Shows each manual entry: its number, title and text.
 */
public class ManualListAdapter<T extends ManualBean> extends RecyclerView.Adapter<ManualListAdapter.ViewHolder> {
    private List<T> mList;
    private Context mContext;

    public ManualListAdapter(List<T> list, Context context) {
        // The list is kept by reference, so the caller's later changes show after a notify call.
        mList = list;
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout params while leaving
        // attachment to RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_manual, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        T bean = mList.get(position);
        holder.tvNum.setText(bean.getNum());
        holder.tvTitle.setText(bean.getTitle());
        holder.tvContext.setText(bean.getContext());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked for a position.
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNum, tvTitle, tvContext;

        ViewHolder(View itemView) {
            super(itemView);
            tvNum = itemView.findViewById(R.id.tv_manual_num);
            tvTitle = itemView.findViewById(R.id.tv_manual_title);
            tvContext = itemView.findViewById(R.id.tv_manual_context);
        }
    }
}
