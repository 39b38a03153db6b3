/*
 * Shows one Main_order_Fragment configured to list the completed orders of a task, with the task
 * id taken from the "id" intent extra.
 */
package com.ht.shortbarge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.fragments.Main_order_Fragment;

public class LsOrderActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ls_order);
		fillOrder();
		setBtnEvent();
	}

	private void fillOrder() {
		Main_order_Fragment orderFragment = new Main_order_Fragment();
		orderFragment.setUrl(Config.getCompletedOrderByTask);
		orderFragment.setLayout(R.layout.item_order_child);
		// A missing "id" extra gives null here.
		orderFragment.setId(getIntent().getStringExtra("id"));
		showFragment(orderFragment);
	}

	private void showFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace removes any fragment already in frameContent, so repeated calls leave only the
		// newest.
		transaction.replace(R.id.frameContent, fragment);
		transaction.commit();
	}
}
