package cz.dorvezo.data;

/**
 * A ringtone: its title and what plays it (a content URI, a file path or an open file
 * descriptor); silent when there is nothing to play.
 */
public class RingtoneItem
{
	private final String mTitle;
	private final Object mResource;

	public RingtoneItem(String title, Object resource)
	{
		mTitle = title;
		mResource = resource;
	}

	public String getTitle() { return mTitle; }

	public Object getResource() { return mResource; }

	/**
	 * A null resource, as given for SILENT, means nothing plays.
	 */
	public boolean isSilent() { return mResource == null; }
}
