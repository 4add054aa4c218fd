package com.dorlaria.beans.gen;

/**
 * An entry of a server value list, e.g. a feedback cause.
 */
public class MpLookupCodes {
	public String lookupName;
}
