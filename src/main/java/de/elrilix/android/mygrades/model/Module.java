package de.elrilix.android.mygrades.model;

/**
 * One module of a semester: its name, credit points, id, grade and whether it is left out of the
 * average.
 */
public class Module
{
	private String name;
	private double cp;
	private String id;
	private double grade;
	private boolean exclude;

	public Module(String name, double cp, String id, double grade, boolean exclude)
	{
		this.name = name;
		this.cp = cp;
		this.id = id;
		this.grade = grade;
		this.exclude = exclude;
	}

	public String getName()
	{
		return name;
	}

	public double getCp()
	{
		return cp;
	}

	public String getId()
	{
		return id;
	}

	public double getGrade()
	{
		return grade;
	}

	public boolean getExclude()
	{
		return exclude;
	}

	@Override
	public String toString()
	{
		return name + " (" + id + "): " + cp + " CP, grade " + grade + (exclude ? ", excluded" : "");
	}
}
