/*
 * Builds a horizontal list of media items from a given list and keeps one item highlighted by
 * media id. The list may be set before or after the view exists. setMediaList stores it and
 * rebuilds only once onCreateView has made the layout, and onCreateView builds from whatever was
 * stored. Subclasses supply loadMore, called when scrolling reaches the right end, and get a hook
 * after each rebuild. A failed playlist load resets their loading state.
 */
package com.telraren.eitvplay.player.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.ui.base.fragment.BaseFragment;
import com.telraren.wetv.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * A titled list of media, an item per media in list order, the selected media highlighted.
 * Scrolling it to its end asks the subclass to load more.
 */
public abstract class BaseMediaFragment extends BaseFragment implements Callback<Playlist> {

	/**
	 * The item now highlighted, kept so the next refresh can clear it.
	 */
	protected View selectedItemView;
	protected LinearLayout mediaListLayout;
	/**
	 * Cleared on a failed load, which also wakes whatever waits on loadingLock.
	 */
	protected boolean loading;
	protected final Object loadingLock = new Object();

	/**
	 * Read only in onCreateView, so it must be set before the view is created.
	 */
	private String listTitle;
	private List<GeneralMediaInfo> mediaList;
	private String selectedMediaId;

	public abstract void onMediaListCreated();

	public abstract void loadMore();

	public void setListTitle(final String title) {
		listTitle = title;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.media_list_fragment, container, false);
		((TextView) rootView.findViewById(R.id.media_list_title)).setText(listTitle);
		mediaListLayout = rootView.findViewById(R.id.media_list);
		rootView.findViewById(R.id.media_list_scroll).setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(final View v, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
				// True once the list cannot move further right. It fires on every scroll event at
				// that end, not just once.
				if (!v.canScrollHorizontally(1)) {
					loadMore();
				}
			}
		});
		// Builds from a list that was set before the view existed.
		createMediaList();
		return rootView;
	}

	public void setMediaList(final List<GeneralMediaInfo> mediaList) {
		this.mediaList = mediaList;
		// Without a layout the list is only stored, and onCreateView builds it later.
		if (mediaListLayout != null) {
			createMediaList();
		}
	}

	private void createMediaList() {
		// Old items are removed first, since child N must stay media N for refreshMediaList.
		mediaListLayout.removeAllViews();
		if (mediaList != null) {
			for (final GeneralMediaInfo media : mediaList) {
				createMediaItem(media, true);
			}
		}
		// The hook runs after the items exist and before the highlight is applied.
		onMediaListCreated();
		refreshMediaList();
	}

	// An item for the media, dimmed when blocked; added at the end of the list when add is set.
	protected View createMediaItem(final GeneralMediaInfo media, final boolean add) {
		// Inflated against the list for its layout params but not attached, so the caller decides
		// where it goes.
		final View item = getLayoutInflater().inflate(R.layout.media_item, mediaListLayout, false);
		final ImageView thumb = item.findViewById(R.id.media_item_thumb);
		ImageLoader.load(this, media.thumb_url, thumb);
		// An alpha of 100 out of 255 dims a blocked media's thumbnail.
		thumb.setImageAlpha(media.playlist_blocked ? 100 : 255);
		((TextView) item.findViewById(R.id.media_item_name)).setText(media.name);
		if (add) {
			mediaListLayout.addView(item);
		}
		return item;
	}

	public void selectMedia(final String id) {
		selectedMediaId = id;
		refreshMediaList();
	}

	// Highlights the item of the selected media, child N being media N.
	protected void refreshMediaList() {
		// Does nothing before the view or the list exists; selectMedia still stores the id for the
		// next rebuild.
		if (mediaListLayout == null || mediaList == null) {
			return;
		}
		if (selectedItemView != null) {
			selectedItemView.setSelected(false);
		}
		selectedItemView = null;
		for (int i = 0; i < mediaList.size(); i++) {
			// Matched by id alone. A null selected id matches nothing and leaves no item
			// highlighted.
			if (mediaList.get(i).id.equals(selectedMediaId)) {
				selectedItemView = mediaListLayout.getChildAt(i);
				selectedItemView.setSelected(true);
			}
		}
	}

	protected void showLoading(final boolean show) {
		// Does nothing before the view exists.
		if (rootView != null) {
			rootView.findViewById(R.id.media_list_loading).setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	// A failed load leaves the list as it was, and loadMore can run again.
	@Override
	public void onFailure(final Call<Playlist> call, final Throwable t) {
		Log.w("BaseMediaFragment", "load failed: " + t);
		loading = false;
		showLoading(false);
		synchronized (loadingLock) {
			// notify needs the lock held, hence the synchronized block, and it wakes one waiting
			// thread.
			loadingLock.notify();
		}
	}
}
