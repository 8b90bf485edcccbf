/*
 * Displays a study's overall average grade and credit point sum above an expandable list of its
 * semesters and their modules, and offers dialogs to add, rename and delete semesters and to add,
 * edit and delete modules. The fragment registers with the Study instance in onCreate and
 * unregisters in onDestroy. Each notification runs updateUI, which refreshes the adapter and the
 * totals. Which groups are expanded and the first visible row are captured by saveListState (on
 * pause and before deletions) and reapplied by reinvokeListState after every refresh, on start and
 * on resume. onStart also counts launches and offers a rating prompt on every 15th start until the
 * user accepts it.
 */
package de.elrilix.android.mygrades.fragements;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.elrilix.android.mygrades.Conf;
import de.elrilix.android.mygrades.MainActivity;
import de.elrilix.android.mygrades.NewModulModulEditActivity;
import de.elrilix.android.mygrades.adapter.SemesterExpandableListAdapter;
import de.elrilix.android.mygrades.io.Preferences;
import de.elrilix.android.mygrades.model.Semester;
import de.elrilix.android.mygrades.model.Study;
import de.elrilix.android.mygrades.stable.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class AvgGradeFragment extends SherlockFragment implements Observer {

	public static final String TAG = "AvgGradeFragment";

	private Study mStudy;
	private Preferences mPrefs;

	private ExpandableListView mSemesterGradeList;
	private SemesterExpandableListAdapter mListAdapter;

	private Context mContext;
	private MainActivity mHost;

	/**
	 * Read from the fragment arguments in onCreateView and written back under the same key in
	 * onSaveInstanceState.
	 */
	private int pos;

	private ArrayList<Semester> mSemesters;
	private TextView mAvgGradeDes, mSumCpDes, mAvgGrade, mSumCp, mNoSems;

	/* Holds the expanded state of each group in the list view. */
	private boolean[] mGroupExpandedArray = new boolean[0];

	/* Holds the first visible item in the list view. */
	private int mSemestersVisiblePos;
	/**
	 * Default shared preferences, separate from the Preferences wrapper in mPrefs; only the
	 * decimal format setting is read from it.
	 */
	private SharedPreferences mSharedPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		mHost = (MainActivity) getActivity();
		mPrefs = new Preferences(mContext);
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		// When no study is returned, the observer registration is skipped.
		mStudy = Study.getInstance(mPrefs);
		if (mStudy != null) {
			mStudy.addObserver(this);
		}
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Reads the position from the arguments supplied when the fragment was created, not from
		// savedInstanceState.
		pos = args.getInt("position");
		View v = inflater.inflate(R.layout.fragment_avg_grade, null);

		mAvgGradeDes = (TextView) v.findViewById(R.id.avg_grade_description);
		mAvgGrade = (TextView) v.findViewById(R.id.avg_grade);
		mSumCpDes = (TextView) v.findViewById(R.id.sum_cp_description);
		mSumCp = (TextView) v.findViewById(R.id.sum_cp);
		mNoSems = (TextView) v.findViewById(R.id.noSemesters);
		mNoSems.setVisibility(View.GONE);
		mSemesterGradeList = (ExpandableListView) v.findViewById(R.id.elv_semester);

		// Passing true makes updateUI build the adapter and attach it to the list, which must
		// happen before any later updateUI(false) call can swap items.
		updateUI(true);
		setupListClickListeners();

		return v;
	}

	@Override
	public void onStart() {
		// Restores expansion and scroll position saved by an earlier onPause, for example when
		// returning from the module edit screen.
		reinvokeListState();
		super.onStart();
		// The counter defaults to 1 and is read before it is incremented, so the prompt appears
		// when the stored value is 15, 30, 45 and so on.
		int starts = mPrefs.getInt("startCounter", 1);
		if (!mPrefs.getBoolean("myGradesRated", false)) {
			if (starts % 15 == 0) {
				/* Rate It Dialog erscheint alle 15 Starts */
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.rate)
						.setMessage(R.string.rate_message)
						.setNegativeButton(R.string.rate_not_now, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// cancelt das Dialog
								dialog.dismiss();
							}
						})
						.setPositiveButton(R.string.rate_it, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String appPackageName = mHost.getPackageName();
								try {
									// Tries the store app's market scheme first; if no activity
									// handles it, the same package is opened through the web store
									// URL instead.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri
											.parse("market://details?id=" + appPackageName)));
								} catch (ActivityNotFoundException anfe) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri
											.parse("https://play.google.com/store/apps/details?id="
													+ appPackageName)));
								}
								// Only the positive button sets this flag, so dismissing with "not
								// now" keeps the prompt coming back every 15 starts.
								mPrefs.putBoolean("myGradesRated", true);
							}
						}).show();
			}
		}
		// The counter is written on every start, whether or not the dialog was shown; for example,
		// a stored 15 becomes 16.
		mPrefs.putInt("startCounter", ++starts);
		if (Conf.LOGGING)
			Log.i(TAG, "starts: " + starts);
	}

	@Override
	public void onPause() {
		saveListState();
		super.onPause();
	}

	@Override
	public void onResume() {
		reinvokeListState();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The study outlives this fragment, so the registration from onCreate ends here.
		if (mStudy != null) {
			mStudy.deleteObserver(this);
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", pos);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		mHost.getDrawerLayout().isDrawerOpen(mHost.getDrawerList());
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.avg_grade, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case R.id.action_add:
			i = new Intent(mHost, NewModulModulEditActivity.class);
			i.putExtra(NewModulModulEditActivity.EXTRA_TITLE, getString(R.string.new_module));
			startActivity(i);
			break;
		case R.id.action_add_semester:
			RelativeLayout addLayout = (RelativeLayout) mHost.getLayoutInflater().inflate(R.layout.rename, null);
			final EditText etName = (EditText) addLayout.findViewById(R.id.et_rename);
			// Suggests the next ordinal as the default name; with two existing semesters the field
			// is prefilled with "3. Semester".
			etName.setText((mStudy.getSemesters().size() + 1) + ". Semester");
			showAddSemesterDialog(addLayout, etName);
			break;
		case R.id.action_share_grade:
			shareGrade();
			break;
		}
		// The superclass result is returned even for the items handled above.
		return super.onOptionsItemSelected(item);
	}

	/*
	 * Sollte Firstvisible und alle Offenen Gruppen speichern und nach der
	 * UpdateUI wieder setzen
	 */
	public void updateUI(boolean firstTime) {
		// Until the assistant has been completed nothing is refreshed, and no adapter is created
		// on the first call either.
		if (mPrefs.getBoolean(Preferences.PREF_ASSISTENT_PASSED, false)) {
			mSemesters = mStudy.getSemesters();

			if (firstTime) {
				mListAdapter = new SemesterExpandableListAdapter(mHost, mSemesters);
				mSemesterGradeList.setAdapter(mListAdapter);
			}
			// On the first call this swaps in the same list the adapter was just built with; on
			// later calls it pushes the study's current semesters into the existing adapter.
			mListAdapter.swapItems(mSemesters);

			// The user's decimal place setting is a format string applied to the grade, with the
			// Conf default used when the setting is absent.
			String formatter = mSharedPrefs.getString("prefDecimalPlaces", Conf.DECIMAL_STD_FORMATTER_STRING);
			mAvgGrade.setText(String.format(formatter, mStudy.getGrade()));
			mSumCp.setText(Conf.DECIMAL_FORMATTER_1.format(mStudy.getCpSum()));

			// With no semesters, the list is hidden and the noSemesters text is shown in its
			// place.
			if (mSemesters.size() == 0) {
				mSemesterGradeList.setVisibility(View.GONE);
				mNoSems.setVisibility(View.VISIBLE);
			} else {
				mSemesterGradeList.setVisibility(View.VISIBLE);
				mNoSems.setVisibility(View.GONE);
			}
			// Swapping items can reset the list's expansion state, so the saved state is applied
			// again after each refresh.
			reinvokeListState();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (Conf.LOGGING)
			Log.i(TAG, "Update-Method");
		// A notification that carries a Study replaces the held reference; any other payload
		// leaves mStudy as it was and still triggers a refresh.
		if (data instanceof Study) {
			mStudy = (Study) data;
		}
		updateUI(false);
	}

	private void setupListClickListeners() {
		mSemesterGradeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean handleEventByCaller = false;

				// Zeigt welche Position und welcher Position Typ
				// vorhanden ist
				long packedPosition = mSemesterGradeList.getExpandableListPosition(position);

				// packed Position Type
				int itemType = ExpandableListView.getPackedPositionType(packedPosition);

				// Position holen
				final int groupPos = ExpandableListView.getPackedPositionGroup(packedPosition);
				// For a group row this child index is -1, the value ExpandableListView reports
				// when the row is not a child.
				final int childPos = ExpandableListView.getPackedPositionChild(packedPosition);
				String[] strings = null;

				if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					Semester semClicked = mListAdapter.getGroup(groupPos);
					final String curSemesterName = semClicked.getName();
					strings = getResources().getStringArray(R.array.semester_dialog_string);

					// When the setting is on, an "add module" entry is appended after the
					// configured entries by copying them into an array one slot longer.
					if (mPrefs.isAddModuleInSubmenuEnabled()) {
						int length = strings.length;
						String[] old = strings.clone();
						strings = new String[length + 1];
						for (int i = 0; i < old.length; i++) {
							strings[i] = old[i];
						}
						strings[length] = mHost.getResources().getString(R.string.action_add_module);
					}
					// The dialog item index "which" is the position in this array, and the switch
					// below dispatches on it.
					ListAdapter adapter = new ArrayAdapter<String>(mContext,
							android.R.layout.simple_list_item_1, strings);
					new AlertDialog.Builder(mContext)
							.setTitle(curSemesterName)
							.setAdapter(adapter, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										RelativeLayout renameLayout = (RelativeLayout) mHost.getLayoutInflater()
												.inflate(R.layout.rename, null);
										final EditText etName = (EditText) renameLayout.findViewById(R.id.et_rename);
										etName.setText(curSemesterName);
										showRenameDialog(renameLayout, etName, groupPos);
										break;
									case 1:
										String deleteFormat = mHost.getResources().getString(
												R.string.semester_delete_really);
										String deleteMsg = String.format(deleteFormat, curSemesterName);
										showDeleteSemesterDialog(deleteMsg, childPos, groupPos, curSemesterName);
										break;
									case 2:
										Intent i = new Intent(mHost, NewModulModulEditActivity.class);
										i.putExtra(NewModulModulEditActivity.EXTRA_TITLE, getString(R.string.new_module));
										// Passing only the semester index, without a module index,
										// opens the edit screen to create a module in the
										// long-pressed semester.
										i.putExtra(NewModulModulEditActivity.EXTRA_SEMESTER, groupPos);
										startActivity(i);
										break;
									default:
										break;
									}
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// cancelt das Dialog
									dialog.dismiss();
								}
							}).show();
					// Returning true consumes the long press, so the list does not also handle it
					// as an ordinary click.
					handleEventByCaller = true;

				} else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					// Study.getModule takes the module index first and the semester index second,
					// the reverse of the order used for the intent extras.
					final String cur_modul = mStudy.getModule(childPos, groupPos).getName();
					strings = getResources().getStringArray(R.array.modul_dialog_strings);
					ListAdapter adapter = new ArrayAdapter<String>(mContext,
							android.R.layout.simple_list_item_1, strings);
					new AlertDialog.Builder(mContext)
							.setTitle(cur_modul)
							.setAdapter(adapter, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, final int which) {
									switch (which) {
									case 0:
										startEditIntent(groupPos, childPos);
										break;
									case 1:
										String deleteFormat = mHost.getResources().getString(
												R.string.module_delete_really);
										String deleteMsg = String.format(deleteFormat, cur_modul);
										showDeleteModuleDialog(deleteMsg, groupPos, childPos, cur_modul);
										break;
									default:
										break;
									}
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// cancelt das Dialog
									dialog.dismiss();
								}
							}).show();
					handleEventByCaller = true;
				}
				return handleEventByCaller;
			}
		});
	}

	/**
	 * Unlike the add-module paths, this passes both the module and the semester index, together
	 * with the edit title.
	 */
	private void startEditIntent(int groupPos, int childPos) {
		Intent i = new Intent(mContext, NewModulModulEditActivity.class);
		i.putExtra(NewModulModulEditActivity.EXTRA_TITLE, getResources().getString(R.string.edit_module));
		i.putExtra(NewModulModulEditActivity.EXTRA_MODULE, childPos);
		i.putExtra(NewModulModulEditActivity.EXTRA_SEMESTER, groupPos);
		startActivity(i);
	}

	private void showRenameDialog(RelativeLayout renameLayout, final EditText etName, final int groupPos) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.rename)
				.setView(renameLayout)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancelt das Dialog
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newName = etName.getText().toString();
						mStudy.renameSemester(groupPos, newName);
					}
				}).show();
	}

	private void showDeleteModuleDialog(final String deleteMsg, final int groupPos, final int childPos,
			final String curModuleName) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.delete)
				.setMessage(deleteMsg)
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The current expansion state is captured before the module is removed, so
						// reinvokeListState at the end of the next updateUI can reapply it.
						saveListState();
						mStudy.removeModule(childPos, groupPos);
						String deletedFormat = mHost.getResources().getString(R.string.deleted_successfully);
						String deletedMsg = String.format(deletedFormat, curModuleName);
						dialog.dismiss();
						Toast.makeText(mContext, deletedMsg, Toast.LENGTH_LONG).show();
					}
				}).show();
	}

	private void showDeleteSemesterDialog(final String deleteMsg, final int childPos, final int groupPos,
			final String curName) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.delete)
				.setMessage(deleteMsg)
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The group is collapsed before its state is saved, so the deleted
						// semester's slot is stored as collapsed.
						mSemesterGradeList.collapseGroup(groupPos);
						saveListState();
						mStudy.removeSemester(groupPos);
						String deletedFormat = mHost.getResources().getString(R.string.deleted_successfully);
						String deletedMsg = String.format(deletedFormat, curName);
						dialog.dismiss();
						Toast.makeText(mContext, deletedMsg, Toast.LENGTH_LONG).show();
					}
				}).show();
	}

	private void reinvokeListState() {
		if (mListAdapter != null) {
			// The array's length is the group count at the time of the last save, which can differ
			// from the current number of groups.
			for (int i = 0; i < mGroupExpandedArray.length; i++) {
				if (mGroupExpandedArray[i]) {
					try {
						// Any exception while expanding a group is logged, and the loop carries on
						// with the next group.
						mSemesterGradeList.expandGroup(i);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
				}
			}
			// Restores the first visible flat row recorded by saveListState; before anything has
			// been saved this is 0, the top of the list.
			mSemesterGradeList.setSelection(mSemestersVisiblePos);
		}
	}

	private void saveListState() {
		// Does nothing before onCreateView has run or while no adapter exists, leaving any earlier
		// saved state in place.
		if (mListAdapter != null && mSemesterGradeList != null) {
			int numberOfGroups = mListAdapter.getGroupCount();
			mSemestersVisiblePos = mSemesterGradeList.getFirstVisiblePosition();
			// A fresh array sized to the current group count replaces the old one, so each group's
			// expanded flag lines up with its index at save time.
			mGroupExpandedArray = new boolean[numberOfGroups];
			for (int i = 0; i < numberOfGroups; i++) {
				mGroupExpandedArray[i] = mSemesterGradeList.isGroupExpanded(i);
			}
		}
	}

	private void showAddSemesterDialog(RelativeLayout addLayout, final EditText etName) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.add_semester)
				.setView(addLayout)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancelt das Dialog
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newName = etName.getText().toString();
						// A name is added exactly as typed, with no check for empty or duplicate
						// names.
						mStudy.addSemester(newName);
					}
				}).show();
	}

	private void shareGrade() {
		String txtFormat = mHost.getResources().getString(R.string.share_grade_txt);
		// The share text format receives the degree, the study name and the grade, in that order.
		String txtMsg = String.format(txtFormat, mStudy.getDegree(), mStudy.getName(), mStudy.getGrade());
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, txtMsg);
		// A chooser lets the user pick the app that receives the plain-text share.
		startActivity(Intent.createChooser(share, getString(R.string.share_grade)));
	}
}
