package com.dorlaria.beans.gen;

/**
 * A user's feedback on an app, sent to the server.
 */
public class MpSysIssueReports {
	public long appId;
	public String moduleType;
	public String reportBy;
	/** Chosen causes, comma separated. */
	public String reportTypes;
	public String reportDesc;
}
