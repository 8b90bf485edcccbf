/*
 * Shows the settings screen from the prefs XML and mirrors edits into the Study from
 * Study.getInstance. The study and university names are filled in from the model and written back
 * when changed. A degree choice stores the full name from degrees_array, at the index of the
 * chosen value, and also the value itself as the abbreviation. A change of decimal places only
 * broadcasts an intent for other components. The delete entry asks for confirmation, then clears
 * the assistant flag, resets the Study instance and closes the screen.
 */
package de.elrilix.android.mygrades;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.elrilix.android.mygrades.io.Preferences;
import de.elrilix.android.mygrades.model.Study;
import de.elrilix.android.mygrades.stable.R;

public class PreferencesActivity extends SherlockPreferenceActivity
{
	private static final String TAG = "PreferencesActivity";

	private Study mStudy;
	private Preferences mPrefs;

	private EditTextPreference mStudyName;
	private EditTextPreference mUniName;
	private ListPreference mDecimalPlaces;
	private ListPreference mDegree;
	private Preference mDeleteAll;
	private Context mContext;
	private String[] mDegrees;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.settings);

		mContext = this;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mPrefs = new Preferences(mContext);
		mStudy = Study.getInstance(mPrefs);

		// Full degree names, indexed in the same order as the values of the degree list
		// preference.
		mDegrees = getResources().getStringArray(R.array.degrees_array);

		addPreferencesFromResource(R.xml.prefs);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mStudyName = (EditTextPreference) findPreference("prefStudyName");
		// Filling the field from the model makes the edit dialog open with the study's current
		// name rather than an older stored text.
		mStudyName.setText(mStudy.getName());
		mUniName = (EditTextPreference) findPreference("prefUniName");
		mUniName.setText(mStudy.getUniversity());
		mDecimalPlaces = (ListPreference) findPreference("prefDecimalPlaces");
		mDegree = (ListPreference) findPreference("prefDegree");
		mDeleteAll = findPreference("prefDeleteSettings");

		setListeners();

	}

	private void setListeners()
	{
		mStudyName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				mStudy.setName(newValue.toString());
				// Returning true lets the preference keep the new value as well as the model.
				return true;
			}
		});

		mUniName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				mStudy.setUniversity(newValue.toString());
				return true;
			}
		});

		mDecimalPlaces.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{

				// The intent carries only its action string and no extras, so receivers must read
				// the setting themselves.
				Intent intent = new Intent("decimalPlacesChanged");
				mContext.sendBroadcast(intent);

				return true;
			}
		});

		mDegree.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// The index of the chosen value selects the matching full name; choosing the
				// second value gives index 1 and so mDegrees[1].
				int selection = mDegree.findIndexOfValue(newValue.toString());
				
				String degree = mDegrees[selection];

				mStudy.setDegree(degree);
				mStudy.setDegreeAbbr(newValue.toString());
				return true;
			}
		});

		mDeleteAll.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				showDeleteAllDialog();
				// Returning false leaves the click unconsumed, so the preference's default click
				// handling still runs after the dialog opens.
				return false;
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
		// finish statement for the home button
			case android.R.id.home:
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void showDeleteAllDialog()
	{
		String deletedFormat = getResources().getString(R.string.deleteStudyMessage);
		// The current study name is put into the message so the user sees which study will be
		// deleted.
		String deletedMsg = String.format(deletedFormat, mStudy.getName());

		new AlertDialog.Builder(mContext)
				.setTitle(R.string.deleteStudy)
				.setMessage(deletedMsg)
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Clearing this flag marks the assistant as not completed.
						mPrefs.putBoolean(Preferences.PREF_ASSISTENT_PASSED, false);
						String deletedText = getResources().getString(R.string.deleted_successfully);
						// The name is read before resetInstance below so the toast names the study
						// that was just deleted.
						String deletedMsg = String.format(deletedText, mStudy.getName());
						
						Study.resetInstance();
						Toast.makeText(mContext, deletedMsg, Toast.LENGTH_SHORT).show();
						finish();

					}
				}).show();

	}
}
