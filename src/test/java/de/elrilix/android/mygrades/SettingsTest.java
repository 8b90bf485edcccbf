/*
 * Robolectric tests built on AppBase's helpers drive the settings screen, the module form, the
 * delete-all dialog and a process restart, then check the Study model and the overview's average
 * text. Each test first gets a study, from seed() or from the assistant, then MainActivity, then
 * the settings or form opened from it, so later asserts read state the earlier steps left behind.
 */
package de.elrilix.android.mygrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.Preference;

import de.elrilix.android.mygrades.model.Study;
import de.elrilix.android.mygrades.stable.R;

import org.junit.Test;

public class SettingsTest extends AppBase
{
	@Test
	public void settingsChangeStudyAndOverviewFollowsDecimalPlaces() throws Exception
	{
		Study study = seed();
		MainActivity main = main();
		PreferencesActivity settings = settings();
		change(settings, "prefStudyName", "Physics");
		change(settings, "prefUniName", "LMU");
		change(settings, "prefDegree", "M.Sc.");
		assertEquals("Physics", study.getName());
		assertEquals("LMU", study.getUniversity());
		// The abbreviation entered for prefDegree sets both fields: M.Sc. yields the full name
		// Master of Science and stays as the abbreviation.
		assertEquals("Master of Science", study.getDegree());
		assertEquals("M.Sc.", study.getDegreeAbbr());

		change(settings, "prefDecimalPlaces", "%.2f");
		// The setting is a format pattern, so the seeded average of 2 shows as 2.00.
		assertEquals("2.00", text(main, R.id.avg_grade));
	}

	@Test
	public void moduleIdFieldFollowsItsSetting() throws Exception
	{
		Study study = seed();
		MainActivity main = main();
		change(settings(), "prefModuleIdShow", true);
		menu(main, R.id.action_add);
		Activity form = next(main);
		assertTrue(shown(form, R.id.et_modul_id));
		enterModule(form, "Algebra", "5", "2");
		type(form, R.id.et_modul_id, "MA-2");
		click(form, R.id.footer_btn_ok);
		// The new module is expected as the first module of the semester at index 2.
		assertEquals("MA-2", study.getModule(2, 0).getId());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void deleteAllRunsAssistantAgainForANewStudy() throws Exception
	{
		seed();
		MainActivity main = main();
		PreferencesActivity settings = settings();
		Preference deleteAll = settings.findPreference("prefDeleteSettings");
		// Calls the preference's click listener directly, passing the preference itself.
		deleteAll.getOnPreferenceClickListener().onPreferenceClick(deleteAll);
		assertEquals("Delete the study Informatics with all its semesters and modules?", shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Informatics deleted", toast());
		assertTrue(settings.isFinishing());

		backToMain();
		// The cast fails the test unless the next started activity is the assistant.
		AssistentActivity assistent = (AssistentActivity) next(main);
		assertNull(assistent.getStudy().getName());
		toQuestion(assistent, "Physics");
		passAssistent(assistent);
		assertEquals("Physics", Study.getInstance(prefs).getName());
		assertEquals("0.0", text(main, R.id.avg_grade));
		assertEquals(4, Study.getInstance(prefs).getSemesters().size());
	}

	@Test
	public void assistantOverviewFormAndSettingsChangesSurviveNewStart() throws Exception
	{
		AssistentActivity assistent = assistent();
		toQuestion(assistent, "Informatics");
		passAssistent(assistent);
		MainActivity main = launcher.get();
		menu(main, R.id.action_add_semester);
		press(AlertDialog.BUTTON_POSITIVE);
		menu(main, R.id.action_add);
		Activity form = next(main);
		enterModule(form, "Algebra", "5", "1.3");
		click(form, R.id.footer_btn_ok);
		change(settings(), "prefUniName", "LMU");

		restartProcess();
		main = main();
		// No next activity means the saved study is found again, so the assistant does not open.
		assertNull(shadowOf(main).getNextStartedActivity());
		// With one module graded 1.3, the average is 1.3 itself.
		assertEquals("1.3", text(main, R.id.avg_grade));
		Study study = Study.getInstance(prefs);
		assertEquals("LMU", study.getUniversity());
		// Index 4 is the fifth semester: the four from the assistant plus the one added through
		// the menu.
		assertEquals("5. Semester", study.getSemesters().get(4).getName());
		assertEquals("Algebra", study.getModule(0, 0).getName());
	}
}
