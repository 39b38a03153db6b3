/*
 * Empty interface whose implementations are collected in ShortbargeBroadcast's static listener
 * list.
 */
package com.ht.shortbarge.service;

public interface LoactionInteface {

}
