/*
 * Tests for the setup assistant as MainActivity launches it. They follow its steps in order: the
 * welcome spinners, the study step with its checks and its semester creation, the yes/no question
 * step, and the module step with its store, ready, undo and add-semester actions. They also cover
 * how Back walks through the steps, the exit on two presses, recreation and the two menu items.
 * toModules answers "Yes" to reach the module step, and assertEnded checks for a RESULT_OK finish
 * with the study stored as JSON.
 */
package de.elrilix.android.mygrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import de.elrilix.android.mygrades.io.Preferences;
import de.elrilix.android.mygrades.model.Study;
import de.elrilix.android.mygrades.stable.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AssistentTest extends AppBase
{
	/**
	 * Four presses in total: continue, continue, and then "Yes" on the question step.
	 */
	private AssistentActivity toModules() throws Exception
	{
		AssistentActivity assistent = assistent();
		toQuestion(assistent, "Informatics");
		click(assistent, R.id.footer_btn_ok);
		return assistent;
	}

	/**
	 * A stored JSON shows that the study was written to the preferences before the assistant
	 * ended.
	 */
	private void assertEnded(Activity assistent)
	{
		assertTrue(assistent.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(assistent).getResultCode());
		assertNotNull(prefs.getString(Preferences.PREF_JSON_DATA, null));
	}

	@Test
	public void firstStartRunsAssistantAndItsEndShowsOverview() throws Exception
	{
		AssistentActivity assistent = assistent();
		// Before the assistant has passed, MainActivity adds no overview fragment.
		assertNull(overview(launcher.get()));
		toQuestion(assistent, "Informatics");
		passAssistent(assistent);
		assertTrue(prefs.getBoolean(Preferences.PREF_ASSISTENT_PASSED, false));
		// A study with semesters but no modules has no counted credit points, so the average is 0
		// and is shown as "0.0".
		assertEquals("0.0", text(launcher.get(), R.id.avg_grade));
	}

	@Test
	public void cancelledAssistantClosesApp() throws Exception
	{
		AssistentActivity assistent = assistent();
		// Any result other than RESULT_OK makes MainActivity finish.
		shadowOf(launcher.get()).receiveResult(assistent.getIntent(), Activity.RESULT_CANCELED, null);
		assertTrue(launcher.get().isFinishing());
	}

	@Test
	public void welcomeStoresPeriodDegreeAndAbbreviation() throws Exception
	{
		AssistentActivity assistent = assistent();
		((Spinner) assistent.findViewById(R.id.sp_degree)).setSelection(3);
		((Spinner) assistent.findViewById(R.id.sp_std_period_of_study)).setSelection(5);
		// The spinner indexes used here give period 6 and "Master of Science" with "M.Sc."; the
		// study field being present shows that the welcome step was left.
		click(assistent, R.id.btn_continue);
		Study study = assistent.getStudy();
		assertEquals(6, study.getPeriod());
		assertEquals("Master of Science", study.getDegree());
		assertEquals("M.Sc.", study.getDegreeAbbr());
		assertNotNull(assistent.findViewById(R.id.et_study));
	}

	@Test
	public void studyStepRefusesEachEmptyFieldThenCreatesSemesters() throws Exception
	{
		AssistentActivity assistent = assistent();
		// The first press leaves the welcome step, and the second presses on with both fields
		// still empty.
		click(assistent, R.id.btn_continue);
		click(assistent, R.id.btn_continue);
		assertEquals("Please enter the name of your study", toast());
		type(assistent, R.id.et_study, "Informatics");
		click(assistent, R.id.btn_continue);
		assertEquals("Please enter your university", toast());
		// A refused step creates no semesters.
		assertEquals(0, assistent.getStudy().getSemesters().size());

		type(assistent, R.id.et_uni, "TU");
		click(assistent, R.id.btn_continue);
		Study study = assistent.getStudy();
		assertEquals("TU", study.getUniversity());
		// The welcome preset of 4 semesters becomes 4 semesters named "1. Semester" to "4.
		// Semester"; the "Yes" label shows that the question step has been reached.
		assertEquals(4, study.getSemesters().size());
		assertEquals("1. Semester", study.getSemesters().get(0).getName());
		assertEquals("4. Semester", study.getSemesters().get(3).getName());
		assertEquals("Yes", text(assistent, R.id.footer_btn_ok));
	}

	@Test
	public void questionYesOpensModulesAndNoEndsAssistant() throws Exception
	{
		AssistentActivity assistent = toModules();
		assertNotNull(assistent.findViewById(R.id.et_modul_name));

		// Back from the module step returns to the question step. The negative button of the
		// cancel confirmation keeps the assistant open, and only the positive one ends it.
		assistent.onBackPressed();
		idle();
		click(assistent, R.id.footer_btn_cancel);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(assistent.isFinishing());
		click(assistent, R.id.footer_btn_cancel);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEnded(assistent);
	}

	@Test
	public void moduleStepStoresModulesWithMoreAndReady() throws Exception
	{
		AssistentActivity assistent = toModules();
		Study study = assistent.getStudy();
		click(assistent, R.id.footer_btn_ok);
		assertEquals("Please enter a module name", toast());

		// The comma in "1,7" is read as a decimal point, which gives 1.7.
		enterModule(assistent, "Analysis", "10", "1,7");
		((CheckBox) assistent.findViewById(R.id.cb_excludeFromCalc)).setChecked(true);
		click(assistent, R.id.footer_btn_ok);
		assertEquals(1.7, study.getModule(0, 0).getGrade(), 1e-9);
		assertTrue(study.getModule(0, 0).getExclude());
		// After a module has been stored with OK, the form is cleared for the next module.
		assertEquals("", text(assistent, R.id.et_modul_name));

		// An invalid grade on ready gives a toast and keeps the assistant open, so the input can
		// be corrected.
		enterModule(assistent, "Physics", "5", "x");
		click(assistent, R.id.footer_btn_cancel);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("The grade is no valid number", toast());
		assertFalse(assistent.isFinishing());

		((Spinner) assistent.findViewById(R.id.sp_semester)).setSelection(1);
		// After the grade is fixed, ready stores Physics into the selected second semester and
		// then ends.
		type(assistent, R.id.et_grade, "2.3");
		click(assistent, R.id.footer_btn_cancel);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Physics", study.getModule(0, 1).getName());
		assertEnded(assistent);
	}

	@Test
	public void readyWithoutValidModuleCanEndWithoutIt() throws Exception
	{
		AssistentActivity assistent = toModules();
		// A cp of only "," counts as missing, so ready offers a second dialog to end without the
		// module; accepting it leaves semester 1 empty.
		enterModule(assistent, "Analysis", ",", "2");
		click(assistent, R.id.footer_btn_cancel);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Please enter a grade and the credit points", toast());
		assertEquals("This module cannot be stored. End the assistant without it?",
				shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, assistent.getStudy().getSemesters().get(0).getModulesCount());
		assertEnded(assistent);
	}

	@Test
	public void addSemesterButtonAddsAndSelectsIt() throws Exception
	{
		AssistentActivity assistent = toModules();
		// The suggested name counts on from the existing semesters: 4 of them give "5. Semester",
		// and the new semester, at index 4, is then selected.
		click(assistent, R.id.btn_add_semester);
		assertEquals("5. Semester", ((EditText) dialog().findViewById(R.id.et_rename)).getText().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("5. Semester", assistent.getStudy().getSemesters().get(4).getName());
		assertEquals(4, ((Spinner) assistent.findViewById(R.id.sp_semester)).getSelectedItemPosition());
	}

	@Test
	public void backUndoesStoredModuleAndTwiceOnEmptyStackLeaves() throws Exception
	{
		AssistentActivity assistent = toModules();
		enterModule(assistent, "Analysis", "10", "2");
		click(assistent, R.id.footer_btn_ok);
		assertEquals(1, assistent.getStudy().getSemesters().get(0).getModulesCount());

		// Back undoes the stored module and puts its name back into the form.
		assistent.onBackPressed();
		idle();
		assertEquals(0, assistent.getStudy().getSemesters().get(0).getModulesCount());
		assertEquals("Analysis", text(assistent, R.id.et_modul_name));
		// Further presses walk back through the steps. After them the assistant is still open and
		// warns with a toast; the next press finishes it with RESULT_CANCELED.
		for (int i = 0; i < 5; i++)
		{
			assistent.onBackPressed();
			idle();
		}
		assertFalse(assistent.isFinishing());
		assertEquals("Press Back again to close the app", toast());
		assistent.onBackPressed();
		assertTrue(assistent.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(assistent).getResultCode());
	}

	@Test
	public void rotationKeepsStepAndBackStackAlsoOnEmptyFrame() throws Exception
	{
		// The assistant is built from the intent that MainActivity started, and the controller is
		// kept so that recreate can be called on it.
		ActivityController<AssistentActivity> controller = Robolectric.buildActivity(AssistentActivity.class,
				shadowOf(main()).getNextStartedActivity()).setup();
		toQuestion(controller.get(), "Informatics");
		controller.recreate();
		idle();
		assertEquals("Yes", text(controller.get(), R.id.footer_btn_ok));
		// At the question step three back stack entries exist, and a recreation keeps all three.
		// After three presses on Back the stack is empty, and it stays empty through a second
		// recreation.
		assertEquals(3, controller.get().getSupportFragmentManager().getBackStackEntryCount());
		for (int i = 0; i < 3; i++)
		{
			controller.get().onBackPressed();
			idle();
		}
		controller.recreate();
		idle();
		assertEquals(0, controller.get().getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void importAndTemplateItemsAnswer() throws Exception
	{
		AssistentActivity assistent = assistent();
		menu(assistent, R.id.action_import);
		// The expected texts are the exact strings that these menu items show.
		assertEquals("import clicked", toast());
		menu(assistent, R.id.action_template);
		assertEquals("tempalete clicked", toast());
	}
}
