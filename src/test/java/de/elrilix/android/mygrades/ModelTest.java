/*
 * Tests for the model on the seed data. One test checks the averages weighted by credit points
 * against the credit point sums, which include excluded modules, and the 0 average when every
 * module is excluded. Another writes the study as JSON, drops the singleton, and checks that
 * getInstance restores it from the preferences. A third checks that resetInstance leaves an empty
 * study after a restart.
 */
package de.elrilix.android.mygrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.elrilix.android.mygrades.io.Json;
import de.elrilix.android.mygrades.io.Preferences;
import de.elrilix.android.mygrades.model.Module;
import de.elrilix.android.mygrades.model.Semester;
import de.elrilix.android.mygrades.model.Study;

import org.junit.Test;

import java.util.ArrayList;

public class ModelTest extends AppBase
{
	@Test
	public void averageIsWeightedByCreditPointsWithoutExcludedModules()
	{
		Study study = seed();
		Semester second = study.getSemesters().get(1);
		// The Seminar is excluded, so only Statistics counts toward the average, which gives 3.0;
		// the CP sum still counts both modules: 5 + 5.
		assertEquals(3.0, second.getAvgGrade(), 1e-9);
		assertEquals(10.0, second.getCpSum(), 1e-9);
		// (2.0 * 10 + 1.0 * 5 + 3.0 * 5) / 20
		assertEquals(2.0, study.getGrade(), 1e-9);
		assertEquals(25.0, study.getCpSum(), 1e-9);

		ArrayList<Module> onlyExcluded = new ArrayList<Module>();
		onlyExcluded.add(new Module("Sport", 2, "", 1.0, true));
		// With no counted credit points the method returns 0 and does not divide by zero.
		assertEquals(0.0, new Semester("x", 0, onlyExcluded).getAvgGrade(), 0);
	}

	@Test
	public void studySurvivesMarshallAndFreshInstance() throws Exception
	{
		String json = Json.marshall(seed());
		// Each change stores the marshalled study, so the stored text equals a fresh marshall of
		// that same study.
		assertEquals(json, prefs.getString(Preferences.PREF_JSON_DATA, null));

		restartProcess();
		Study loaded = Study.getInstance(prefs);
		assertEquals("Informatics", loaded.getName());
		// The university was never set, so its key was left out, and it reads back as null.
		assertNull(loaded.getUniversity());
		assertEquals("2. Semester", loaded.getSemesters().get(1).getName());
		Module seminar = loaded.getModule(1, 1);
		assertEquals("Seminar", seminar.getName());
		assertEquals("S2", seminar.getId());
		assertTrue(seminar.getExclude());
		// Marshalling the loaded study gives exactly the same text again.
		assertEquals(json, Json.marshall(loaded));
	}

	@Test
	public void resetLeavesAnEmptyStudyAfterRestart() throws Exception
	{
		seed();
		// resetInstance removes the stored JSON, and restartProcess clears the static instance, so
		// getInstance then finds nothing to load.
		Study.resetInstance();
		restartProcess();
		Study study = Study.getInstance(prefs);
		assertNull(study.getName());
		assertEquals(0, study.getSemesters().size());
	}
}
