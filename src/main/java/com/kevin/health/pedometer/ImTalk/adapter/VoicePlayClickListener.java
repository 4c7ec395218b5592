/*
 * Plays the voice clip behind one chat message when its row is clicked, and the static isPlaying
 * and currentPlayListener keep one clip playing across all listeners. onClick stops any playing
 * clip, returning if it was this message's, then finds a local file for playVoice, which sets the
 * audio route and starts a MediaPlayer and the icon animation. stopPlayVoice, reached by a click
 * or on completion, undoes this and clears the activity's playMsgId; the activity is cast to
 * IMDetailActivity throughout, so it must be one.
 */
package com.kevin.health.pedometer.ImTalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.kevin.health.pedometer.ImTalk.IMDetailActivity;
import com.kevin.health.pedometer.ImTalk.util.DataHelper;
import com.kevin.health.pedometer.ImTalk.util.ImageDownloader;
import com.kevin.health.pedometer.ImTalk.util.MD5;
import com.kevin.health.pedometer.R;
import com.tencent.android.talk.IMMessage;
import com.tencent.android.talk.VoiceMessage;

import java.io.File;

public class VoicePlayClickListener implements View.OnClickListener {

	IMMessage message;
	VoiceMessage voiceBody;
	ImageView voiceIconView;

	private AnimationDrawable voiceAnimation = null;
	MediaPlayer mediaPlayer = null;
	ImageView iv_read_status;
	private BaseAdapter adapter;
	Activity activity;
	/**
	 * Static, so this and currentPlayListener are shared by every instance and describe whichever
	 * listener started the clip now playing.
	 */
	public static boolean isPlaying = false;

	public static VoicePlayClickListener currentPlayListener = null;
	private int chatType;

	public VoicePlayClickListener(IMMessage message, ImageView v, ImageView iv_read_status, BaseAdapter adapter,
			Activity activity) {
		this.message = message;
		if (message instanceof VoiceMessage) {
			this.voiceBody = (VoiceMessage) message;
		}
		this.iv_read_status = iv_read_status;
		this.adapter = adapter;
		this.voiceIconView = v;
		this.activity = activity;
		this.chatType = message.msgType;

	}

	public void stopPlayVoice() {
		// voiceAnimation is set only in showAnimation, so this expects playVoice to have got that
		// far.
		voiceAnimation.stop();
		// The earpiece mode set for playback ends with it.
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
		if (message.type == 0){
			voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
		}else{
			voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
		}			

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;
		((IMDetailActivity) activity).playMsgId = null;

		// Redraws the rows so the list shows the stopped state.
		adapter.notifyDataSetChanged();

	}

	public void playVoice(String filePath) {
		if (!(new File(filePath).exists())) {
			return;
		}
		((IMDetailActivity) activity).playMsgId = String.valueOf(message.msgId);
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		// Speaker setting on: normal mode with the speakerphone on the ring stream; off: in-call
		// mode routes the clip to the earpiece on the voice-call stream.
		if (DataHelper.getSettingMsgSpeaker) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		} else {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		}
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Released and nulled before stopPlayVoice, so that method's null check skips
					// stopping a player that is already released.
					mediaPlayer.release();
					mediaPlayer = null;
					stopPlayVoice();
				}

			});
			isPlaying = true;
			// Set before start so that a click on another row can find and stop this clip.
			currentPlayListener = this;
			mediaPlayer.start();
			showAnimation();
			// 如果是接收的消息
			if (message.type == 0) {
				// Starting a received clip hides its read-status indicator.
				if (iv_read_status != null && iv_read_status.getVisibility() == View.VISIBLE) {

					iv_read_status.setVisibility(View.INVISIBLE);

				}
			}
		} catch (Exception e) {
			// Nothing plays: the player is released and no message counts as playing.
			mediaPlayer.release();
			mediaPlayer = null;
			((IMDetailActivity) activity).playMsgId = null;
		}

	}

	// show the voice playing animation
	private void showAnimation() {
		if (message.type == 0) {
			voiceIconView.setImageResource(R.anim.voice_from_icon);

		} else {
			voiceIconView.setImageResource(R.anim.voice_to_icon);
		}
		voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
		voiceAnimation.start();
	}

	@Override
	public void onClick(View v) {
		activity.getResources().getString(R.string.Is_download_voice_click_later);
		// Clicking the row that is playing only stops it; clicking another row stops the current
		// clip and then plays this one.
		if (isPlaying) {
			if (((IMDetailActivity) activity).playMsgId != null
					&& ((IMDetailActivity) activity).playMsgId.equals(String.valueOf(message.msgId))) {
				currentPlayListener.stopPlayVoice();
				return;
			}
			currentPlayListener.stopPlayVoice();
		}
		// 自己发送的
		if (message.type == 1) {
			if (voiceBody != null)
				playVoice(voiceBody.localVoicePath);
		} else {// 接收的

			if (voiceBody.localVoicePath != null && !voiceBody.localVoicePath.equals("")) {
				playVoice(voiceBody.localVoicePath);
			} else {
				// A received clip with no local path: the bytes are fetched from the remote path,
				// and the file is then looked up under external storage, named by the MD5 of that
				// path plus .r; if the fetch returns nothing or the file is absent, only a console
				// message is printed.
				byte[] os = ImageDownloader.GetIMG(voiceBody.remoteVoicePath);
				if (os != null && os.length > 0) {
					// 获取关键字
					String str = MD5.MD5Encode(voiceBody.remoteVoicePath);
					// 获取路径
					final String sdPath = Environment.getExternalStorageDirectory().getPath();
					final String path = sdPath + "/tencent/imdemo/resource/" + str + ".r";
					File file = new File(path);
					if (file.exists() && file.isFile()) {
						playVoice(path);
					} else {

						System.err.println("file not exist");
					}
				} else {
					System.err.println("file not exist or INPROGRESS");
				}
			}

		}
	}
}
