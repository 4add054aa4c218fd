/*
 * Event pairing an action code in what with a response string.
 */
package com.dorlaria.appshop.newui;

public class NormalEvent {


    public static final int BASE_APP_MGR_REFRESH_ADAPTER = 1 ;
    public int what;
    public String response;
}
