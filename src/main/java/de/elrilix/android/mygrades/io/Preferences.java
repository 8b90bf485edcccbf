/*
 * Thin wrapper over the app's default SharedPreferences. Each typed getter passes its key and
 * default straight through, and each setter opens an editor, changes one key and calls apply.
 * apply makes the change visible to readers at once, while the disk write happens in the
 * background. Two shown keys hold the assistant's passed flag and the serialized study.
 */
package de.elrilix.android.mygrades.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences, the store the settings screen writes too.
 */
public class Preferences
{
	/**
	 * MainActivity reads and writes PREF_ASSISTENT_PASSED, and Study keeps its JSON under
	 * PREF_JSON_DATA.
	 */
	public static final String PREF_ASSISTENT_PASSED = "assistentPassed";
	public static final String PREF_JSON_DATA = "jsonData";

	private SharedPreferences mPrefs;

	public Preferences(Context context)
	{
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getBoolean(String key, boolean defValue)
	{
		return mPrefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value)
	{
		mPrefs.edit().putBoolean(key, value).apply();
	}

	public int getInt(String key, int defValue)
	{
		return mPrefs.getInt(key, defValue);
	}

	public void putInt(String key, int value)
	{
		mPrefs.edit().putInt(key, value).apply();
	}

	public String getString(String key, String defValue)
	{
		return mPrefs.getString(key, defValue);
	}

	/**
	 * A null value removes the key.
	 */
	public void putString(String key, String value)
	{
		mPrefs.edit().putString(key, value).apply();
	}

	/**
	 * These keys are set by the settings screen, and both read false until it sets them.
	 */
	public boolean isModuleIDEnabled()
	{
		return getBoolean("prefModuleIdShow", false);
	}

	public boolean isAddModuleInSubmenuEnabled()
	{
		return getBoolean("prefAddModuleInSubmenu", false);
	}
}
