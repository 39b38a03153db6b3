package com.ht.shortbarge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ht.shortbarge.fragments.Register_PV_Fragment;
import com.ht.shortbarge.fragments.Register_info_Fragment;

/**
 * 注册: phone, SMS code and password; with the "file" extra, the picture step instead.
 */
public class RegisterActivity extends BaseActivity {
	/**
	 * Set by LoginActivity.register; Register_info_Fragment finishes and clears it.
	 */
	public static LoginActivity loginActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		if (getIntent().getBooleanExtra("file", false)) {
			showFragment(new Register_info_Fragment());
		} else {
			showFragment(new Register_PV_Fragment());
		}
	}

	private void showFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.frameContent, fragment);
		transaction.commit();
	}
}
