/*
 * Holds its own copy of the fingerprint list and binds each row's name from it. Clicks go to the
 * single listener set by the owning screen, which maps the position back to its data. setList
 * replaces the copy whole and redraws every row.
 */
package com.valsadex.uirelated.functionview.fingerprintmanage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.system.fingerprint.FingerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the disk's fingerprint names; a tap reports the row's position.
 */
public class FingerprintAdapter extends RecyclerView.Adapter<FingerprintAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private Context mContext;
    /**
     * Never null, because setList swaps in an empty list for null.
     */
    private List<FingerBean> mList = new ArrayList<>();
    private ItemClickListener mItemClickListener;

    public FingerprintAdapter(Context context, List<FingerBean> list) {
        mContext = context;
        setList(list);
    }

    public void setList(List<FingerBean> list) {
        // Copied, so later changes to the caller's list don't show until setList is called again.
        mList = list == null ? new ArrayList<FingerBean>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_fingerprint, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(mList.get(position).getName());
        // A new listener is set on every bind. It reads holder.getAdapterPosition() at click time,
        // because the bound position can be stale after the list changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.fingerprint_item_name);
        }
    }
}
