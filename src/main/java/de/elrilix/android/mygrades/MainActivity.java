/*
 * Launcher activity that hosts a navigation drawer and gates the app behind the setup assistant.
 * onResume starts the assistant for a result whenever the stored passed flag is unset.
 * onActivityResult stores the flag and shows the overview on RESULT_OK, or closes the activity on
 * any other result. Drawer position 0 swaps a fresh overview fragment into the content frame under
 * its tag, and position 1 opens the settings. A receiver registered in onCreate and unregistered
 * in onDestroy finds the overview by that tag and redraws it when the "decimalPlacesChanged"
 * action arrives.
 */
package de.elrilix.android.mygrades;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.elrilix.android.mygrades.fragements.AvgGradeFragment;
import de.elrilix.android.mygrades.io.Preferences;
import de.elrilix.android.mygrades.stable.R;

/**
 * The launcher. Runs the setup assistant until it has been passed, then shows the overview. The
 * drawer opens the overview and the settings.
 */
public class MainActivity extends SherlockFragmentActivity
{
	/**
	 * Request code that onActivityResult matches, so that only the assistant's result sets the
	 * flag or closes the launcher.
	 */
	private static final int REQUEST_ASSISTENT = 1;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * Created in onCreate, before onResume and onActivityResult read the passed flag through it.
	 */
	private Preferences mPrefs;

	/* Redraws the overview when the decimal places setting changes. */
	private BroadcastReceiver mDecimalPlacesReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// This is the same tag that selectItem uses when it replaces the fragment. The result
			// is null while the assistant has not passed yet, and then there is nothing to redraw.
			Fragment overview = getSupportFragmentManager().findFragmentByTag(AvgGradeFragment.TAG);
			if (overview != null)
			{
				((AvgGradeFragment) overview).updateUI(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mPrefs = new Preferences(this);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// The order of these two entries is what selectItem relies on: position 0 is the overview
		// and position 1 is the settings.
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[] { getString(R.string.overview), getString(R.string.settings) }));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				selectItem(position);
			}
		});

		IntentFilter filter = new IntentFilter("decimalPlacesChanged");
		// The overload with flags exists from API 33 on; RECEIVER_NOT_EXPORTED keeps other apps
		// from delivering this action.
		if (Build.VERSION.SDK_INT >= 33)
		{
			registerReceiver(mDecimalPlacesReceiver, filter, RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(mDecimalPlacesReceiver, filter);
		}

		// The overview binds its list only once the assistant has passed.
		if (savedInstanceState == null && mPrefs.getBoolean(Preferences.PREF_ASSISTENT_PASSED, false))
		{
			// After a recreation the fragment manager restores the overview by itself, so the
			// condition skips a saved state; replacing again would stack a second, fresh fragment.
			selectItem(0);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Also after "delete all" in the settings.
		if (!mPrefs.getBoolean(Preferences.PREF_ASSISTENT_PASSED, false) && !isFinishing())
		{
			// onActivityResult runs before onResume, so after the assistant returns the flag is
			// already set, or finish() has already been called; either way the assistant is not
			// started again.
			startActivityForResult(new Intent(this, AssistentActivity.class), REQUEST_ASSISTENT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ASSISTENT)
		{
			if (resultCode == RESULT_OK)
			{
				// Stored before the following onResume checks it.
				mPrefs.putBoolean(Preferences.PREF_ASSISTENT_PASSED, true);
				selectItem(0);
			}
			else
			{
				// A back-out or any other result that is not RESULT_OK ends the launcher, so the
				// app closes without an overview.
				finish();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in onCreate.
		unregisterReceiver(mDecimalPlacesReceiver);
		super.onDestroy();
	}

	/**
	 * Position 0 puts a new overview fragment, with its position as an argument, into the content
	 * frame; any other position starts the settings activity. In both cases the drawer closes
	 * afterwards.
	 */
	private void selectItem(int position)
	{
		if (position == 0)
		{
			Fragment overview = new AvgGradeFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			overview.setArguments(args);
			// The tag is what the receiver and the tests use to look the overview up again.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, overview, AvgGradeFragment.TAG).commit();
		}
		else
		{
			startActivity(new Intent(this, PreferencesActivity.class));
		}
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	public DrawerLayout getDrawerLayout()
	{
		return mDrawerLayout;
	}

	/**
	 * The test base clicks drawer entries through this list.
	 */
	public ListView getDrawerList()
	{
		return mDrawerList;
	}
}
