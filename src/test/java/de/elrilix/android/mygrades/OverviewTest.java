/*
 * Tests for the overview that MainActivity shows after a passed assistant, all on the seed data.
 * They check the average and CP figures, the semester and module rows of the expandable list, and
 * redraws after direct changes to the study. Module and semester adding is driven from the menu,
 * including the form's checks and the semester it preselects. Long presses on semesters and
 * modules open rename, delete, edit and add actions. The share intent and the rate prompt, which
 * depends on the start counter, are also covered. longPress opens the same menu a user's long
 * press would.
 */
package de.elrilix.android.mygrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.elrilix.android.mygrades.model.Module;
import de.elrilix.android.mygrades.model.Semester;
import de.elrilix.android.mygrades.model.Study;
import de.elrilix.android.mygrades.stable.R;

import org.junit.Test;

import java.util.ArrayList;

public class OverviewTest extends AppBase
{
	private static ExpandableListView list(Activity main)
	{
		return (ExpandableListView) main.findViewById(R.id.elv_semester);
	}

	private static String rowText(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A long press on a semester (child -1) or on one of its modules. */
	private static void longPress(Activity main, int group, int child)
	{
		ExpandableListView list = list(main);
		// A packed position is turned into a flat list position. A child only has a flat position
		// while its group is expanded, so only children need to be expanded first.
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		if (child >= 0)
		{
			list.expandGroup(group);
		}
		// The listener is called directly with a null view, since it is only given positions.
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getFlatListPosition(packed), 0);
		idle();
	}

	@Test
	public void showsFiguresSemestersAndModulesAndRedrawsOnChange()
	{
		Study study = seed();
		MainActivity main = main();
		// Seed study: 40 weighted points over 20 counted CP give "2.0", and all modules sum to 25
		// CP, shown without decimals.
		assertEquals("2.0", text(main, R.id.avg_grade));
		assertEquals("25", text(main, R.id.sum_cp));
		assertFalse(shown(main, R.id.noSemesters));

		ExpandableListAdapter adapter = list(main).getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		View group = adapter.getGroupView(1, false, null, list(main));
		assertEquals("2. Semester", rowText(group, R.id.tv_semester));
		assertEquals("10.0 CP", rowText(group, R.id.tv_semester_cp));
		assertEquals("3.0", rowText(group, R.id.tv_semester_grade));
		View seminar = adapter.getChildView(1, 1, true, null, list(main));
		assertEquals("Seminar", rowText(seminar, R.id.tv_modul_name));
		// The excluded Seminar is drawn in italics.
		assertEquals(Typeface.ITALIC, ((TextView) seminar.findViewById(R.id.tv_modul_name)).getTypeface().getStyle());
		// The Seminar's row is reused as convertView for Statistics; its non-italic grade shows
		// that the adapter resets the style when a row is reused.
		View statistics = adapter.getChildView(1, 0, false, seminar, list(main));
		Typeface reused = ((TextView) statistics.findViewById(R.id.tv_modul_grade)).getTypeface();
		assertTrue(reused == null || !reused.isItalic());

		// Adding Algebra (5 CP, grade 4.0) to semester 1 gives (40 + 20) / 25 = 2.4; the overview
		// redraws without any further call because it observes the study.
		study.addModule(new Module("Algebra", 5, "", 4.0, false), 0);
		assertEquals("2.4", text(main, R.id.avg_grade));
		study.removeSemester(1);
		study.removeSemester(0);
		// Once no semesters are left, the empty hint replaces the list.
		assertTrue(shown(main, R.id.noSemesters));
		assertFalse(shown(main, R.id.elv_semester));

		launcher.recreate();
		// After a recreation the study has exactly one observer, so the old fragment no longer
		// listens.
		assertEquals(1, study.countObservers());
	}

	@Test
	public void addModuleFromMenuChecksInputAndRemembersSemester() throws Exception
	{
		Study study = seed();
		MainActivity main = main();
		// The form opens titled "New module", and its module id field stays hidden while
		// "prefModuleIdShow" is unset.
		menu(main, R.id.action_add);
		Activity form = next(main);
		assertEquals("New module", form.getTitle());
		assertFalse(shown(form, R.id.et_modul_id));

		// The checks answer in order: the missing name, then a grade of only "," with no CP, then
		// "1.3." as an invalid grade, then "4,0" accepted with the CP still empty.
		click(form, R.id.footer_btn_ok);
		assertEquals("Please enter a module name", toast());
		type(form, R.id.et_modul_name, "Algebra");
		type(form, R.id.et_grade, ",");
		click(form, R.id.footer_btn_ok);
		assertEquals("Please enter a grade and the credit points", toast());
		type(form, R.id.et_grade, "1.3.");
		click(form, R.id.footer_btn_ok);
		assertEquals("The grade is no valid number", toast());
		type(form, R.id.et_grade, "4,0");
		click(form, R.id.footer_btn_ok);
		assertEquals("The credit points are no valid number", toast());
		type(form, R.id.et_cp, "5");
		((Spinner) form.findViewById(R.id.sp_semester)).setSelection(1);
		click(form, R.id.footer_btn_ok);
		assertTrue(form.isFinishing());
		// Algebra is appended after Statistics and the Seminar at index 2; with 4.0 over 5 CP the
		// study average again becomes 60 / 25 = 2.4.
		assertEquals("Algebra", study.getModule(2, 1).getName());
		assertEquals("2.4", text(main, R.id.avg_grade));

		menu(main, R.id.action_add);
		// The next form preselects the semester that was used last.
		assertEquals(1, ((Spinner) next(main).findViewById(R.id.sp_semester)).getSelectedItemPosition());
	}

	@Test
	public void moduleFormWithoutSemesterAddsOneFirst() throws Exception
	{
		Study study = seed();
		// Without semesters the form refuses to store; its add button suggests "1. Semester", and
		// after that the same input stores the module.
		study.setSemesters(new ArrayList<Semester>());
		MainActivity main = main();
		menu(main, R.id.action_add);
		Activity form = next(main);
		enterModule(form, "Algebra", "5", "2");
		click(form, R.id.footer_btn_ok);
		assertEquals("Please add a semester first", toast());

		click(form, R.id.btn_add_semester);
		assertEquals("1. Semester", ((EditText) dialog().findViewById(R.id.et_rename)).getText().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		click(form, R.id.footer_btn_ok);
		assertEquals("Algebra", study.getModule(0, 0).getName());
	}

	@Test
	public void addSemesterFromMenu()
	{
		Study study = seed();
		MainActivity main = main();
		menu(main, R.id.action_add_semester);
		// With two semesters the suggested name is "3. Semester".
		assertEquals("3. Semester", ((EditText) dialog().findViewById(R.id.et_rename)).getText().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("3. Semester", study.getSemesters().get(2).getName());
		assertEquals(3, list(main).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void semesterLongPressRenamesAndDeletes()
	{
		Study study = seed();
		MainActivity main = main();
		longPress(main, 0, -1);
		// Without the submenu setting, the semester menu has two items: rename and delete.
		assertEquals(2, dialog().getListView().getCount());
		pick(0);
		((EditText) dialog().findViewById(R.id.et_rename)).setText("Winter");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Winter", study.getSemesters().get(0).getName());

		longPress(main, 0, -1);
		pick(1);
		assertEquals("Really delete the semester Winter with all its modules?", shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Winter deleted", toast());
		// Deleting index 0 moves the second semester to the front.
		assertEquals("2. Semester", study.getSemesters().get(0).getName());
		assertEquals(1, list(main).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void semesterLongPressAddsModuleWhenEnabled() throws Exception
	{
		seed();
		// With this setting a third item appears, and it opens the module form preselected on the
		// pressed semester.
		prefs.putBoolean("prefAddModuleInSubmenu", true);
		MainActivity main = main();
		longPress(main, 1, -1);
		pick(2);
		assertEquals(1, ((Spinner) next(main).findViewById(R.id.sp_semester)).getSelectedItemPosition());
	}

	@Test
	public void moduleLongPressEditsAndDeletes() throws Exception
	{
		Study study = seed();
		MainActivity main = main();
		longPress(main, 0, 0);
		pick(0);
		Activity form = next(main);
		assertEquals("Edit module", form.getTitle());
		assertEquals("Analysis", text(form, R.id.et_modul_name));
		assertEquals("10.0", text(form, R.id.et_cp));
		// The form is filled from the module, with the CP written as "10.0" and the grade as "2".
		assertEquals("2", text(form, R.id.et_grade));
		type(form, R.id.et_grade, "1,0");
		((Spinner) form.findViewById(R.id.sp_semester)).setSelection(1);
		// Picking another semester moves the module: semester 1 keeps Programming, and Analysis is
		// appended to semester 2 at index 2.
		click(form, R.id.footer_btn_ok);
		assertEquals(1, study.getSemesters().get(0).getModulesCount());
		assertEquals(1.0, study.getModule(2, 1).getGrade(), 0);

		longPress(main, 0, 0);
		// After the move, position 0,0 is Programming, so that is the module deleted.
		pick(1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Programming deleted", toast());
		assertEquals(0, study.getSemesters().get(0).getModulesCount());
	}

	@Test
	public void shareSendsDegreeNameAndGrade()
	{
		seed();
		MainActivity main = main();
		menu(main, R.id.action_share_grade);
		// The started intent is a chooser, which carries the ACTION_SEND intent in EXTRA_INTENT.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("My average grade in Bachelor of Science Informatics is 2.0.", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void ratePromptOnFifteenthStartUntilRated()
	{
		seed();
		// From 14, the first start shows no dialog and the second start shows the prompt. Once the
		// app is rated no prompt follows, although the counter still rises by one per start, from
		// 30 to 31.
		prefs.putInt("startCounter", 14);
		main();
		assertNull(dialog());
		main();
		assertEquals("Rate the app", shadowOf(dialog()).getTitle().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("myGradesRated", false));
		prefs.putInt("startCounter", 30);
		AlertDialog shown = dialog();
		main();
		assertEquals(shown, dialog());
		assertEquals(31, prefs.getInt("startCounter", 0));
	}
}
