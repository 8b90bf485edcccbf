/*
 * Runs a step-by-step setup assistant inside one content frame, in which switchContent maps a step
 * constant to a fragment and swaps it in. Each swap goes on the back stack under the fragment's
 * tag, so onBackPressed can pop and then find the newly shown fragment by that name. mContent and
 * mContentTag track the shown fragment and are saved and restored across recreation. A module and
 * semester handed to setLastModuleAndSem are removed from the Study on each popped step. Once the
 * stack is empty, back must be pressed twice within 2.5 seconds to cancel and finish.
 */
package de.elrilix.android.mygrades;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.elrilix.android.mygrades.fragements.AssistentInsertModulesQuestionFragment;
import de.elrilix.android.mygrades.fragements.AssistentNewModuleFragment;
import de.elrilix.android.mygrades.fragements.AssistentStudyFragment;
import de.elrilix.android.mygrades.fragements.AssistentWelcomeFragment;
import de.elrilix.android.mygrades.io.Preferences;
import de.elrilix.android.mygrades.model.Module;
import de.elrilix.android.mygrades.model.Semester;
import de.elrilix.android.mygrades.model.Study;
import de.elrilix.android.mygrades.stable.R;

public class AssistentActivity extends SherlockFragmentActivity
{
	public final static String TAG = AssistentActivity.class.getSimpleName();
	/**
	 * The fragment currently in the frame, or null after the first step has been popped.
	 */
	private Fragment mContent;
	private Preferences mPrefs;
	private Study mStudy;
	/**
	 * Module to undo on back navigation; null means there is nothing to remove.
	 */
	private Module lastModule = null;
	/**
	 * Semester id passed with lastModule to Study.removeModule.
	 */
	private int lastSem = 0;

	/**
	 * True for 2500 ms after a back press on an empty stack; a further press in that window
	 * finishes the activity.
	 */
	boolean doubleBackToExitPressedOnce = false;

	/**
	 * Step ids for switchContent; any other value falls back to the welcome step.
	 */
	public static final int WELCOME_FRAGMENT = 1;
	public static final int STUDY_FRAGMENT = 2;
	public static final int INSERT_COURSES_QUESTION_FRAGMENT = 3;
	public static final int NEW_MODULE_FRAGMENT = 4;

	private FragmentManager mFragmentManager = null;

	/* the tag for the actual fragment */
	private static final String CONTENT_TAG = "mContentTag";
	/**
	 * Bundle keys for the saved fragment reference and its tag.
	 */
	private static final String CONTENT = "mContent";

	private String mContentTag;
	private Semester mSemester;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assistent);

		mPrefs = new Preferences(this);
		mStudy = Study.getInstance(mPrefs);
		mFragmentManager = getSupportFragmentManager();

		// On recreation the manager has already restored the shown fragment and the back stack.
		if (savedInstanceState != null)
		{
			// initialize content fragment
			// retrieves the last frame
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, CONTENT);
			mContentTag = savedInstanceState.getString(CONTENT_TAG);
		}
		else
		{
			// init the first fragment
			switchContent(WELCOME_FRAGMENT);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// putFragment stores only a fragment added to this manager, so mContent is always the one
		// currently shown, or null when the frame is empty.
		if (mContent != null)
		{
			getSupportFragmentManager().putFragment(outState, CONTENT, mContent);
		}
		outState.putString(CONTENT_TAG, mContentTag);
		super.onSaveInstanceState(outState);
	}

	public void switchContent(int fragment)
	{
		// init transaction
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// select fragment to show
		switch (fragment)
		{
			case WELCOME_FRAGMENT:
				mContentTag = AssistentWelcomeFragment.TAG;
				// Reuses a fragment already held by the manager under this tag instead of building
				// a second instance.
				mContent = getSupportFragmentManager().findFragmentByTag(mContentTag);
				if (mContent == null)
				{
					mContent = new AssistentWelcomeFragment();
				}
				break;
			case STUDY_FRAGMENT:
				mContentTag = AssistentStudyFragment.TAG;
				mContent = getSupportFragmentManager().findFragmentByTag(mContentTag);
				if (mContent == null)
				{
					mContent = new AssistentStudyFragment();
				}
				break;
			case INSERT_COURSES_QUESTION_FRAGMENT:
				mContentTag = AssistentInsertModulesQuestionFragment.TAG;
				mContent = getSupportFragmentManager().findFragmentByTag(mContentTag);
				if (mContent == null)
				{
					mContent = new AssistentInsertModulesQuestionFragment();
				}
				break;
			case NEW_MODULE_FRAGMENT:
				mContentTag = AssistentNewModuleFragment.TAG;
				// Unlike the other steps, this one always gets a fresh fragment, so a new module
				// form starts empty.
				mContent = new AssistentNewModuleFragment();
				break;
			default:
				mContentTag = AssistentWelcomeFragment.TAG;
				mContent = getSupportFragmentManager().findFragmentByTag(mContentTag);
				if (mContent == null)
				{
					mContent = new AssistentWelcomeFragment();
				}
				break;
		}

		// set animation
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

		// set content, add to back stack and commit
		ft.replace(R.id.assistent_content_frame, mContent, mContentTag);
		// The entry is named with the fragment tag, which onBackPressed reads back to look up the
		// fragment.
		ft.addToBackStack(mContentTag);
		ft.commit();

	}

	@Override
	public void onBackPressed()
	{
		if (mFragmentManager.getBackStackEntryCount() > 0)
		{			

			// pop the backstack
			super.onBackPressed();

			// get the current fragment to be shown
			int lastIndex = mFragmentManager.getBackStackEntryCount();
			
			// The count is read after the pop, so with three entries before, two remain and index
			// 1 names the fragment now shown.
			if (lastIndex != 0)
			{
				lastIndex = lastIndex - 1;

				FragmentManager.BackStackEntry backStackEntry = mFragmentManager.getBackStackEntryAt(lastIndex);
				String tag = backStackEntry.getName();
				mContent = mFragmentManager.findFragmentByTag(tag);
			}
			else
			{
				// the first step was popped, so the frame is empty
				mContent = null;
			}
			
			// lastModule is not cleared here, so every later popped step calls removeModule again
			// with the same module and semester.
			if (lastModule != null)
			{
				mStudy.removeModule(lastModule, lastSem);
			}
			

		}
		else if (mFragmentManager.getBackStackEntryCount() == 0 && !doubleBackToExitPressedOnce)
		{
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, R.string.click_back_again_to_close_app, Toast.LENGTH_SHORT).show();

			// The Handler posts to the thread it was created on, and the runnable clears the flag
			// so a later press starts the countdown over.
			new Handler().postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					doubleBackToExitPressedOnce = false;
				}
			}, 2500);
		}
		else
		{
			// Reached only on a second press within the window while the stack is empty.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.assistent, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// TODO import, template
		switch (item.getItemId())
		{
			case R.id.action_import:
				Toast.makeText(this, "import clicked", Toast.LENGTH_SHORT).show();
				break;
			case R.id.action_template:
				Toast.makeText(this, "tempalete clicked", Toast.LENGTH_SHORT).show();
			default:
				break;
		}
		// Both items only show a toast before the default handling runs.
		return super.onOptionsItemSelected(item);
	}

	public Study getStudy()
	{
		return mStudy;
	}

	public void setLastModuleAndSem(Module mod, int semesterId)
	{
		lastModule = mod;
		lastSem = semesterId;
	}
}
