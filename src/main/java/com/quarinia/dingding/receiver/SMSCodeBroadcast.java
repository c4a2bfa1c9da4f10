package com.quarinia.dingding.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;

import com.quarinia.dingding.util.SoundManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills in a six-digit code from an incoming SMS. It listens through two paths: the SMS_RECEIVED
 * broadcast and an inbox observer.
 */
public class SMSCodeBroadcast extends BroadcastReceiver {

	public static final String SMS_URI_INBOX = "content://sms/inbox";

	private AfterReceive mAfterReceive;
	private SMSContentObserver mSMSContentObserver;
	private Activity mContext;
	private int index = 0;
	private boolean mbRegist = false;

	public interface AfterReceive {
		void autoFill(String registerCode);
	}

	/**
	 * Both paths post here. Only the first code reaches autoFill; later messages only increase
	 * index. The no-arg Handler binds to the constructing thread's Looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String smsContent = (String) msg.obj;
			index++;
			if (index == 1) {
				mAfterReceive.autoFill(smsContent);
				// 只处理第一条验证码，之后不再监听收件箱
				mContext.getContentResolver().unregisterContentObserver(mSMSContentObserver);
			}
			super.handleMessage(msg);
		};
	};

	public SMSCodeBroadcast() {

	}

	/**
	 * register and unregister need this constructor; the no-arg one leaves mContext null.
	 */
	public SMSCodeBroadcast(Activity context, AfterReceive afterReceive) {
		this.mAfterReceive = afterReceive;
		mSMSContentObserver = new SMSContentObserver(context, handler);
		mContext = context;
	}

	public void register() {
		mContext.getContentResolver().registerContentObserver(Uri.parse(SMS_URI_INBOX), true, mSMSContentObserver);

		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// The highest priority delivers this ordered broadcast here before lower receivers, so
		// abortBroadcast below can withhold it from them.
		filter.setPriority(1000);
		mContext.registerReceiver(this, filter);
		mbRegist = true;
	}

	public void unregister() {
		// The flag makes unregister a no-op when not registered, and safe to call twice.
		if (mbRegist) {
			mContext.getContentResolver().unregisterContentObserver(mSMSContentObserver);
			mContext.unregisterReceiver(this);
			mbRegist = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {

			Object[] myOBJpdus = (Object[]) bundle.get("pdus");
			SmsMessage[] smsMessage = new SmsMessage[myOBJpdus.length];

			for (int i = 0; i < myOBJpdus.length; i++) {
				smsMessage[i] = SmsMessage.createFromPdu((byte[]) myOBJpdus[i]);
				String smsContent = smsMessage[i].getMessageBody();
				// 获取发送方号码
				smsMessage[i].getOriginatingAddress();
				// Takes the six digits that precede "我的微店" anywhere later in the body; for example
				// "123456，我的微店" yields "123456".
				String regEx = "([0-9]{6}).*我的微店";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(smsContent);
				// return inside the loop means only the first match of the first matching PDU is
				// posted.
				while (m.find()) {
					String filterSmsContent = m.group(1);
					Message message = new Message();
					message.obj = filterSmsContent;
					handler.sendMessage(message);

					SoundManager.playSoundByIndex(SoundManager.SOUND_INDEX_SHAKE_MATCH, -1, -1);
					abortBroadcast();
					return;
				}
			}
		}
	}
}
