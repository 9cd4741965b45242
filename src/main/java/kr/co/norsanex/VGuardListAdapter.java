/*
 * Turns the scan results list into rows. Each getView call inflates a fresh row, fills the name
 * and location from the PattenVo at that position, and picks an icon and title from its virus
 * section. The row's id is set to its position, so a click hands that index and the shared list to
 * DialogUtil for the details dialog.
 */
package kr.co.norsanex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class VGuardListAdapter extends ArrayAdapter {
	Context context;
	Activity activity;
	Resources resources;
	String defPackage;
	/**
	 * Refers to the same list object the caller passed, which ArrayAdapter also receives.
	 */
	ArrayList<PattenVo> arrayList = new ArrayList<PattenVo>();
	DialogUtil dialogUtil;
	LanguageSet languageSet = new LanguageSet();
 
	VGuardListAdapter(Activity activity, ArrayList<PattenVo> arrayList) {
		// ArrayAdapter's own view building uses this layout, but the getView below inflates
		// list_raw instead.
		super(activity, activity.getResources().getIdentifier("checkup_row", "layout", activity.getPackageName()), arrayList);
		context = activity;
  		this.activity = activity;
	 	resources = activity.getResources();
  		defPackage = activity.getPackageName();
		this.arrayList = arrayList;
	}
 
		
  	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		languageSet.setLanguageSet();
		
		int listViewRowId = resources.getIdentifier("list_raw", "layout", defPackage);
		// A new row is inflated on every call; convertView is not reused.
		View row = activity.getLayoutInflater().inflate(listViewRowId, null);
		
		int virus_name = resources.getIdentifier("virus_name", "id", defPackage);
		int virus_name_bg = resources.getIdentifier("virus_name_bg", "id", defPackage);
		int virus_file = resources.getIdentifier("virus_file", "id", defPackage);
		int virus_file_bg = resources.getIdentifier("virus_file_bg", "id", defPackage);
		
		TextView label = row.findViewById(virus_name);
		// Each text goes to a label and to its _bg twin, so both show the same string.
		TextView label_bg = row.findViewById(virus_name_bg);
		TextView label2 = row.findViewById(virus_file);
		TextView label2_bg = row.findViewById(virus_file_bg);
		
		PattenVo voa = new PattenVo();
        
        if (arrayList != null) {
        	voa = arrayList.get(position);
        	
        	label.setText(LanguageSet.name +" : "+ voa.getName());
        	label_bg.setText(LanguageSet.name +" : "+ voa.getName());
        	
        	// Section 1 shows the file path and section 2 the package name; any other value leaves
        	// the file labels as inflated.
        	if (voa.getLocationSection() == 1) {
	        	label2.setText(LanguageSet.file +" : "+ voa.getFilePath());
	        	label2_bg.setText(LanguageSet.file +" : "+ voa.getFilePath());
        	}
        	else if (voa.getLocationSection() == 2) {
	        	label2.setText(LanguageSet.file +" : "+ voa.getPackageName());
	        	label2_bg.setText(LanguageSet.file +" : "+ voa.getPackageName());
        	}
		}
    
        ImageView checkcure = row.findViewById(resources.getIdentifier("virus_type", "id", defPackage));
        TextView title_text = row.findViewById(resources.getIdentifier("virus_title", "id", defPackage));
        	// voa stays a new, empty PattenVo when arrayList is null. Virus section 1 picks the
        	// virus icon; section 2 picks the warning icon and black title text.
        	if(voa.getVirusSection() == 1) {
        		checkcure.setImageResource(resources.getIdentifier("icon_virus", "drawable", defPackage));
        		title_text.setText(LanguageSet.virus);	
        	} else if(voa.getVirusSection() == 2) {
        		checkcure.setImageResource(resources.getIdentifier("icon_warning", "drawable", defPackage));
        		title_text.setText(LanguageSet.danger);
        		title_text.setTextColor(Color.BLACK);
        	}
	
        // The click handler reads this id back as the entry's index.
        row.setId(position);
        row.setOnClickListener(new View.OnClickListener() { //리스트뷰 클릭된 파일 정보 보기
        	public void onClick(View v) {
        		if(activity != null) {
        			dialogUtil = new DialogUtil(activity, v.getId(), arrayList);
        			dialogUtil.infoDialog();
        		}
				return;
			}
		});
        
      return(row);
	} 
}
