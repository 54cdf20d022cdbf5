package cz.dorvezo.content;

/**
 * The app's settings that the GUI reads.
 */
public class GuiContext
{
	/**
	 * Keys store by name, so every instance shares these values.
	 */
	public final Key<Boolean> recordingDisabled = Key.bool("recordingDisabled", false);
	public final Key<String> ringTone = Key.string("ringTone", "default");

	public static GuiContext instance()
	{
		return cz.dorvezo.softphone.content.SoftphoneGuiContext.instance();
	}
}
