/*
 * Collects one module at a time in the setup assistant and adds it to the study held by the host
 * activity. The semester spinner is filled from the study's semester list. A dialog lets the user
 * add a semester, after which the spinner is rebuilt and the new entry selected. storeInputs
 * checks the name, grade and credit points, builds a Module and adds it to the chosen semester.
 * More repeats this step after a successful store. Ready, after confirmation, stores the current
 * module, saves the study as JSON in preferences and finishes the host; if the current input is
 * invalid, a second dialog can still save and finish without it.
 */
package de.elrilix.android.mygrades.fragements;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import de.elrilix.android.mygrades.AssistentActivity;
import de.elrilix.android.mygrades.io.Json;
import de.elrilix.android.mygrades.io.Preferences;
import de.elrilix.android.mygrades.model.Module;
import de.elrilix.android.mygrades.model.Semester;
import de.elrilix.android.mygrades.stable.R;

import java.util.ArrayList;

public class AssistentNewModuleFragment extends SherlockFragment {

    public final static String TAG = "AssistentNewModuleFragment";

    private Context mContext;
    private AssistentActivity mHost;
    /**
     * Semesters read from the study at the last spinner load. Spinner positions index this list,
     * and its size is used both to suggest and to select new semesters.
     */
    private ArrayList<Semester> mSemList;
    /**
     * mReady sits on the layout's cancel footer button and mMore on its ok footer button;
     * onCreateView relabels both.
     */
    private Button mReady, mMore;
    private EditText mModuleName, mModuleId, mModuleCp, mModuleGrade;
    private Spinner mSemesters;
    private CheckBox mExcludeFromCalc;
    private ImageButton mBtnAddSemester;
    private Preferences mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.mContext			= getActivity();
        // The cast requires the host to be an AssistentActivity, since all study access and step
        // switching go through it.
        this.mHost 				= (AssistentActivity) getActivity();
        this.mPrefs 			= new Preferences(mContext);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v 					= inflater.inflate(R.layout.new_modul_modul_edit, null);

        mReady 					= (Button)v.findViewById(R.id.footer_btn_cancel);
        mMore 					= (Button)v.findViewById(R.id.footer_btn_ok);
        mReady.setText(R.string.ready);
        mMore.setText(R.string.more);
        mModuleName 			= (EditText)v.findViewById(R.id.et_modul_name);
        mModuleId 				= (EditText)v.findViewById(R.id.et_modul_id);
        mModuleCp				= (EditText)v.findViewById(R.id.et_cp);
        mModuleGrade			= (EditText)v.findViewById(R.id.et_grade);
        mSemesters				= (Spinner)v.findViewById(R.id.sp_semester);
        mExcludeFromCalc	    = (CheckBox)v.findViewById(R.id.cb_excludeFromCalc);
        mBtnAddSemester 		= (ImageButton)v.findViewById(R.id.btn_add_semester);

        // The module id field is shown only when the boolean preference prefModuleIdShow is true.
        // When it is hidden, its text is still read and passed to the Module.
        if(!mPrefs.getBoolean("prefModuleIdShow", false)) {
            mModuleId.setVisibility(View.GONE);
        }

        // loading all semesters to spinner
        loadSemestersToSpinner();

        /* sets the OnClickListener methods:
         * mMore (OK): Stores the inputs and switches the assistent content
         * mReady (Cancel): Cancels the assistent and save all data
         * mBtnAddSemester: creates add semester dialog
         */
        setupOnClickListeners();

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setupOnClickListeners(){

        // sets the OnClickListener for the add semester button
        mBtnAddSemester.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Suggests the next ordinal as the default name: with 3 semesters the field starts
                // as "4. Semester".
                int curSemCount = mSemList.size();

                // The rename layout is reused as the input form for the new semester's name.
                RelativeLayout addLayout = (RelativeLayout)mHost.getLayoutInflater().inflate(R.layout.rename, null);

                final EditText etName = (EditText)addLayout.findViewById(R.id.et_rename);
                etName.setText((curSemCount + 1) + ". Semester");

                showAddSemesterDialog(addLayout, etName);

            }
        });

        // sets the OnCLickListener for the "ready" button, which ends the assistent
        mReady.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.cancel_assistent_questionmark)
                        .setMessage(R.string.cancel_assistent_question)
                        .setNegativeButton(R.string.no,
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(R.string.yes,
                                new android.content.DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Ready stores the current form first; only valid input
                                        // leads straight to saving and finishing.
                                        if (storeInputs()) {
                                            saveAndCancelAssistent();
                                        } else {
                                            // storeInputs has already shown a toast explaining the
                                            // failure. This dialog lets the user go back to fix
                                            // it, or finish anyway and save the study without the
                                            // current form's module.
                                            new AlertDialog.Builder(
                                                    mContext)
                                                    .setTitle("")
                                                    .setMessage(
                                                            R.string.no_input_alertdialog_assistent)
                                                    .setNegativeButton(
                                                            R.string.no,
                                                            new android.content.DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            })
                                                    .setPositiveButton(
                                                            R.string.cancel_assistent,
                                                            new android.content.DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {
                                                                    saveAndCancelAssistent();
                                                                }
                                                            })
                                                    .show();
                                        }
                                    }
                                }).show();
            }
        });

        // sets the OnClickListener for the "More" button, which stores the inputs and switches the assistent content
        mMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On success the same module step is requested again so another module can be
                // entered. On failure the user stays on the form with the toast from storeInputs.
                if (storeInputs()) {
                    mHost.switchContent(AssistentActivity.NEW_MODULE_FRAGMENT);
                }
            }
        });
    }

    /**
     * Stores inputs and return a boolean, that signals, if the inputs are correct.
     * @return true, if the inputs are ok, false if not
     */
    private boolean storeInputs() {
        // Checks run in order: the name must not be empty, then grade and credit points must each
        // be neither empty nor a lone comma or dot. The lone-separator and empty cases show a
        // toast and reach the final return false; parse failures return early.
        if (!mModuleName.getText().toString().equals("")) {
            if (mModuleGrade.getText().toString().equals(".") || mModuleGrade.getText().toString().equals(",") || mModuleGrade.getText().toString().equals("")
                    || mModuleCp.getText().toString().equals(".") || mModuleCp.getText().toString().equals(",") || mModuleCp.getText().toString().equals("")) {

                Toast.makeText(mContext, R.string.no_correct_input_grade_cp, Toast.LENGTH_SHORT).show();
            } else {
                String gradeString, creditPointsString;
                // parsing inputs for credit points and grade
                gradeString = mModuleGrade.getText().toString().replace(",", ".");
                creditPointsString = mModuleCp.getText().toString().replace(",", ".");

                double grade, creditPoints;

                // Each value is parsed on its own, so the toast names the field that failed; any
                // value Double.parseDouble accepts is taken as it is.
                try {
                    grade = Double.parseDouble(gradeString);
                } catch (NumberFormatException nfe) {
                    Toast.makeText(mContext, R.string.no_valid_value_grade, Toast.LENGTH_LONG).show();
                    return false;
                }

                try {
                    creditPoints = Double.parseDouble(creditPointsString);
                } catch (NumberFormatException nfe) {
                    Toast.makeText(mContext, R.string.no_valid_value_cp, Toast.LENGTH_LONG).show();
                    return false;
                }

                // The arguments are, in order, name, credit points, id, grade and the exclude
                // flag.
                Module m = new Module(mModuleName.getText().toString(), creditPoints, mModuleId.getText().toString(), grade,
                        mExcludeFromCalc.isChecked());

                // gets the selected semester/item position, so the module can be added to the semester
                int semesterId = mSemesters.getSelectedItemPosition();
                mHost.getStudy().addModule(m, semesterId);

                // set the last module and its semester in the host activity
                mHost.setLastModuleAndSem(m, semesterId);
                return true;
            }
        } else {
            Toast.makeText(mContext, R.string.no_input_module_name, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Close the assistent device independent, stores all inputs
     */
    private void saveAndCancelAssistent() {
        // Marshals the whole study and writes it under PREF_JSON_DATA before the host closes, so
        // every module added in this step is saved together.
        String json 			= Json.marshall(mHost.getStudy());
        mPrefs.putString(Preferences.PREF_JSON_DATA, json);
        Toast.makeText(mContext, R.string.inputs_stored_successfully, Toast.LENGTH_SHORT).show();
        // setResult is called before finish so RESULT_OK goes out with the close.
        mHost.setResult(Activity.RESULT_OK);
        mHost.finish();
    }

    /**
     * Create and show a dialog, which gives a selection to the user to create a new semester
     * @param addLayout		Given input layout, which edittext should be displayed
     * @param etName		Grouping the given EditText of the input layout in a variable
     */
    private void showAddSemesterDialog(View addLayout, final EditText etName) {
        new AlertDialog.Builder(mContext).setTitle(R.string.add_semester)
                .setView(addLayout).setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.apply,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String newName = etName.getText().toString();
                                // addSemester must run before the reload so the rebuilt spinner
                                // contains the new name. Selecting mSemList.size()-1 afterwards
                                // picks the last entry, which is the new semester if addSemester
                                // appends it.
                                mHost.getStudy().addSemester(newName);
                                // reload the spinner with semesters
                                loadSemestersToSpinner();
                                // show the new added semester
                                mSemesters.setSelection(mSemList.size()-1);
                            }
                        }).show();
    }

    /**
     * Loads all created semesters into the semester spinner.
     */
    private void loadSemestersToSpinner() {
        // mSemList is read from the study again on every call, so later size and position lookups
        // see the current semesters. The spinner gets a new adapter each time rather than an
        // updated one.
        mSemList = mHost.getStudy().getSemesters();
        ArrayList<String> semNames = new ArrayList<String>();
        // Names are copied in list order so adapter positions match mSemList indices.
        for(Semester sem : mSemList) {
            semNames.add(sem.getName());
        }

        ArrayAdapter<String> semestersAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, semNames);
        semestersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSemesters.setAdapter(semestersAdapter);
    }
}
