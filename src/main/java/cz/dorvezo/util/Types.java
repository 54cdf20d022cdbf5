package cz.dorvezo.util;

/**
 * Conversions of loosely typed values.
 */
public final class Types
{
	private Types() {}

	/** A Boolean as is, text "true" or "1" as true, missing or empty as the default. */
	public static boolean toBool(Object value, boolean defaultValue)
	{
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value == null || value.toString().isEmpty()) {
			return defaultValue;
		}
		// "true" in any case counts; anything else, e.g. "yes" or 0, is false, not the default.
		return "1".equals(value.toString()) || Boolean.parseBoolean(value.toString());
	}
}
