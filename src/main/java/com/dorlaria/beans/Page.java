package com.dorlaria.beans;

import java.io.Serializable;

/**
 * Paging window sent with list requests (and echoed back by the server, through Gson): rows from
 * begin, at most length of them; count asks the server to count all rows; eof marks the last page.
 */
public class Page implements Serializable {
    private int begin;
    private int length;
    private boolean count;
    private boolean eof;

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setCount(boolean count) {
        this.count = count;
    }

    public boolean isEof() {
        return eof;
    }

    public void setEof(boolean eof) {
        this.eof = eof;
    }
}
