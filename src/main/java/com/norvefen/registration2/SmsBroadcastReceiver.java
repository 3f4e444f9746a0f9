/*
 * Handles incoming SMS broadcasts. It rebuilds the messages from the "pdus" extra and takes the
 * code from the end of the first message's body, then passes it to a single static listener.
 * Because the listener is static, whichever caller set it last receives every code, and a null
 * listener drops codes. Broadcasts with any other action, no extras, or no PDUs are ignored.
 */
package com.norvefen.registration2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Shared by all receiver instances; setListener replaces it, and a null value turns delivery
	 * off.
	 */
	private static SmsCodeListener listener;
	public SmsBroadcastReceiver() {
		super();
	}

	public static void setListener(SmsCodeListener codeListener){
		listener=codeListener;
	}

	public interface SmsCodeListener{
		void onCodeReceived(String code);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("SMSBroadcastReceiver", "Intent recieved: " + intent.getAction());

		if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs = null;
			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				if (pdus == null) {
					return;
				}
				msgs = new SmsMessage[pdus.length];
				for(int i = 0; i<pdus.length; i++){
					msgs[i]=SmsMessage.createFromPdu((byte[])pdus[i]);
				}
				// Only the first PDU's body is used. A body such as "Your code is 123456" yields
				// "123456", and bodies shorter than 6 characters are skipped.
				if (msgs.length > 0 && msgs[0] != null) {
					Log.i("SMSBroadcastReceiver", "Message recieved");
					String message = msgs[0].getMessageBody();
					// the verification code is the last 6 characters of the message
					if (message != null && message.length() >= 6) {
						String otp = message.substring(message.length()-6, message.length());
						if(listener!=null){
							listener.onCodeReceived(otp);
						}
					}
				}
			}
		}
	}

}
