/*
 * Plain data holder with public fields for an InvOrg code, id and name.
 */
package com.dorlaria.beans.smom;

public class InvOrg {
    public int InvOrgCode;
    public int InvOrgId;
    public String InvOrgName;
}
