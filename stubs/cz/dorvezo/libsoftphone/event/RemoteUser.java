// Stand-in for the softphone SDK's remote party of a call.
package cz.dorvezo.libsoftphone.event;

import cz.dorvezo.libsoftphone.contacts.ContactId;

public class RemoteUser
{
	private final String mNumber;
	private final ContactId mContactId;

	public RemoteUser(String number, ContactId contactId)
	{
		mNumber = number;
		mContactId = contactId;
	}

	public String getNumber() { return mNumber; }

	public ContactId getContactId() { return mContactId; }
}
