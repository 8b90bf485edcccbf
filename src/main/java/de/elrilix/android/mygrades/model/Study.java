package de.elrilix.android.mygrades.model;

import de.elrilix.android.mygrades.io.Json;
import de.elrilix.android.mygrades.io.Preferences;

import java.util.ArrayList;
import java.util.Observable;

/**
 * The one study of the app with its semesters. Every change is stored as JSON under
 * Preferences.PREF_JSON_DATA and reported to the observers with the Study as argument.
 */
public class Study extends Observable
{
	private static Study instance;

	private Preferences mPrefs;
	private String name;
	private String university;
	private String degree;
	private String degreeAbbr;
	private int period;
	private ArrayList<Semester> semesters = new ArrayList<Semester>();

	private Study()
	{
	}

	/**
	 * The shared study, loaded from the stored JSON on first use, or empty when none is stored.
	 */
	public static Study getInstance(Preferences prefs)
	{
		if (instance == null)
		{
			instance = new Study();
			String json = prefs.getString(Preferences.PREF_JSON_DATA, null);
			if (json != null)
			{
				Json.unmarshall(json, instance);
			}
			instance.mPrefs = prefs;
		}
		return instance;
	}

	/**
	 * Drops the study and its stored JSON, so the next getInstance gives an empty one.
	 */
	public static void resetInstance()
	{
		if (instance != null)
		{
			instance.mPrefs.putString(Preferences.PREF_JSON_DATA, null);
			instance = null;
		}
	}

	private void changed()
	{
		if (mPrefs != null)
		{
			mPrefs.putString(Preferences.PREF_JSON_DATA, Json.marshall(this));
		}
		setChanged();
		notifyObservers(this);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
		changed();
	}

	public String getUniversity()
	{
		return university;
	}

	public void setUniversity(String university)
	{
		this.university = university;
		changed();
	}

	public String getDegree()
	{
		return degree;
	}

	public void setDegree(String degree)
	{
		this.degree = degree;
		changed();
	}

	public String getDegreeAbbr()
	{
		return degreeAbbr;
	}

	public void setDegreeAbbr(String degreeAbbr)
	{
		this.degreeAbbr = degreeAbbr;
		changed();
	}

	public int getPeriod()
	{
		return period;
	}

	public void setPeriod(int period)
	{
		this.period = period;
		changed();
	}

	public ArrayList<Semester> getSemesters()
	{
		return semesters;
	}

	public void setSemesters(ArrayList<Semester> semesters)
	{
		this.semesters = semesters;
		changed();
	}

	/**
	 * Appends a semester with this name and no modules.
	 */
	public void addSemester(String name)
	{
		semesters.add(new Semester(name, semesters.size(), new ArrayList<Module>()));
		changed();
	}

	public void renameSemester(int sem, String name)
	{
		semesters.get(sem).setName(name);
		changed();
	}

	public void removeSemester(int sem)
	{
		semesters.remove(sem);
		changed();
	}

	public void addModule(Module module, int sem)
	{
		semesters.get(sem).getModules().add(module);
		changed();
	}

	public Module getModule(int module, int sem)
	{
		return semesters.get(sem).getModule(module);
	}

	public void removeModule(int module, int sem)
	{
		semesters.get(sem).getModules().remove(module);
		changed();
	}

	public void removeModule(Module module, int sem)
	{
		semesters.get(sem).getModules().remove(module);
		changed();
	}

	/**
	 * Average grade over all semesters, by the rule of Semester.getAvgGrade.
	 */
	public double getGrade()
	{
		return Semester.getAvgGrade(allModules());
	}

	public double getCpSum()
	{
		return Semester.getCpSum(allModules());
	}

	private ArrayList<Module> allModules()
	{
		ArrayList<Module> all = new ArrayList<Module>();
		for (Semester sem : semesters)
		{
			all.addAll(sem.getModules());
		}
		return all;
	}
}
