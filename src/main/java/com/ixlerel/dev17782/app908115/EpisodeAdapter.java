/*
 * Binds a Playlist to RecyclerView rows. onBindViewHolder fills each row from the item at its
 * position: the date goes through DateParser, the duration through TimeFormatter, and the status
 * comes from the CacheSnapshot. The playlist's playback state decides the mark on the current
 * item. setPlaylist and setCache swap their data and redraw every row. A divider decoration is
 * added on attach and removed on detach, and each row opts in to it through DividerAware.
 */
package com.ixlerel.dev17782.app908115;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

/**
 * The rows of an episode (or station) list: one per playlist item, with its title, date, duration,
 * description and cache status where it has them, and a play or pause mark on the playlist's
 * current item. A tap goes to the click listener, a long press builds the context menu through the
 * context-menu listener.
 */
public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.RowHolder> {

    /** Told of a tap on a row; the index is -1 when the row has no position any more. */
    public interface EpisodeClickListener {
        void onEpisodeClick(int index);
    }

    /** Fills the context menu of a long-pressed row; the selection reaches onContextItemSelected. */
    public interface EpisodeContextMenuListener {
        void onEpisodeContextMenu(ContextMenu menu, int index);
    }

    private final Context context;
    private final EpisodeClickListener clickListener;
    private final EpisodeContextMenuListener contextMenuListener;
    private final int rowLayout;
    /**
     * May be null. getItemCount then reports zero rows, so no row is bound against a missing
     * playlist.
     */
    private Playlist playlist;
    private CacheSnapshot cache;
    /**
     * Kept so that onDetachedFromRecyclerView removes the same decoration instance that the last
     * attach added.
     */
    private SelectiveDividerItemDecoration divider;

    public EpisodeAdapter(Context context, EpisodeClickListener clickListener,
                          EpisodeContextMenuListener contextMenuListener, Playlist playlist,
                          CacheSnapshot cache, int rowLayout) {
        this.context = context;
        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.cache = cache;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // A full refresh is used because the new playlist may differ in size and order, and the
        // play mark has to move with it.
        notifyDataSetChanged();
    }

    /** The cache the status labels are read from; null shows none. */
    public void setCache(CacheSnapshot cache) {
        this.cache = cache;
        notifyDataSetChanged();
    }

    /** The item at the index, or null when there is none. */
    public AudioItem getItem(int index) {
        return playlist != null ? playlist.getItem(index) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // A new decoration is made on each attach and replaces the reference to the previous one.
        divider = new SelectiveDividerItemDecoration(context, null, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(divider);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(divider);
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout parameters; RecyclerView adds the row to itself.
        // The layout id comes from the constructor, so different row layouts can share this
        // binding code.
        return new RowHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // The item is used without a null check. getItemCount keeps position inside the playlist
        // as long as the playlist is not changed without a refresh.
        AudioItem item = getItem(position);
        holder.title.setText(TextUtils.isEmpty(item.title) ? context.getString(R.string.track_has_no_title) : item.title);
        show(holder.description, item.description);
        Date date = DateParser.parse(item.date);
        // Text that matches none of DateParser's forms is shown raw, and null or empty text hides
        // the date view.
        show(holder.date, date != null ? DateFormat.getMediumDateFormat(context).format(date) : item.date);
        // A zero or negative duration counts as unknown and hides the duration view.
        show(holder.duration, item.duration > 0 ? TimeFormatter.formatSeconds(item.duration) : null);
        // The status shows only for downloadable items while a cache is set. Otherwise null is
        // passed, which hides the status view.
        show(holder.status, cache != null && item.isDownloadable() ? cache.getStatus(item.uri).getLabel(context) : null);
        AudioService.PlaybackState state = playlist.playbackState;
        // The mark appears only on the current item and only while it is not Stopped. Paused draws
        // the pause icon, and any other state draws the play icon.
        if (playlist.isCurrentIndex(position) && state != AudioService.PlaybackState.Stopped) {
            holder.marker.setImageResource(state == AudioService.PlaybackState.Paused
                    ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
            holder.marker.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so the row layout is the same
            // whether or not it carries the mark.
            holder.marker.setVisibility(View.INVISIBLE);
        }
    }

    /** Sets the text of a row view; an empty text hides the view. */
    private static void show(TextView view, String text) {
        view.setText(text);
        // GONE takes the view out of the layout, so a missing field leaves no blank gap in the
        // row.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** One row; it asks for a divider in front of it. */
    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnCreateContextMenuListener, SelectiveDividerItemDecoration.DividerAware {
        final TextView title;
        final TextView description;
        final TextView date;
        final TextView duration;
        final TextView status;
        final ImageView marker;

        RowHolder(View row) {
            super(row);
            title = row.findViewById(R.id.row_title);
            description = row.findViewById(R.id.row_description);
            date = row.findViewById(R.id.row_date);
            duration = row.findViewById(R.id.row_duration);
            status = row.findViewById(R.id.row_status);
            marker = row.findViewById(R.id.row_marker);
            // The row itself takes taps and long presses, so the whole row is the touch target.
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, not stored at bind time, so it stays correct after
            // rows are inserted or removed above this one.
            clickListener.onEpisodeClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Uses the same late position lookup for the long press, so the listener must handle
            // an index of -1 here too.
            contextMenuListener.onEpisodeContextMenu(menu, getAdapterPosition());
        }

        @Override
        public boolean isDividerEnabled() {
            return true;
        }
    }
}
