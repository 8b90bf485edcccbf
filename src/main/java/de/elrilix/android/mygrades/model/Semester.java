package de.elrilix.android.mygrades.model;

import java.util.ArrayList;

/**
 * A semester with its modules, in the order they were added.
 */
public class Semester
{
	private String name;
	private int id;
	private ArrayList<Module> modules;

	public Semester(String name, int id, ArrayList<Module> modules)
	{
		this.name = name;
		this.id = id;
		this.modules = modules;
	}

	public String getName()
	{
		return name;
	}

	void setName(String name)
	{
		this.name = name;
	}

	public int getId()
	{
		return id;
	}

	public Module getModule(int pos)
	{
		return modules.get(pos);
	}

	public int getModulesCount()
	{
		return modules.size();
	}

	ArrayList<Module> getModules()
	{
		return modules;
	}

	/**
	 * Sum of the credit points of all modules, excluded ones included.
	 */
	public double getCpSum()
	{
		return getCpSum(modules);
	}

	/**
	 * Average grade weighted by credit points over the modules that are not excluded, 0 when none
	 * counts.
	 */
	public double getAvgGrade()
	{
		return getAvgGrade(modules);
	}

	static double getCpSum(ArrayList<Module> modules)
	{
		double sum = 0;
		for (Module m : modules)
		{
			sum += m.getCp();
		}
		return sum;
	}

	static double getAvgGrade(ArrayList<Module> modules)
	{
		double weighted = 0;
		double cp = 0;
		for (Module m : modules)
		{
			if (!m.getExclude())
			{
				weighted += m.getGrade() * m.getCp();
				cp += m.getCp();
			}
		}
		return cp == 0 ? 0 : weighted / cp;
	}
}
