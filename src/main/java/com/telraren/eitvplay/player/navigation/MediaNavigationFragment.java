/*
 * Shows the name and thumbnail of the playlist entries before and after the current media, and a
 * tap on either panel asks the PlayerController to play that entry. The current media's position
 * is found in playlist.media, and updateThumbnails fills or hides the two panels from that
 * position. A previous or next request raises the navigating flag and onMediaInfoCreated clears
 * it, so taps in between are ignored.
 */
package com.telraren.eitvplay.player.navigation;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.config.AppConfig;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.player.playback.PlaybackListener;
import com.telraren.eitvplay.player.ui.PlayerController;
import com.telraren.eitvplay.ui.base.fragment.BaseFragment;
import com.telraren.wetv.R;

/**
 * Fragment con miniaturas del contenido anterior y siguiente para navegacion manual.
 */
public class MediaNavigationFragment extends BaseFragment implements PlaylistListener, PlaybackListener {

	/**
	 * Stays null until setPlayerController is called; while it is null, a tap only clears the
	 * navigating flag.
	 */
	private PlayerController playerController;

	private RelativeLayout previousLayout;
	private AppCompatImageView previousThumb;
	private AppCompatTextView previousText;
	private AppCompatTextView previousName;

	private RelativeLayout nextLayout;
	private AppCompatImageView nextThumb;
	private AppCompatTextView nextText;
	private AppCompatTextView nextName;

	private GeneralMediaInfo currentMedia;
	/**
	 * Position of currentMedia in playlist.media; it keeps its previous value when no entry
	 * matches and falls back to 0 if the lookup throws.
	 */
	private int currentIndex;

	private Playlist playlist;

	// Flag para avisar cuando se esta navegando entre medias (para deshabilitar los botones).
	private boolean navigating;

	/**
	 * The colors are read from EitvApplication.currentInstance, and the argument only decides
	 * whether they apply; Color.parseColor throws IllegalArgumentException on a string it cannot
	 * parse.
	 */
	private void applyColors(final Instance instance) {
		if (instance == null || !AppConfig.isCustomThemeEnabled()) {
			return;
		}
		final int backgroundColor = Color.parseColor(EitvApplication.currentInstance.color_body_bg);
		final int textColor = Color.parseColor(EitvApplication.currentInstance.color_body_font);
		rootView.setBackgroundColor(backgroundColor);
		previousText.setTextColor(textColor);
		previousName.setTextColor(textColor);
		nextText.setTextColor(textColor);
		nextName.setTextColor(textColor);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.media_navigation_fragment, container, false);

		previousLayout = rootView.findViewById(R.id.previous_media_layout);
		previousText = rootView.findViewById(R.id.previous_media_txt);
		previousThumb = rootView.findViewById(R.id.previous_media_thumb);
		previousName = rootView.findViewById(R.id.previous_media_name);

		nextLayout = rootView.findViewById(R.id.next_media_layout);
		nextText = rootView.findViewById(R.id.next_media_txt);
		nextThumb = rootView.findViewById(R.id.next_media_thumb);
		nextName = rootView.findViewById(R.id.next_media_name);

		previousLayout.setVisibility(View.GONE);
		nextLayout.setVisibility(View.GONE);

		previousLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!navigating) {
					playPreviousMedia();
				}
			}
		});

		nextLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!navigating) {
					playNextMedia();
				}
			}
		});

		// The playlist must be set before the view is created, because updateThumbnails reads
		// playlist.media.
		findCurrentIndex();
		applyColors(getAppInstance());
		updateThumbnails();

		return rootView;
	}

	private void updateThumbnails() {
		// The views do not exist before onCreateView, so an earlier call from setCurrentMedia or
		// onProgressChanged changes nothing.
		if (previousThumb == null || nextThumb == null) {
			return;
		}

		// For a three-item list, index 0 hides previous and shows item 1 as next, and index 2
		// shows item 1 as previous and hides next; INVISIBLE keeps the panel's space.
		if (currentIndex > 0) {
			final GeneralMediaInfo previousMedia = playlist.media.get(currentIndex - 1);
			ImageLoader.load(this, previousMedia.thumb_url, previousThumb);
			previousName.setText(previousMedia.name);
			previousLayout.setVisibility(View.VISIBLE);
		} else {
			previousLayout.setVisibility(View.INVISIBLE);
		}

		if (currentIndex < playlist.media.size() - 1) {
			final GeneralMediaInfo nextMedia = playlist.media.get(currentIndex + 1);
			ImageLoader.load(this, nextMedia.thumb_url, nextThumb);
			// Alpha goes back to full first because the same view is reused for each next media,
			// and a blocked entry is then dimmed to 100 out of 255.
			nextThumb.setImageAlpha(255);
			if (nextMedia.playlist_blocked) {
				nextThumb.setImageAlpha(100);
			}
			nextName.setText(nextMedia.name);
			nextLayout.setVisibility(View.VISIBLE);
		} else {
			nextLayout.setVisibility(View.INVISIBLE);
		}
	}

	// Pide el siguiente media al controlador del player.
	private void playNextMedia() {
		if (playerController != null) {
			// In a forced-order playlist whose next entry is blocked, a media other than an
			// archive does not advance and only logs; otherwise the request is sent and taps are
			// ignored until onMediaInfoCreated.
			if (playlist.playlistInfo.force_list && playlist.isNextMediaBlocked(currentMedia.id, currentMedia.collection) && !currentMedia.type.equals("archive")) {
				Log.d("viewsStatistic", "getNextMedia");
			} else {
				navigating = true;
				playerController.playNext(null);
			}
		} else {
			navigating = false;
		}
	}

	private void findCurrentIndex() {
		try {
			for (int i = 0; i < playlist.media.size(); i++) {
				final GeneralMediaInfo media = playlist.media.get(i);

				// Entries that are null or have no id are skipped, so they never count as the
				// current media.
				if (media == null || media.id == null || media.id.isEmpty()) {
					continue;
				}

				if (media.id.equals(currentMedia.id)) {
					currentIndex = i;
					return;
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
			currentIndex = 0;
		}
	}

	public void playPreviousMedia() {
		if (playerController != null) {
			navigating = true;
			playerController.playPrevious(null);
		} else {
			navigating = false;
		}
	}

	/**
	 * Each progress update redraws both panels, so a change in the next entry's blocked flag shows
	 * up as dimming.
	 */
	public void onProgressChanged(final int progress) {
		updateThumbnails();
	}

	// Establece el media que se reproducira.
	public void setCurrentMedia(final GeneralMediaInfo mediaInfo) {
		this.currentMedia = mediaInfo;

		findCurrentIndex();
		updateThumbnails();
	}

	public void setPlayerController(final PlayerController playerController) {
		this.playerController = playerController;
	}

	public void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
	}

	@Override
	public void onMediaInfoCreated() {
		Log.d("viewsStatistic", "onMediaInfoCreated CALLED");
		navigating = false;
	}


	@Override
	public void onPlaylistLoaded(final Playlist playlist) {
		// The new page is added after the entries this fragment already holds, so the indexes of
		// earlier entries stay the same.
		this.playlist.media.addAll(playlist.media);

	}
}
