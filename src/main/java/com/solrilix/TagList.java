/*
 * Holds a tag number and track id, plus a show flag defaulting false.
 */
package com.solrilix;

class TagList {
	boolean showTag = false;
	int tag;
	String trackId;
}
