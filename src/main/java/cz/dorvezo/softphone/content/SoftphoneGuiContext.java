package cz.dorvezo.softphone.content;

import cz.dorvezo.content.GuiContext;
import cz.dorvezo.content.Key;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.DialAction;
import cz.dorvezo.libsoftphone.network.Network;

import java.util.Arrays;

/**
 * The softphone's settings; the values live in the settings preferences, so every instance reads
 * the same ones.
 */
public class SoftphoneGuiContext extends GuiContext
{
	/**
	 * Created with the class. instance() always returns this one object.
	 */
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

	/**
	 * The default order covers every tab, comma-separated.
	 */
	public final Key<String> tabOrder = Key.string("tabOrder", "keypad,history,contacts,messages,browser,linkup,conferencing");
	public final Key<String> initialTab = Key.string("initialTab", "keypad");
	public final Key<Boolean> smsEnabled = Key.bool("smsEnabled", false);
	public final Key<String> conferencingUrl = Key.string("conferencingUrl", "");

	/** False when the account names Wi-Fi SSIDs (comma-separated) and the device is not on one of them. */
	public boolean isCurrentWifiSSIDAllowed(String accountId)
	{
		// Precondition: accountId names an existing account, because the result is used without a
		// null check.
		String ssids = Instance.Registration.getAccount(accountId).getString("allowedWifiSSIDs");
		// Entries are matched exactly. With "home,office" the SSID "office" is allowed, but with
		// "home, office" only " office" would match.
		return ssids.isEmpty() || (Instance.Network.get() == Network.Wifi
				&& Arrays.asList(ssids.split(",")).contains(Instance.Network.getWifiSSID()));
	}

	/** False when the account names the network types it may use (e.g. "Wifi") and the current one is not among them. */
	public boolean isCommunicationAllowed(String accountId)
	{
		String networks = Instance.Registration.getAccount(accountId).getString("allowedNetworks");
		// Entries are compared with the Network constant's name, so case matters: "Wifi" matches
		// and "wifi" does not.
		return networks.isEmpty() || Arrays.asList(networks.split(",")).contains(Instance.Network.get().name());
	}

	/** Native outgoing calls: caught ("enabled"), the dial action used, and whether to "ask" first. */
	public final Key<String> catchNewNativeOutgoingCall = Key.string("catchNewNativeOutgoingCall", "disabled");
	/**
	 * Stored as the action's id and read back through DialAction.from.
	 */
	public final Key<DialAction> catchNewNativeOutgoingCallAction = new Key<>(
			"catchNewNativeOutgoingCallAction", DialAction.SIP_CALL,
			DialAction::from, action -> action.id);
	public final Key<String> outgoingCallBehavior = Key.string("outgoingCallBehavior", "ask");

	/**
	 * The three settings are reset together, so old and new values never mix.
	 */
	public void resetOutgoingCallHandling()
	{
		catchNewNativeOutgoingCall.reset();
		catchNewNativeOutgoingCallAction.reset();
		outgoingCallBehavior.reset();
	}
}
