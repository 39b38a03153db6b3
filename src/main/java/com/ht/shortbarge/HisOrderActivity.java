/*
 * Puts a new Main_order_Fragment into the frameContent container of activity_his_order, then calls
 * setBtnEvent. Because showFragment uses replace without a back-stack entry, Back leaves the
 * activity instead of removing the fragment.
 */
package com.ht.shortbarge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ht.shortbarge.fragments.Main_order_Fragment;

/**
 * 历史订单: the completed tasks, in Main_order_Fragment's default mode.
 */
public class HisOrderActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_his_order);
		showFragment(new Main_order_Fragment());
		setBtnEvent();
	}

	private void showFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.frameContent, fragment);
		transaction.commit();
	}
}
