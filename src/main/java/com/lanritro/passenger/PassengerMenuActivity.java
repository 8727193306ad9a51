/*
 * Runs the passenger's main screen: a sliding side menu (PassengerMenuListFragment) beside a
 * content frame whose fragment is tracked in mContent and swapped by onMenuSelected, with a
 * separate, shorter position table for operator and business-owner roles. Creation starts device
 * registration (after the phone-state permission on Android M and later), the LocationTracker and
 * BadgeCountService services, two broadcast receivers kept until onDestroy, and a delayed
 * credit-balance request; onResume adds a trip-status receiver that onPause removes. Booking
 * broadcasts set the menu title and, through ApplicationController's shared IS_JOB_* flags, show
 * each trip-stage dialog once, ending in a pending-payment screen or a driver rating. Notification
 * intents, activity results and permission answers are routed to the current fragment or turned
 * into menu changes, and dialogs report back by action key to PassengerDialogDelegate or
 * DialogDelegate.
 */
package com.lanritro.passenger;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanritro.LoginActivity;
import com.lanritro.app.SlidingFragmentActivity;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.dialogs.RateDialog;
import com.lanritro.fcm.RegisterDeviceToAppServer;
import com.lanritro.fragment.NotificationFragment;
import com.lanritro.fragment.SettingsFragment;
import com.lanritro.fragment.SupportFragment;
import com.lanritro.fragment.passenger.AdvanceBookingListFragment;
import com.lanritro.fragment.passenger.BookACarFragment;
import com.lanritro.fragment.passenger.BookingHistoryListFragment;
import com.lanritro.fragment.passenger.EmergencyFragment;
import com.lanritro.fragment.passenger.FareCalculatorFragment;
import com.lanritro.fragment.passenger.FavouriteDriverFragment;
import com.lanritro.fragment.passenger.FavouriteLocationsFragment;
import com.lanritro.fragment.passenger.PassengerMenuListFragment;
import com.lanritro.fragment.passenger.ReferFriendsFragment;
import com.lanritro.lib.SlidingMenu;
import com.lanritro.listeners.MenuSelectedListener;
import com.lanritro.location.LocationTracker;
import com.lanritro.model.AddLocationModel;
import com.lanritro.model.CreditModel;
import com.lanritro.model.DriverLocationModel;
import com.lanritro.model.FareDetailModel;
import com.lanritro.model.MobileMoneyPendingPaymentResponseModel;
import com.lanritro.model.PaymentCompletedResponseModel;
import com.lanritro.model.PendingPaymentResponseModel;
import com.lanritro.model.RateDailogModel;
import com.lanritro.model.UserModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.networking.BadgeCountService;
import com.lanritro.operator.OperatorBookingHistoryFragment;
import com.lanritro.permissions.PermissionDialog;
import com.lanritro.permissions.PermissionUtil;
import com.lanritro.socket.SocketHelper;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.Logger;
import com.lanritro.utils.PaymentGatewayUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class PassengerMenuActivity extends SlidingFragmentActivity implements MenuSelectedListener, AppConstants, ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Public and static, so any class can read it; the current-booking receiver only ever sets it
	 * to false, and pending, new or a missing status leave it unchanged.
	 */
	public static boolean isToStartTimerForDriverLocation;
	/**
	 * The fragment this activity treats as current: instanceof checks on it decide where results,
	 * permissions and broadcasts go. onMenuSelected reassigns it, but loadFragment does not, so a
	 * screen shown through loadFragment leaves this pointing at the previous fragment.
	 */
	public Fragment mContent;
	private PassengerMenuListFragment passengerMenuListFragment;
	/**
	 * Last position passed to onMenuSelected, 0 until the first call.
	 */
	private int selectedItem;
	private UpdateCreditBroadcastReceiver updateCreditBroadcastReceiver;
	private IntentFilter creditUpdateIntentFilter;
	public boolean notificationIntent;
	private ImageView imgDriverImg;
	private PassengerCurrentBookingBroadcastReceiver passengerCurrentBookingBroadcastReceiver;
	private IntentFilter passengerCurrentBookingIntentFilter;
	private ImageView imgDriverImgHollow;
	private TextView txtCurrentBalance;
	/**
	 * Raw JSON from the latest PASSENGER_CURRENT_BOOKING_JSON extra; both booking receivers
	 * overwrite it, and it is null when a broadcast carries no such extra.
	 */
	public String currentBookingJson;

	private CommonInfoDialog commonInfoDialog;

	private ApiCallAsyncTask apiCallAsyncTask, carFareApiCallAsyncTask;
	private PassengerMenuActivity activity;
	private ImageView imgMenuLogo;
	private TextView txtUserName;
	private PassengerDialogDelegate passengerDialogDelegate;
	private CommonMessageDialog commonMessageDialog;
	/**
	 * Action keys handed to dialogs and matched, ignoring case, by PassengerDialogDelegate when a
	 * dialog reports back; PAYMENT_COMPLETED is also the name of the boolean intent extra read in
	 * onCreate and onNewIntent.
	 */
	private String DRIVER_CANCEL = "DRIVER_CANCEL";
	private String RATE_DRIVER = "RATE_DRIVER";
	private String TRIP_STARTED = "TRIP_STARTED";
	private String EXIT_MESSAGE = "EXIT_MESSAGE";
	private String PAYMENT_COMPLETED = "PAYMENT_COMPLETED";
	private RateDialog rateDialog;
	/**
	 * Set by showPermissionDialog and cleared by AllowClickListener; onResume checks it so coming
	 * back to this activity does not stack a second location-permission dialog.
	 */
	private boolean isDialogShowing = false;

	private RegisterDeviceToAppServer registerDeviceToAppServer;
	private PassengerCurrentBookingStatusBroadcastReceiver passengerCurrentBookingStatusBroadcastReceiver;
	private IntentFilter passengerCurrentBookingStatusIntentFilter;
	/**
	 * Role from the stored UserModel, or empty when none is stored; operator or business owner
	 * (ignoring case) switches onMenuSelected to its shorter table and suppresses the in-progress
	 * broadcast.
	 */
	private String userRole;

	private PermissionUtil permissionUtil;
	private PermissionDialog permissionDialog;
	/**
	 * Request codes passed to permissionUtil and dispatched in onRequestPermissionsResult;
	 * permissionUtil.getPermissionName maps each code to the permission string that is checked.
	 */
	public final static int PERMISSION_REQUEST_CALL = 108;
	public final static int PERMISSION_REQUEST_PHONE_STATE = 106;
	public final static int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;
	public final static int PERMISSION_REQUEST_READ_CONTACTS = 123;

	/**
	 * Builds the screen, then picks the first content: a restored mContent, the fare calculator
	 * when its permission flag is set, or booking; intent extras may then move to history,
	 * notifications or a rating dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		registerDeviceToAppServer = new RegisterDeviceToAppServer(getApplicationContext());
		permissionUtil = new PermissionUtil();
		activity = PassengerMenuActivity.this;
		// On Android M and later, device registration waits for the phone-state permission; when
		// it is missing, registration starts only once onRequestPermissionsResult sees
		// PERMISSION_REQUEST_PHONE_STATE granted. Older versions grant permissions at install, so
		// registration starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(activity,
					permissionUtil.getPermissionName(PERMISSION_REQUEST_PHONE_STATE))
					!= PackageManager.PERMISSION_GRANTED) {
				permissionUtil.checkSelfPermission(activity,
						permissionUtil.getPermissionName(PERMISSION_REQUEST_PHONE_STATE),
						PERMISSION_REQUEST_PHONE_STATE);
			} else {
				registerDeviceToAppServer.startRegisteringDevice();
			}
		} else {
			registerDeviceToAppServer.startRegisteringDevice();
		}
		// to start the location service
		Intent intent = new Intent(this.getApplicationContext() , LocationTracker.class);
		this.startService(intent);
		
		// Registered before any fragment is added, so every later back-stack change, including the
		// pop in onMenuSelected, makes the fragment then in content_frame run onResume again.
		getSupportFragmentManager().addOnBackStackChangedListener(getListener());
		setContentView(R.layout.activity_menu);

		// Lays out the content as if the navigation bar were hidden, so views may extend beneath
		// it.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

		passengerDialogDelegate = new PassengerDialogDelegate();
		// Gson returns null when no user data is stored, so each later use of userdata is
		// null-checked and both status and role fall back to an empty string.
		UserModel userdata = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
		String userRequestStatus = "";
		if (userdata != null) {
			userRequestStatus = userdata.getStatus();
		}
		userRole = userdata != null ? userdata.getUserRole() : "";

		// set the Behind View container
		if (findViewById(R.id.menu_frame) == null) {
			// When activity_menu has no menu_frame, the menu lives in the sliding behind view and
			// opens by a swipe from the margin; when the layout already holds menu_frame, the
			// behind view is a blank View and sliding is turned off so the menu stays in place.
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		} else {
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}

		// restore or create the content fragment
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		// With nothing restored, a pending flag from the fare calculator's permission flow opens
		// that screen; the flag is cleared first so later launches start at booking.
		// onMenuSelected(3) then replaces mContent with its own new fragment for position 3 and
		// sets selectedItem, superseding the FareCalculatorFragment built just before.
		if (mContent == null) {
			if (appPreferenceManager.getIsFromFareCalculatorPermission()) {
				appPreferenceManager.setIsFromFareCalculatorPermission(false);
				mContent = new FareCalculatorFragment();
				onMenuSelected(3);
			} else {
				mContent = new BookACarFragment();
			}
		}
		// Commits whichever fragment mContent now holds: restored, chosen above, or set by
		// onMenuSelected.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

		// set the Behind View
		passengerMenuListFragment = new PassengerMenuListFragment(this, selectedItem);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, passengerMenuListFragment).commit();

		// Offsets, shadow and fade are applied in both container cases above.
		setSlidingMenu();

		// Check the extras
		Bundle bundle = getIntent().getExtras();
		// MY_BOOKING_HISTORY selects menu row 1, otherwise IS_TO_NOTIFICATION selects the
		// notification row; both wait 500 ms because the menu fragment was committed with
		// commit(), which runs asynchronously, just above.
		if (bundle != null) {
			boolean isMyBookingHistoryNotification = bundle.getBoolean("MY_BOOKING_HISTORY");
			if (isMyBookingHistoryNotification) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						passengerMenuListFragment.setMenuItem(1);
					}
				}, 500);
			} else {
				boolean isNotification = bundle.getBoolean("IS_TO_NOTIFICATION", false);
				if (isNotification) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							passengerMenuListFragment.setMenuItem(NOTIFICATION_COUNT_PASSENGER_POSITION);
						}
					}, 500);
				}
			}

			// Clear the flag so the rating dialog is not shown again for this intent
			boolean isForDialogRating = bundle.getBoolean(PAYMENT_COMPLETED, false);
			if (isForDialogRating) {
				getIntent().putExtra(PAYMENT_COMPLETED, false);
				String paymentCompletedJSON = bundle.getString("PAYMENT_COMPLETED_JSON", "");
				// Needs responseParser as well as a non-empty JSON string; if either is missing,
				// no rating dialog appears.
				if (!TextUtils.isEmpty(paymentCompletedJSON) && responseParser != null) {
					goToRateDialogAfterPaymentCompleted(paymentCompletedJSON);
				}
			}

		}
		// Service to check for new notification count
		Intent intentBadge = new Intent(activity, BadgeCountService.class);
		startService(intentBadge);

		// Broadcast receivers
		registerBroadCastReceivers();

		// Only a stored status of inprogress (ignoring case) for a user who is neither operator
		// nor business owner triggers the request-in-progress broadcast, posted 500 ms later on
		// the main thread.
		if (userdata != null && userdata.getStatus() != null && (!userRequestStatus.equals("")
				&& userRequestStatus.equalsIgnoreCase("inprogress")) && !userRole.equalsIgnoreCase("operator")
				&& !userRole.equalsIgnoreCase("business owner")) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					sendPassengerRequestInProgressBroadcast();
				}
			}, 500);

		}

		setStatusBar();
		// creditApiCall delays its request by 5 seconds, and every call schedules a request of its
		// own.
		creditApiCall();

	}

	/**
	 * Sends a broadcast with only an action and no extras; it reaches whatever receivers are
	 * registered for that action elsewhere.
	 */
	private void sendPassengerRequestInProgressBroadcast() {
		Intent localIntent = new Intent();
		localIntent.setAction("com.lanritro.passenger.RequestProcessBroadcastReceiver");
		sendBroadcast(localIntent);
	}

	/**
	 * Both receivers are registered on the application context, so they keep receiving while the
	 * activity is paused and are removed only by unregisterBroadcastReceivers in onDestroy.
	 */
	private void registerBroadCastReceivers() {

		passengerCurrentBookingBroadcastReceiver = new PassengerCurrentBookingBroadcastReceiver();
		passengerCurrentBookingIntentFilter = new IntentFilter("com.lanritro.passenger.PassengerCurrentBookingBrodcast");
		getApplicationContext().registerReceiver(passengerCurrentBookingBroadcastReceiver,
				passengerCurrentBookingIntentFilter);

		updateCreditBroadcastReceiver = new UpdateCreditBroadcastReceiver();
		creditUpdateIntentFilter = new IntentFilter("com.lanritro.passenger.CreditUpdateBrodcast");
		getApplicationContext().registerReceiver(updateCreditBroadcastReceiver, creditUpdateIntentFilter);

	}

	/**
	 * Called only from onDestroy; registerBroadCastReceivers must have run first, because
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
	 */
	private void unregisterBroadcastReceivers() {
		getApplicationContext().unregisterReceiver(passengerCurrentBookingBroadcastReceiver);
		getApplicationContext().unregisterReceiver(updateCreditBroadcastReceiver);
	}

	/**
	 * Listens on the same action as the current-booking receiver, so while the activity is resumed
	 * each booking broadcast reaches both receivers. Registered in onResume and removed in
	 * onPause, so trip-stage dialogs appear only while this activity is in the foreground.
	 */
	private void registerBroadcastreceiversTripStatus() {
		passengerCurrentBookingStatusBroadcastReceiver = new PassengerCurrentBookingStatusBroadcastReceiver();
		passengerCurrentBookingStatusIntentFilter = new IntentFilter(
				"com.lanritro.passenger.PassengerCurrentBookingBrodcast");
		getApplicationContext().registerReceiver(passengerCurrentBookingStatusBroadcastReceiver,
				passengerCurrentBookingStatusIntentFilter);
	}

	/**
	 * Must follow registerBroadcastreceiversTripStatus; the onResume then onPause order keeps that
	 * pairing.
	 */
	private void unregisterBroadcastReceiversTripStatus() {
		getApplicationContext().unregisterReceiver(passengerCurrentBookingStatusBroadcastReceiver);
	}

	/**
	 * Position 0 is booking in both role tables; the menu's highlighted row is not changed here.
	 */
	public void setBookingScreen() {
		onMenuSelected(0);
	}

	/**
	 * Fetches car types without a progress bar; CarFareApiCallResult caches the raw response.
	 */
	public void callCarFareApiTask() {
		carFareApiCallAsyncTask = AsyncTaskForRequest.getCarFareApiTask(activity,
				new CarFareApiCallResult());
		carFareApiCallAsyncTask.setProgressBarVisible(false);
		carFareApiCallAsyncTask.execute(carFareApiCallAsyncTask);
	}

	private class CarFareApiCallResult implements ApiCallAsyncTaskDelegate {

		public CarFareApiCallResult() {
		}

		@Override
		public void apiCallResult(String result) {
			// Only a parsed, non-empty list overwrites the cached car-type JSON; a null or empty
			// parse leaves the previous cache in place.
			ArrayList<FareDetailModel> carFareList = responseParser.getCarTypeList(result);
			if (carFareList != null && (carFareList == null || carFareList.size() != 0)) {
				appPreferenceManager.setCarTypeData(result);
			}
		}
	}

	private void setSlidingMenu() {
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindScrollScale(0.7f);
		slidingMenu.setFadeDegree(0.5f);
		slidingMenu.setFadeEnabled(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Replaces the content for a menu position. Operator and business-owner roles use positions 0
	 * to 4, everyone else 0 to 8; mContent is reassigned before the session check below, whatever
	 * its outcome.
	 */
	@Override
	public void onMenuSelected(int position) {
		selectedItem = position;

		Fragment fragment = null;
		// Pops the top back-stack entry, if there is one, so a pushed fragment is not left above
		// the new screen; the pop also fires the back-stack listener.
		getSupportFragmentManager().popBackStackImmediate();

		// The role check ignores case, and an empty role takes the passenger table.
		if (!TextUtils.isEmpty(userRole) && (userRole.equalsIgnoreCase("operator")
				|| userRole.equalsIgnoreCase("business owner"))) {
			switch (position) {
				case 0:
					mContent = new BookACarFragment();
					fragment = mContent;
					// Returning to booking also refreshes the credit balance, 5 seconds later.
					creditApiCall();
					break;
				case 1:
					mContent = new OperatorBookingHistoryFragment();
					fragment = mContent;
					break;
				case 2:
					mContent = new FavouriteDriverFragment();
					fragment = mContent;
					break;
				// A notification asks for the passenger table's position, 7, which is 3 here.
				case 3:
				case NOTIFICATION_COUNT_PASSENGER_POSITION:
					mContent = new NotificationFragment();
					fragment = mContent;
					break;
				case 4:
					mContent = new SettingsFragment();
					fragment = mContent;
					break;
			}
		} else {
			switch (position) {
				case 0:
					mContent = new BookACarFragment();
					fragment = mContent;
					creditApiCall();
					break;
				case 1:
					mContent = new BookingHistoryListFragment();
					fragment = mContent;
					break;
				case 2:
					mContent = new AdvanceBookingListFragment();
					fragment = mContent;
					break;
				case 3:
					mContent = new FareCalculatorFragment();
					fragment = mContent;
					break;
				case 4:
					mContent = new EmergencyFragment();
					fragment = mContent;
					break;
				case 5:
					mContent = new ReferFriendsFragment();
					fragment = mContent;
					// The referral screen refreshes credit as well.
					creditApiCall();
					break;
				case 6:
					mContent = new SupportFragment();
					fragment = mContent;
					break;
				case 7:
					mContent = new NotificationFragment();
					fragment = mContent;
					break;
				case 8:
					mContent = new SettingsFragment();
					fragment = mContent;
					break;
			}
		}

		// With an empty session key the new fragment is not shown: a non-cancelable dialog carries
		// the invalid_session action, which DialogDelegate turns into clearing stored data and
		// returning to login, while mContent already refers to the unshown fragment.
		if (appPreferenceManager.getSessionKey().equals("")) {
			showDialog(activity.getResources().getString(R.string.session_expired), "invalid_session", false);
		} else {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
			// The 50 ms delay closes the sliding menu after the replace has been committed.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					getSlidingMenu().showContent();

				}
			}, 50);
		}
	}

	/**
	 * Each back-stack change calls onResume on the fragment now in content_frame, letting it
	 * refresh after a pop.
	 */
	private FragmentManager.OnBackStackChangedListener getListener() {
		FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				FragmentManager manager = getSupportFragmentManager();

				if (manager != null) {
					Logger.debug("Back stack changed.....");

					Fragment currFrag = (Fragment) manager.findFragmentById(R.id.content_frame);
					currFrag.onResume();
				}
			}
		};
		return result;
	}

	/**
	 * On the booking screen, or with no content, asks before leaving; the EXIT_MESSAGE key makes
	 * PassengerDialogDelegate clear the activity stack. Any other screen goes back to booking and
	 * highlights row 0 instead of exiting.
	 */
	@Override
	public void onBackPressed() {

		if (mContent != null) {
			if (mContent instanceof BookACarFragment) {
				CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity,
						activity.getResources().getString(R.string.no),
						activity.getResources().getString(R.string.yes),
						activity.getResources().getString(R.string.exit_msg), EXIT_MESSAGE, passengerDialogDelegate);
				commonMessageDialog.show();
			} else {
				onMenuSelected(0);
				setMenuItem(0);
			}
		} else {
			CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity,
					activity.getResources().getString(R.string.no),
					activity.getResources().getString(R.string.yes),
					activity.getResources().getString(R.string.exit_msg), EXIT_MESSAGE, passengerDialogDelegate);
			commonMessageDialog.show();
		}

	}

	/**
	 * Only RESULT_OK results are handled. Booking-related codes are forwarded only when that
	 * fragment is current, so a result that arrives after the user switched screens is dropped;
	 * the other codes switch the screen and menu row.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// A missing latitude or longitude extra arrives as 0.
				case RESULT_GET_DESTINATION_FARE_CALCULATOR:
					if (mContent instanceof FareCalculatorFragment) {
						((FareCalculatorFragment) mContent) .setLatLngDataToFareDialog(data.getDoubleExtra("latitude", 0),
								data.getDoubleExtra("longitude", 0), data.getStringExtra("ADDRESS"),
								data.getBooleanExtra("IS_DESTINATION", false));
					}
					break;

				// Position 2 is the advance-booking list in the passenger table.
				case RIDE_LATER_BOOKING:
					onMenuSelected(2);
					setMenuItem(2);
					break;

				case LOW_CREDIT_UPDATE:
					onMenuSelected(0);
					setMenuItem(0);
					break;

				case PLACE_AUTOCOMPLETE_REQUEST_CODE:
					if (mContent instanceof BookACarFragment) {
						mContent.onActivityResult(requestCode, resultCode, data);
					}
					break;

				case FAV_LOCATION_REQUEST_CODE:
					if (mContent instanceof BookACarFragment) {
						mContent.onActivityResult(requestCode, resultCode, data);
					}
					break;

				case RESULT_BOOKING_SUCCESS:
					if (mContent instanceof BookACarFragment) {
						mContent.onActivityResult(requestCode, resultCode, data);
					}
					break;

				case RESULT_GET_DESTINATION:
					if (mContent instanceof BookACarFragment) {
						((BookACarFragment) mContent)
								.setLatLngDataToFareDialog(data.getDoubleExtra("latitude", 0),
										data.getDoubleExtra("longitude", 0), data.getStringExtra("ADDRESS"),
										data.getBooleanExtra("IS_DESTINATION", false));
					}
					break;

				case RESULT_PICK_UP_SUCCESS:
					if (mContent instanceof BookACarFragment) {
						mContent.onActivityResult(requestCode, resultCode, data);
					}
					break;

				case RESULT_DESTINATION_SUCCESS:
					if (mContent instanceof BookACarFragment) {
						mContent.onActivityResult(requestCode, resultCode, data);
					}
					break;

				// Position 3 is the fare calculator in the passenger table and notifications in
				// the operator table.
				case PAYMENT_PROCESS_RESULT:
					onMenuSelected(3);
					setMenuItem(3);
					break;

				case CONTACT_SUCCESS:
					if (mContent instanceof EmergencyFragment) {
						mContent.onActivityResult(requestCode, resultCode, data);
					}
					break;
			}
		}
	}

	/**
	 * Location permission is checked only on the booking screen. On Android M and later, a missing
	 * permission with no rationale due (before any request, or after the user chose not to be
	 * asked again) opens the settings dialog unless one is up, and when a rationale is due nothing
	 * happens here; a granted permission or an older Android tells the fragment to use location.
	 */
	@Override
	protected void onResume() {
		if (mContent instanceof BookACarFragment) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(activity,
						permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION))
						!= PackageManager.PERMISSION_GRANTED) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (!shouldShowRequestPermissionRationale(
								permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION))) {
							if (!isDialogShowing) {
								showPermissionDialog(activity.getResources().getString(R.string.location_permission));
							}
						}
					}
				} else {
					if (mContent instanceof BookACarFragment) {
						((BookACarFragment) mContent).setLocationPermission();
					}
				}
			} else {
				if (mContent instanceof BookACarFragment) {
					((BookACarFragment) mContent).setLocationPermission();
				}
			}
		}
		// Each resume registers a fresh receiver instance, removed again in onPause, and refetches
		// the profile.
		registerBroadcastreceiversTripStatus();
		getPassengerInfo();
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterBroadcastReceiversTripStatus();
		super.onPause();
	}

	/**
	 * setIntent makes getIntent return this latest intent. While the booking fragment's request
	 * progress dialog is showing, the intent is ignored, so a notification cannot navigate away
	 * mid-request. Otherwise the first true flag wins, in the order booking history, current
	 * booking, notifications, payment rating.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		if (mContent instanceof BookACarFragment) {
			ProgressDialog progressDialog = ((BookACarFragment) mContent).requestingProgressDialog;
			if (progressDialog != null && (progressDialog.isShowing())) {
				return;

			}
		}

		// Check the extras
		Bundle bundle = intent.getExtras();
		if (bundle != null) {

			boolean isMyBookingHistoryNotification = bundle.getBoolean("MY_BOOKING_HISTORY");
			boolean isCurrentBookingNotification = bundle.getBoolean("CURRENT_BOOKING");
			boolean isToNotication = bundle.getBoolean("IS_TO_NOTIFICATION");
			boolean isTotalCreditUpdate = bundle.getBoolean("com.lanritro.passenger.CreditUpdateBrodcast");
			boolean isForDialogRating = bundle.getBoolean(PAYMENT_COMPLETED, false);

			// Already on history, the list reloads in place; otherwise only
			// passengerMenuListFragment.setMenuItem(1) is called, unlike the other branches, which
			// call onMenuSelected directly.
			if (isMyBookingHistoryNotification) {
				if (mContent instanceof BookingHistoryListFragment) {
					((BookingHistoryListFragment) mContent).callBookingHistoryTask(true);
				} else {
					passengerMenuListFragment.setMenuItem(1);
				}
			} else if (isCurrentBookingNotification) {
				onMenuSelected(0);

			} else if (isToNotication) {
				// Skipped when notifications are already current, so that screen is not rebuilt.
				if (!(mContent instanceof NotificationFragment)) {
					onMenuSelected(NOTIFICATION_COUNT_PASSENGER_POSITION);
					setMenuItem(NOTIFICATION_COUNT_PASSENGER_POSITION);
				}
			} else if (isForDialogRating) {
				String paymentCompletedDetails = bundle.getString("PAYMENT_COMPLETED_JSON", "");
				if (!TextUtils.isEmpty(paymentCompletedDetails) && responseParser != null) {
					goToRateDialogAfterPaymentCompleted(paymentCompletedDetails);
				}
			}

		}
	}

	/**
	 * Functionality to go to the rate dialog after payment is completed.
	 * 
	 * @param paymentCompletedDetails JSON of the completed payment
	 */
	private void goToRateDialogAfterPaymentCompleted(String paymentCompletedDetails) {
		PaymentCompletedResponseModel paymentCompletedResponseModel = responseParser
				.getPaymentCompletedResponseModel(paymentCompletedDetails);
		// When parsing yields null, no dialog is shown.
		if (paymentCompletedResponseModel != null) {
			showRateDialogAfterPaymentCompleted(paymentCompletedResponseModel);
		}
	}

	/**
	 * Stops the LocationTracker started in onCreate and removes the two application-context
	 * receivers, which would otherwise keep receiving after this activity is gone.
	 */
	@Override
	protected void onDestroy() {

		Intent intent = new Intent(this , LocationTracker.class);
		stopService(intent);
		unregisterBroadcastReceivers();
		super.onDestroy();
	}

	public void setMenuTitle(int position, String title) {
		passengerMenuListFragment.setTitle(position, title);
	}

	public String getTitle(int position) {
		return passengerMenuListFragment.getTitle(position);
	}

	public void setMenuItem(int position) {
		passengerMenuListFragment.setMenuItem(position);
	}

	/**
	 * Always uses '.' as the separator whatever the device locale, with at least two integer and
	 * exactly two fraction digits, rounded half-even: 5.5 gives 05.50, 123.456 gives 123.46 and
	 * 0.125 gives 00.12.
	 */
	public String formatFigureToTwoPlaces(double Value) {
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
		return myFormatter.format(Value);
	}

	/**
	 * Shows a single-button info dialog whose action string comes back to DialogDelegate; only
	 * invalid_session triggers anything there, so an empty action makes it a plain notice.
	 */
	private void showDialog(String message, String action, boolean isCancelable) {

		dismissEarlierDialog();
		commonInfoDialog = new CommonInfoDialog(activity,
				activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
		commonInfoDialog.show();
		// Applied after show, so false keeps back presses and outside taps from dismissing the
		// dialog.
		commonInfoDialog.setCancelable(isCancelable);
	}

	private void dismissEarlierDialog() {
	}

	/**
	 * Swaps the content without touching mContent, selectedItem or the back stack, so instanceof
	 * routing in this class still targets the previous screen.
	 */
	public void loadFragment(Fragment fragmentTemp) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragmentTemp).commit();
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				getSlidingMenu().showContent();

			}
		}, 50);
	}

	/**
	 * Receives the action string from dialogs built by showDialog.
	 */
	public class DialogDelegate implements CommunicationInterface {

		public DialogDelegate() {
		}

		@Override
		public void setCommunication(String message) {
			// Clears all stored data and the activity stack, then starts LoginActivity in a new
			// task.
			if (message.equalsIgnoreCase("invalid_session")) {
				AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
				appPreferenceManager.clearAllData();
				clearActivityStack();
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		}
	}

	/**
	 * The same logout as DialogDelegate's invalid_session branch, but without clearActivityStack.
	 */
	private class InvalidSessionAlertDialogOkButtonListener implements AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {
			AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
			appPreferenceManager.clearAllData();

			Intent intent = new Intent(activity, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}
	}

	/**
	 * Posts to the main looper with a 5 second delay, then builds and runs a fresh credit-balance
	 * task; calls made within those 5 seconds each send their own request, and apiCallAsyncTask
	 * keeps only the last task.
	 */
	private void creditApiCall() {

		Handler h = new Handler(getMainLooper());
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new PassengerCreditApiResult());
				apiCallAsyncTask.execute(apiCallAsyncTask);
			}
		}, 5000);
	}

	private class PassengerCreditApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String jsonResponce) {
			// Gson yields null for empty input, in which case nothing changes; otherwise the raw
			// JSON and the credit formatted by CommonUtils are stored before updateCredit
			// refreshes the menu.
			CreditModel creditModel = new Gson().fromJson(jsonResponce,
					CreditModel.class);
			if (creditModel != null) {
				appPreferenceManager.setCreditDetailsData(jsonResponce);
				appPreferenceManager
						.setCreditBalance(
								"" + CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()));
				Log.d("CreditsCall", "PassengerCreditApiResult: credits --> " + CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()));

				updateCredit();
			}
		}
	}

	private class GetPassengerProfileApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug("User details:" + result);
			// A null result, or one containing that HTML prefix, is treated as a failed call and
			// ignored; otherwise a parsed user replaces the stored user data and the menu header
			// is refreshed.
			if (result != null && !result.contains("<!DOCTYPE html><html><head>")) {
				UserModel user = responseParser.getUserModel(result);
				if (user != null) {

					if (appPreferenceManager != null) {
						appPreferenceManager.setUserData(result);
					}
					if (passengerMenuListFragment != null) {
						passengerMenuListFragment.setProfileData();
					}

				}

			}
		}
	}

	/**
	 * Only a stored user role of "5" refreshes the menu credit; any other role leaves the menu
	 * unchanged.
	 */
	public void updateCredit() {

		if (appPreferenceManager.getUserRole().equalsIgnoreCase("5")) {
			if (passengerMenuListFragment != null) {
				passengerMenuListFragment.updateMenuCredit();
			}
		}

	}

	/**
	 * Triggered by the credit-update broadcast registered in onCreate; it re-reads stored values
	 * through updateCredit and does not call the API.
	 */
	private class UpdateCreditBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateCredit();

		}
	}

	/**
	 * Resets the menu's notification badge to 0.
	 */
	public void setPassengerMenuNotificationCount() {
		passengerMenuListFragment.setNotificationCount(0);
	}

	/**
	 * Moves to position 1 without changing the highlighted row.
	 */
	private class AcceptripAlertOkClickListener implements AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {
			onMenuSelected(1);
		}
	}

	private class StartTripAlertOkClickListener implements AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {

		}
	}

	private class EndTripAlertOkClickListener implements AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {

		}
	}

	private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {

		}
	}

	/**
	 * EMERGENCY_CONTACT_MENU_INDEX from AppConstants sets both the content and the highlighted
	 * row.
	 */
	public void loadEmergencyFragment() {
		onMenuSelected(EMERGENCY_CONTACT_MENU_INDEX);
		setMenuItem(EMERGENCY_CONTACT_MENU_INDEX);
	}

	/**
	 * Acts only when the advance-booking list is current.
	 */
	public void showAdvanceTripMessage() {
		if (mContent != null) {
			if (mContent instanceof AdvanceBookingListFragment) {
				((AdvanceBookingListFragment) mContent).showNoDataMessage();
			}
		}
	}

	private class ExitConfirmOkListener implements AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {
			clearActivityStack();
		}
	}

	/**
	 * Runs for every current-booking broadcast while this activity exists: it stores the JSON,
	 * passes it to the booking fragment when that is current, and sets menu row 0's title from the
	 * driver status.
	 */
	private class PassengerCurrentBookingBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			currentBookingJson = intent.getStringExtra("PASSENGER_CURRENT_BOOKING_JSON");
			Logger.debug("Passenger Current booking:" + currentBookingJson);
			DriverLocationModel driverLocationModel = responseParser.getDriverLocationModel(currentBookingJson);

			if (mContent instanceof BookACarFragment) {
				((BookACarFragment) mContent).handleTripStatusResponse(currentBookingJson, false);
			}

			if (driverLocationModel != null && driverLocationModel.getStatus() != null) {
				String previousStatus = driverLocationModel.getStatus();

				// Comparisons ignore case. Accepted, started or arrived & waiting show current
				// booking; pending or new do too but leave the timer flag alone; ended, cancelled
				// by passenger and any other status go back to book a car and disconnect the
				// socket.
				if (previousStatus.equalsIgnoreCase("accepted") || previousStatus.equalsIgnoreCase("started")
						|| previousStatus.equalsIgnoreCase("arrived & waiting")) {

					setMenuTitle(0, activity.getResources().getString(R.string.current_booking));
					isToStartTimerForDriverLocation = false;
				} else if (previousStatus.equalsIgnoreCase("ended")) {
					setMenuTitle(0, activity.getResources().getString(R.string.book_a_car));
					isToStartTimerForDriverLocation = false;
					SocketHelper.getInstance(activity).dissconnectSocket();

				} else if (previousStatus.equalsIgnoreCase("pending") || previousStatus.equalsIgnoreCase("new")) {
					setMenuTitle(0, activity.getResources().getString(R.string.current_booking));
				} else if (previousStatus.equalsIgnoreCase("cancelled by passenger")) {
					setMenuTitle(0, activity.getResources().getString(R.string.book_a_car));
					isToStartTimerForDriverLocation = false;
					SocketHelper.getInstance(activity).dissconnectSocket();
				} else {
					setMenuTitle(0, activity.getResources().getString(R.string.book_a_car));
					isToStartTimerForDriverLocation = false;
					SocketHelper.getInstance(activity).dissconnectSocket();
				}

			} else {
				// Without a parsed status the title resets and the socket disconnects, but the
				// timer flag is left as it was.
				setMenuTitle(0, activity.getResources().getString(R.string.book_a_car));
				SocketHelper.getInstance(activity).dissconnectSocket();
			}
		}
	}

	/**
	 * Registered only while resumed. It shows trip-stage dialogs from the status, using
	 * ApplicationController's static IS_JOB_* flags so a repeated broadcast for the same stage
	 * shows nothing new; each stage clears the flag of the stage before it. Statuses not matched
	 * below, such as pending, are ignored.
	 */
	private class PassengerCurrentBookingStatusBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			currentBookingJson = intent.getStringExtra("PASSENGER_CURRENT_BOOKING_JSON");
			DriverLocationModel driverLocationModel = responseParser.getDriverLocationModel(currentBookingJson);

			if (driverLocationModel != null && driverLocationModel.getStatus() != null) {
				String previousStatus = driverLocationModel.getStatus();
				Logger.debug("in end trip" + previousStatus);

				dismissEarlierDialog();

				// First accepted broadcast of a trip: the booking screen re-queries the request
				// status, while any other screen asks whether to open the trip, and that dialog's
				// TRIP_STARTED key returns to booking. IS_JOB_ACCEPTED then blocks repeats until
				// arrived & waiting or a cancellation clears it.
				if (previousStatus.equalsIgnoreCase("accepted")) {
					ApplicationController.IS_JOB_STARTED = false;

					if (!ApplicationController.IS_JOB_ACCEPTED) {

						if (mContent instanceof BookACarFragment) {
							((BookACarFragment) mContent).callRequestStatusApi(true);
						} else {
							commonMessageDialog = new CommonMessageDialog(activity,
									activity.getResources().getString(R.string.no),
									activity.getResources().getString(R.string.yes),
									activity.getResources().getString(R.string.passenger_trip_acknowledge_msg), TRIP_STARTED,
									passengerDialogDelegate);
							commonMessageDialog.show();
						}

						ApplicationController.IS_JOB_ACCEPTED = true;

					}

				} else if (previousStatus.equalsIgnoreCase("arrived & waiting")) {
					// Shown once per wait: IS_JOB_WAITING stays true until started, a driver
					// cancellation or passenger unavailable clears it. The stored first name is
					// formatted into arrived_waiting_msg, and the empty action makes the dialog
					// informational.
					if (!ApplicationController.IS_JOB_WAITING) {
						ApplicationController.IS_JOB_ACCEPTED = false;

						if (!ApplicationController.IS_JOB_WAITING) {
							String message = String.format(activity.getResources().getString(R.string.arrived_waiting_msg),
									appPreferenceManager.getFirstName());
							showDialog(message, "", true);
							ApplicationController.IS_JOB_WAITING = true;
							ApplicationController.IS_WAITING_ALERT_SHOWED = true;
						}
					}
				} else if (previousStatus.equalsIgnoreCase("started")) {
					ApplicationController.IS_JOB_WAITING = false;

					// The started dialog appears once per trip, but a current history list is
					// refreshed on every started broadcast.
					if (!ApplicationController.IS_JOB_STARTED) {
						commonMessageDialog = new CommonMessageDialog(activity,
								activity.getResources().getString(R.string.no),
								activity.getResources().getString(R.string.yes),
								activity.getResources().getString(R.string.passenger_trip_started_msg), TRIP_STARTED,
								passengerDialogDelegate);
						commonMessageDialog.show();
						ApplicationController.IS_JOB_STARTED = true;
					}

					if (mContent instanceof BookingHistoryListFragment) {
						((BookingHistoryListFragment) mContent).updateBookingHistoyList();
					}

				} else if (previousStatus.equalsIgnoreCase("ended") && ApplicationController.IS_JOB_STARTED) {
					// Reached only while IS_JOB_STARTED is true, and both flags are cleared at
					// once, so a repeated ended broadcast runs the payment or rating flow a single
					// time. Card trips go to the pending-payment check of the configured gateway,
					// with nothing shown when neither gateway is configured; other payment types
					// go straight to the rating dialog.
					ApplicationController.IS_JOB_STARTED = false;
					ApplicationController.IS_JOB_ACCEPTED = false;

					if (driverLocationModel.getPaymentType() == PAYMENT_CARD) {
						if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
							callPendingPaymentApiTask(true, driverLocationModel);
						} else if(PaymentGatewayUtils.isMobileMoneyAsPaymentProvider(activity)){
							callMobileMoneyPendingPaymentApiTask(true, driverLocationModel);
						}
					} else {
						showRateDialog(driverLocationModel);
					}

				} else if (previousStatus.equalsIgnoreCase("cancelled by driver")) {
					// Resets all three flags and the booking map, then shows a dialog whose
					// DRIVER_CANCEL key opens booking history at position 1.
					ApplicationController.IS_JOB_WAITING = false;
					ApplicationController.IS_JOB_STARTED = false;
					ApplicationController.IS_JOB_ACCEPTED = false;
					if (mContent != null && mContent instanceof BookACarFragment) {
						BookACarFragment bookACarFragment = (BookACarFragment) mContent;
						((BookACarFragment) mContent).resetAllViews();
						bookACarFragment.setPassengerMarker();
					}

					commonMessageDialog = new CommonMessageDialog(activity,
							activity.getResources().getString(R.string.no),
							activity.getResources().getString(R.string.yes),
							activity.getResources().getString(R.string.passenger_trip_cancelled_by_driver_msg), DRIVER_CANCEL,
							passengerDialogDelegate);
					commonMessageDialog.show();
				} else if (previousStatus.equalsIgnoreCase("passenger unavailable")) {
					// Flags are cleared on any screen, but the request is cancelled, the map
					// reset, the notice shown and credit refreshed only when the booking screen is
					// current.
					ApplicationController.IS_JOB_WAITING = false;
					ApplicationController.IS_JOB_STARTED = false;
					ApplicationController.IS_JOB_ACCEPTED = false;
					if (mContent instanceof BookACarFragment) {
						((BookACarFragment) mContent).cancelRequestingDialogAndApi();
						((BookACarFragment) mContent).resetAllViews();
						((BookACarFragment) mContent).setPassengerMarker();
						showDialog(activity.getResources().getString(R.string.passenger_unavailable_socket_alert), "", true);

						creditApiCall();

					}
				}
			}
		}
	}

	/**
	 * Handles action keys returned by CommonMessageDialog and RateDialog; keys are compared
	 * ignoring case and an unknown key does nothing.
	 */
	public class PassengerDialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String message) {

			if (message.equalsIgnoreCase(TRIP_STARTED)) {
				if (mContent != null && !(mContent instanceof BookACarFragment)) {
					onMenuSelected(0);
					setMenuItem(0);
				}
			} else if (message.equalsIgnoreCase(RATE_DRIVER)) {

				// On the booking screen the fragment's tourId is used as is, even if empty;
				// elsewhere the stored tour id is used, falling back to
				// ApplicationController.CURRENT_TOUR_ID when it is empty. The id then opens
				// BookingHistoryInvoiceActivity.
				String tourId = "";
				if (mContent instanceof BookACarFragment) {
					tourId = ((BookACarFragment) mContent).tourId;
				} else {
					tourId = appPreferenceManager.getTourId();
					if (TextUtils.isEmpty(tourId)) {
						tourId = ApplicationController.CURRENT_TOUR_ID;
					}
				}

				Logger.debug("Tour id :" + tourId);
				Bundle bundle = new Bundle();
				bundle.putString("tourId", tourId);
				goToActivity(activity, BookingHistoryInvoiceActivity.class, bundle);

			} else if (message.equalsIgnoreCase(DRIVER_CANCEL)) {
				onMenuSelected(1);
			} else if (message.equalsIgnoreCase(EXIT_MESSAGE)) {
				clearActivityStack();
			} else if (message.equalsIgnoreCase(PAYMENT_COMPLETED)) {
				if (mContent != null && !(mContent instanceof BookACarFragment)) {
					onMenuSelected(0);
					setMenuItem(0);
				}
			}

		}

	}

	/**
	 * Each request code follows one pattern: a grant performs the waiting action, a denial with a
	 * rationale due asks again through permissionUtil, and a denial without one, after the user
	 * chose not to be asked again, shows the settings dialog. An empty grantResults array, as when
	 * the request is interrupted, does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// A granted phone-state permission starts the device registration that onCreate held
			// back.
			case PERMISSION_REQUEST_PHONE_STATE:
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						registerDeviceToAppServer.startRegisteringDevice();
					} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (shouldShowRequestPermissionRationale(permissions[0])) {
								permissionUtil.checkSelfPermission(activity,
										permissionUtil.getPermissionName(PERMISSION_REQUEST_PHONE_STATE),
										PERMISSION_REQUEST_PHONE_STATE);
							} else {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									if (!shouldShowRequestPermissionRationale(permissions[0]))
										showPermissionDialog(
												activity.getResources().getString(R.string.phone_permission));
								}
							}
						}
					}
				}
				break;
			// A granted call permission dials the driver only if the booking screen is current.
			case PERMISSION_REQUEST_CALL:
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						if (mContent instanceof BookACarFragment) {
							((BookACarFragment) mContent).callDriverNumber();
						}
					} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (shouldShowRequestPermissionRationale(permissions[0])) {
								permissionUtil.checkSelfPermission(activity,
										permissionUtil.getPermissionName(PERMISSION_REQUEST_CALL), PERMISSION_REQUEST_CALL);
							} else {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									if (!shouldShowRequestPermissionRationale(permissions[0]))
										showPermissionDialog(activity.getResources().getString(R.string.call_permission));
								}
							}
						}
					}
				}
				break;
			// A granted location permission reaches the booking fragment only if it is current.
			case PERMISSION_REQUEST_ACCESS_FINE_LOCATION:
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						if (mContent instanceof BookACarFragment) {
							((BookACarFragment) mContent).setLocationPermission();
						}
					} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (shouldShowRequestPermissionRationale(permissions[0])) {
								permissionUtil.checkSelfPermission(activity,
										permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION),
										PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
							} else {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									if (!shouldShowRequestPermissionRationale(permissions[0]))
										showPermissionDialog(activity.getResources().getString(R.string.location_permission));
								}
							}
						}
					}
				}
				break;
			// A granted contacts permission reaches only a current EmergencyFragment.
			case PERMISSION_REQUEST_READ_CONTACTS:
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						if (mContent instanceof EmergencyFragment) {
							((EmergencyFragment) mContent).setContactPermission();
						}
					} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (shouldShowRequestPermissionRationale(permissions[0])) {
								permissionUtil.checkSelfPermission(activity,
										permissionUtil.getPermissionName(PERMISSION_REQUEST_READ_CONTACTS),
										PERMISSION_REQUEST_READ_CONTACTS);
							} else {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									if (!shouldShowRequestPermissionRationale(permissions[0]))
										showPermissionDialog(activity.getResources().getString(R.string.contacts_permission));
								}
							}
						}
					}
				}
				break;

		}
	}

	/**
	 * Closes the dialog, clears isDialogShowing so onResume may show it again later, and opens
	 * this app's settings page.
	 */
	private class AllowClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (permissionDialog != null && permissionDialog.isShowing()) {
				permissionDialog.dismiss();
				isDialogShowing = false;
				goToSettings();
			}
		}
	}

	/**
	 * Declining closes the dialog and calls finishAffinity, which finishes this activity and those
	 * below it in the task that share its affinity.
	 */
	private class CancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (permissionDialog != null && permissionDialog.isShowing()) {
				permissionDialog.dismiss();
				finishAffinity();
			}
		}
	}

	/**
	 * Builds a new dialog on every call and replaces the stored reference; isDialogShowing is set
	 * only when it is shown.
	 */
	private void showPermissionDialog(String errorMessage) {
		permissionDialog = new PermissionDialog(activity, errorMessage,
				new AllowClickListener(), new CancelClickListener());
		if (permissionDialog != null && !permissionDialog.isShowing()) {
			permissionDialog.show();
			isDialogShowing = true;
		}
	}

	/**
	 * Opens the system app-details screen for this package; NO_HISTORY and EXCLUDE_FROM_RECENTS
	 * keep that screen out of the back stack and recent apps once the user leaves it.
	 */
	private void goToSettings() {
		Intent myAppSettings = new Intent();
		myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
		myAppSettings.setData(Uri.parse("package:" + activity.getPackageName()));
		myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(myAppSettings);
	}

	/**
	 * Refetches the user profile without a progress bar; called on every onResume.
	 */
	private void getPassengerInfo() {
		ApiCallAsyncTask passengerInfoApiCallAsyncTask = AsyncTaskForRequest.
				getUserInfoAsyncTask(activity, new
						GetPassengerProfileApiCallResult());
		passengerInfoApiCallAsyncTask.setProgressBarVisible(false);
		passengerInfoApiCallAsyncTask.execute(passengerInfoApiCallAsyncTask);
	}

	/**
	 * Does nothing once the activity is finishing, so no request or progress message is started
	 * for a closing screen.
	 */
	public void callPendingPaymentApiTask(boolean isTourEnded, DriverLocationModel driverLocationModel) {
		if (activity != null && !activity.isFinishing()) {
			ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.
					getPendingPaymentApiTask(activity, new
							PendingPaymentApiCallResult(isTourEnded, driverLocationModel));
			pendingPaymentApiCallAsyncTask.setProgressBarMessage(getString(R.string.please_wait));
			pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
		}
	}

	private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {

		private boolean isTourEnded;
		private DriverLocationModel driverLocationModel;

		public PendingPaymentApiCallResult(boolean isTourEnded, DriverLocationModel driverLocationModel) {
			this.isTourEnded = isTourEnded;
			this.driverLocationModel = driverLocationModel;
		}

		@Override
		public void apiCallResult(String result) {
			// A response containing the HTML page prefix is treated as a failure and only shows a
			// toast.
			if (result.contains("<!DOCTYPE html><html><head>")) {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG)
						.show();

			} else {
				PendingPaymentResponseModel pendingPaymentResponseModel = responseParser.getPendingPaymentResponseModel(result);
				// Both the pending details and the CCAvenue details must be present. A tour id
				// that is non-empty and, once trimmed, not -1 means a payment is still due and
				// switches to PendingPaymentActivity; otherwise the rating dialog is shown only
				// when the tour has just ended, with the driver's tour id, name and photo.
				if (pendingPaymentResponseModel != null && pendingPaymentResponseModel.getPendingPaymentDetails() != null
						&& pendingPaymentResponseModel.getCcAvenueDetails() != null) {
					if (!TextUtils.isEmpty(pendingPaymentResponseModel.getPendingPaymentDetails().getTourId()) &&
							!pendingPaymentResponseModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
						goToPendingPayment(result);

					} else {
						if (isTourEnded) {
							RateDailogModel rateDailogModel = new RateDailogModel();
							rateDailogModel.setTourId(driverLocationModel.getTourId());
							rateDailogModel.setFirstName(driverLocationModel.getFirstName());
							rateDailogModel.setdPhotoUrl(driverLocationModel.getdPhotoUrl());

							rateDialog = new RateDialog(activity,
									activity.getResources().getString(R.string.rate_popup_later),
									activity.getResources().getString(R.string.rate_popup_submit),
									activity.getResources().getString(R.string.passenger_trip_ended_msg), RATE_DRIVER,
									passengerDialogDelegate, rateDailogModel);
							rateDialog.show();

							// Unlike showRateDialog, this path updates only the marker or the
							// history list; it neither resets the booking views nor refreshes
							// credit.
							if (mContent != null && mContent instanceof BookACarFragment) {
								BookACarFragment bookACarFragment = (BookACarFragment) mContent;
								bookACarFragment.setPassengerMarker();
							} else if (mContent != null && mContent instanceof BookingHistoryListFragment) {
								((BookingHistoryListFragment) mContent).updateBookingHistoyList();
							}
						}
					}
				} else {
					Toast.makeText(activity,
							activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG)
							.show();

				}
			}
		}
	}

	/**
	 * Takes this activity out of ApplicationController.activityStack before clearActivityStack,
	 * then switches to PendingPaymentActivity with the raw response under
	 * PENDING_PAYMENT_RESPONSE_DETAILS.
	 */
	private void goToPendingPayment(String pendingPaymentResponseModel) {
		if (activity != null) {
			ApplicationController.activityStack.remove(activity);
			clearActivityStack();
		}
		Bundle bundle = new Bundle();
		bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", pendingPaymentResponseModel);
		switchToActivity(activity, PendingPaymentActivity.class, bundle);
	}

	public void loadBookACarFragment() {
		onMenuSelected(0);
		setMenuItem(0);
	}
	
	/**
	 * Used after a non-card trip ends: refreshes credit 5 seconds later, clears the booking map or
	 * refreshes history, and shows a RATE_DRIVER dialog whose return opens the trip invoice. It
	 * uses a local dialog and leaves the rateDialog field untouched.
	 */
	public void showRateDialog(DriverLocationModel driverLocationModel) {
		creditApiCall();

		if (mContent instanceof BookACarFragment) {
			BookACarFragment bookACarFragment = (BookACarFragment) mContent;
			bookACarFragment.resetAllViews();
			bookACarFragment.setPassengerMarker();
		}

		if (mContent instanceof BookingHistoryListFragment) {
			((BookingHistoryListFragment) mContent).updateBookingHistoyList();
		}

		RateDailogModel rateDailogModel = new RateDailogModel();
		rateDailogModel.setTourId(driverLocationModel.getTourId());
		rateDailogModel.setFirstName(driverLocationModel.getFirstName());
		rateDailogModel.setdPhotoUrl(driverLocationModel.getdPhotoUrl());

		RateDialog rateDialog = new RateDialog(activity,
				activity.getResources().getString(R.string.rate_popup_later),
				activity.getResources().getString(R.string.rate_popup_submit),
				activity.getResources().getString(R.string.passenger_trip_ended_msg), RATE_DRIVER,
				passengerDialogDelegate, rateDailogModel);
		rateDialog.show();
	}


	/**
	 * Passes an added or deleted favourite location on only when the favourites screen is current;
	 * otherwise the update is dropped.
	 */
	public void updateDeleteLocation(AddLocationModel addLocationModel, int selectedAddLocationPosition) {
		if(mContent instanceof FavouriteLocationsFragment){
			((FavouriteLocationsFragment)mContent).updateLocation(addLocationModel, selectedAddLocationPosition);
		}
	}


	/**
	 * Mobile-money counterpart of callPendingPaymentApiTask, with the same finishing guard.
	 */
	public void callMobileMoneyPendingPaymentApiTask(boolean isTourEnded, DriverLocationModel driverLocationModel) {
		if (activity != null && !activity.isFinishing()) {
			ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.
					getMobileMoneyPendingPaymentApiTask(activity, new
							MobileMoneyPendingPaymentApiCallResult(isTourEnded, driverLocationModel));
			pendingPaymentApiCallAsyncTask.setProgressBarMessage(getString(R.string.please_wait));
			pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
		}
	}


	private class MobileMoneyPendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {

		private boolean isTourEnded;
		private DriverLocationModel driverLocationModel;

		public MobileMoneyPendingPaymentApiCallResult(boolean isTourEnded, DriverLocationModel driverLocationModel) {
			this.isTourEnded = isTourEnded;
			this.driverLocationModel = driverLocationModel;
		}

		@Override
		public void apiCallResult(String result) {
			if (result.contains("<!DOCTYPE html><html><head>")) {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG)
						.show();

			} else {
				MobileMoneyPendingPaymentResponseModel pendingPaymentDetailsModel = responseParser
						.getMobileMoneyPendingPaymentResponseModel(result);
				// Unlike the CCAvenue path, only the pending-payment details are required here;
				// the tour-id test and the rating fallback are the same.
				if (pendingPaymentDetailsModel != null && pendingPaymentDetailsModel.getPendingPaymentDetails() != null) {
					if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId()) &&
							!pendingPaymentDetailsModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
						goToMobileMoneyPendingPayment(result);

					} else {
						if (isTourEnded) {
							RateDailogModel rateDailogModel = new RateDailogModel();
							rateDailogModel.setTourId(driverLocationModel.getTourId());
							rateDailogModel.setFirstName(driverLocationModel.getFirstName());
							rateDailogModel.setdPhotoUrl(driverLocationModel.getdPhotoUrl());

							rateDialog = new RateDialog(activity,
									activity.getResources().getString(R.string.rate_popup_later),
									activity.getResources().getString(R.string.rate_popup_submit),
									activity.getResources().getString(R.string.passenger_trip_ended_msg), RATE_DRIVER,
									passengerDialogDelegate, rateDailogModel);
							rateDialog.show();

							if (mContent != null && mContent instanceof BookACarFragment) {
								BookACarFragment bookACarFragment = (BookACarFragment) mContent;
								bookACarFragment.setPassengerMarker();
							} else if (mContent != null && mContent instanceof BookingHistoryListFragment) {
								((BookingHistoryListFragment) mContent).updateBookingHistoyList();
							}
						}
					}
				} else {
					Toast.makeText(activity,
							activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG)
							.show();

				}
			}

		}
	}

	/**
	 * Same as goToPendingPayment, but opens MobileMoneyPendingPaymentActivity.
	 */
	private void goToMobileMoneyPendingPayment(String pendingPaymentDetailsModel) {
		if (activity != null) {
			ApplicationController.activityStack.remove(activity);
			clearActivityStack();
		}
		Bundle bundle = new Bundle();
		bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", pendingPaymentDetailsModel);
		switchToActivity(activity, MobileMoneyPendingPaymentActivity.class, bundle);
	}

	/**
	 * Function to show the Rate dialog after the payment is completed.
	 * 
	 * @param paymentCompletedResponseModel details of the completed payment
	 */
	public void showRateDialogAfterPaymentCompleted(PaymentCompletedResponseModel paymentCompletedResponseModel) {

		// Driver name and photo come from the payment response, not from a booking broadcast. The
		// PAYMENT_COMPLETED key makes PassengerDialogDelegate return to the booking screen instead
		// of opening the invoice.
		RateDailogModel rateDailogModel = new RateDailogModel();
		rateDailogModel.setTourId(paymentCompletedResponseModel.getTourId());
		rateDailogModel.setFirstName(paymentCompletedResponseModel.getDriverName());
		rateDailogModel.setdPhotoUrl(paymentCompletedResponseModel.getDriverPhotoUrl());

		RateDialog rateDialog = new RateDialog(activity,
				activity.getResources().getString(R.string.rate_popup_later),
				activity.getResources().getString(R.string.rate_popup_submit),
				activity.getResources().getString(R.string.passenger_trip_ended_msg), PAYMENT_COMPLETED,
				passengerDialogDelegate, rateDailogModel);
		rateDialog.show();
	}

}
