/*
 * Backs a list of iTunes music search results in which each row shows artwork, track name and
 * artist name, and also shows either a delete button (edit mode) or an add/checked toggle. Each
 * row also has a play/pause icon for a preview. Tapping the artwork plays the item's preview URL
 * through one MediaPlayer shared by all rows. playPostion records which row is playing, and each
 * item's play flag drives its icon. The completion and error listeners and stopPlay clear that
 * state. Add and delete taps only change the item's own flags and pass the item to whichever
 * listener is registered.
 */
package com.syvemex.truspertips.adpater.addtip;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.addtip.ItunesSearchMusic;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicAdapter extends BaseAdapter {

	private ArrayList<ItunesSearchMusic> list;
	private Context context;

	private OnAddItemListener addListener;

	public interface OnAddItemListener {
		public void result(ItunesSearchMusic item);
	}

	public void setOnAddItemListener(OnAddItemListener addListener) {
		this.addListener = addListener;
	}

	private OnDelItemListener delListener;

	public interface OnDelItemListener {
		public void result(ItunesSearchMusic item);
	}

	public void setOnDelItemListener(OnDelItemListener delListener) {
		this.delListener = delListener;
	}

	/**
	 * isEdit is fixed at construction and decides, on every bind, whether rows show the delete
	 * button or the add toggle.
	 */
	public MusicAdapter(Context context, boolean isEdit) {
		this.context = context;
		this.isEdit = isEdit;
		options = TaImageLoader.getPictureOptions();
	}

	/**
	 * Keeps a shallow copy, so later changes to the caller's list do not change the rows. A null
	 * argument leaves the current data unchanged. No refresh is triggered here.
	 */
	public void setData(List<ItunesSearchMusic> list) {
		if (list != null) this.list = new ArrayList<>(list);
	}

	/**
	 * Removes from datas (the caller's own list) each incoming item whose artist id matches an
	 * existing item, then appends the rest. For example, existing ids 1,2 and incoming 2,3 leave
	 * datas as [3] and the list as 1,2,3. The break drops only one incoming match per existing
	 * item and stops the inner loop right after the removal.
	 */
	public void addData(ArrayList<ItunesSearchMusic> datas) {
		if (datas != null) {
			for (ItunesSearchMusic i : list) {
				for (ItunesSearchMusic j : datas) {
					if (i.getArtistId() == j.getArtistId()) {
						datas.remove(j);
						break;
					}
				}
			}
			list.addAll(datas);
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the adapter's own list, so changes made to it show on the next refresh.
	 */
	public ArrayList<ItunesSearchMusic> getData() {
		return list;
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		} else {
			return list.size();
		}
	}

	/**
	 * Releases the shared player from outside the rows and marks no row as playing, so the next
	 * artwork tap starts a new player.
	 */
	public void stopPlay() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playPostion = -1;
	}

	@Override
	public Object getItem(int position) {
		if (list == null) {
			return null;
		} else {
			return list.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private MediaPlayer mediaPlayer;
	/**
	 * -1 means no row is playing. Otherwise it holds the adapter position whose preview the shared
	 * player is handling.
	 */
	private int playPostion = -1;

	/**
	 * 是否是编辑模式
	 */
	private boolean isEdit;
	private RequestOptions options;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate( R.layout.item_mmb, null );
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.imgHead = (ImageView) convertView
					.findViewById(R.id.imgHead);
			viewHolder.imgIcon = (ImageView) convertView
					.findViewById(R.id.imgIcon);
			viewHolder.imgDel = (ImageView) convertView.findViewById(R.id.imgDel);
			viewHolder.imgAdd = (ImageView) convertView.findViewById(R.id.imgAdd);
			viewHolder.textView1 = (TextView) convertView
					.findViewById(R.id.textView1);
			viewHolder.textView2 = (TextView) convertView
					.findViewById(R.id.textView2);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (isEdit) {
			viewHolder.imgDel.setVisibility(View.VISIBLE);
			viewHolder.imgAdd.setVisibility(View.GONE);
			// Click listeners are set again on every bind because a recycled view may still hold a
			// listener for another position.
			viewHolder.imgDel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (delListener != null) {
						delListener.result(list.get(position));
					}
				}
			});
		} else {
			viewHolder.imgDel.setVisibility(View.GONE);
			viewHolder.imgAdd.setVisibility(View.VISIBLE);
			ItunesSearchMusic music = list.get(position);
			if (!music.isAdd()) {
				viewHolder.imgAdd.setImageResource(R.drawable.add_button_normal);
			} else {
				viewHolder.imgAdd.setImageResource(R.drawable.checkbox);
			}

			viewHolder.imgAdd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The first tap logs an "AddMMB" analytics event and marks the item added, and
					// a second tap unmarks it. The icon is not refreshed here; it changes on the
					// next bind.
					if (!list.get(position).isAdd()) {
						Map<String, String> acbParams = new HashMap<String, String>();
						acbParams.put( "type", "Music" );
						FlurryAgent.logEvent("AddMMB", acbParams );
						list.get(position).setAdd(true);
					} else {
						list.get(position).setAdd(false);
					}
					if (addListener != null) {
						addListener.result(list.get(position));
					}
				}
			});
		}

		final ItunesSearchMusic music = list.get(position);
		if (!music.isPlay()) {
			viewHolder.imgIcon.setImageResource(R.drawable.play_button_big);
		} else {
			viewHolder.imgIcon.setImageResource(R.drawable.pause_button_big);
		}
		viewHolder.imgHead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set before the branch so the tapped row shows pause. The same-row
				// branch below clears it again to stop playback.
				list.get(position).setPlay(true);
				if (playPostion == position) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
					playPostion = -1;
					list.get(position).setPlay(false);
					notifyDataSetChanged();
					return;
				}
				// Switching rows: if row 3 is playing and row 5 is tapped, row 3's flag is
				// cleared, playPostion becomes 5, and the old player is released before a new one
				// prepares row 5's URL.
				if (playPostion != -1) {
					list.get(playPostion).setPlay(false);
				}
				playPostion = position;

				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				mediaPlayer = new MediaPlayer();
				mediaPlayer.reset();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

				// 注册一个监听器
				mediaPlayer.setOnCompletionListener(new MyOnCompletionListener(position));
				mediaPlayer.setOnErrorListener(new MyOnErrorListener(position));

				try {
					LogUtils.log("music_url", music.getPreviewUrl());
					mediaPlayer.setDataSource(music.getPreviewUrl());
					// Preparation runs asynchronously, and playback starts only in onPrepared, so
					// the tap returns before the stream is ready.
					mediaPlayer.prepareAsync();
					mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});
				} catch (IllegalArgumentException e) {
					list.get(position).setPlay(false);
					playPostion = -1;
					e.printStackTrace();
					Toast.makeText(context, R.string.play_failed, Toast.LENGTH_SHORT).show();
				} catch (SecurityException e) {
					list.get(position).setPlay(false);
					playPostion = -1;
					e.printStackTrace();
					Toast.makeText(context, R.string.play_failed, Toast.LENGTH_SHORT).show();
				} catch (IllegalStateException e) {
					list.get(position).setPlay(false);
					playPostion = -1;
					e.printStackTrace();
					Toast.makeText(context, R.string.play_failed, Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					list.get(position).setPlay(false);
					playPostion = -1;
					e.printStackTrace();
					Toast.makeText(context, R.string.play_failed, Toast.LENGTH_SHORT).show();
				}
				// Refreshes every row so the play and pause icons match the updated flags.
				notifyDataSetChanged();
			}
		});

		TaImageLoader.load2( viewHolder.imgHead.getContext(), music.getArtworkUrl100(), viewHolder.imgHead, options );

		viewHolder.textView1.setText(music.getTrackName());
		viewHolder.textView2.setText(music.getArtistName());
		return convertView;
	}

	/**
	 * Holds the position from when playback started, so the flag is cleared on the row that was
	 * playing even if another row was bound since.
	 */
	class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {

		int position;

		public MyOnCompletionListener(int position) {
			this.position = position;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			list.get(position).setPlay(false);
			playPostion = -1;
			notifyDataSetChanged();
		}
	}

	class MyOnErrorListener implements MediaPlayer.OnErrorListener {

		int position;

		public MyOnErrorListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			list.get(position).setPlay(false);
			notifyDataSetChanged();
			Toast.makeText(context, R.string.play_failed, Toast.LENGTH_SHORT).show();
			playPostion = -1;
			// Returning false lets MediaPlayer go on to call the completion listener as well,
			// which clears the same state again.
			return false;
		}
	}

	private class ViewHolder {
		private ImageView imgHead, imgIcon, imgDel, imgAdd;
		private TextView textView1, textView2;
	}
}
