/*
 * Sorts apps by seqNo from small to large: seqNo 3 against 5 gives -2, which puts the first one
 * before the second.
 */
package com.dorlaria.utils;

import com.dorlaria.beans.gen.MpAppHisV;

import java.util.Comparator;

/**
 * Orders apps by ascending seqNo.
 */
public class SortComparator implements Comparator<MpAppHisV> {
    @Override
    public int compare(MpAppHisV a1, MpAppHisV a2) {
        return (int) (a1.seqNo - a2.seqNo);
    }
}
