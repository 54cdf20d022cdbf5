package cz.dorvezo.softphone.content;

import cz.dorvezo.content.GuiContext;
import cz.dorvezo.content.Key;

/**
 * The softphone's settings; the values live in the settings preferences, so every instance reads
 * the same ones.
 */
public class SoftphoneGuiContext extends GuiContext
{
	private static final SoftphoneGuiContext sInstance = new SoftphoneGuiContext();

	public final Key<Boolean> adhocForwarding = Key.bool("adhocForwarding", true);
	public final Key<String> userTabOrder = Key.string("userTabOrder", "");
	public final Key<String> customTabUrl = Key.string("customTabUrl", "");
	public final Key<Boolean> externalBrowserTab = Key.bool("externalBrowserTab", false);
	public final Key<Boolean> linkupMessagingEnabled = Key.bool("linkupMessagingEnabled", false);
	public final Key<String> linkupMessagingUIHost = Key.string("linkupMessagingUIHost", "");
	public final Key<Integer> customTabRefreshIntervalSeconds = Key.integer("customTabRefreshIntervalSeconds", 0);

	public static SoftphoneGuiContext instance()
	{
		return sInstance;
	}

	/** Native outgoing calls: caught ("enabled"), the dial action used, and whether to "ask" first. */
	public final Key<String> catchNewNativeOutgoingCall = Key.string("catchNewNativeOutgoingCall", "disabled");
	public final Key<cz.dorvezo.libsoftphone.data.DialAction> catchNewNativeOutgoingCallAction = new Key<>(
			"catchNewNativeOutgoingCallAction", cz.dorvezo.libsoftphone.data.DialAction.SIP_CALL,
			cz.dorvezo.libsoftphone.data.DialAction::from, action -> action.id);
	public final Key<String> outgoingCallBehavior = Key.string("outgoingCallBehavior", "ask");

	public void resetOutgoingCallHandling()
	{
		catchNewNativeOutgoingCall.reset();
		catchNewNativeOutgoingCallAction.reset();
		outgoingCallBehavior.reset();
	}
}
