package com.dorlaria.db;

/**
 * Value type of ClientIdGen's key map, which nothing fills yet.
 */
public class MpClientKey {
}
