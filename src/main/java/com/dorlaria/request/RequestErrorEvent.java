/*
 * Holds a failed numbered request's code, error message, exception, parameters and sender flag.
 */
package com.dorlaria.request;

import java.util.HashMap;

public class RequestErrorEvent {
    public int what;
    public String errMsg;
    public Object exception;
    public HashMap<String, Object> parameters;
    public Object requestFlag;
}
