/*
 * Fragment form of the same total-cholesterol question, inflating the activity's layout. Selecting
 * a band writes AssessmentCaculate.overall_cholesterol. Then, in one transaction, the fragment
 * removes itself and adds a new GoodCholesterolFragment to the host activity's R.id.total_risk
 * container. The host must therefore be a support-library FragmentActivity whose layout has that
 * container, as TotalActivity's has.
 */
package com.galsadex.mRescue.riskassessment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.galsadex.mRescue.R;

public class OverallCholesterolFragment extends Fragment {
    private RadioGroup radioGroup;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.activity_riskassessment_overall_cholesterol, container,
                false);
        radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.radio_overall_cholesterol_less_4_14) {
                    AssessmentCaculate.overall_cholesterol = AssessmentCaculate.OverallCholesterol.less_4Pt14;
                } else if (checkedId == R.id.radio_overall_cholesterol_4_15_5_19) {
                    AssessmentCaculate.overall_cholesterol = AssessmentCaculate.OverallCholesterol._4Pt15To5Pt19;
                } else if (checkedId == R.id.radio_overall_cholesterol_5_2_6_19) {
                    AssessmentCaculate.overall_cholesterol = AssessmentCaculate.OverallCholesterol._5Pt2To6Pt19;
                } else if (checkedId == R.id.radio_overall_cholesterol_6_2_7_2) {
                    AssessmentCaculate.overall_cholesterol = AssessmentCaculate.OverallCholesterol._6Pt2To7Pt2;
                } else if (checkedId == R.id.radio_overall_cholesterol_more_7_21) {
                    AssessmentCaculate.overall_cholesterol = AssessmentCaculate.OverallCholesterol._more7Pt21;
                }
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // Remove plus add is used instead of replace. Because the transaction is never
                // added to the back stack, the back key reaches the activity's handler rather than
                // undoing this step.
                ft.remove(OverallCholesterolFragment.this);
                GoodCholesterolFragment goodCholesterolFragment = new GoodCholesterolFragment();
                // Custom animations apply only to operations added after this call, so here they
                // cover the add on the next line.
                ft.setCustomAnimations(R.anim.move_next_in, R.anim.move_next_out);
                ft.add(R.id.total_risk, goodCholesterolFragment);
                ft.commit();
            }
        });
        return v;
    }
}
