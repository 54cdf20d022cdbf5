/*
 * Each Key pairs a setting name with a default value and string parse and format functions. get
 * reads the entry from the gui_context preferences and parses it. set formats the value and writes
 * it as text. reset removes the entry, so later reads return the default.
 */
package cz.dorvezo.content;

import android.content.Context;
import android.content.SharedPreferences;

import cz.dorvezo.startup.Embryo;

import java.util.function.Function;

/**
 * One app setting, kept as text in the app's settings preferences; unset reads as its default.
 */
public class Key<T>
{
	/**
	 * SoftphonePreferenceKeyService watches this same file through preferences().
	 */
	public static final String PREFERENCES = "gui_context";

	public final String name;
	private final T mDefaultValue;
	private final Function<String, T> mParse;
	private final Function<T, String> mFormat;

	public Key(String name, T defaultValue, Function<String, T> parse, Function<T, String> format)
	{
		this.name = name;
		mDefaultValue = defaultValue;
		mParse = parse;
		mFormat = format;
	}

	public static Key<String> string(String name, String defaultValue)
	{
		return new Key<>(name, defaultValue, s -> s, s -> s);
	}

	public static Key<Boolean> bool(String name, boolean defaultValue)
	{
		return new Key<>(name, defaultValue, Boolean::parseBoolean, String::valueOf);
	}

	public static Key<Integer> integer(String name, int defaultValue)
	{
		return new Key<>(name, defaultValue, Integer::parseInt, String::valueOf);
	}

	/**
	 * The preferences are looked up again on each call, through Embryo's application context.
	 */
	public static SharedPreferences preferences()
	{
		return Embryo.getApplicationCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public T get()
	{
		String value = preferences().getString(name, null);
		// Example: a bool key holding "yes" reads false, because Boolean.parseBoolean accepts only
		// "true", ignoring case. An integer key holding non-numeric text throws
		// NumberFormatException.
		return value == null ? mDefaultValue : mParse.apply(value);
	}

	public void set(T value)
	{
		// apply() writes to disk in the background, but the in-memory preferences change at once,
		// so a following get already sees the value.
		preferences().edit().putString(name, mFormat.apply(value)).apply();
	}

	public void reset()
	{
		preferences().edit().remove(name).apply();
	}
}
