/*
 * Lists a playlist's media as related videos through BaseMediaFragment with the initial media
 * selected, and loadMore fetches further pages with HttpRequester. Each fetched page goes to both
 * listeners, then blocked flags are recomputed, items are added and waiters on loadingLock are
 * woken. In a forced-order playlist whose view percent has reached the threshold, the item after
 * the selected one is rebuilt so an entry that is no longer blocked shows as such.
 */
package com.telraren.eitvplay.player.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.player.ui.BaseMediaFragment;
import com.telraren.wetv.R;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment con la lista de videos relacionados de un playlist.
 */
public class RelatedMediaFragment extends BaseMediaFragment {

    private Playlist playlist;
    private PlaylistListener playlistListener;
    private PlaylistListener relatedListener;
    private int viewPercent;

    private void replaceNextMedia() {
        // Nothing happens until viewPercent reaches playlistInfo.view_percent; for example, 40
        // against a threshold of 50 leaves the list as it is.
        if (playlist != null && playlist.playlistInfo.force_list && viewPercent >= playlist.playlistInfo.view_percent) {
            View selectedView = selectedItemView;

            if (selectedView != null) {
                try {
                    // The child index doubles as an index into playlist.media, so the children
                    // must follow media order: with the selection at child 3, child 4 is rebuilt
                    // from media 4 at the same position. An index past the media list throws and
                    // is caught, and the list stays unchanged.
                    int nextIndex = mediaListLayout.indexOfChild(selectedView) + 1;
                    View nextItem = mediaListLayout.getChildAt(nextIndex);

                    if (nextItem != null) {
                        GeneralMediaInfo nextMedia = playlist.media.get(nextIndex);

                        if (nextMedia != null && !nextMedia.playlist_blocked) {
                            // Borrar el media siguiente y reemplazarlo por el nuevo si no esta bloqueado.
                            mediaListLayout.removeView(nextItem);
                            View newNextItem = createMediaItem(nextMedia, false);
                            mediaListLayout.addView(newNextItem, nextIndex);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onMediaListCreated() {

    }

    public void setViewPercent(int percent) {
        viewPercent = percent;
        replaceNextMedia();
    }

    public void setRelatedListener(PlaylistListener listener) {
        relatedListener = listener;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // The starting percent comes from the playlist and is later updated through
        // setViewPercent.
        this.viewPercent = playlist.view_percent;
        setMediaList(playlist.media);
        selectMedia(this.playlist.initial_media.id);
    }

    public void setPlaylistListener(PlaylistListener listener) {
        playlistListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setListTitle(getString(R.string.related_videos));
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Runs once the base view exists, so a percent that was already reached takes effect on
        // the first display.
        replaceNextMedia();
        return v;
    }

    @Override
    public void onResponse(Call<Playlist> call, Response<Playlist> response) {
        // The instanceof test is also false for a null body; then nothing is merged, but the
        // loading state is still cleared.
        if (response.body() instanceof Playlist) {
            Playlist fetchPlaylist = response.body();

            // Only the fetched unblocked list and pagination are taken. The listeners get the new
            // page, and the playlist listener appends it to the shared media list. markBlockedMedias
            // then recomputes the blocked flags over the whole merged media list.
            playlist.unblocked_media = fetchPlaylist.unblocked_media;
            playlist.media_pagination = fetchPlaylist.media_pagination;

            if (playlistListener != null) {
                playlistListener.onPlaylistLoaded(fetchPlaylist);
            }

            if (relatedListener != null) {
                relatedListener.onPlaylistLoaded(fetchPlaylist);
            }

            playlist.markBlockedMedias();

            for (GeneralMediaInfo media : fetchPlaylist.media) {
                createMediaItem(media, true);
            }

            refreshMediaList();
        }

        loading = false;
        showLoading(false);

        // Threads waiting on loadingLock are woken whether or not a page arrived.
        synchronized (loadingLock) {
            loadingLock.notify();
        }
    }

    @Override
    public void loadMore() {
        if(playlist == null) {
            return;
        }

        // A request goes out only when more pages exist and none is in flight; it asks for the
        // page after media_pagination.current, and loading stays true until onResponse clears it.
        if (!playlist.media_pagination.last && !loading) {
            showLoading(true);
            HttpRequester.requestPlaylist(this, playlist.playlistInfo.id, 1, playlist.media_pagination.current + 1);
            loading = true;
        }
    }
}
