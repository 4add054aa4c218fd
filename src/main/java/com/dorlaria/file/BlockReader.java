package com.dorlaria.file;

import java.io.File;

/**
 * Splits a file into fixed-size blocks for upload.
 */
public class BlockReader {
    public static final int BLOCK_SIZE = 512 * 1024;

    /**
     * Number of blocks the file takes, at least 1.
     */
    public static int getBlockCount(File file) {
        long length = file.length();
        int count = (int) ((length + BLOCK_SIZE - 1) / BLOCK_SIZE);
        return count == 0 ? 1 : count;
    }
}
