/*
 * Registers a receiver for incoming SMS and passes the first standalone 6-digit number in a
 * message to the listener. The receiver stays active until cancelGetVerificationCode unregisters
 * it, so the two calls must be paired on the same context.
 */
package com.belvotia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for an incoming SMS and hands its 6-digit code to the listener.
 */
public class VerificationCodeUtils {
	private BroadcastReceiver receiver;

	public void getVerificationCode(Context context, final OnSMSReceiverListener listener) {
		// Each call replaces the stored receiver, so cancel unregisters only the latest one.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				StringBuilder text = new StringBuilder();
				// Multi-part messages are joined so a code split across parts is still found.
				for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
					text.append(message.getMessageBody());
				}
				// The lookarounds require exactly six digits in a row. "code 123456, ref 9876543"
				// gives 123456, while a lone 7-digit run gives nothing.
				Matcher matcher = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)").matcher(text);
				if (matcher.find()) {
					listener.onSMSReceiver(matcher.group());
				}
			}
		};
		// Delivery of SMS_RECEIVED needs the RECEIVE_SMS permission.
		context.registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
	}

	public void cancelGetVerificationCode(Context context) {
		// A second call does nothing, because the field is cleared after unregistering.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public interface OnSMSReceiverListener {
		void onSMSReceiver(String code);
	}
}
