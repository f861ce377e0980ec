/*
 * Broadcast receiver that, while enabled, speaks the same continuing-navigation prompt through
 * VoicePlayer when the screen turns off or system dialogs close for the home or lock key. After it
 * handles any broadcast with a non-null action it disables itself, so setEnabled(true) must be
 * called again before it can prompt again.
 */
package com.ixravik.navi.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.VoicePlayer;

public class SystemKeyCode extends BroadcastReceiver {
	private boolean enabled = true;
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		VoicePlayer voicePlayer = VoicePlayer.getInstance(context);
		if(!enabled){
			return;
		}
		String action = intent.getAction();// 得到广播的Action  
	    if (action == null ) return;
	    if(Intent.ACTION_SCREEN_OFF.equals(action)){// screen_off
	    	Log.e("--------", "======定位星途导航1=====");
			voicePlayer.speak("星途持续为您导航");
		}else if(Intent.ACTION_SCREEN_ON.equals(action)){//screen_on

		}else if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
			// The reason extra can be null; in that case, and for recentapps or screen-on, nothing
			// is spoken.
			String reason=intent.getStringExtra("reason");
			if (reason != null) {
				if (reason.equals("homekey")) {// 监听Home键
					Log.e("--------", "======定位星途导航2=====");
					voicePlayer.speak("星途持续为您导航");
				} else if (reason.equals("recentapps")) {// 监听菜单键(Menu)

				} else if (reason.equals("lock")) {// 监听锁屏键
					Log.e("--------", "======定位星途导航3=====");
					voicePlayer.speak("星途持续为您导航");
				}
			}
		}
		// This runs for every non-null action that reaches here, including screen-on and other
		// reasons that speak nothing.
		enabled = false;
	}
}
