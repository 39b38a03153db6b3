/*
 * Inflates fragment_register_sh and adds no behaviour of its own; onActivityCreated only calls
 * through to BaseFragment, so any logic for this step lives elsewhere.
 */
package com.ht.shortbarge.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ht.shortbarge.R;

public class Register_sh_Fragment extends BaseFragment{


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_sh, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
