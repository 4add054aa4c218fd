package com.dorlaria.beans;

/**
 * Contact change posted on the EventBus: an event code and its data (e.g.
 * Constant.EVENT_BUS_CODE_UPDATE_PHONE with the new phone number).
 */
public class ContactEvent {
    public int what;
    public Object data;

    public ContactEvent(int what, Object data) {
        this.what = what;
        this.data = data;
    }
}
