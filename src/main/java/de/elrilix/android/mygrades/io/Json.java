/*
 * Converts a Study to a single JSON object and back. The object holds the study fields and a
 * "semesters" array; each semester holds its name, its id and a "modules" array of objects with
 * name, cp, id, grade and exclude. unmarshall reads the same keys, builds new Semester and Module
 * objects and hands them to the given study through its setters, so each setter call runs Study's
 * change handling. A JSONException in either direction is rethrown as an IllegalArgumentException.
 */
package de.elrilix.android.mygrades.io;

import de.elrilix.android.mygrades.model.Module;
import de.elrilix.android.mygrades.model.Semester;
import de.elrilix.android.mygrades.model.Study;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Writes a Study with its semesters and modules as JSON text, and reads it back.
 */
public class Json
{
	public static String marshall(Study study)
	{
		try
		{
			JSONArray semesters = new JSONArray();
			for (Semester sem : study.getSemesters())
			{
				JSONArray modules = new JSONArray();
				for (int i = 0; i < sem.getModulesCount(); i++)
				{
					Module m = sem.getModule(i);
					// org.json's put with a null value removes the key, so a module without a name
					// or id has no such key in the text; string() maps the absent key back to
					// null.
					modules.put(new JSONObject().put("name", m.getName()).put("cp", m.getCp())
							.put("id", m.getId()).put("grade", m.getGrade()).put("exclude", m.getExclude()));
				}
				semesters.put(new JSONObject().put("name", sem.getName()).put("id", sem.getId())
						.put("modules", modules));
			}
			// A study whose university was never set is written without a "university" key, and it
			// reads back as null.
			return new JSONObject().put("name", study.getName()).put("university", study.getUniversity())
					.put("degree", study.getDegree()).put("degreeAbbr", study.getDegreeAbbr())
					.put("period", study.getPeriod()).put("semesters", semesters).toString();
		}
		catch (JSONException e)
		{
			// Here the JSONException comes from put receiving a cp or grade that is NaN or
			// infinite.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Fills the given study with what marshall wrote.
	 */
	public static void unmarshall(String json, Study study)
	{
		try
		{
			// Every key apart from the strings is required: a missing cp, grade, exclude, semester
			// id or period makes a get call throw. A failure inside the loops comes before any
			// setter call, but a missing period is only found after the four string fields have
			// been set.
			JSONObject o = new JSONObject(json);
			ArrayList<Semester> semesters = new ArrayList<Semester>();
			JSONArray sems = o.getJSONArray("semesters");
			for (int i = 0; i < sems.length(); i++)
			{
				JSONObject s = sems.getJSONObject(i);
				ArrayList<Module> modules = new ArrayList<Module>();
				JSONArray mods = s.getJSONArray("modules");
				for (int j = 0; j < mods.length(); j++)
				{
					JSONObject m = mods.getJSONObject(j);
					modules.add(new Module(string(m, "name"), m.getDouble("cp"), string(m, "id"),
							m.getDouble("grade"), m.getBoolean("exclude")));
				}
				// The semester id is taken from the text as written; it is not renumbered from the
				// list position.
				semesters.add(new Semester(string(s, "name"), s.getInt("id"), modules));
			}
			study.setName(string(o, "name"));
			study.setUniversity(string(o, "university"));
			study.setDegree(string(o, "degree"));
			study.setDegreeAbbr(string(o, "degreeAbbr"));
			study.setPeriod(o.getInt("period"));
			study.setSemesters(semesters);
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/* A null value was left out by marshall. */
	private static String string(JSONObject o, String key) throws JSONException
	{
		// isNull is true both for an absent key and for an explicit JSON null.
		return o.isNull(key) ? null : o.getString(key);
	}
}
