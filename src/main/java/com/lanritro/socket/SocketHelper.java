/*
 * Keeps one shared websocket connection to the app's socket server, registers the user on it, and
 * turns each server text message into a broadcast, a system notification or a logout. getInstance
 * refreshes the shared context, preferences and role on every call. initSocketHelper or the retry
 * timer then open a client whose callbacks (onConnect, onMessage, onDisconnect, onError) all come
 * back to the same singleton. After onConnect the user is registered, and the server's
 * acknowledgement reply marks the socket as registered. A disconnect with code 0, or an error,
 * starts a ten-second retry timer that keeps reconnecting until the socket connects or the stored
 * session key is empty.
 */
package com.lanritro.socket;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;

import com.codebutler.android_websockets.WebSocketClient;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.driver.DriverMenuActivity;
import com.lanritro.fcm.GcmUtils;
import com.lanritro.fcm.PushMessagingService;
import com.lanritro.location.LocationTracker;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.Logger;
import com.lanritro.utils.NetworkUtils;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.ErrorListener;

import org.apache.http.message.BasicNameValuePair;

/**
 * This class is responsible for all the chat sending and receiving.
 */
public class SocketHelper implements WebSocketClient.Listener,AppConstants {

	/**
	 * Created lazily by getInstance and passed as the listener to every client built in
	 * connectChatService, so all socket callbacks land on this one object.
	 */
	private static SocketHelper chatHelper = null;

	private WebSocketClient webSocketClient;

	/**
	 * Whole reply the server sends after registration; onMessage compares it case-insensitively
	 * against the full message, not as a prefix.
	 */
	private static final String REGISTERED = "SRE";
	/**
	 * True only between the registration acknowledgement and the next onDisconnect or onError.
	 */
	private boolean isRegistedred = false;
	/**
	 * Set true in onConnect and false in onDisconnect and onError; it gates both initSocketHelper
	 * and the retry timer's reconnect.
	 */
	private boolean isConnected = false;
	/**
	 * Static and replaced on each getInstance call; broadcasts, services, resources and audio all
	 * go through whichever context was passed last.
	 */
	private static Context context;
	private static AppPreferenceManager appPreferenceManager;

	/**
	 * Message prefixes matched with startsWith in onMessage; where a payload follows, the prefix
	 * plus a comma is stripped, so "PCB,{...}" is forwarded as "{...}".
	 */
	private static final String PASSENGER_CURRENT_BOOKING = "PCB";

	private static final String CANCLE_JOB = "CGB";

	private static final String NEW_JOB = "NGB";
	
	private static final String RIDE_LATER_JOB = "RLNJ";
	
	private static final String SHARE_RIDE_NEW_JOB = "RSNJ";
	
	private static final String CLOSED = "CLOSE";
	
	/**
	 * Read on each getInstance call; the roles "operator" and "business owner" (case-insensitive)
	 * never open a connection.
	 */
	private static String userRole;
	
	private ErrorListener errorListener;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	private Activity activity;

	/**
	 * @return the isRegistedred
	 */
	public boolean isRegistedred() {
		return isRegistedred;
	}

	/**
	 * @param isRegistedred
	 *            the isRegistedred to set
	 */
	public void setRegistedred(boolean isRegistedred) {
		this.isRegistedred = isRegistedred;
	}

	/**
	 * @return the isConnected
	 */
	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * @param isConnected
	 *            the isConnected to set
	 */
	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public WebSocketClient getWebSocketClient() {
		return webSocketClient;
	}

	public void setWebSocketClient(WebSocketClient webSocketClient) {
		this.webSocketClient = webSocketClient;
	}

	protected SocketHelper() {

	}

	/**
	 * Reloads preferences and role and replaces the context on every call, even when the instance
	 * already exists, so later callbacks use the most recent caller's context.
	 */
	public static SocketHelper getInstance(Context context) {
		appPreferenceManager = new AppPreferenceManager(context);
		userRole = appPreferenceManager.getUserRole();
		SocketHelper.context = context;

		if (chatHelper == null) {
			chatHelper = new SocketHelper();
		}
		return chatHelper;
	}

	/**
	 * Does nothing while connected; otherwise connectChatService may still return without
	 * connecting when there is no network or the role is excluded.
	 */
	public void initSocketHelper() {
			if (!isConnected()) {
				connectChatService(errorListener);
			}
	}

	/**
	 * One id shared by all notifications below, so each new notification replaces the one shown
	 * before.
	 */
	public static final int NOTIFICATION_ID = 456789;

	/**
	 * Keeps checkChatServiceConnected from restarting a running timer; onConnect and onDisconnect
	 * clear it.
	 */
	private boolean isStarted;

	private static final long TEN_SECONDS = 10 * 1000;

	/**
	 * The countdown length is the current epoch time in milliseconds, so with a ten-second
	 * interval the timer keeps ticking for a very long span and in practice stops only through
	 * cancel.
	 */
	private SocketCountDownTimer socketCountDownTimer = new SocketCountDownTimer(
			System.currentTimeMillis(), TEN_SECONDS);

	private class SocketCountDownTimer extends CountDownTimer {

		public SocketCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		public void onFinish() {

		}

		public void onTick(long millisUntilFinished) {

				// Reconnects only while disconnected, logged in with a non-empty session key, and
				// not in an excluded role.
				if (!isConnected()
						&& appPreferenceManager.getSessionKey() != null
						&& !appPreferenceManager.getSessionKey().equals("") && !userRole.equalsIgnoreCase("operator") && !userRole.equalsIgnoreCase("business owner")) {
						connectChatService(errorListener);
				} else {
					// Cancelling here leaves isStarted true, so a later retry request starts the
					// timer again only after onConnect or onDisconnect has reset the flag.
					socketCountDownTimer.cancel();
				}
		}
	}

	private void checkChatServiceConnected() {

		if (socketCountDownTimer != null && !isStarted) {
			isStarted = true;
			// Cancelling before start makes the count begin afresh from full length.
			socketCountDownTimer.cancel();
			socketCountDownTimer.start();
		}
	}

	private void connectChatService(final ErrorListener errorListener) {
		if (NetworkUtils.getInstance().isNetworkAvailable(context) && !userRole.equalsIgnoreCase("operator") && !userRole.equalsIgnoreCase("business owner")) {
			// The session key goes into the handshake as a cookie header of the form
			// "session=<key>".
			List<BasicNameValuePair> extraHeaders = Arrays.asList(
				    new BasicNameValuePair("Cookie", "session=" + appPreferenceManager.getSessionKey())
				);
			// Each call builds a new client and replaces the stored reference; the singleton is
			// passed as the listener, so the outcome arrives through onConnect or onError.
			WebSocketClient client = new WebSocketClient(
					URI.create(AbstractApiModel.SOCKET_URL), chatHelper, extraHeaders);
			setWebSocketClient(client);
			getWebSocketClient().connect();
		}

	}

	private String userId;

	@Override
	public void onConnect() {
		Logger.debug("Chat connected");
		// Stops the retry timer and clears isStarted so that a later drop can start it again;
		// registration follows immediately.
		socketCountDownTimer.cancel();
		isStarted = false;
		setConnected(true);
		registerUserToChatService();
	}

	/**
	 * Stops retrying as well as closing the current client, so the socket stays down until
	 * initSocketHelper is called again.
	 */
	public void dissconnectSocket() {
		if (socketCountDownTimer != null) {
			socketCountDownTimer.cancel();
		}
		if (getWebSocketClient() != null) {
			getWebSocketClient().disconnect();
		}
	}

	public void registerUserToChatService() {

		if (appPreferenceManager == null) {
			Logger.debug("Apppreferece manage is null");
		}

		// The user id is stored in the field as well as sent.
		userId = appPreferenceManager.getUserId();

		String deviceToken = GcmUtils.getInstance(context).getRegIdFromPref();
		String sessionKey = appPreferenceManager.getSessionKey();
		// The parts are joined with backticks; for example, user "42", token "t" and session "s"
		// give "REG`42`t`s".
		String registerMessage = createRegisterUserMessage(userId, deviceToken,
				sessionKey);

		SocketMessage chatMessage = new SocketMessage(registerMessage);
		// The register message carries the session key and device token, so it is not logged
		Logger.debug("Chat Message---> register message sent");
		// Needs an open client, which is why onConnect calls this as soon as the connection is up.
		getWebSocketClient().send(chatMessage.toString());

	}

	@Override
	public void onMessage(String message) {
		Logger.debug("Web com.lanritro.socket-->" + message);

		// Checks run in this order, and the first matching prefix wins.
		if (message.equalsIgnoreCase(REGISTERED)) {
			setRegistedred(true);
			Logger.debug(message);
			Intent intent = new Intent();
			intent.setAction("com.lanritro.passenger.SocketStatusBroadcast");
			// Announces readiness with true; onDisconnect sends false under the same action and
			// extra key.
			intent.putExtra("com.lanritro.passenger.SocketStatusBroadcast",
					true);
			context.sendBroadcast(intent);
			
		} else if (message.startsWith(CANCLE_JOB)) {
			sendCancelJobByPassengerNotification();
		} else if (message.startsWith(RIDE_LATER_JOB)) {
			sendNewRideLaterJobNotification();
		} else if (message.startsWith(SHARE_RIDE_NEW_JOB)) {
			// Marks a shared-ride tour in progress and stamps the job time before notifying.
			ApplicationController.IS_SHARE_RIDE_TOUR_IN_PROGRESS = true;
			appPreferenceManager.setNewJobTime(System.currentTimeMillis());
			sendNewShareRidesJobNotification(message);
		} else if (message.startsWith(NEW_JOB)) {
			// A bare "NGB" with no payload is ignored; only "NGB,<payload>" is handled.
			if(!message.equalsIgnoreCase(NEW_JOB)){
				ApplicationController.IS_SHARE_RIDE_TOUR_IN_PROGRESS = false;
				// This local shadows the static field but reads and writes the same stored
				// preferences.
				AppPreferenceManager appPreferenceManager = new AppPreferenceManager(context);
				appPreferenceManager.setNewJobTime(System.currentTimeMillis());
				sendNewJobNotification(message);
			}
		}  else if (message.startsWith(CLOSED)) {
			// Server-initiated close: drop the socket and the retry timer, wipe stored app data,
			// then stop location tracking.
			dissconnectSocket();
			appPreferenceManager.clearAllData();
			Intent intent = new Intent(context.getApplicationContext(), LocationTracker.class);
			context.stopService(intent);
		} else if (message.startsWith(PASSENGER_CURRENT_BOOKING)) {
			// Skipped when the stored role is "6" or empty; otherwise the text after "PCB," is
			// forwarded as JSON.
			if(!appPreferenceManager.getUserRole().equalsIgnoreCase("6") && !appPreferenceManager.getUserRole().equalsIgnoreCase("")){
			Intent intent = new Intent();
			intent.setAction("com.lanritro.passenger.PassengerCurrentBookingBrodcast");
			intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON", message.replace(PASSENGER_CURRENT_BOOKING+",", ""));
			context.sendBroadcast(intent);
			}
		}

	}

	private String createRegisterUserMessage(String userId, String clientId,
			String sessionKey) {
		return "REG`" + userId + "`" + clientId + "`" + sessionKey;
	}

	@Override
	public void onMessage(byte[] data) {
		Logger.debug("New Message Recieved-->" + data.toString());

	}

	@Override
	public void onDisconnect(int code, String reason) {
		// The socket is marked down and unregistered, and any running timer is stopped before a
		// retry is considered.
		Logger.debug("Chat disconnected--->" + code + ":" + reason);
		setConnected(false);
		setRegistedred(false);
		socketCountDownTimer.cancel();
		isStarted = false;
		// Only close code 0 restarts the retry timer; any other code leaves the socket down until
		// initSocketHelper runs.
		if (code == 0) {
			checkChatServiceConnected();
		}
		Intent intent = new Intent();
		intent.setAction("com.lanritro.passenger.SocketStatusBroadcast");
		intent.putExtra("com.lanritro.passenger.SocketStatusBroadcast", false);
		// Listeners learn the socket is down whatever the close code.
		context.sendBroadcast(intent);
	}

	@Override
	public void onError(Exception error) {
		Logger.debug("exeception-->" + error.getMessage());
		// Unlike onDisconnect, the timer is not cancelled first, so a timer already running keeps
		// its schedule and checkChatServiceConnected does nothing.
		setConnected(false);
		setRegistedred(false);
		checkChatServiceConnected();
	}

	private void sendNewJobNotification(String message) {
		// Any open alert dialog is closed first. While the app is paused a system notification is
		// posted; otherwise a broadcast carries the job to the running UI.
		AlertDialogMessage.cancelPreviousAlertDialog();
		if (ApplicationController.IS_PAUSED) {
			// While this flag is true, further new-job messages received while paused post
			// nothing.
			if(!ApplicationController.IS_NEW_JOB_NOTIFICATION_TRIGGERED){
				appPreferenceManager.setNewJobTime(System.currentTimeMillis());
				ApplicationController.IS_NEW_JOB_NOTIFICATION_TRIGGERED = true;
				// The notification stream is raised to maximum before posting and restored right
				// after notify.
				increaseNotificationVolume();

				String notificationMsg = context.getResources()
						.getString(R.string.hi_text)
						+ " "
						+ appPreferenceManager.getFirstName()
						+ " "
						+ appPreferenceManager.getLastName()
						+ ",\n"
						+ context.getString(R.string.new_job_dialog_notification_msg);

				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				Intent intent = new Intent(context, DriverMenuActivity.class);
				intent.putExtra("NEW_JOB_NOTIFICATION", true);
				// Payload without its prefix; for example, "NGB,{...}" becomes "{...}".
				intent.putExtra("TOUR_MODEL", message.replace(NEW_JOB+",", ""));
				// Request code 0 with FLAG_ONE_SHOT: the pending intent can be used only once.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
						.setSmallIcon(PushMessagingService.getNotificationIcon())
						.setContentTitle(context.getString(R.string.app_name))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
						.setContentText(notificationMsg);
				mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound));
				mBuilder.setContentIntent(contentIntent);
				// Set the color
				mBuilder.setColor(context.getResources().getColor( R.color.notification_bg_color));
				mBuilder.setAutoCancel(true);
				mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

				resetNotificationVolume();
			}
		} else {
			Intent intent = new Intent();
			intent.setAction("com.lanritro.passenger.NewJobBroadCast");
			intent.putExtra("TOUR_MODEL", message.replace(NEW_JOB+",", ""));
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * The message has no payload. This notification uses the default sound, vibration and lights
	 * rather than the custom sound, and it does not change the volume.
	 */
	private void sendCancelJobByPassengerNotification() {
		AlertDialogMessage.cancelPreviousAlertDialog();
		if (ApplicationController.IS_PAUSED) {

			String notificationMsg = context.getResources().getString(R.string.hi_text) + " " + appPreferenceManager.getFirstName() + " " + appPreferenceManager.getLastName() + ",\n" + context.getString(R.string.cancel_job_dialog_notification_msg);

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent(context, DriverMenuActivity.class);
			intent.putExtra("CANCEL_JOB_BY_PASSENGER_NOTIFICATION", true);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(PushMessagingService.getNotificationIcon()).setContentTitle(context.getString(R.string.app_name)).setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg)).setContentText(notificationMsg);
			mBuilder.setContentIntent(contentIntent);
			// Set the color
			mBuilder.setColor(context.getResources().getColor(R.color.notification_bg_color));
			mBuilder.setAutoCancel(true);
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());


		} else {
			Intent intent = new Intent();
			intent.setAction("com.lanritro.passenger.CancelJobBroadcast");
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * No trigger flag is checked here, so every ride-later message received while paused posts a
	 * notification.
	 */
	private void sendNewRideLaterJobNotification() {
		AlertDialogMessage.cancelPreviousAlertDialog();
		if (ApplicationController.IS_PAUSED) {
			increaseNotificationVolume();
			
			String notificationMsg = context.getResources()
					.getString(R.string.hi_text) + " "
					+ appPreferenceManager.getFirstName()
					+ " "
					+ appPreferenceManager.getLastName()
					+ ",\n"
					+ context
							.getString(R.string.new_job_dialog_notification_msg);
			
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Intent intent = new Intent(context, DriverMenuActivity.class);
			intent.putExtra("NEW_RIDE_LATER_JOB_NOTIFICATION", true);
			intent.putExtra("com.lanritro.passenger.AdvanceBookingBroadcast", false);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_ONE_SHOT);
			

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(
							PushMessagingService.getNotificationIcon())
					.setContentTitle(context.getString(R.string.app_name))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
					.setContentText(notificationMsg);
			mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound));
			mBuilder.setContentIntent(contentIntent);
			// Set the color
			mBuilder.setColor(context.getResources().getColor(
					R.color.notification_bg_color));
			mBuilder.setAutoCancel(true);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

			resetNotificationVolume();
			
		} else {
			Intent intent = new Intent();
			intent.setAction("com.lanritro.passenger.AdvanceBookingBroadcast");
			intent.putExtra("com.lanritro.passenger.AdvanceBookingBroadcast", false);
			context.sendBroadcast(intent);
		}
	}

	private void sendNewShareRidesJobNotification(String message) {
		AlertDialogMessage.cancelPreviousAlertDialog();
		if (ApplicationController.IS_PAUSED) {

			// Shares the same trigger flag as plain new jobs; the job time was already stamped in
			// onMessage.
			if(!ApplicationController.IS_NEW_JOB_NOTIFICATION_TRIGGERED){
				ApplicationController.IS_NEW_JOB_NOTIFICATION_TRIGGERED = true;
				increaseNotificationVolume();

				String notificationMsg = context
						.getResources()
						.getString(R.string.hi_text)
						+ " "
						+ appPreferenceManager.getFirstName()
						+ " "
						+ appPreferenceManager.getLastName()
						+ ",\n"
						+ context
						.getString(R.string.new_share_rides_job_dialog_notification_msg);

				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				Intent intent = new Intent(context, DriverMenuActivity.class);
				intent.putExtra("NEW_SHARE_RIDES_JOB_NOTIFICATION", true);
				intent.putExtra("com.lanritro.passenger.ShareRidesBookingBroadcast", false);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_ONE_SHOT);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						context)
						.setSmallIcon(
								PushMessagingService.getNotificationIcon())
						.setContentTitle(context.getString(R.string.app_name))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
						.setContentText(notificationMsg);
				mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound));
				mBuilder.setContentIntent(contentIntent);
				// Set the color
				mBuilder.setColor(context.getResources().getColor(
						R.color.notification_bg_color));
				mBuilder.setAutoCancel(true);
				mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
				
				resetNotificationVolume();
			}
		} else {
			Intent intent = new Intent();
			// The shared-ride payload is forwarded only in the foreground broadcast; the paused
			// notification does not carry it.
			intent.putExtra("SHARE_RIDES_MODEL", message.replace(SHARE_RIDE_NEW_JOB+",", ""));
			intent.setAction("com.lanritro.passenger.ShareRidesBookingBroadcast");
			intent.putExtra("com.lanritro.passenger.ShareRidesBookingBroadcast", false);
			context.sendBroadcast(intent);
		}
	}


	/**
	 * Holds the volume saved by the most recent increase; reset restores exactly this value.
	 */
	private int currentNotificationVolume;

	/**
	 * To Increase Notification Volume 
	 */
	public void increaseNotificationVolume() {
		// Saves the current notification volume, then sets the maximum with flags 0, so no volume
		// panel or sound is shown for the change.
		if(context != null){
			AudioManager am =  
					(AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE); 

			//Getting Current Notification Volume
			currentNotificationVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

			//Increasing Notification Value
			am.setStreamVolume(  
					AudioManager.STREAM_NOTIFICATION,   
					am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION),   
					0);
		}
	}

	/**
	 * To Reset Notification Volume 
	 */
	public void resetNotificationVolume() {
		// Restores the volume saved by increaseNotificationVolume; this has no effect on an
		// already-saved value if increase was never called, which leaves the field at 0.
		if(context != null){
			AudioManager am =  
					(AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE); 

			am.setStreamVolume(  
					AudioManager.STREAM_NOTIFICATION,  
					currentNotificationVolume,  
					0);
		}
	}
}
