package de.elrilix.android.mygrades;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import de.elrilix.android.mygrades.io.Preferences;
import de.elrilix.android.mygrades.model.Module;
import de.elrilix.android.mygrades.model.Semester;
import de.elrilix.android.mygrades.model.Study;
import de.elrilix.android.mygrades.stable.R;

import java.util.ArrayList;

/**
 * Form for creating a module or editing one. EDIT mode applies only when the intent carries both
 * the semester and the module extra.
 */
public class NewModulModulEditActivity extends SherlockActivity implements
		View.OnClickListener
{

	public static final String TAG = "NewModulModulEditActivity";
	public static final String EXTRA_MODULE = "module";
	public static final String EXTRA_SEMESTER = "semester";
	public static final String EXTRA_TITLE = "title";

	private EditText mName;
	private EditText mCp;
	private EditText mGrade;
	private EditText mId;
	private CheckBox mExcludeFromCalc;
	private Spinner mSemesters;
	private ImageButton mBtnAddSemester;
	private Button mBtnCancel;
	private Button mBtnOK;
	private int mSemesterPos;
	private int mModule;

	private Context mContext;
	private Study mStudy;
	private Preferences mPrefs;
	private MODE mCurrentMode;
	private ArrayList<Semester> mSemList;
	/**
	 * Static, so the semester chosen for the last new module presets the spinner for the next one
	 * while the process lives.
	 */
	private static int lastSpinnerPos = 0;

	private enum MODE
	{
		EDIT, NEW;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_modul_modul_edit);

		// init variables
		mContext = this;
		mPrefs = new Preferences(mContext);
		mCurrentMode = MODE.NEW;

		// initialize actionbar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// initialize layout
		mName = (EditText) findViewById(R.id.et_modul_name);
		mId = (EditText) findViewById(R.id.et_modul_id);
		mCp = (EditText) findViewById(R.id.et_cp);
		mGrade = (EditText) findViewById(R.id.et_grade);
		mExcludeFromCalc = (CheckBox) findViewById(R.id.cb_excludeFromCalc);
		mSemesters = (Spinner) findViewById(R.id.sp_semester);
		mBtnCancel = (Button) findViewById(R.id.footer_btn_cancel);
		mBtnCancel.setOnClickListener(this);
		mBtnOK = (Button) findViewById(R.id.footer_btn_ok);
		mBtnOK.setOnClickListener(this);
		mBtnAddSemester = (ImageButton) findViewById(R.id.btn_add_semester);
		mBtnAddSemester.setOnClickListener(this);
	}

	/**
	 * load semesters into the spinner handle bundle extras from another
	 * activity
	 * 
	 * @see Activity#onStart()
	 */
	@Override
	protected void onStart()
	{

		// onStart runs each time the activity comes to front, so the spinner and the values from
		// extras are reloaded every time. A hidden ID field is still read on OK, and its text goes
		// into the module.
		if (!mPrefs.isModuleIDEnabled())
		{
			mId.setVisibility(View.GONE);
		}

		// get the current study
		mStudy = Study.getInstance(mPrefs);

		// initialize the spinner
		loadSemestersToSpinner();

		// get extras from bundle
		Bundle extras = getIntent().getExtras();

		// if extras could be retrieved
		if (extras != null)
		{
			// set the title of the activity
			setTitle(extras.getString(EXTRA_TITLE));

			// if semester and module extra is contained, we call the activity
			// in EDIT mode, else we call it in NEW mode
			if (extras.containsKey(EXTRA_SEMESTER)
					&& extras.containsKey(EXTRA_MODULE))
			{
				mCurrentMode = MODE.EDIT;
				// Both extras are positions: the semester index in the spinner and the module
				// index within that semester.
				mSemesterPos = extras.getInt(EXTRA_SEMESTER, 0);
				mModule = extras.getInt(EXTRA_MODULE, 0);

				// get the module from the model
				Module mod = mStudy.getModule(mModule, mSemesterPos);

				if (Conf.LOGGING)
					Log.i(TAG, mod.toString());

				mName.setText(mod.getName());
				mCp.setText(String.valueOf(mod.getCp()));
				mId.setText(mod.getId());
				mGrade.setText(Conf.DECIMAL_FORMATTER_1.format(mod.getGrade()));

				mExcludeFromCalc.setChecked(mod.getExclude());
				mSemesters.setSelection(mSemesterPos);
			}
			else if (extras.containsKey(EXTRA_SEMESTER))
			{
				int preset = extras.getInt(EXTRA_SEMESTER, 0);
				mSemesters.setSelection(preset);
			}
			else
			{
				// Without a semester preset, reuse the last semester picked for a new module.
				mSemesters.setSelection(lastSpinnerPos);
			}
		}
		super.onStart();
	}

	/**
	 * finishes the activity when clicking the action_bar back button
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * handles clicks to footer buttons and add_semester button
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		// when clicking cancel, finish the activity
			case R.id.footer_btn_cancel:
				finish();
				break;

			// when clicking ok
			case R.id.footer_btn_ok:
				// assert input is available
				if (!mName.getText().toString().equals(""))
				{
					// parse commata
					if (mGrade.getText().toString().equals(".")
							|| mGrade.getText().toString().equals(",")
							|| mCp.getText().toString().equals(".")
							|| mCp.getText().toString().equals(","))
					{
						// A lone "." or "," in either field gets its own message. Other bad text,
						// empty input included, fails in the parse steps below.
						Toast.makeText(mContext,
								R.string.no_correct_input_grade_cp,
								Toast.LENGTH_SHORT).show();
						// break leaves the whole switch, so nothing is saved.
						break;
					}

					// assert there is at least one
					// semester
					if (!mSemList.isEmpty())
					{
						// parse commata to points
						String gradeString = mGrade.getText().toString()
								.replace(",", ".");
						// A comma is accepted as decimal separator: "1,7" parses as 1.7.
						String creditPointsString = mCp.getText().toString()
								.replace(",", ".");
						double grade;
						double creditPoints;

						// parse grade
						try
						{
							grade = Double.parseDouble(gradeString);
						}
						catch (NumberFormatException e)
						{
							// if not able to parse grade, show toast and exit
							// parsing
							Toast.makeText(mContext,
									R.string.no_valid_value_grade,
									Toast.LENGTH_LONG).show();
							break;
						}

						// parse credit points
						try
						{
							creditPoints = Double.parseDouble(creditPointsString);
						}
						catch (NumberFormatException e)
						{
							// if not able to parse creditPoints, show toast and
							// exit
							// parsing
							Toast.makeText(mContext,
									R.string.no_valid_value_cp,
									Toast.LENGTH_LONG).show();
							break;
						}

						// make a module
						Module newModule = new Module(mName.getText()
								.toString(), creditPoints, mId.getText()
								.toString(), grade, mExcludeFromCalc
								.isChecked());

						// if we come from EDIT mode, we remove the module at
						// first
						if (mCurrentMode == MODE.EDIT)
						{
							// Remove from the original position before mSemesterPos is overwritten
							// below, since the module may move to another semester.
							mStudy.removeModule(mModule, mSemesterPos);
						}

						// get the position of the spinner
						mSemesterPos = mSemesters.getSelectedItemPosition();

						// save last spinner selection
						if (mCurrentMode == MODE.NEW)
						{
							// Only new modules update the preset. Editing leaves it alone.
							lastSpinnerPos = mSemesterPos;
						}

						// add the module
						mStudy.addModule(newModule, mSemesterPos);

						// show toast as info.
						Toast.makeText(mContext,
								R.string.inputs_stored_successfully,
								Toast.LENGTH_SHORT).show();

						// finish
						finish();
						break;
					}
					else
					{
						Toast.makeText(mContext, R.string.no_semester_selected,
								Toast.LENGTH_LONG).show();
					}

				}
				else
				{
					Toast.makeText(mContext, R.string.no_input_module_name,
							Toast.LENGTH_SHORT).show();
					break;
				}
				break;

			// when clicking btn_add_semester, show AlertDialog for a new
			// semester
			case R.id.btn_add_semester:
				int curSemCount = mSemList.size();
				RelativeLayout addLayout = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.rename, null);
				EditText etName = (EditText) addLayout
						.findViewById(R.id.et_rename);
				// Integer addition runs first: with 3 semesters the default name is "4. Semester".
				etName.setText(curSemCount + 1 + ". Semester");

				showAddSemesterDialog(addLayout, etName);
				break;

			default:
				break;
		}

	}

	/**
	 * shows an alert dialog, for creating a new semester
	 * 
	 * @param addLayout
	 *            the given layout of {@link R.layout.rename}
	 * @param etName
	 *            an EditText included in the given layout
	 */
	private void showAddSemesterDialog(View addLayout, final EditText etName)
	{
		// Apply adds the semester, rebuilds the spinner and selects its last entry. Cancel changes
		// nothing.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.add_semester)
				.setView(addLayout)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							/**
							 * closes the AlertDialog
							 */
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								dialog.dismiss();
							}

						})
				.setPositiveButton(R.string.apply,
						new DialogInterface.OnClickListener()
						{
							/**
							 * creates a new semester according to the
							 * EditText within the given Alert Dialog
							 * 
							 */
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								// get name from input
								String newName = etName.getText().toString();

								// add new semester
								mStudy.addSemester(newName);

								// update the semesters spinner
								loadSemestersToSpinner();

								// auto select the new semester
								mSemesters.setSelection(mSemList.size() - 1);
							}
						}).show();

	}

	/**
	 * get all semesters and place them in the spinner, update adapter
	 */
	private void loadSemestersToSpinner()
	{
		// get semesters from model
		mSemList = mStudy.getSemesters();
		// Spinner positions follow mSemList order, and mSemList is replaced here, so the check on
		// OK sees semesters added in the dialog.
		ArrayList<String> names = new ArrayList<String>();

		// populate array
		for (Semester sem : mSemList)
		{
			names.add(sem.getName());
		}

		// create data adapter
		ArrayAdapter<String> semestersAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, names);
		semestersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSemesters.setAdapter(semestersAdapter);
	}

}
