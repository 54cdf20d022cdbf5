// Stand-in for the softphone SDK's contact id: the contact's source and its id there.
package cz.dorvezo.libsoftphone.contacts;

import java.util.Objects;

public class ContactId
{
	public final String source;
	public final String id;

	public ContactId(String source, String id)
	{
		this.source = source;
		this.id = id;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ContactId && Objects.equals(source, ((ContactId) o).source) && Objects.equals(id, ((ContactId) o).id);
	}

	@Override
	public int hashCode() { return Objects.hash(source, id); }
}
