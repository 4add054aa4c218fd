package com.dorlaria.beans.gen;

/**
 * A department found by the contact search; Gson fills it from the server's "dept" list.
 */
public class MpDepartments {
}
