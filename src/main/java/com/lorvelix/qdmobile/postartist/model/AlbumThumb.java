package com.lorvelix.qdmobile.postartist.model;

/**
 * A media-store thumbnail row: the id of the image or video it belongs to and its file.
 */
public class AlbumThumb {

    public int imageid;
    public String thumbPath;
}
