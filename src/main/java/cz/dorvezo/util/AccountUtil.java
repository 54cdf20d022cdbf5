package cz.dorvezo.util;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Account;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Reads an account's name and forwarding from its settings in the SDK.
 */
public final class AccountUtil
{
	/** Forwarding settings: the *Enabled flags are on when "1", the BroadSoft numbers when set. */
	private static final List<String> FORWARDING = List.of("forwardingEnabled", "forwardingNoAnswerEnabled",
			"forwardingBusyEnabled", "broadsoft.callForwardingNoAnswerNumber", "broadsoft.callForwardingBusyNumber",
			"broadsoft.callForwardingNotReachableNumber");

	private AccountUtil() {}

	public static Optional<String> getAccountName(String accountId)
	{
		// Empty when the SDK has no account with this id.
		return Optional.ofNullable(Instance.Registration.getAccount(accountId)).map(account -> account.getString("title"));
	}

	public static Set<String> getAccountForwardingEnabled(String accountId)
	{
		Account account = Instance.Registration.getAccount(accountId);
		return FORWARDING.stream()
				.filter(key -> key.endsWith("Number") ? !account.getString(key).isEmpty() : "1".equals(account.getString(key)))
				.collect(Collectors.toSet());
	}

	public static boolean isAccountForwardingEnabled(String accountId)
	{
		// True when at least one forwarding key is on.
		return !getAccountForwardingEnabled(accountId).isEmpty();
	}
}
