/*
 * Plays one raw sound resource through a MediaPlayer and can repeat it on a tick schedule. Each
 * message with what 1 that reaches the handler, as the timer task sends, advances counters that
 * stop the sound and later start it again.
 */
package com.ht.shortbarge.common.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{
	private Context context;
	private MediaPlayer bgPlayer;// 背景音乐
	
	private int source;
	
	private Timer timer;

	public MusicPlayer(Context context, int source){
		this.context = context;
		this.source = source;
	}
	
	public void play(){
		playBgSound(source);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion after an error.
		return false;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
	}
	
	int seconds = 1;
	int jgsecondes = 0;
	
    public void playBgSound(int resId) {
        seconds = 1;
        jgsecondes = 0;
        try {
            bgPlayer = MediaPlayer.create(context, resId);
            bgPlayer.setOnCompletionListener(this);
            bgPlayer.start();
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        }
    }

	public void stopBgSound() {
		if (bgPlayer!=null) {
			if (bgPlayer.isPlaying()) {
				bgPlayer.stop();
			}
			bgPlayer.release();
			bgPlayer = null;
		}
	}
	
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the MusicPlayer,
	 * and that thread must have a Looper. Trace from a fresh play: nine messages take seconds from
	 * 1 to 10, which stops the sound and sets jgsecondes to 1. Four more messages raise jgsecondes
	 * to 5, and that thirteenth message replays the sound, which resets both counters.
	 */
	final Handler handler = new Handler() {  
        @Override
        public void handleMessage(Message msg) { // handle message  
            switch (msg.what) { 
            case 1:
            	seconds++;
            	if(seconds >= 10){
            		stopBgSound();
            		jgsecondes++;
            		if(jgsecondes >= 5){
            			playBgSound(source);
            		}
            	}
            	break;
            }  
            super.handleMessage(msg);  
        }  
	};  
	
    TimerTask task = new TimerTask() {  
        @Override
        public void run() {  
            Message message = new Message();  
            message.what = 1;  
            handler.sendMessage(message);  
        }  
    };
    
    /**
     * Stops and releases the player, then cancels the timer; purge removes the cancelled tasks.
     */
    public void desdroid(){
    	stopBgSound();
        if(timer != null){
        	timer.cancel();
        	timer.purge();
        	timer = null;
        }
    }

}
