/*
 * Shows a dialog-styled activity that asks whether a call stays with the dialer owning an initial
 * phone account or is redirected to this application, and reports the answer over Messenger IPC.
 * showDialog puts the account and a Messenger wrapping the caller's callback into the launch
 * intent. onCreate reads them, fills both options and builds a response Messenger. Option clicks
 * send what -1 and onStart sends what -4, each with the response Messenger as replyTo. Replies
 * with what -2 toggle the progress view and -3 closes the activity; touches outside the root, back
 * and leaving the app also close it.
 */
package cz.dorvezo.softphone.call.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telecom.PhoneAccountHandle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.startup.ActivityNeedsStartupState;
import cz.dorvezo.startup.StartupLifecycle;
import cz.dorvezo.util.ApplicationUtil;

/**
 * The {@link CallRedirectionDialog} is an activity that lets the user choose whether a call is
 * handled by the dialer of the initial phone account or redirected to this application.
 * <p>
 * When no initial phone account is given, no choice is offered and only the progress view
 * for redirecting to this application is shown.
 */

@ActivityNeedsStartupState(StartupLifecycle.State.Ready)
public class CallRedirectionDialog extends AppCompatActivity {
	private static final String INITIAL_PHONE_ACCOUNT = "initialPhoneAccount";
	private static final String DIALOG_INTERFACE = "dialogInterface";


	/**
	 * Taken from the launch intent and aimed at the Handler built in showDialog; while it is null
	 * the activity sends nothing.
	 */
	private Messenger mRequestMessenger;
	/**
	 * Passed as replyTo on every outgoing message so the other side can drive this activity
	 * through what -2 and -3.
	 */
	private Messenger mResponseMessenger;

	private ViewGroup mRoot;
	private ViewGroup mInitialOption;
	private ViewGroup mRedirectOption;
	private ViewGroup mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_call_redirection);
		final Intent intent = getIntent();
		// Null when showDialog got no account; this decides between offering the two options and
		// going straight to progress.
		final PhoneAccountHandle initialPhoneAccount = intent.getParcelableExtra(INITIAL_PHONE_ACCOUNT);
		mRequestMessenger = intent.getParcelableExtra(DIALOG_INTERFACE);

		final PackageManager packageManager = getApplicationContext().getPackageManager();

		// Stays null when there is no account or its package is not installed, so the label and
		// icon below fall back to the generic dialer resources.
		ApplicationInfo applicationInfo = null;
		if (initialPhoneAccount != null) {
			try {
				final String packageName = initialPhoneAccount
						.getComponentName()
						.getPackageName();
				applicationInfo = packageManager.getApplicationInfo(packageName, 0);
			}
			catch (PackageManager.NameNotFoundException ignored) {
			}
		}

		final String initialAppName = applicationInfo != null ?
				(String) packageManager.getApplicationLabel(applicationInfo) :
				AndroidUtil.getResources().getString(R.string.current_dialer);

		final String redirectAppName = ApplicationUtil.getApplicationName();

		final Drawable initialAppIcon = applicationInfo != null ?
				packageManager.getApplicationIcon(applicationInfo) :
				AndroidUtil.getDrawable(R.drawable.ic_phone_settings);

		final Drawable redirectAppIcon = AndroidUtil.getApplicationIconDrawable();

		((ImageView) findViewById(R.id.initial_app_icon)).setImageDrawable(initialAppIcon);
		((ImageView) findViewById(R.id.redirection_app_icon)).setImageDrawable(redirectAppIcon);

		((TextView) findViewById(R.id.initial_app_name)).setText(initialAppName);
		((TextView) findViewById(R.id.redirection_app_name)).setText(redirectAppName);

		mRoot = findViewById(R.id.redirection_dialog_root);
		mInitialOption = findViewById(R.id.vg_initial_dialer_option);
		mRedirectOption = findViewById(R.id.vg_redirect_dialer_option);
		mProgress = findViewById(R.id.vg_redirection_dialog_progress);

		if (initialPhoneAccount != null) {
			// One listener serves both options and tells them apart by view id; redirect stays
			// false unless the redirect option was clicked.
			View.OnClickListener listener = viewClicked -> {
				if (mRequestMessenger == null) return;

				final Message message = Message.obtain(null, -1);
				boolean redirect = false;

				if (viewClicked.getId() == R.id.vg_initial_dialer_option) {
					((TextView) (findViewById(R.id.redirection_dialog_progress_title))).setText(
							AndroidUtil
									.getResources()
									.getString(
											R.string
													.notification_call_redirection_with_dialer,
											initialAppName));
				}

				if (viewClicked.getId() == R.id.vg_redirect_dialer_option) {
					((TextView) (findViewById(R.id.redirection_dialog_progress_title))).setText(
							AndroidUtil
									.getResources()
									.getString(
											R.string
													.notification_call_redirection_with_dialer,
											redirectAppName));
					redirect = true;
				}

				// The answer travels as the boolean extra "message": true for redirection, false
				// for the initial dialer.
				final Bundle bundle = new Bundle();
				bundle.putBoolean("message", redirect);
				message.setData(bundle);
				// Read at click time, after onCreate has assigned the field, so clicks always
				// carry the response Messenger.
				message.replyTo = mResponseMessenger;
				// A failed send is ignored and the dialog stays as it is.
				try {
					mRequestMessenger.send(message);
				}
				catch (RemoteException ignored) {

				}
			};

			mInitialOption.setOnClickListener(listener);
			mRedirectOption.setOnClickListener(listener);
		}
		else {
			((TextView) (findViewById(R.id.redirection_dialog_progress_title))).setText(
					AndroidUtil
							.getResources()
							.getString(
									R.string.notification_call_redirection_with_dialer,
									redirectAppName));
			// Without an account there is nothing to choose, so only the progress view is shown.
			showProgress(true);
		}

		// Messages with any other what value are ignored; returning false also passes each message
		// on to the Handler's own handleMessage.
		mResponseMessenger = new Messenger(new Handler(message -> {
			Bundle data = message.getData();
			switch (message.what) {
				case -2:
					// A missing extra counts as false, which shows the options again.
					showProgress(data.getBoolean("message", false));
					break;
				case -3:
					dismiss();
					break;
			}
			return false;
		}));
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Sent on every start, including a return from the background, so the other side gets the
		// response Messenger even before any click.
		if (mRequestMessenger != null) {
			final Message message = Message.obtain(null, -4);
			message.replyTo = mResponseMessenger;
			try {
				mRequestMessenger.send(message);
			}
			catch (RemoteException ignored) {

			}
		}
	}

	public static void showDialog(
			Context context,
			PhoneAccountHandle initialPhoneAccount,
			CallRedirectionDialogInterface dialogInterface) {

		final Intent intent = new Intent(context, CallRedirectionDialog.class);
		// Needed because the context may not be an activity; it puts the dialog in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(INITIAL_PHONE_ACCOUNT, initialPhoneAccount);
		// new Handler(callback) binds to the calling thread's Looper and throws if that thread has
		// none, so showDialog must be called from a looper thread.
		intent.putExtra(DIALOG_INTERFACE, new Messenger(new Handler(dialogInterface)));
		context.startActivity(intent);
	}

	/**
	 * INVISIBLE keeps the space the options take up, while the progress view is GONE when hidden.
	 */
	public void showProgress(boolean inProgress) {
		mInitialOption.setVisibility(inProgress ? View.INVISIBLE : View.VISIBLE);
		mRedirectOption.setVisibility(inProgress ? View.INVISIBLE : View.VISIBLE);
		mProgress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
	}

	public void dismiss() {
		// Removes the whole task created by FLAG_ACTIVITY_NEW_TASK, not just this activity.
		finishAndRemoveTask();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final Rect rect = new Rect();
		mRoot.getHitRect(rect);

		// A press that lands outside the root's hit rectangle closes the dialog, but the event is
		// still dispatched afterwards.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !rect.contains((int) event.getX(), (int) event.getY())) {
			dismiss();
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Called when the user leaves, e.g. with the home button, so the dialog does not linger in
		// the background.
		dismiss();
	}
}
