package com.dorlaria.beans;

/**
 * One client-type element of the client xml: the client kind and the class that implements it.
 */
public class ClientType {
    private String type;
    private String className;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
