/*
 * Second step of the setup assistant. It asks for the name of the study and the university, and
 * fills both fields from the host's study when values already exist. On Continue both fields must
 * be non-empty. The study then receives the entered texts and a new list of empty semesters, one
 * for each unit of the period chosen in the welcome step. Finally the soft keyboard is hidden and
 * the host moves on to the question about entering modules.
 */
package de.elrilix.android.mygrades.fragements;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import de.elrilix.android.mygrades.AssistentActivity;
import de.elrilix.android.mygrades.model.Module;
import de.elrilix.android.mygrades.model.Semester;
import de.elrilix.android.mygrades.stable.R;

import java.util.ArrayList;

public class AssistentStudyFragment extends SherlockFragment {

    public static final String TAG = "AssistentStudyFragment";

    private Context mContext;
    private AssistentActivity mHost;

    private EditText mEtStudy, mEtUniversity;
    private Button mContinue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.mContext			= getActivity();
        this.mHost 				= (AssistentActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v 					= inflater.inflate(R.layout.fragment_assistent_study, null);

        mContinue 				= (Button)v.findViewById(R.id.btn_continue);
        mEtStudy 				= (EditText)v.findViewById(R.id.et_study);
        mEtUniversity 			= (EditText)v.findViewById(R.id.et_uni);

        // Prefills from the study so that coming back to this step shows the earlier input; null
        // means nothing has been set yet.
        String name 			= mHost.getStudy().getName();
        String uni 				= mHost.getStudy().getUniversity();

        if(uni != null) {
            mEtUniversity.setText(uni);
        }

        if(name != null) {
            mEtStudy.setText(name);
        }

        setOnClickListener();

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setOnClickListener() {

        mContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The study name is checked before the university, so each tap shows at most one
                // toast; the university case also moves focus to its field.
                if (mEtStudy.getText() == null
                        || mEtStudy.getText().length() == 0) {
                    Toast.makeText(mContext, R.string.no_input_study, Toast.LENGTH_SHORT)
                            .show();
                } else if (mEtUniversity.getText() == null
                        || mEtUniversity.getText().length() == 0) {
                    mEtUniversity.requestFocus();
                    Toast.makeText(mContext, R.string.no_input_university,
                            Toast.LENGTH_SHORT).show();
                } else {
                    String studyName 	= mEtStudy.getText().toString();
                    String uni 			= mEtUniversity.getText().toString();

                    // The period was set by the welcome step. For example, period 6 creates six
                    // semesters with indices 0 to 5, named "1. " to "6. " followed by the semester
                    // string resource. A period of 0 gives an empty list.
                    int period 			= mHost.getStudy().getPeriod();
                    ArrayList<Semester> semesters = new ArrayList<Semester>();
                    // create all needed semesters with default names
                    for(int i=0; i<period; i++) {
                        semesters.add(new Semester((i+1) + ". " + getResources().getString(R.string.semester), i, new ArrayList<Module>()));
                    }

                    mHost.getStudy().setName(studyName);
                    mHost.getStudy().setUniversity(uni);
                    // The study is handed new, empty semesters each time Continue succeeds, so
                    // modules entered before this step no longer appear in the semesters it holds.
                    mHost.getStudy().setSemesters(semesters);

                    // hide the soft keyboard
                    InputMethodManager mgr = (InputMethodManager) mHost.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden through the university field's window token, which
                    // belongs to the same window as the whole form.
                    mgr.hideSoftInputFromWindow(mEtUniversity.getWindowToken(), 0);

                    // switch to the next fragment
                    mHost.switchContent(AssistentActivity.INSERT_COURSES_QUESTION_FRAGMENT);
                }
            }
        });
    }
}
