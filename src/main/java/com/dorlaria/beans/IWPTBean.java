package com.dorlaria.beans;

import java.io.Serializable;

/**
 * A bean whose fields can also be read and written by name. Beans travel in Bundles and
 * Intents through putSerializable, hence Serializable.
 */
public interface IWPTBean extends Serializable {
    Object getValue(String key);

    void setValue(String key, Object value);
}
