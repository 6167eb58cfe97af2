package com.lorvelix.qdmobile.postartist.model;

/**
 * One picture, gif or video of the device's media store. type: 1000 image, 1001 gif, 1002
 * video. Sorts newest first (by timeStamp, the modification time).
 */
public class LocalAlbum implements Comparable<LocalAlbum> {

    public String path;
    public String thumbPath;
    public long timeStamp;
    /**
     * Video length in ms; 0 for pictures.
     */
    public long duration;
    public int type;

    @Override
    public int compareTo(LocalAlbum another) {
        return timeStamp > another.timeStamp ? -1 : (timeStamp == another.timeStamp ? 0 : 1);
    }

    @Override
    public String toString() {
        return "LocalAlbum{path='" + path + "', thumbPath='" + thumbPath + "', timeStamp="
                + timeStamp + ", duration=" + duration + ", type=" + type + '}';
    }
}
