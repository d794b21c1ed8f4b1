/*
 * Started, not bound: plays menumusic on a loop from the first start command until the service is
 * destroyed.
 */
package com.pridevia.link.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.pridevia.link.R;

/**
 * 菜单界面的背景音乐：服务运行时循环播放，停止时释放。
 */
public class MusicService extends Service {
	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start finds the player already set, so the music neither restarts nor plays
		// twice.
		if (player == null) {
			player = MediaPlayer.create(this, R.raw.menumusic);
			player.setLooping(true);
			player.start();
		}
		// If the system kills the process, the service is not recreated until something starts it
		// again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
