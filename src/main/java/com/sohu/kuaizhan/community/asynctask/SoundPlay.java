/*
 * Plays the device's default notification sound once, as a Runnable, using a new MediaPlayer on
 * each run. The sound plays only when the ringer is in normal mode. In silent or vibrate mode, or
 * if any step throws, the player is released without playing.
 */
package com.sohu.kuaizhan.community.asynctask;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.mustafaferhan.debuglog.DebugLog;

public class SoundPlay implements Runnable {
	MediaPlayer mediaPlayer;
	public Context mContext;

	public SoundPlay(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public void run() {
		playSound();
	}

	private void playSound() {
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(mContext, soundUri);
			final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				DebugLog.d("SoundPlay" + String.valueOf(audioManager.getRingerMode()));
				// Played on the alarm stream, so its loudness follows the alarm volume, not the
				// notification volume.
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mediaPlayer.setLooping(false);
				// prepare() is synchronous and must finish before start() is called.
				mediaPlayer.prepare();
				// The player is released when the sound ends, or when playback fails.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayer.start();
			} else {
				mediaPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mediaPlayer.release();
		}
	}
}
