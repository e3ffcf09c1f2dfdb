/*
 * Lists the knowledge chapters in an expandable list, with each chapter as a group and its section
 * files as children. Tapping a section, or a chapter with no sections, opens that page in
 * KMinActivity. initData turns the chapter-to-sections map into parallel arrays, chapterFiles for
 * the keys and sectionFiles for the section filenames, plus chapters for the numbered prefixes.
 * The adapter and click listeners index these by group and child position. Display titles come
 * from string resources looked up by reflection on a name built from the filename, and time on
 * screen is reported when the user leaves by back key or title back button.
 */
package com.galsadex.mRescue.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galsadex.mRescue.BaseFragmentActivity;
import com.galsadex.mRescue.R;
import com.galsadex.mRescue.entity.BeanActivity;
import com.galsadex.mRescue.net.Statistic;

import java.util.Map;
import java.util.SortedSet;

public class KOutlineActivity extends BaseFragmentActivity {
    private static final String TAG = KOutlineActivity.class.getSimpleName();
    SparseArray<String> chapters;


    ExpandableListView mExpandableListView;

    /**
     * Sixteen prefixes are indexed by chapter number minus one, so chapter numbers must be 1 to
     * 16; any other number makes initData throw when it stores the prefix.
     */
    private String[] chapterPrefixes = {"\u4E00、", "\u4E8C、", "\u4E09、", "\u56DB、", "\u4E94、", "\u516D、",
            "\u4e03、", "\u516b、", "\u4e5d、", "\u5341、", "\u5341\u4e00、", "\u5341\u4e8c、",
            "\u5341\u4e09、", "\u5341\u56db、", "\u5341\u4e94、", "\u5341\u516d、",};

    /**
     * On each expansion this collapses every group index below the list's current child view
     * count, except the one just expanded.
     */
    private ExpandableListView.OnGroupExpandListener mOnGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            Log.d(TAG, "onGroupExpand-" + groupPosition);
            for (int i = 0; i < mExpandableListView.getChildCount(); i++) {
                if (i != groupPosition)
                    mExpandableListView.collapseGroup(i);
            }
        }
    };

    /**
     * Holds the group position of the previous group click, or -1 before the first; onGroupClick
     * uses it to choose between expanding, collapsing or switching groups.
     */
    private int lastClick = -1;
    private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            Log.d(TAG, "onGroupClick-" + groupPosition + "-" + id);
            // Trace: a first click on group 2 expands it, a second click on 2 collapses it, and a
            // later click on 5 collapses 2 and expands 5. Returning true below stops the list's
            // own expand and collapse, so only these calls change the state.
            if (lastClick == -1) {
                mExpandableListView.expandGroup(groupPosition);
            }
            if (lastClick != -1 && lastClick != groupPosition) {
                mExpandableListView.collapseGroup(lastClick);
                mExpandableListView.expandGroup(groupPosition);
            } else if (lastClick == groupPosition) {
                if (!mExpandableListView.isGroupExpanded(groupPosition)) {
                    mExpandableListView.expandGroup(groupPosition);
                } else {
                    mExpandableListView.collapseGroup(groupPosition);
                }
            }
            lastClick = groupPosition;
            int count = ((Object[]) sectionFiles[groupPosition]).length;
            Log.d("test", "childCOUNT：" + count);
            // a chapter without sections opens its own page directly
            if (count == 0) {
                CharSequence charSequence = null;
                try {
                    // The field name is "filename" plus the group's item with dots turned into
                    // underscores. The field is a static int, so the instance passed to get is not
                    // read. If the lookup throws, charSequence stays null and the toString call
                    // below throws.
                    charSequence = getString((Integer) R.string.class
                            .getField(
                                    "filename"
                                            + parent.getItemAtPosition(
                                            groupPosition).toString()
                                            .replace(".", "_"))
                            .get(R.string.class.newInstance()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BeanActivity beanActivity = new BeanActivity();
                beanActivity.setFileName(parent.getItemAtPosition(groupPosition)
                        .toString());
                beanActivity.setTitle(charSequence.toString());
                Bundle bundle = new Bundle();
                bundle.putSerializable("beanactivity", beanActivity);
                Intent intent = new Intent(KOutlineActivity.this, KMinActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // The slide animation replaces the default activity transition for the launch just
                // started.
                KOutlineActivity.this.overridePendingTransition(
                        R.anim.move_next_in, R.anim.move_next_out);
            }
            return true;
        }
    };

    private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            Log.d(TAG, groupPosition + "-" + childPosition + "-" + id);
            // sectionFiles[groupPosition] holds that chapter's section filenames, in sorted order.
            String filename = ((Object[]) sectionFiles[groupPosition])[childPosition]
                    .toString();
            CharSequence charSequence = null;
            try {
                // This is the same reflection lookup as for chapters, done on the section
                // filename; a missing resource leaves charSequence null.
                charSequence = getString((Integer) R.string.class.getField(
                        "filename" + filename.replace(".", "_"))
                        .get(R.string.class.newInstance()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            BeanActivity beanActivity = new BeanActivity();
            beanActivity.setFileName(filename);
            beanActivity.setTitle(charSequence.toString());
            Bundle bundle = new Bundle();
            bundle.putSerializable("beanactivity", beanActivity);
            // Both click paths hand the page to KMinActivity as the "beanactivity" extra, which
            // KMinActivity forwards to KDetailFragment as its arguments.
            Intent intent = new Intent(KOutlineActivity.this, KMinActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            KOutlineActivity.this.overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
            return true;
        }
    };

    private ExpandableListAdapter mExpandableListAdapter = new BaseExpandableListAdapter() {
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions. They stay stable because chapterFiles and sectionFiles are built once in
            // onCreate.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The header text is the chapter's prefix followed by the chapter title resource; for
            // key "3.html" that is the prefix for chapter 3 plus the string "filename3_html".
            View view = View.inflate(KOutlineActivity.this, R.layout.activity_aid_item, null);
            TextView tv = (TextView) view.findViewById(R.id.aid_item);
            CharSequence charSequence = null;
            try {
                // valueAt indexes chapters in ascending chapter number. It matches
                // chapterFiles[groupPosition] only while Data's key order follows the same numbering.
                charSequence = chapters.valueAt(groupPosition)
                        + getString((Integer) R.string.class.getField(
                        "filename" + chapterFiles[groupPosition].toString().replace(".", "_"))
                        .get(R.string.class.newInstance()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv.setText(charSequence);

            if (isExpanded) {
                tv.setBackgroundColor(getResources().getColor(
                        R.color.title_bg_new));
            } else {
                tv.setBackgroundColor(getResources().getColor(
                        R.color.title_bg_old));
            }

            return view;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are the positions themselves, which hasStableIds relies on.
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return chapterFiles.length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return chapterFiles[groupPosition];
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // initData converted each sectionFiles entry to an Object[], so the cast holds after
            // onCreate. A chapter with no sections reports 0, and onGroupClick then opens the
            // chapter page directly.
            return ((Object[]) sectionFiles[groupPosition]).length;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            TextView tv = new TextView(KOutlineActivity.this);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // The 70 px left padding indents sections under their chapter, and rows are numbered
            // from 1 through childPosition + 1.
            tv.setPadding(70, 10, 0, 10);
            tv.setTextSize(TEXT_SIZE_SMALL);
            tv.setTextColor(0xffffffff);
            CharSequence charSequence = null;
            try {
                charSequence = (childPosition + 1) + "、"
                        + getString((Integer) R.string.class.getField(
                        "filename"
                                + ((Object[]) sectionFiles[groupPosition])[childPosition]
                                .toString().replace(".", "_"))
                        .get(R.string.class.newInstance()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv.setText(charSequence);
            tv.setTextColor(0xffffffff);
            return tv;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids repeat across groups because they are only the child position.
            return childPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ((Object[]) sectionFiles[groupPosition])[childPosition];
        }

    };
    /**
     * Parallel to chapterFiles: sectionFiles[i] is an Object[] of the section filenames under chapterFiles[i].
     */
    private Object[] sectionFiles;
    private Object[] chapterFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_koutline);
        // Must run before setAdapter, because the adapter reads chapterFiles, sectionFiles and chapters.
        initData();

        mExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        mExpandableListView.setAdapter(mExpandableListAdapter);


        mExpandableListView.setOnChildClickListener(mOnChildClickListener);
        mExpandableListView.setOnGroupClickListener(mOnGroupClickListener);
        mExpandableListView.setOnGroupExpandListener(mOnGroupExpandListener);
        enterTime = SystemClock.elapsedRealtime();
    }

    private void initData() {

        Map<String, SortedSet<String>> data = Data.getData(this);
        // chapterFiles and sectionFiles come from the same unmodified map, so keySet and values iterate in the
        // same order and chapterFiles[i] pairs with sectionFiles[i].
        chapterFiles = data.keySet().toArray();

        // chapters is keyed by chapter number, so valueAt walks the prefixes in ascending number
        // whatever the insertion order.
        chapters = new SparseArray<String>(chapterFiles.length);
        for (int i = 0; i < chapterFiles.length; i++) {
            // A key such as "3.html" gives chapter 3, which is stored with chapterPrefixes[2].
            int no = Integer.parseInt(chapterFiles[i].toString().substring(
                    0,
                    chapterFiles[i].toString().indexOf(".")));
            chapters.put(no, chapterPrefixes[no - 1]);
        }
        sectionFiles = data.values().toArray();
        for (int i = 0; i < sectionFiles.length; i++) {
            // Each chapter's sorted set becomes an Object[] in the set's order, which fixes the
            // child positions that the adapter and onChildClick rely on.
            sectionFiles[i] = ((SortedSet<String>) sectionFiles[i]).toArray();
        }
    }

    /**
     * Only the title back image is handled: it reports time on screen before finishing, as the
     * back key does, and other ids do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_img:
                statisticRemainTime();
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Set at the end of onCreate from elapsedRealtime, which keeps counting through sleep and
     * ignores wall-clock changes.
     */
    private long enterTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns true, so keys other than back are consumed with no effect.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            statisticRemainTime();
            finish();
        }
        return true;
    }

    private void statisticRemainTime() {
        // Counts whole seconds since onCreate, truncated, so 95,400 ms gives 95. The report runs
        // on a new thread so the caller does not wait on it, and that thread reads the final
        // remainTime.
        final long remainTime = (SystemClock.elapsedRealtime() - enterTime) / 1000;
        new Thread() {
            @Override
            public void run() {
                Statistic.statisticModuleCountAndTime(KOutlineActivity.this, Statistic.MODULE_KNOWLEDGE, remainTime);
            }
        }.start();
    }

    /**
     * setTextSize(float) reads this value in scaled pixels.
     */
    private static final int TEXT_SIZE_SMALL = 16;
    private static final int TEXT_SIZE_BIG = 18;
}
