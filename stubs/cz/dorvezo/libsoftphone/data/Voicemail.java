// Stand-in for the softphone SDK's voicemail data.
package cz.dorvezo.libsoftphone.data;

public class Voicemail
{
	public static class Record
	{
		public final int newMessages;
		public final int oldMessages;

		public Record(int newMessages, int oldMessages)
		{
			this.newMessages = newMessages;
			this.oldMessages = oldMessages;
		}
	}
}
