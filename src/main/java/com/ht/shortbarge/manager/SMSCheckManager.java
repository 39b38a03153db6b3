/*
 * Runs a 50-second resend countdown on a TextView, and isEnbled stays false until it ends. start
 * restarts the count on a new Timer whose task ticks every second and sends message 1 to the
 * handler, which rewrites the text on the thread that created this object.
 */
package com.ht.shortbarge.manager;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class SMSCheckManager {
	private int num = 50;
	private TextView txtSMSCheckNum;
	private boolean enbled = true;
	private Timer timer;

	public SMSCheckManager(TextView textView) {
		this.txtSMSCheckNum = textView;
		timer =  new Timer(true);
	}

	public void start() {
		enbled = false;
		timer.cancel();
		timer.purge();
		timer = null;
		num = 50;
		timer =  new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				// Trace from 50: the first 50 ticks count down to 0, and the last of them shows
				// the retry label; the 51st tick sets enbled, cancels the task and sends one more
				// update.
				if (num >= 0) {
					if (num > 0) {
						num--;
					} else {
						enbled = true;
						cancel();
					}
					handler.sendMessage(message);
				}
			}
		}, 1000, 1000);
	}

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (num > 0) {
					txtSMSCheckNum.setText(num + "秒后继续发送");
				} else {
					txtSMSCheckNum.setText("获取");
				}
				break;
			case 2:
				txtSMSCheckNum.setText("获取");
			}
			super.handleMessage(msg);
		}
	};

	public boolean isEnbled() {
		return enbled;
	}
}
