package cz.dorvezo.softphone.call.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * The caller's side of {@link CallRedirectionDialog}: receives the dialog's messages (-4 shown,
 * -1 option chosen) and answers through the dialog's messenger (-2 progress, -3 dismiss).
 */
public abstract class CallRedirectionDialogInterface implements Handler.Callback
{
	@Override
	public boolean handleMessage(Message message)
	{
		switch (message.what) {
			case -4:
				onShowDialog(message.replyTo);
				return true;
			// The choice travels as a boolean under the key "message". True means redirect.
			case -1:
				onOptionSelected(message.getData().getBoolean("message"), message.replyTo);
				return true;
		}
		// Returning false lets the Handler fall back to its own handleMessage for other codes.
		return false;
	}

	/** The dialog is shown; the messenger answers it. */
	public void onShowDialog(Messenger onDestroyedCallback) {}

	/** The user chose to redirect the call ({@code modify}) or to keep the initial dialer. */
	public abstract void onOptionSelected(boolean modify, Messenger onDestroyedCallback);

	public void showProgress(boolean inProgress, Messenger dialog)
	{
		// Uses the same "message" key as the option message from the dialog.
		Message message = Message.obtain(null, -2);
		Bundle bundle = new Bundle();
		bundle.putBoolean("message", inProgress);
		message.setData(bundle);
		send(dialog, message);
	}

	public void dismiss(Messenger dialog)
	{
		send(dialog, Message.obtain(null, -3));
	}

	private static void send(Messenger dialog, Message message)
	{
		// Send fails when the dialog's side is gone. The message is then dropped.
		try {
			dialog.send(message);
		}
		catch (RemoteException ignored) {
		}
	}
}
