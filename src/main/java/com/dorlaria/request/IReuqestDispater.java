package com.dorlaria.request;

/**
 * Accepts numbered requests. objs is either "key", value pairs or a single HashMap of parameters.
 */
public interface IReuqestDispater {
    void sendRequest(Object listener, int type, Object... objs);

    void sendRequest(int type, Object... objs);
}
