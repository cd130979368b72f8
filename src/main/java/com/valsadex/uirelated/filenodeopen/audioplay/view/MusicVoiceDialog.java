/*
 * Small volume dialog for the music stream: a seek bar, plus and minus buttons and the hardware
 * volume keys all change AudioManager.STREAM_MUSIC and keep the bar in step. The constructor reads
 * the max and current volume, and onCreate builds the window and bar from them. Any interaction
 * restarts a three-second timer that closes the dialog.
 */
package com.valsadex.uirelated.filenodeopen.audioplay.view;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.valsadex.esaystorage.R;

import java.util.Timer;
import java.util.TimerTask;

public class MusicVoiceDialog extends Dialog implements SeekBar.OnSeekBarChangeListener , View.OnClickListener{
	private SeekBar mSeekBarVoice;
	private AudioManager mAudioManager;
	private int maxVolume, currentVolume;
	private Context mContext;
	/**
	 * Direction codes for operateVoice; any other value only resyncs the bar and restarts the
	 * timer.
	 */
	private int VOICE_UP = 0;
	private int VOICE_DOWN = 1;
	private Timer mTimer ;

	public MusicVoiceDialog(Context context ) {
		super(context , R.style.wdDialog);

		mContext = context;
		// Max and current volume are read here, before onCreate, so initChildValue can size and
		// fill the seek bar.
		initObj();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.musicvoice_dialog);
		initChildValue();
		startTimer();
		setDialogPosition();
	}

	private void setDialogPosition() {
		Window window = this.getWindow();  
        WindowManager.LayoutParams params = window.getAttributes();  
        params.y=-100;//设置y坐标  
        window.setAttributes(params);  
	}
	/**
	 * 初始化对象
	 */
	private void initObj() {
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 初始化子控件
	 */
	private void initChildValue() {
		mSeekBarVoice = findViewById(R.id.voice_progress);  
		mSeekBarVoice.setMax(maxVolume);
		mSeekBarVoice.setProgress(currentVolume);
		mSeekBarVoice.setOnSeekBarChangeListener(this);
		findViewById(R.id.sub).setOnClickListener(this);
		findViewById(androidx.appcompat.R.id.add).setOnClickListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Only user drags write the volume; setProgress calls from operateVoice also land here
		// with fromUser false and are skipped, so they cause no second write. Flags 0 means the
		// system volume panel is not shown.
		if (fromUser) {
		    currentVolume = seekBar.getProgress();
		    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
	                currentVolume, 0); 
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Touching or releasing the bar pushes the auto-close back another 3000 ms.
		startTimer();
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		startTimer();
	}

	private void operateVoice(int direction){
		if(direction==VOICE_DOWN){
			mAudioManager.adjustStreamVolume (AudioManager.STREAM_MUSIC ,  AudioManager.ADJUST_LOWER ,  0);
		}else if(direction == VOICE_UP){
			mAudioManager.adjustStreamVolume (AudioManager.STREAM_MUSIC ,  AudioManager.ADJUST_RAISE ,  0);
		}
		// Reads the volume back rather than stepping the bar itself, since the system clamps the
		// stream at 0 and its max; for example, raising at max leaves both at max.
		int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (volume <= mSeekBarVoice.getMax()) {  
		    mSeekBarVoice.setProgress(volume);   
		}
		startTimer();
	}
	public void addVoice(){
		operateVoice(VOICE_UP);
	}
	public void subVoice(){
		operateVoice(VOICE_DOWN);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == androidx.appcompat.R.id.add) {
			operateVoice(VOICE_UP);
		} else if (id == R.id.sub) {
			operateVoice(VOICE_DOWN);
		}
	}
	/*
	 * 点击音量键时触发
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed here so they step the music stream and the bar; other keys fall
		// through to Dialog's handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				operateVoice(VOICE_UP);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				operateVoice(VOICE_DOWN);
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancels any pending countdown so only the newest one can close the dialog.
	 */
	private void startTimer(){
		if(mTimer!= null){
			mTimer.cancel();
			mTimer =null;

		}
		// The task cancels its own timer, never the field, which the UI thread may have replaced.
		final Timer timer = new Timer();
		mTimer = timer;
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's background thread once 3000 ms pass with no newer restart.
				dismiss();
				timer.cancel();
			}
		} ,3000);
	}

}
