/*
 * Lists the chapters of one sheet of the knowledge assets and opens the one the user picks.
 * onCreate reads the sheet's filename and title and the full filenames and titles arrays from the
 * intent, shows the heading, and binds the ListView to rows that getContent filters and sorts from
 * those arrays. A row click passes the row's filename and title, with both arrays, to
 * SectionActivity when SheetActivity.isDir accepts the filename, and to KDetailActivity otherwise.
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

public class ChapterActivity extends BaseActivity {
	ListView mListView;
	/**
	 * getContent pairs filenames[i] with titles[i], so both arrays must keep the same order, and
	 * titles must be at least as long as filenames. Both come with the intent, which the system
	 * keeps when it recreates this screen in a new process.
	 */
	String[] filenames;
	String[] titles;
	String filename;
	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chapter);

		filename = getIntent().getStringExtra("filename");
		title = getIntent().getStringExtra("title");
		// SheetActivity.isDir reads SheetActivity's list
		filenames = SheetActivity.filenames = getIntent().getStringArrayExtra("filenames");
		titles = getIntent().getStringArrayExtra("titles");

		TextView tv_title = (TextView) findViewById(R.id.title);
		// The heading puts the part of filename before its first dot between the k_part and
		// k_sheet strings, then the title, so "3.html" shows sheet 3.
		tv_title.setText(getResources().getString(R.string.k_part)
				+ filename.split("\\.")[0]
				+ getResources().getString(R.string.k_sheet) + title);

		mListView = (ListView) findViewById(R.id.listView);
		// The click handler reads R.id.filename and R.id.title back from the clicked row, so these
		// bindings carry the data used to open the next screen.
		mListView.setAdapter(new SimpleAdapter(this, getContent(),
				R.layout.item_knowledge, new String[] { "filename", "index",
						"title" },
				new int[] { R.id.filename, R.id.index, R.id.title }));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.filename);
				String filename = tv.getText().toString();
				TextView tv_title = (TextView) view.findViewById(R.id.title);
				String title = tv_title.getText().toString();

				Intent intent;
				if (SheetActivity.isDir(filename))
					intent = new Intent(ChapterActivity.this,
							SectionActivity.class);
				else
					intent = new Intent(ChapterActivity.this,
							KDetailActivity.class);
				intent.putExtra("filename", filename);
				intent.putExtra("title", title);
				intent.putExtra("filenames", filenames);
				intent.putExtra("titles", titles);
				startActivity(intent);
			}
		});
	}

	private List<Map<String, Object>> getContent() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		//根据filename得到对应的章号index
		int sheet = Integer.parseInt(filename.split("\\.")[0]);
		for (int i = 0; i < filenames.length; i++) {
			// The whole-string match keeps only names with exactly one number between the sheet
			// and .html: for sheet 3, "3.2.html" and "3.10.html" pass, while "13.2.html" and
			// "3.1.2.html" do not.
			if (filenames[i].matches(sheet + "\\.[0-9]+\\.html")) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("filename", filenames[i]);
				// The index label is the chapter number, the second dot-separated part, placed
				// between k_part and k_chapter.
				map.put("index", getResources().getString(R.string.k_part)
						+ filenames[i].split("\\.")[1]
						+ getResources().getString(R.string.k_chapter));
				map.put("title", titles[i]);
				list.add(map);
			}
		}
		//根据filename进行排序，即对应的page index
		Collections.sort(list, new Comparator<Map<String, Object>>() {

			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
				// Compares chapter numbers as integers, so "3.10.html" sorts after "3.9.html"
				// rather than before it as text would.
				int chapter1 = Integer.parseInt(lhs.get("filename").toString()
						.split("\\.")[1]);
				int chapter2 = Integer.parseInt(rhs.get("filename").toString()
						.split("\\.")[1]);
				return chapter1 > chapter2 ? 1 : (chapter1 < chapter2 ? -1 : 0);
			}
		});

		return list;
	}

	/**
	 * Home starts MainActivity without finishing this screen; back only finishes it.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_home_img: {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.title_back_img:
			finish();
			break;
		default:
			break;
		}
	}

}
