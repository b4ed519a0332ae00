/*
 * Billing stand-in for the app's payment SDK wrapper com.hp.phone.answer.ePay.epay (outside
 * code: the payment SDK and its signed orders cannot be had). It never pays and credits nothing:
 * android_pay only tells the user that payment is unavailable, so the order stays unpaid.
 */
package com.hp.phone.answer.ePay;

import android.app.Activity;
import android.widget.Toast;

public class epay {
	private final Activity activity;

	public epay(Activity activity) {
		this.activity = activity;
	}

	public void android_pay(double cost, String orderCode) {
		Toast.makeText(activity, "支付功能暂不可用，订单 " + orderCode + " 未支付", Toast.LENGTH_LONG).show();
	}
}
