/*
 * Base class for Robolectric tests that drive the app the way Android would. Before each test,
 * reflection clears the static fields that a new process would not have, and a Preferences object
 * is opened on the application context. Helpers start MainActivity through a full setup, build
 * whichever activity was started last from its recorded intent, and hand results back by hand.
 * Other helpers click views and menu items, type text, and press or pick in the latest dialog.
 * Every helper that triggers UI work idles the main looper, so that posted work has run before the
 * test asserts.
 */
package de.elrilix.android.mygrades;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import de.elrilix.android.mygrades.fragements.AvgGradeFragment;
import de.elrilix.android.mygrades.io.Preferences;
import de.elrilix.android.mygrades.model.Module;
import de.elrilix.android.mygrades.model.Study;
import de.elrilix.android.mygrades.stable.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Drives the app as a user would: starts activities as Android does, clicks, types and reads the
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppBase
{
	protected Preferences prefs;
	protected ActivityController<MainActivity> launcher;

	@Before
	public void newProcess() throws Exception
	{
		// Static fields outlive a single test within the JVM, so the singleton is cleared before a
		// test builds anything on it.
		restartProcess();
		prefs = new Preferences(RuntimeEnvironment.getApplication());
	}

	/** Static state is gone in a new process; the stored preferences stay. */
	protected static void restartProcess() throws Exception
	{
		// With the instance gone, the next Study.getInstance loads again from the stored JSON,
		// just as it would after a cold start.
		setStatic(Study.class, "instance", null);
		// Reset to 0, the value this static field holds in a new process.
		setStatic(NewModulModulEditActivity.class, "lastSpinnerPos", 0);
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception
	{
		// getDeclaredField together with setAccessible reaches private static fields; a null
		// receiver in set addresses the static field.
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** A passed assistant with two semesters; the second module of the second is excluded. */
	protected Study seed()
	{
		// The flag is set first, so that main() shows the overview and does not start the
		// assistant.
		prefs.putBoolean(Preferences.PREF_ASSISTENT_PASSED, true);
		// Created with prefs, so each of the following changes is also stored as JSON. Resulting
		// figures: semester 1 averages (2.0*10+1.0*5)/15, semester 2 only 3.0 because the Seminar
		// is excluded, and the study averages 40/20 = 2.0 over 25 CP.
		Study study = Study.getInstance(prefs);
		study.setName("Informatics");
		study.setDegree("Bachelor of Science");
		study.addSemester("1. Semester");
		study.addSemester("2. Semester");
		study.addModule(new Module("Analysis", 10, "A1", 2.0, false), 0);
		study.addModule(new Module("Programming", 5, "P1", 1.0, false), 0);
		study.addModule(new Module("Statistics", 5, "S1", 3.0, false), 1);
		study.addModule(new Module("Seminar", 5, "S2", 4.0, true), 1);
		return study;
	}

	protected static void idle()
	{
		// Runs the tasks queued on the main looper, such as fragment commits and posted UI
		// updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected MainActivity main()
	{
		// setup runs create, start, postCreate, resume and visible, so onResume has already
		// decided whether to start the assistant.
		launcher = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return launcher.get();
	}

	/** MainActivity comes back to the front, as after the settings closed. */
	protected void backToMain()
	{
		// A full stop and restart, so that onResume runs again, as it does when the settings
		// screen closes.
		launcher.pause().stop().restart().resume();
		idle();
	}

	/** A first start: the assistant that MainActivity opens. */
	protected AssistentActivity assistent() throws Exception
	{
		// With fresh preferences the passed flag is unset, so onResume has started the assistant,
		// and next builds it.
		return (AssistentActivity) next(main());
	}

	/** Continues the welcome step with its presets (4 semesters) and fills the study step. */
	protected static void toQuestion(AssistentActivity assistent, String name)
	{
		// The first press on continue leaves the welcome step with its presets untouched.
		click(assistent, R.id.btn_continue);
		type(assistent, R.id.et_study, name);
		type(assistent, R.id.et_uni, "TU");
		click(assistent, R.id.btn_continue);
	}

	/** Ends the assistant at its question step and hands its result to MainActivity. */
	protected void passAssistent(AssistentActivity assistent)
	{
		// Cancel on the question step means "no modules"; the positive button of the confirmation
		// ends the assistant. Robolectric does not hand the result back by itself, so the
		// assistant's own intent is used to find the request code and deliver its result code.
		click(assistent, R.id.footer_btn_cancel);
		press(AlertDialog.BUTTON_POSITIVE);
		shadowOf(launcher.get()).receiveResult(assistent.getIntent(), shadowOf(assistent).getResultCode(), null);
		idle();
	}

	protected PreferencesActivity settings() throws Exception
	{
		// Position 1 is the settings entry.
		launcher.get().getDrawerList().performItemClick(null, 1, 1);
		return (PreferencesActivity) next(launcher.get());
	}

	/** What a preference's own editor does with a value the user chose. */
	@SuppressWarnings("deprecation")
	protected static void change(PreferencesActivity settings, String key, Object value)
	{
		// The value is stored only if there is no listener or the listener accepts it, the same as
		// with the preference's own editor. Any type other than EditText and List is handled as a
		// CheckBoxPreference.
		Preference preference = settings.findPreference(key);
		if (preference.getOnPreferenceChangeListener() == null
				|| preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value))
		{
			if (preference instanceof EditTextPreference)
			{
				((EditTextPreference) preference).setText((String) value);
			}
			else if (preference instanceof ListPreference)
			{
				((ListPreference) preference).setValue((String) value);
			}
			else
			{
				((CheckBoxPreference) preference).setChecked((Boolean) value);
			}
		}
		idle();
	}

	protected static AvgGradeFragment overview(MainActivity main)
	{
		return (AvgGradeFragment) main.getSupportFragmentManager().findFragmentByTag(AvgGradeFragment.TAG);
	}

	/** Builds the activity that the given one started last, as Android would. */
	protected static Activity next(Activity from) throws Exception
	{
		// Takes the next recorded start from the shadow, so each call moves on by one started
		// activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity started = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return started;
	}

	protected static void menu(Activity activity, int id)
	{
		// The options menu has to be created first, so that clickMenuItem can find the item by its
		// id.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(activity));
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	protected static void click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Only sets the text; no looper work follows, so this helper does not idle.
	 */
	protected static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void enterModule(Activity form, String name, String cp, String grade)
	{
		type(form, R.id.et_modul_name, name);
		type(form, R.id.et_cp, cp);
		type(form, R.id.et_grade, grade);
	}

	protected static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity activity, int id)
	{
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected static AlertDialog dialog()
	{
		// The latest dialog shown anywhere during the test, not only in one activity.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static void press(int button)
	{
		dialog().getButton(button).performClick();
		idle();
	}

	protected static void pick(int item)
	{
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	protected static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}
}
