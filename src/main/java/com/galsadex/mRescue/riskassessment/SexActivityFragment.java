/*
 * Fragment form of the sex step. It shares SexActivity's layout and writes the same
 * AssessmentCaculate field. Instead of starting a new activity, it swaps itself for an
 * OverallCholesterolFragment inside the host's total_risk container.
 */
package com.galsadex.mRescue.riskassessment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;

public class SexActivityFragment extends Fragment implements View.OnClickListener {
    private RadioGroup radioGroup;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_riskassessment_sex, container,
                false);
        v.findViewById(R.id.title_back_img).setOnClickListener(this);
        v.findViewById(R.id.title_home_img).setOnClickListener(this);
        radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // An unrecognised id keeps the previous sex value but still advances to the next
                // fragment.
                if (checkedId == R.id.radio_sex_male) {
                    AssessmentCaculate.sex = AssessmentCaculate.SEX.MALE;
                } else if (checkedId == R.id.radio_sex_female) {
                    AssessmentCaculate.sex = AssessmentCaculate.SEX.FEMALE;
                }
                // One transaction removes this fragment and adds the next, so both changes apply
                // together. No back-stack entry is added, so the back key does not return to this
                // step.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(SexActivityFragment.this);
                OverallCholesterolFragment overallCholesterolFragment = new OverallCholesterolFragment();
                // The custom animations apply to operations added after this call in the same
                // transaction, here the add of the next step.
                ft.setCustomAnimations(R.anim.move_next_in, R.anim.move_next_out);
                ft.add(R.id.total_risk, overallCholesterolFragment);
                ft.commit();
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back_img) {
            // Back finishes the entire host activity at once, with no confirmation.
            getActivity().finish();
        } else if (v.getId() == R.id.title_home_img) {
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
    }
}
