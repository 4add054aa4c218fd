package com.dorlaria.request;

/**
 * Posted on the EventBus when a numbered request finishes: its code, the reply (a HashMap for the
 * dispatched requests) and the flag the sender passed.
 */
public class RequestCompleteEvent {
    public int what;
    public Object response;
    public Object requestFlag;
}
