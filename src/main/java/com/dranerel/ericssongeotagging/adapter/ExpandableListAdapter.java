/*
 * Adapts named groups of assignment rows to an expandable list. Group rows show the group name in
 * bold with its child count, and child rows show an assignment's id with its RBS or TRM scope,
 * site, coordinates, region and a process icon. Every child lookup goes from a position in
 * groupNames to that name's list in assignmentCollections.
 */
package com.dranerel.ericssongeotagging.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranerel.ericssongeotagging.CommonCons;
import com.dranerel.ericssongeotagging.R;

import java.util.List;
import java.util.Map;

/**
 * Groups are the names in groupNames. Each name must be a key in assignmentCollections, whose
 * list holds that group's rows.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	private Activity context;
	private Map<String, List<Assignment>> assignmentCollections;
	private List<String> groupNames;
    
    /**
     * Keeps references to the given list and map, so later changes to them show up the next time
     * the list view asks the adapter.
     */
    public ExpandableListAdapter(Activity context, List<String> groupNames, Map<String, List<Assignment>> assignmentCollections) {
        this.context = context;
        this.assignmentCollections = assignmentCollections;
        this.groupNames = groupNames;
    }
    /**
     * Shared lookup for getChildView: group position to name to list to row.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return assignmentCollections.get(groupNames.get(groupPosition)).get(childPosition);
    }
    /**
     * Child ids are positions within their group, so two groups can report the same child id;
     * group ids are group positions.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {        
        Assignment assignment = (Assignment) getChild(groupPosition, childPosition);
        LayoutInflater inflater = context.getLayoutInflater();
 
        // A recycled row keeps its previous content, which is why the icon, including the null
        // case, and every text field below are set on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.child_item, null);
        }
        
        ImageView icon = (ImageView) convertView.findViewById(R.id.imgSite1);
		
        // Only process types 0, 1 and 2 have an icon. Another value shows none, as a new row does.
        long type = assignment.getIdProcess();
        
        if(type == CommonCons.TECH_GSM_ID){
        	icon.setImageResource(R.drawable.gsm_icon);
        }else if(type == CommonCons.TECH_WCDMA_ID){
        	icon.setImageResource(R.drawable.wdcma_icon);
        }else if(type == CommonCons.TECH_LTE_ID){
        	icon.setImageResource(R.drawable.lte_icon);
        }else{
        	icon.setImageDrawable(null);
        }
        
        
        TextView assignment_title =  (TextView) convertView.findViewById(R.id.assignment_title1);
		TextView site_id_text =  (TextView) convertView.findViewById(R.id.site_id_text1);
		TextView site_name_text =  (TextView) convertView.findViewById(R.id.site_name_text1);
		TextView lat_text =  (TextView) convertView.findViewById(R.id.lat_text1);
		TextView long_text =  (TextView) convertView.findViewById(R.id.long_text1);
		TextView region_text =  (TextView) convertView.findViewById(R.id.region_text1);
		
		// Form types other than RBS and TRM leave the scope empty, so assignment 123 with RBS
		// reads "123/RBS" and with another type reads "123/".
		String sow = "";
		
		int sowType = assignment.getForm_type();
		
		if(sowType == CommonCons.RBS_FORM_TYPE){
			sow = "RBS";
		}else if(sowType == CommonCons.TRM_FORM_TYPE){
			sow = "TRM";
		}
		
		assignment_title.setText(assignment.getAssignment_id() + "/" + sow);
		site_id_text.setText(assignment.getSite_id());
		site_name_text.setText(assignment.getSite_name());
		// The coordinates are turned into strings by concatenation before being set as text.
		lat_text.setText(assignment.getLat1()+"");
		long_text.setText(assignment.getLong1()+"");
		region_text.setText(assignment.getRegion_name());
        return convertView;
    }
    public int getChildrenCount(int groupPosition) {
        return assignmentCollections.get(groupNames.get(groupPosition)).size();
    }
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }
    public int getGroupCount() {
        return groupNames.size();
    }
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        String groupName = (String) getGroup(groupPosition);
        if (convertView == null) {
            // Takes the inflater from the system service, whereas child rows use the activity's
            // inflater; both inflate without a parent.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_item, null);
        }
        TextView item = (TextView) convertView.findViewById(R.id.assignment);
        item.setTypeface(null, Typeface.BOLD);
        // A group "X" holding three assignments shows "X (3)"; the count is looked up again on
        // each bind.
        item.setText(groupName + " (" + getChildrenCount(groupPosition) + ")");
        return convertView;
    }
    public boolean hasStableIds() {
        return true;
    }
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
