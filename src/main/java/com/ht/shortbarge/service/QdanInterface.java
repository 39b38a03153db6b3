/*
 * Single callback that ShortbargeBroadcast invokes when an ACTION_QDAN broadcast arrives.
 */
package com.ht.shortbarge.service;

public interface QdanInterface {
	void sendedQdan();
}
