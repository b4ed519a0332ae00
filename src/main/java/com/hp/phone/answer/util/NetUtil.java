/*
 * Asks ConnectivityManager about the active network and stores the last result in a static flag,
 * which getNetState returns without checking again.
 */
package com.hp.phone.answer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {


	//网络状态标识
	private static boolean bNetState = false;

	//联网设计与操作
	public static boolean checkNet(Context context) {
		boolean bExistNet = false;
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectMgr != null) {
			NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
			// isConnectedOrConnecting alone would also accept a network that is still connecting;
			// the State comparison narrows the check to CONNECTED.
			if (netInfo != null && netInfo.isConnectedOrConnecting()
					&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
				bExistNet = true;
				bNetState = true;
			}
		}
		
		if(!bExistNet){
			bNetState = false;
		}
		return bExistNet;
	}
	
	
	public static boolean getNetState(){
		return bNetState; 
	}
}
