/*
 * Wraps one call argument. A JSONArray is converted into ArrayLists at construction, recursively,
 * so [1,[2,3]] becomes a list holding 1 and a list of 2 and 3; other values are kept unchanged.
 */
package com.dorlaria.request.smom;

import java.util.ArrayList;

import org.json.JSONArray;

public class RequestParameter {
    private Object Value;

    public RequestParameter(Object value)
    {
        Value = getPostValue(value);
    }


    private Object getPostValue(Object value)
    {
        if (value instanceof  JSONArray) {
            ArrayList<Object> obj = new ArrayList<>();
            try {
                JSONArray arr = (JSONArray) value;

                for (int i = 0; i < arr.length(); i++) {

                    obj.add(getPostValue(arr.get(i)));
                }
                return obj;
            } catch (Exception ex) {
                return value;
            }
        }
        return value;
    }

    public Object getValue() {

        return Value;
    }
}
