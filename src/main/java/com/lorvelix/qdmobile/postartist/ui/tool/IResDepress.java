/*
 * Contract for unpacking a resource file into a directory, optionally returning its size, frame
 * count and duration.
 */
package com.lorvelix.qdmobile.postartist.ui.tool;

public interface IResDepress {

    public static class ResInfo {
        public int width;
        public int height;
        public int framCount;
        public long duration;
    }

    public ResInfo depress(String resPath, String dstdirPath);
}
