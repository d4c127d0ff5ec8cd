/*
 * Keeps one process-wide instance that tracks push-mail notification data per account and cancels
 * notifications, plus a static list of listeners that are told about pushed mail. Each account
 * maps to one notification id, and that id keys both the data map and the system notification, so
 * reset clears both together. The private helpers build the pieces of a notification: lights,
 * sound and vibration with a three-second quiet window, the tap intent, and the summary text.
 */
package net.cynefen.ares.mail.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.action.BaseActionManager;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.ui.activity.MailDetailActivity;

public class MailNotificationManager {

	private Context context;
	private NotificationManager notificationManager;
	private Map<Integer, List<PushMailInfo>> mailNotificationData;
	private BaseContactManager baseContactManager;
	private Account account;
	private static MailNotificationManager sInstance;
	private static List<PushMailAware> sPushMailAwares = new CopyOnWriteArrayList<>();
	public static final int NOTIFICATION_LED_ON_TIME = 500;
	public static final int NOTIFICATION_LED_OFF_TIME = 2000;
	public static final int MAIL_NOTIFICATION_ID = 8000;

	/**
	 * Only the context from the first call is kept; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static synchronized MailNotificationManager getInstance(
			Context context) {
		if (sInstance == null) {

			sInstance = new MailNotificationManager(context);
		}
		return sInstance;
	}

	private MailNotificationManager(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mailNotificationData = new HashMap<Integer, List<PushMailInfo>>();
		baseContactManager = BaseContactManager.getInstance();
	}

	/**
	 * Ignores a null account. Otherwise it drops the stored mail list and cancels the shown
	 * notification, both found through createNotificationId.
	 */
	public synchronized void reset(Account account) {
		if (account == null) {
			return;
		}
		resetNotificationCount(account);
		cancelNotificaton(account);
	}

	void resetNotificationCount(Account account) {
		mailNotificationData.remove(createNotificationId(account));
	}

	void cancelNotificaton(Account account) {
		if (notificationManager != null) {
			notificationManager.cancel(createNotificationId(account));
		}
	}

	private void setNotificationSoundVibrate(NotificationCompat.Builder builder, boolean doSound,
			boolean doVibrate) {

		// The LED blinks blue, 500 ms on and 2000 ms off, even when sound and vibration are
		// suppressed.
		builder.setLights(Color.BLUE, 500, 2000);

		// Within three seconds of the last notification that sounded, neither sound nor vibration
		// is set, so a burst of mail alerts only once.
		boolean isBetween = isBetween();
		if (!isBetween) {
			if (doSound) {
				Uri ringtone = null;
				int position = GlobalPreferences.getSelectNotifyRingtone();
				// Position 0 selects the sound bundled with the app; any other position n picks
				// entry n-1 of the system notification ringtones.
				if (position == 0) {
					ringtone = Uri.parse("android.resource://"
							+ context.getPackageName() + "/"
							+ R.raw.default_notify);
				} else {
					RingtoneManager ringtoneManager = new RingtoneManager(
							context);
					ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
					// The ringtone cursor is loaded first, because getRingtoneUri reads its
					// entries by index.
					ringtoneManager.getCursor();
					ringtone = ringtoneManager.getRingtoneUri(position - 1);
				}
				// If the chosen entry yields nothing, the first system notification ringtone is
				// used instead.
				if (ringtone == null) {
					RingtoneManager ringtoneManager = new RingtoneManager(
							context);
					ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
					ringtoneManager.getCursor();
					ringtone = ringtoneManager.getRingtoneUri(0);
				}
				builder.setSound(ringtone);
			}
			if (doVibrate) {
				// The pattern alternates waiting and vibrating: 300 ms pause, 300 ms buzz, 300 ms
				// pause, 300 ms buzz.
				builder.setVibrate(new long[] { 300, 300, 300, 300 });
			}
		}

	}

	/**
	 * Returns true when less than 3000 ms have passed since the stored timestamp. The timestamp
	 * moves to now only in the other case, so the window counts from the last notification that
	 * was allowed to sound. Example: a call at 0 ms sounds; a call at 2000 ms is quiet and keeps
	 * 0; a call at 3500 ms sounds and stores 3500.
	 */
	private boolean isBetween() {
		boolean isBetween = false;
		long timestamp = GlobalPreferences.getNotifyTimeStamp();
		if ((System.currentTimeMillis() - timestamp) < 3000) {
			isBetween = true;
		} else {
			GlobalPreferences.setNotifyTimeStamp(System.currentTimeMillis());
		}
		return isBetween;
	}

	/**
	 * With more than one new mail, the intent opens the account's folder view. With a single mail,
	 * it opens the detail screen and passes that mail's fields as extras.
	 */
	private PendingIntent buildNotifyPending(int size, PushMailInfo pushMailInfo) {
		Intent i = null;
		if (size > 1) {
			// 多封新邮件
			i = BaseActionManager.getInstance().actionNotifyMainForIntent(context,
					pushMailInfo.getBelongAccountUuid(), 'a',
					pushMailInfo.getBelongFolder());
		} else {
			i = new Intent(context, MailDetailActivity.class);
			i.putExtra("notify_into_mail", 1);
			i.putExtra("notify_account_mail",
					pushMailInfo.getBelongAccountEmail());
			i.putExtra("notify_mail_id", pushMailInfo.getMail().getId());
			i.putExtra("notify_mail_uid", pushMailInfo.getMail().getUid());
			i.putExtra("notify_mail_mid", pushMailInfo.getMail().getMaId());
			i.putExtra("notify_mail_date", pushMailInfo.getMail().getDate()
					.getTime());
			i.putExtra("notify_mail_from", pushMailInfo.getSenderEmail());
			i.putExtra("notify_mail_to", pushMailInfo.getBelongAccountEmail());
			i.putExtra("notify_mail_subject", pushMailInfo.getMail()
					.getSubject());
			i.putExtra("notify_mail_plain", pushMailInfo.getMail().getPlain());
		}
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The notify id is used as the request code, so each id gets its own pending intent.
		// FLAG_CANCEL_CURRENT replaces an earlier intent with the same id, and FLAG_ONE_SHOT lets
		// it fire only once.
		PendingIntent pi = PendingIntent.getActivity(context,
				pushMailInfo.getNotifyId(), i, PendingIntent.FLAG_ONE_SHOT
				| PendingIntent.FLAG_CANCEL_CURRENT);
		return pi;
	}

	/**
	 * Fills the resource's format string with the given number via String.format.
	 */
	private String formteString(int resId, int number) {
		return String.format(context.getString(resId), number);
	}

	/**
	 * With no sender, the subject alone is returned; otherwise the text is the sender, a colon,
	 * then the subject.
	 */
	private CharSequence buildMessageSummary(CharSequence sender,
			CharSequence subject) {
		if (sender == null) {
			return subject;
		}

		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		spannableStringBuilder.append(sender);
		spannableStringBuilder.append(":");
		spannableStringBuilder.append(subject);
		return spannableStringBuilder;
	}

	private TextAppearanceSpan getEmphasizedSpan(Context context) {
		return new TextAppearanceSpan(context, R.style.emphasized);
	}

	/**
	 * Offsets the base id by the account number, so account number 2 gets 8002.
	 */
	public int createNotificationId(Account account) {
		return MAIL_NOTIFICATION_ID + account.getmAccountNumber();
	}

	/**
	 * The list is copy-on-write, so the loop in notifyPushMail runs over a snapshot even when a
	 * listener registers or releases during a callback.
	 */
	public static synchronized void regiester(PushMailAware pushMailAware) {
		sPushMailAwares.add(pushMailAware);
	}

	public static synchronized void release(PushMailAware pushMailAware) {
		sPushMailAwares.remove(pushMailAware);
	}

	/**
	 * Calls each registered listener in registration order, on the caller's thread, while holding
	 * the class lock.
	 */
	public static synchronized void notifyPushMail(Account account) {
		for (PushMailAware pushMailAware : sPushMailAwares) {
			pushMailAware.onPushMail(account);
		}
	}
}
