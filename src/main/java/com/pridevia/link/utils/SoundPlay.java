/*
 * initSounds must run before loadSfx and play. loadSfx maps the game's own sound id to the pool's
 * id, and play looks that id up.
 */
package com.pridevia.link.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * 音效：SoundPool 里载入的短声音，按编号播放，只在 Common.sound 打开时发声。
 */
public class SoundPlay {
	private SoundPool soundPool;
	private SparseIntArray soundMap;

	public void initSounds(Context context) {
		// At most four sounds play at once.
		soundPool = new SoundPool.Builder().setMaxStreams(4)
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME).build()).build();
		soundMap = new SparseIntArray();
	}

	public void loadSfx(Context context, int raw, int id) {
		soundMap.put(id, soundPool.load(context, raw, 1));
	}

	/**
	 * loop 为 0 时播放一次，-1 时循环
	 */
	public int play(int id, int loop) {
		if (!Common.sound)
			return 0;
		// An id that was never loaded looks up 0.
		return soundPool.play(soundMap.get(id), 1, 1, 1, loop, 1f);
	}
}
