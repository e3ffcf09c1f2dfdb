/*
 * Shows the sections of one chapter. It takes the chapter's asset name and the full name and title
 * arrays from its intent, keeps only the names shaped like sheet.chapter.section.html, lists them
 * by section number, and opens KDetailActivity for a tapped row. filename must be set in onCreate
 * before getContent runs, because both the header and the filter parse it.
 */
package com.galsadex.mRescue.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galsadex.mRescue.BaseActivity;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionActivity extends BaseActivity{
	
	ListView mListView;
	/**
	 * Chapter asset name such as "3.2.html"; it needs at least two numeric dot-separated parts.
	 */
	String filename;
	String title;
	/**
	 * Passed on from SheetActivity through ChapterActivity in the intent, which the system keeps
	 * when it recreates this screen in a new process.
	 */
	String[] filenames;
	String[] titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_section);
	
		Intent intent = getIntent();
     	filename = intent.getStringExtra("filename");
     	title = intent.getStringExtra("title");
     	filenames = intent.getStringArrayExtra("filenames");
     	titles = intent.getStringArrayExtra("titles");
     	TextView tv_title = (TextView) findViewById(R.id.title);
     	// For "3.2.html" the split gives [3, 2, html], so the header puts chapter number 2 between
     	// the part and chapter strings, followed by the title.
     	tv_title.setText(getResources().getString(R.string.k_part) + filename.split("\\.")[1] + 
     			getResources().getString(R.string.k_chapter) + title);
    	
    	mListView = (ListView) findViewById(R.id.listView);
    	mListView.setAdapter(new SimpleAdapter(this, getContent(), R.layout.item_knowledge,
    			new String[] {"filename", "index", "title"}, new int[] {R.id.filename, R.id.index, R.id.title}));
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	        	// The filename and title views were filled from the row's map, so the tapped row's
	        	// asset name is read back from them.
	        	TextView tv = (TextView) view.findViewById(R.id.filename);
	        	String filename = tv.getText().toString();
	        	TextView tv_title = (TextView) view.findViewById(R.id.title);
	        	String title = tv_title.getText().toString();
	        	Intent intent = new Intent(SectionActivity.this, KDetailActivity.class);
	        	intent.putExtra("filename", filename);
	        	intent.putExtra("title", title);
	        	startActivity(intent);
			}
    		
    	});
	}
	private List<Map<String, Object>> getContent() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Rebuilding the numbers into the pattern turns "3.2.html" into 3\.2\.[0-9]+\.html, which
		// matches "3.2.5.html" but not "13.2.5.html", because matches must cover the whole name.
		int sheet = Integer.parseInt(filename.split("\\.")[0]);
		int chapter = Integer.parseInt(filename.split("\\.")[1]);
		for (int i = 0; i < filenames.length; i++)
		{
			if (filenames[i].matches(sheet + "\\." + chapter + "\\." + "[0-9]+\\.html"))
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("filename", filenames[i]);
				map.put("index", getResources().getString(R.string.k_part) + filenames[i].split("\\.")[2] + 
						getResources().getString(R.string.k_section));
				map.put("title", titles[i]);
				list.add(map);
			}
		}
		// Sorts by section as an int, so "3.2.10.html" comes after "3.2.9.html", which plain
		// string order would reverse.
		Collections.sort(list, new Comparator<Map<String, Object>>(){
			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
				int section1 = Integer.parseInt(lhs.get("filename").toString().split("\\.")[2]);
				int section2 = Integer.parseInt(rhs.get("filename").toString().split("\\.")[2]);
				return section1 > section2 ? 1 : (section1 < section2 ? -1 : 0);
			}	
		});
		return list;
	}
	
	public void onClick(View view) {
		switch (view.getId())
		{
		case R.id.title_home_img:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			break;
		case R.id.title_back_img:
			finish();
			break;
		}
	}
}
