package com.dorlaria.request;

import java.util.HashMap;

/**
 * Runs the requests registered for it in RequestCenter. Called off the main thread.
 */
public interface IRequestExecutor {
    boolean executor(int what, Object requestFlag, HashMap<String, Object> parameters);
}
