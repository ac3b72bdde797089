/*
 * Shows one row per video with its name and marks the row at the selected position through the
 * view's selected state. A tap passes the row's current position to the listener, which decides
 * what to play and may call setSelection. The list is held as given, not copied.
 */
package com.zendanor.ebindia.android.videobook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.ebindia.android.videobook.R;
import com.zendanor.ebindia.android.videobook.apiManager.IPCClickListener;
import com.zendanor.ebindia.android.videobook.model.IPCVideo;

import java.util.List;

/** The playlist of a video book, the playing video marked; a tap on a video goes to the listener. */
public class IPCVideoPlaylistAdapter extends RecyclerView.Adapter<IPCVideoPlaylistAdapter.VideoViewHolder> {

    private final Context mContext;
    private final List<IPCVideo> videos;
    private final IPCClickListener listener;
    /**
     * -1 marks no row, since no adapter position is negative.
     */
    private int selection = -1;

    public IPCVideoPlaylistAdapter(Context context, List<IPCVideo> videos, IPCClickListener listener) {
        this.mContext = context;
        this.videos = videos;
        this.listener = listener;
    }

    /** The videos shown. */
    public List<IPCVideo> getVideos() {
        return videos;
    }

    /** Marks the video at the position as the one playing. */
    public void setSelection(int position) {
        selection = position;
        // Every row is rebound, so the previously marked row loses its selected state as well.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoViewHolder holder, int position) {
        holder.nameView.setText(videos.get(position).getName());
        // setSelected drives any selected-state drawable in the row layout.
        holder.itemView.setSelected(position == selection);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row was bound, so it
                // stays correct after rows move; it can be -1 while a row is being removed.
                listener.onPositionClicked(holder.getAdapterPosition(), v);
            }
        });
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        VideoViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_video_name);
        }
    }
}
