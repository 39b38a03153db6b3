/*
 * Callbacks BaseJsonArrayAdapter posts after a server load succeeds or fails.
 */
package com.ht.shortbarge.adapter;

public interface DataSuccessListener {

	public void onSuccess();
	public void onError();
	
}
