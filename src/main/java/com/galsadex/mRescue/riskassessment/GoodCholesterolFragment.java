/*
 * Fragment form of the final HDL cholesterol step. It inflates the same layout as
 * GoodCholesterolActivity and calls that class's static setGoodCholesterol and showResult, so both
 * forms write the same AssessmentCaculate state and show the same result dialog.
 */
package com.galsadex.mRescue.riskassessment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;

public class GoodCholesterolFragment extends Fragment implements View.OnClickListener {
    private RadioGroup radioGroup;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_riskassessment_good_cholesterol, container,
                false);
        v.findViewById(R.id.title_back_img).setOnClickListener(this);
        v.findViewById(R.id.title_home_img).setOnClickListener(this);
        radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                GoodCholesterolActivity.setGoodCholesterol(checkedId);
                // The host activity is passed, so confirming the result dialog finishes the whole
                // host rather than only removing this fragment.
                GoodCholesterolActivity.showResult(getActivity());
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
        // Back finishes the host activity immediately, without the confirmation dialog the
        // activity form shows for the back key.
        if (v.getId() == R.id.title_back_img) {
            getActivity().finish();
        } else if (v.getId() == R.id.title_home_img) {
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
    }
}
