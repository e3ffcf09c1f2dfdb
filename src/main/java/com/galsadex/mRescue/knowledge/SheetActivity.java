/*
 * Builds the top level of the knowledge index from the app's asset folder. It lists every file
 * name there, looks up a display title for each through reflection on R.string, and shows only the
 * sheet.html entries, sorted by sheet number. On a tap, isDir decides whether the row opens
 * ChapterActivity or KDetailActivity, and the full name and title arrays go along with it.
 * onCreate must fill the static arrays before getContent or isDir read them.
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

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SheetActivity extends BaseActivity{
	
	/**
	 * Passed on to ChapterActivity and SectionActivity in their intents; isDir reads filenames.
	 * titles[i] belongs to filenames[i]. Filled in onCreate; ChapterActivity sets filenames again
	 * from its intent, so isDir has them when the system recreated that screen in a new process.
	 */
	public static String[] filenames;
	public static String[] titles;
	/**
	 * Asset folder whose entry names onCreate lists.
	 */
	public static final String dirName = "knowledge";
	ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_knowledge);
		
		try {
			// Entries come back as bare names such as "3.html", "3.2.html" or "3.2.5.html". Each
			// one needs a matching string resource, or the lookup below throws.
			filenames = getAssets().list(dirName);
			titles = new String[filenames.length];
			for (int i = 0; i < filenames.length; i++) {
				// the title is the string resource named after the file, e.g. "1.2.html" -> filename1_2_html
				Field field = R.string.class.getField("filename" + filenames[i].replace(".", "_"));
				// R.string fields are static, so getInt ignores the instance it is given; the int
				// it returns is the resource id passed to getString.
				titles[i] = getString(field.getInt(R.string.class.newInstance()));
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
    	
    	
    	mListView = (ListView) findViewById(R.id.listView);
    	mListView.setAdapter(new SimpleAdapter(this, getContent(), R.layout.item_knowledge,
    			new String[] {"filename", "index", "title"}, new int[] {R.id.filename, R.id.index, R.id.title}));
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	        	TextView tv = (TextView) view.findViewById(R.id.filename);
	        	String filename = tv.getText().toString();
	        	TextView tv_title = (TextView) view.findViewById(R.id.title);
	        	String title = tv_title.getText().toString();
	        	Intent intent;
	        	// A sheet or chapter with pages nested under it opens the next list level; any
	        	// other page opens its detail view.
	        	if (isDir(filename)) {
	        		intent = new Intent(SheetActivity.this, ChapterActivity.class);
				} else {
					intent = new Intent(SheetActivity.this, KDetailActivity.class);
				}
	        	intent.putExtra("filename", filename);
	        	intent.putExtra("title", title);
	        	// The whole arrays are passed on, so the next screen can filter them for its own
	        	// level.
	        	intent.putExtra("filenames", filenames);
	        	intent.putExtra("titles", titles);
	        	startActivity(intent);
			}
    		
    	});
	}
	private List<Map<String, Object>> getContent() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < filenames.length; i++)
		{
			// Only top-level sheets like "3.html" pass; "3.2.html" has a second dot and is shown
			// one level down.
			if (filenames[i].matches("[0-9]+\\.html"))
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("filename", filenames[i]);
				map.put("index", getResources().getString(R.string.k_part) + filenames[i].split("\\.")[0] + getResources().getString(R.string.k_sheet));
				map.put("title", titles[i]);
				list.add(map);
			}
		}
		// A numeric sort, so "10.html" follows "9.html".
		Collections.sort(list, new Comparator<Map<String, Object>>(){
			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
				int sheet1 = Integer.parseInt(lhs.get("filename").toString().split("\\.")[0]);
				int sheet2 = Integer.parseInt(rhs.get("filename").toString().split("\\.")[0]);
				return sheet1 > sheet2 ? 1 : (sheet1 < sheet2 ? -1 : 0);
			}	
		});
		return list;
	}
	
	// true if other asset files are nested under this sheet or chapter
	public static boolean isDir(String filename)
	{
		boolean result = false;
		String[] tmp = filename.split("\\.");
		int sheet = Integer.parseInt(tmp[0]);
		
		// Two parts means a sheet such as "3.html". The pattern 3\..+\.html matches "3.1.html" or
		// "3.1.2.html", and because matches must cover the whole name, "13.1.html" does not count.
		if (tmp.length == 2) {
			for (int j = 0; j < filenames.length; j++)
			{
				if (filenames[j].matches(sheet + "\\." + ".+" + "\\.html"))
				{
					result = true;
					break;
				}
			}
		} else if (tmp.length == 3) {
			int chapter = Integer.parseInt(tmp[1]);
			for (int j = 0; j < filenames.length; j++)
			{
				if (filenames[j].matches(sheet + "\\." + chapter + "\\." + ".+" + "\\.html"))
				{
					result = true;
					break;
				}
			}
		}
		return result;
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
