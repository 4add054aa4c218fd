package com.dorlaria.beans.gen;

/**
 * A row of the grouped app list: a tag title (type 2), an app under it (type 3, mpAppHisV), or
 * the add button (isAdd).
 */
public class MpTagAppHisV {
	public int type;
	public String title;
	public MpAppHisV mpAppHisV;
	public boolean isAdd;
}
