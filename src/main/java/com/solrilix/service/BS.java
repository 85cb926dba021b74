package com.solrilix.service;

/** A neighbour cell of an LBS fix. */
public class BS {
	public int LAC = -1;
	public int CI = -1;
	public int RSSI = -1;
}
