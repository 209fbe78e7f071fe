/*
 * A stateless onboarding page that inflates the onboard_gaplength layout and returns it unattached
 * (the inflate flag is false), so the host container adds it; all content comes from that layout.
 */
package com.jaldatec.dictate.OnboardClasses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jaldatec.dictate.R;

public class OnboardGapLength extends Fragment {

    public OnboardGapLength() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.onboard_gaplength, container, false);
    }
}
