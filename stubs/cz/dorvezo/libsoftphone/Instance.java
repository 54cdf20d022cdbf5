// Stand-in for the softphone SDK's instance: an in-memory model of the calls, accounts,
// registrations, voicemail, contacts and network that the SDK holds. It places no real call;
// the setters play the SDK's part and notify the registered Listeners as the SDK would.
package cz.dorvezo.libsoftphone;

import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.data.Account;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.DialAction;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.libsoftphone.data.Voicemail;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.RemoteUser;
import cz.dorvezo.libsoftphone.support.Listeners;
import cz.dorvezo.libsoftphone.support.SDKServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Instance
{
	/** The SDK's data of one process. */
	public static class Data
	{
		final Map<Long, CallEvent> calls = new LinkedHashMap<>();
		final Map<Long, Call.State> callStates = new HashMap<>();
		final Map<String, Account> accounts = new LinkedHashMap<>();
		final Map<String, RegistrationState> registrationStates = new HashMap<>();
		final Map<String, Voicemail.Record> voicemails = new HashMap<>();
		final Map<ContactId, Map<String, String>> contacts = new HashMap<>();
		String[] contactSources = new String[0];
		String defaultAccountId;
		cz.dorvezo.libsoftphone.network.Network network = cz.dorvezo.libsoftphone.network.Network.Wifi;
		String wifiSSID = "";
	}

	static Data data()
	{
		return SDKServices.get(Data.class);
	}

	private Instance() {}

	public static final class Calls
	{
		/** Adds a new call in its first state and tells the listeners about it. */
		public static void add(CallEvent call, Call.State state)
		{
			data().calls.put(call.getEventId(), call);
			data().callStates.put(call.getEventId(), state);
			Listeners.get().notify(Listeners.OnNewCall.class, l -> l.onNewCall(call));
			Listeners.get().notify(Listeners.OnCallStateChanged.class, l -> l.onCallStateChanged(call, state));
		}

		public static void setState(CallEvent call, Call.State state)
		{
			data().callStates.put(call.getEventId(), state);
			Listeners.get().notify(Listeners.OnCallStateChanged.class, l -> l.onCallStateChanged(call, state));
		}

		public static void notifyMissedCalls(CallEvent... calls)
		{
			Listeners.get().notify(Listeners.OnMissedCalls.class, l -> l.onMissedCalls(calls));
		}

		public static Call.State getState(CallEvent call)
		{
			return data().callStates.get(call.getEventId());
		}

		public static List<CallEvent> list()
		{
			return new ArrayList<>(data().calls.values());
		}

		/** The video of a call, from its stream's "video" attribute: an SDP direction as seen locally. */
		public static final class VideoAvailability
		{
			public final boolean incoming;
			public final boolean outgoing;

			VideoAvailability(String direction)
			{
				incoming = "sendrecv".equals(direction) || "recvonly".equals(direction);
				outgoing = "sendrecv".equals(direction) || "sendonly".equals(direction);
			}
		}

		public static VideoAvailability isVideoAvailable(CallEvent call)
		{
			return new VideoAvailability(call.getStream().getAttribute("video"));
		}

		/** True when the remote party of an incoming call offered video. */
		public static boolean offersIncomingVideo(CallEvent call)
		{
			return call.getDirection() == CallEvent.DIRECTION_INCOMING && call.getStream().getAttribute("video") != null;
		}

		/** The conferences that calls are joined in; a call in none is a group of its own. */
		public static final class Conferences
		{
			final Map<Long, String> mConferences = new HashMap<>();

			public static String get(CallEvent call)
			{
				return SDKServices.get(Conferences.class).mConferences.get(call.getEventId());
			}

			public static void join(CallEvent call, String conference)
			{
				SDKServices.get(Conferences.class).mConferences.put(call.getEventId(), conference);
			}
		}

		/** Places an outgoing call with the dial action; a null account means the default one. */
		public static void place(String number, String accountId, DialAction action)
		{
			long id = data().calls.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
			CallEvent call = new CallEvent(id, CallEvent.DIRECTION_OUTGOING, accountId != null ? accountId : data().defaultAccountId);
			call.setRemoteUser(new RemoteUser(number, null));
			call.transients.put("dialAction", action);
			add(call, Call.State.Trying);
		}
	}

	public static final class Registration
	{
		public static void addAccount(Account account, RegistrationState state)
		{
			data().accounts.put(account.getId(), account);
			data().registrationStates.put(account.getId(), state);
		}

		public static Account getAccount(String accountId)
		{
			return data().accounts.get(accountId);
		}

		public static List<String> getAccountIds()
		{
			return new ArrayList<>(data().accounts.keySet());
		}

		public static String getDefaultAccountId()
		{
			return data().defaultAccountId;
		}

		public static void setDefaultAccountId(String accountId)
		{
			data().defaultAccountId = accountId;
		}

		public static RegistrationState getRegistrationState(String accountId)
		{
			RegistrationState state = data().registrationStates.get(accountId);
			return state == null ? RegistrationState.NotRegistered : state;
		}

		public static void setRegistrationState(String accountId, RegistrationState state)
		{
			data().registrationStates.put(accountId, state);
		}

		public static Voicemail.Record getVoicemail(String accountId)
		{
			return data().voicemails.get(accountId);
		}

		public static void setVoicemail(String accountId, Voicemail.Record record)
		{
			data().voicemails.put(accountId, record);
		}
	}

	public static final class Contacts
	{
		public static Map<String, String> get(ContactId id)
		{
			return data().contacts.get(id);
		}

		public static void put(ContactId id, Map<String, String> contact)
		{
			data().contacts.put(id, contact);
		}

		public static String[] getSources()
		{
			return data().contactSources;
		}

		public static void setSources(String... sources)
		{
			data().contactSources = sources;
		}
	}

	public static final class Network
	{
		public static cz.dorvezo.libsoftphone.network.Network get()
		{
			return data().network;
		}

		public static void set(cz.dorvezo.libsoftphone.network.Network network)
		{
			data().network = network;
		}

		/** The SSID of the Wi-Fi the device is on. */
		public static String getWifiSSID()
		{
			return data().wifiSSID;
		}

		public static void setWifiSSID(String ssid)
		{
			data().wifiSSID = ssid;
		}
	}
}
