// Stand-in for the softphone SDK's listener registry: keeps registered listeners and delivers the
// SDK's events to those that implement the matching interface.
package cz.dorvezo.libsoftphone.support;

import cz.dorvezo.commons.Disposable;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Listeners
{
	private final List<Object> mListeners = new ArrayList<>();

	public interface OnCallStateChanged
	{
		void onCallStateChanged(CallEvent call, Call.State state);
	}

	public interface OnNewCall
	{
		void onNewCall(CallEvent call);
	}

	public interface OnMissedCalls
	{
		void onMissedCalls(CallEvent[] calls);
	}

	public static Listeners get()
	{
		return SDKServices.get(Listeners.class);
	}

	public Disposable register(Object listener)
	{
		mListeners.add(listener);
		return Disposable.fromRunnable(() -> mListeners.remove(listener));
	}

	public <T> void notify(Class<T> type, Consumer<T> event)
	{
		for (Object listener : new ArrayList<>(mListeners)) {
			if (type.isInstance(listener)) {
				event.accept(type.cast(listener));
			}
		}
	}
}
