/*
 * Shows live decoder statistics of an ijkplayer instance in a table, refreshing every 500 ms while
 * a player is set. setMediaPlayer posts the first update or cancels pending ones. Each update
 * unwraps the player to an IjkMediaPlayer, reads decoder type, frame rates and cache figures, and
 * writes them through setRowValue, which adds a row per title id on first use and updates that row
 * afterwards. Updates stop when the player is null or not ijk-backed, because those paths break
 * before posting the next one.
 */
package com.lorrorex.courser.view.videolive;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.TableLayout;

import com.lorrorex.xshchkt.R;

import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;

public class MediaInfoPanel {
    private MediaInfoTable table;

    // 索引缓存
    private SparseArray<View> rows = new SparseArray<View>();

    private IMediaPlayer mediaPlayer;
    private static final int MSG_UPDATE_INFO = 1;
    // 每500ms刷新一次播放器信息
    private Handler handler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case MSG_UPDATE_INFO: {
		MediaInfoPanel panel = MediaInfoPanel.this;
		if (panel.mediaPlayer == null) {
		    break;
		}

		IjkMediaPlayer mpIjk = null;
		if (panel.mediaPlayer instanceof  IjkMediaPlayer) {
		    mpIjk = (IjkMediaPlayer)panel.mediaPlayer;
		} else if (panel.mediaPlayer instanceof MediaPlayerProxy) {
		    // A MediaPlayerProxy is unwrapped once; any other wrapper ends the update without
		    // rescheduling.
		    IMediaPlayer impl = ((MediaPlayerProxy)panel.mediaPlayer).getInternalMediaPlayer();
		    if (impl != null && impl instanceof IjkMediaPlayer) {
			mpIjk = (IjkMediaPlayer)impl;
		    }
		}

		if (mpIjk == null) {
		    break;
		}

		switch (mpIjk.getVideoDecoder()) {
		case IjkMediaPlayer.FFP_PROPV_DECODER_AVCODEC:
		    setRowValue(R.string.vdec, "avcodec");
		    break;
		case IjkMediaPlayer.FFP_PROPV_DECODER_MEDIACODEC:
		    setRowValue(R.string.vdec, "MediaCodec");
		    break;
		default:
		    // An unrecognised decoder code shows an empty value rather than leaving a stale one.
		    setRowValue(R.string.vdec, "");
		    break;
		}

		float vdps = mpIjk.getVideoOutputFramesPerSecond();
		float vfps = mpIjk.getVideoDecodeFramesPerSecond();
		// Shown as decode rate first, then output rate.
		setRowValue(R.string.fps, String.format(Locale.US, "%.2f / %.2f", vfps, vdps));
		
		long vCacheDuration = mpIjk.getVideoCachedDuration();
		long aCacheDuration = mpIjk.getAudioCachedDuration();
		long vCacheBytes = mpIjk.getVideoCachedBytes();
		long aCacheBytes = mpIjk.getAudioCachedBytes();

		setRowValue(R.string.v_cache,
			String.format(Locale.US, "%s, %s", formatDuration(vCacheDuration), formatSize(vCacheBytes)));
		setRowValue(R.string.a_cache,
			String.format(Locale.US, "%s, %s", formatDuration(aCacheDuration), formatSize(aCacheBytes)));

		long vCachePackets = mpIjk.getVideoCachedPackets();
		long aCachePackets = mpIjk.getAudioCachedPackets();
		setRowValue(R.string.v_cache_packets, String.valueOf(vCachePackets));
		setRowValue(R.string.a_cache_packets, String.valueOf(aCachePackets));

		// Clearing first keeps at most one pending update even if setMediaPlayer also posted one.
		panel.handler.removeMessages(MSG_UPDATE_INFO);
		panel.handler.sendEmptyMessageDelayed(MSG_UPDATE_INFO, 500);
	    }
	    // The update case falls through to here and simply breaks.
	    default:
		break;
	    }
	}
    };

    public MediaInfoPanel(Context context, TableLayout table) {
	this.table = new MediaInfoTable(context, table);
    }

    @SuppressWarnings("unused")
    private void addSection(int sectionTitleId) {
	table.addSectionById(sectionTitleId);
    }

    private void setRowValue(int rowTitleId, String value) {
	// Rows are cached by their string resource id, so each statistic owns exactly one table row.
	View row = rows.get(rowTitleId);
	if (row == null) {
	    row = table.addAltRow(rowTitleId, value);
	    rows.put(rowTitleId, row);
	} else {
	    table.setValue(row, value);
	}
    }

    @SuppressWarnings("unused")
    private void addRow(int rowTitleId) {
	View row = table.addAltRow(rowTitleId, null);
	rows.put(rowTitleId, row);
    }

    /**
     * E.g. 1500 ms gives "1.50 sec" and 800 ms gives "800 msec".
     */
    private static String formatDuration(long ms) {
	if (ms >= 1000) {
	    float sec = ((float) ms) / 1000;
	    return String.format(Locale.US, "%.2f sec", sec);
	} else {
	    return String.format(Locale.US, "%d msec", ms);
	}
    }

    /**
     * Uses decimal units: 250000 gives "0.25 MB", 5000 gives "5.0 KB" and 99 gives "99 B".
     */
    private static String formatSize(long bytes) {
	if (bytes >= 100 * 1000) {
	    return String.format(Locale.US, "%.2f MB", ((float) bytes) / 1000 / 1000);
	} else if (bytes >= 100) {
	    return String.format(Locale.US, "%.1f KB", ((float) bytes) / 1000);
	} else {
	    return String.format(Locale.US, "%d B", bytes);
	}
    }

    public void setMediaPlayer(IMediaPlayer mp) {
	mediaPlayer = mp;
	if (mediaPlayer != null) {
	    // A new player does not cancel an already pending update; the first update that runs
	    // clears the extra message.
	    handler.sendEmptyMessageDelayed(MSG_UPDATE_INFO, 500);
	} else {
	    handler.removeMessages(MSG_UPDATE_INFO);
	}
    }
}
