/*
 * First step of the setup assistant: the user picks a degree and a standard period of study from
 * two spinners backed by string arrays. Continue writes the period, the degree text and its
 * abbreviation into the host's study, then switches to the study step.
 */
package de.elrilix.android.mygrades.fragements;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;

import de.elrilix.android.mygrades.AssistentActivity;
import de.elrilix.android.mygrades.stable.R;

public class AssistentWelcomeFragment extends SherlockFragment {

    public final static String TAG = "AssistentWelcomeFragment";

    private Context mContext;
    private String[] mDegreesAbbr;

    private AssistentActivity mHost;
    private Button mBtnContinue;
    private Spinner mDegrees, mPeriodOfStudy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.mContext 			= getActivity();
        this.mHost 				= (AssistentActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v 				= inflater.inflate(R.layout.fragment_assistent_welcome, null);

        // Abbreviations are looked up by the degree spinner's position, so this array must follow
        // degrees_array in the same order and have at least as many entries.
        mDegreesAbbr 		= mHost.getResources().getStringArray(R.array.degrees_abbreviation_array);
        mBtnContinue        = (Button)v.findViewById(R.id.btn_continue);
        mDegrees            = (Spinner)v.findViewById(R.id.sp_degree);
        mPeriodOfStudy      = (Spinner)v.findViewById(R.id.sp_std_period_of_study);

        ArrayAdapter<CharSequence> degreesAdapter = ArrayAdapter.createFromResource(mContext, R.array.degrees_array, android.R.layout.simple_spinner_item);
        degreesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDegrees.setAdapter(degreesAdapter);

        ArrayAdapter<CharSequence> periodAdapter = ArrayAdapter.createFromResource(mContext, R.array.period_of_study_description, android.R.layout.simple_spinner_item);
        periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPeriodOfStudy.setAdapter(periodAdapter);
        // Index 3 requires period_of_study_description to have at least four entries.
        mPeriodOfStudy.setSelection(3);

        setupOnClickListeners();

        return v;
    }

    private void setupOnClickListeners() {
        mBtnContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The period is the first space-separated token of the shown entry: an entry
                // starting with "7 " gives 7. An entry that does not start with a number makes
                // Integer.parseInt throw NumberFormatException.
                String[] period = mPeriodOfStudy.getSelectedItem().toString().split(" ");

                mHost.getStudy().setPeriod(Integer.parseInt(period[0]));
                mHost.getStudy().setDegree(mDegrees.getSelectedItem().toString());
                int spinnerPos = mDegrees.getSelectedItemPosition();
                mHost.getStudy().setDegreeAbbr(mDegreesAbbr[spinnerPos]);
                mHost.switchContent(AssistentActivity.STUDY_FRAGMENT);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
