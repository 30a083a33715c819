/*
 * Binds one row per MusicInfo in a list held by reference from the caller, showing name and
 * singer. selectedIndex picks the one row drawn in music_selected; every other row is drawn white.
 * Row taps report their position to the listener, which decides what to play.
 */
package com.braralor.meshlamp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telink.bluetooth.powersilicon.R;

import java.util.List;

import unnamed.MusicInfo;

/**
 * The play list of the music page; the row of the playing track is highlighted.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {
    public Context context;
    public List<MusicInfo> data;
    /**
     * -1 matches no position, so no row is highlighted.
     */
    public int selectedIndex = -1;
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public MusicAdapter(Context context, List<MusicInfo> data) {
        this.context = context;
        this.data = data;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Rebinds every row, so both the old and the new highlighted row repaint.
        notifyDataSetChanged();
    }

    public void refresh() {
        // Used after the shared list has changed outside the adapter.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, final int position) {
        MusicInfo info = data.get(position);
        holder.nameView.setText(info.name);
        holder.singerView.setText(info.singer);
        // Unselected rows are set back to white because recycled views may still carry the
        // highlight.
        int color = context.getResources().getColor(position == selectedIndex ? R.color.music_selected : R.color.white);
        holder.nameView.setTextColor(color);
        holder.singerView.setTextColor(color);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Reports the position captured at bind time; without a listener a tap does
                    // nothing.
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list on each call.
        return data.size();
    }

    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView singerView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_item_music_name);
            singerView = itemView.findViewById(R.id.tv_item_singer);
        }
    }
}
