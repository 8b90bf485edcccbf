/*
 * Asks the user, inside the setup assistant, whether to enter modules now. Yes moves the host
 * activity to the module-entry step. No opens a confirmation dialog whose positive answer turns
 * the host's study into JSON, stores it in preferences and finishes the host with RESULT_OK. The
 * study object owned by the host is the shared state, so whatever earlier steps put into it is
 * what gets saved.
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
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;

import de.elrilix.android.mygrades.AssistentActivity;
import de.elrilix.android.mygrades.io.Json;
import de.elrilix.android.mygrades.io.Preferences;
import de.elrilix.android.mygrades.stable.R;

public class AssistentInsertModulesQuestionFragment extends SherlockFragment {

    public static final String TAG = "AssistentInsertModulesQuestionFragment";

    private Context mContext;
    private AssistentActivity mHost;
    private Button mBtnYes, mBtnNo;
    private Preferences mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be an AssistentActivity, otherwise the cast throws ClassCastException.
        this.mContext			= getActivity();
        this.mHost 				= (AssistentActivity) getActivity();
        // Preferences is built from the host context once, so the save path can write to it
        // without looking anything up again.
        this.mPrefs 			= new Preferences(mContext);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout's generic ok and cancel footer buttons are reused here and relabelled as yes
        // and no.
        View v 					= inflater.inflate(R.layout.fragment_assistent_insert_modules_question, null);
        mBtnYes 				= (Button)v.findViewById(R.id.footer_btn_ok);
        mBtnNo 					= (Button)v.findViewById(R.id.footer_btn_cancel);
        mBtnYes.setText(R.string.yes);
        mBtnNo.setText(R.string.no);

        // Listeners are attached only after both buttons are found, because setupOnClickListeners
        // dereferences both fields.
        setupOnClickListeners();

        return v;
    }

    private void setupOnClickListeners() {

        // sets the OnCLickListener for the "yes" button, which swiches to the next assistent fragment
        mBtnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHost.switchContent(AssistentActivity.NEW_MODULE_FRAGMENT);
            }
        });

        // sets the OnClickListener for the "no" button, creates yes/no dialog, which ask for cancellation
        // and save and ends the assistent
        mBtnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No does not end the assistant at once; the user must confirm in this dialog
                // first.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.cancel_assistent_questionmark)
                        .setMessage(R.string.cancel_goto_insert_modules_question)
                        .setNegativeButton(R.string.no,
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Declining the confirmation only closes the dialog and
                                        // leaves the user on this question.
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(R.string.yes,
                                new android.content.DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        saveAndCancelAssistent();
                                    }

                                }).show();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Close the assistent device independent, saves all inputs
     */
    private void saveAndCancelAssistent() {
        // The whole study, with the name, university and semesters set in earlier steps, is
        // marshalled and written under PREF_JSON_DATA before the host closes. setResult is called
        // before finish so the result goes out with the close.
        String json 			= Json.marshall(mHost.getStudy());
        mPrefs.putString(Preferences.PREF_JSON_DATA, json);
        mHost.setResult(Activity.RESULT_OK);
        mHost.finish();
    }
}
