/*
 * Builds list rows for scan results held as PattenVo items, for either a ScanAuto or a ScanDefault
 * screen. Each constructor hands the screen to ArrayAdapter and caches its resources and package
 * name, so getView can look up layouts, ids and drawables by name at runtime. getView inflates a
 * row, writes the detection name and its file path or package name into a label and its _bg twin,
 * then picks an icon and title from the virus section. Tapping a row opens DialogUtil's info
 * dialog for that row's position in the same list.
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

class CheckListAdapter extends ArrayAdapter {
	ScanAuto scanAuto;
	ScanDefault scanDefault;
    Context context;
    Activity activity;
    Resources resources;
    String defPackage;
    DialogUtil dialogUtil;
    ArrayList<PattenVo> arrayList = new ArrayList<PattenVo>();
    LanguageSet languageSet = new LanguageSet();
   
    /**
     * Leaves scanDefault null; onClick relies on that to tell which screen owns the adapter.
     */
    CheckListAdapter(ScanAuto scanAuto, ArrayList<PattenVo> arrayList) {
        // This layout id only satisfies the superclass; getView inflates list_raw instead.
        super(scanAuto, scanAuto.getResources().getIdentifier("checkup_row",
                "layout", scanAuto.getPackageName()), arrayList);
        this.scanAuto = scanAuto;
        context = scanDefault;
        activity = scanAuto;
        resources = scanAuto.getResources();
        defPackage = scanAuto.getPackageName();
        this.arrayList = arrayList;
    }
    
    CheckListAdapter(ScanDefault scanDefault, ArrayList<PattenVo> arrayList) {
        super(scanDefault, scanDefault.getResources().getIdentifier("checkup_row",
                "layout", scanDefault.getPackageName()), arrayList);
        this.scanDefault = scanDefault;
        context = scanDefault;
        activity = scanDefault;
        resources = context.getResources();
        defPackage = context.getPackageName();
        this.arrayList = arrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Refreshes LanguageSet's static strings before each row is filled, so labels follow the
        // current language.
        languageSet.setLanguageSet();
        int listViewRowId = resources.getIdentifier("list_raw",
                "layout", defPackage);
        // A new row is inflated on every call and convertView is never reused.
        View row = activity.getLayoutInflater().inflate(listViewRowId, null);
        
        int virus_name = resources.getIdentifier("virus_name", "id", defPackage);
 		int virus_name_bg = resources.getIdentifier("virus_name_bg", "id", defPackage);
 		int virus_file = resources.getIdentifier("virus_file", "id", defPackage);
 		int virus_file_bg = resources.getIdentifier("virus_file_bg", "id", defPackage);
 		
 		
        TextView label = row.findViewById(virus_name);
        TextView label_bg = row.findViewById(virus_name_bg);
        TextView label2 = row.findViewById(virus_file);
        TextView label2_bg = row.findViewById(virus_file_bg);
        
        
        PattenVo voa = new PattenVo();
        if(arrayList != null) {
        	voa = arrayList.get(position);
        	label.setText(LanguageSet.name+" : "+voa.getName());
        	label_bg.setText(LanguageSet.name+" : "+voa.getName());
        	// Section 1 shows a file path and section 2 a package name; any other value leaves
        	// both file labels as inflated.
        	if(voa.getLocationSection() == 1) {
        		label2.setText(LanguageSet.file+" : "+voa.getFilePath());
        		label2_bg.setText(LanguageSet.file+" : "+voa.getFilePath());
        	} else if (voa.getLocationSection() == 2) {
        		label2.setText(LanguageSet.file+" : "+voa.getPackageName());
        		label2_bg.setText(LanguageSet.file+" : "+voa.getPackageName());
        	}
        } 
       
        
        
        // icon
        ImageView checkcure = row.findViewById(resources.getIdentifier("virus_type", "id", defPackage));
        TextView title_text = row.findViewById(resources.getIdentifier("virus_title", "id", defPackage));
        // Only sections 1 and 2 change the icon and title; the warning title is also switched to
        // black text.
        if(voa.getVirusSection() == 1) {
        	checkcure.setImageResource(resources.getIdentifier("icon_virus", "drawable", defPackage));
        	title_text.setText(LanguageSet.virus);
        } else if(voa.getVirusSection() == 2) {
        	checkcure.setImageResource(resources.getIdentifier("icon_warning", "drawable", defPackage));
        	title_text.setText(LanguageSet.danger);
        	title_text.setTextColor(Color.BLACK);
        }
        
        // The row id is its list position; onClick reads it back through v.getId() as the index
        // passed to DialogUtil.
        row.setId(position);
    	row.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {  			
    			// Each constructor sets only one of the two screen fields, so exactly one branch
    			// runs.
    			if(scanAuto != null) {
    				 dialogUtil = new DialogUtil(scanAuto, v.getId(), arrayList);
    				 dialogUtil.infoDialog();
    			} else if (scanDefault != null) {
    				 dialogUtil = new DialogUtil(scanDefault, v.getId(), arrayList);
    				 dialogUtil.infoDialog();
    			}
			    			
    		}
    	});
    	
        
        return row;
    }
}
