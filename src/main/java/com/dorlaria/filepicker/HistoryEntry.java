/*
 * Pairs a folder the user opened with the title shown for it in the path bar.
 */
package com.dorlaria.filepicker;

import java.io.File;

/**
 * 文件选择中已进入的一级目录（路径条上的一项）
 */
public class HistoryEntry {

    public File dir;
    public String title;

    public HistoryEntry(File dir, String title) {
        this.dir = dir;
        this.title = title;
    }
}
