/*
 * Supplies an ExpandableListView with one row per semester and, beneath each, one row per module
 * of that semester. Group rows show the semester name, credit point sum and average grade. Child
 * rows show the module name, credit points and grade, in italics when the module is excluded from
 * calculation. Both row kinds reuse the view passed in and inflate a new one only when it is null.
 * The semester list is held by reference and can be replaced through swapItems, which also tells
 * the list to redraw.
 */
package de.elrilix.android.mygrades.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import de.elrilix.android.mygrades.Conf;
import de.elrilix.android.mygrades.model.Module;
import de.elrilix.android.mygrades.model.Semester;
import de.elrilix.android.mygrades.stable.R;

import java.util.ArrayList;

public class SemesterExpandableListAdapter extends BaseExpandableListAdapter {

    public Activity activity;
    public LayoutInflater inflater;
    /**
     * Semesters in display order. A group position is an index into this list, and a child
     * position is an index into that semester's modules.
     */
    private ArrayList<Semester> parentItems;
    private Context mContext;

    public SemesterExpandableListAdapter(Activity act, ArrayList<Semester> parents) {
        activity = act;
        mContext = act;
        parentItems = parents;
        inflater = act.getLayoutInflater();
    }

    /**
     * Takes the new list by reference and notifies observers so the list rebuilds its rows from
     * it. After a null list, getGroupCount reports 0 groups.
     */
    public void swapItems(ArrayList<Semester> items) {
        this.parentItems = items;
        notifyDataSetChanged();
    }

    @Override
    public Module getChild(int groupPosition, int childPosition) {
        // Looks up the semester by group position first, then the module by child position within
        // that semester.
        return parentItems.get(groupPosition).getModule(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0, so ids do not tell rows apart; hasStableIds returns false to
        // match.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final Module child = getChild(groupPosition, childPosition);

        if (convertView == null) {
            // With a null parent, the layout's root layout parameters are not applied while
            // inflating; the list view attaches the returned row itself.
            convertView = inflater.inflate(R.layout.evl_semester_modul_item, null);
        }

        TextView tvName 		= (TextView)convertView.findViewById(R.id.tv_modul_name);
        TextView tvCp 			= (TextView)convertView.findViewById(R.id.tv_modul_cp);
        TextView tvGrade 		= (TextView)convertView.findViewById(R.id.tv_modul_grade);

        tvName.setText(child.getName());

        /*
         * Using a formatted string resource for the credit point unit.
         * The given Double is inserted into the format of this resource.
         */
        String cpFormat 		= activity.getResources().getString(R.string.credit_points_unit);
        String cpMsg 			= String.format(cpFormat, child.getCp());
        tvCp.setText(cpMsg);

        /*
         * Use the same way like credit points.
         * The output should like this:
         * "1,4"
         */
        tvGrade.setText(String.format(Conf.DECIMAL_STD_FORMATTER_STRING, child.getGrade()));

        // Both branches set all three views because a recycled convertView may still carry italics
        // from an excluded module shown in it before. Without the NORMAL reset, an included module
        // could appear italic.
        if(child.getExclude() ) {
            tvName.setTypeface(null, Typeface.ITALIC);
            tvCp.setTypeface(null, Typeface.ITALIC);
            tvGrade.setTypeface(null, Typeface.ITALIC);
        } else {
            tvName.setTypeface(null, Typeface.NORMAL);
            tvCp.setTypeface(null, Typeface.NORMAL);
            tvGrade.setTypeface(null, Typeface.NORMAL);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Semester sem 			= parentItems.get(groupPosition);
        // The child count must agree with the indices getModule accepts, since the list asks for
        // children 0 to count-1.
        return sem.getModulesCount();
    }

    @Override
    public Semester getGroup(int groupPosition) {
        return parentItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null list yields 0 groups instead of failing; the other position-based methods assume
        // the list is not null.
        return parentItems == null ? 0 : parentItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        Semester group = getGroup(groupPosition);

        if (convertView == null) {
            // Uses the same reuse rule as child rows; no typeface is changed here, so nothing
            // needs resetting.
            convertView = inflater.inflate(R.layout.evl_semester_item, null);
        }

        TextView tvName 		= (TextView)convertView.findViewById(R.id.tv_semester);
        TextView tvGrade 	    = (TextView)convertView.findViewById(R.id.tv_semester_grade);
        TextView tvCpSum 		= (TextView)convertView.findViewById(R.id.tv_semester_cp);

        tvName.setText(group.getName());

        /*
         * Formats the credit point sum with the credit point unit resource.
         */
        String cpFormat 		= activity.getResources().getString(R.string.credit_points_unit);
        String cpMsg 			= String.format(cpFormat, group.getCpSum());
        tvCpSum.setText(cpMsg);

        /*
         * Use the same way like credit points.
         * The output should like this:
         * "1,4"
         */
        tvGrade.setText(String.format(Conf.DECIMAL_STD_FORMATTER_STRING, group.getAvgGrade()));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False matches the constant id 0 that getGroupId and getChildId return for every row.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }
}
