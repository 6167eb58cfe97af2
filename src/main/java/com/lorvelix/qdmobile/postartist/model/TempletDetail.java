package com.lorvelix.qdmobile.postartist.model;

import android.text.TextUtils;

import java.util.List;

/**
 * A template: list fields (id, name, thumbnail, ratio, counts of pictures/videos/words, "new"
 * tag) and, from the detail endpoint, its elements (content) and the static fonts they refer to
 * (extendData). Also kept in the local "recently used" cache, so it must stay a plain object.
 */
public class TempletDetail {

    public int id;
    public int temp_id;
    public String name;
    public String thumbnail;
    /**
     * "1".."4" (see the ratio table of the template list).
     */
    public String screen_ratio;
    public int picture_num;
    public int video_num;
    public int word_num;
    /**
     * 1 shows the "new" badge.
     */
    public int tag;
    public Content content;
    public ExtendData extendData;

    /**
     * screen_ratio as a number; an empty ratio counts as 3. A non-numeric one makes parseInt throw
     * NumberFormatException.
     */
    public int screenRatio() {
        return TextUtils.isEmpty(screen_ratio) ? 3 : Integer.parseInt(screen_ratio);
    }

    public TempletDetail() {
    }

    /**
     * The elements of a template; each list may be missing.
     */
    public static class Content {
        public BackgroundDetail backgroundDetail;
        public List<PasterDetail> paster_list;
        public List<TxtElement> word_list;
        public List<ImageElement> picture_list;
        public List<VideoElement> video_list;

        public Content() {
        }
    }

    /**
     * Data the elements refer to: the static fonts named by TxtElement.staticFontId.
     */
    public static class ExtendData {
        public List<FontStatic> fontStaticList;

        public ExtendData() {
        }
    }

    /**
     * A new TempletDetail with the same values (content and extendData are shared).
     */
    public TempletDetail valueOf() {
        TempletDetail detail = new TempletDetail();
        detail.id = id;
        detail.temp_id = temp_id;
        detail.name = name;
        detail.thumbnail = thumbnail;
        detail.screen_ratio = screen_ratio;
        detail.picture_num = picture_num;
        detail.video_num = video_num;
        detail.word_num = word_num;
        detail.tag = tag;
        detail.content = content;
        detail.extendData = extendData;
        return detail;
    }

    /**
     * The same template when the ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((TempletDetail) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "TempletDetail{id=" + id + ", temp_id=" + temp_id + ", name='" + name
                + "', thumbnail='" + thumbnail + "', screen_ratio='" + screen_ratio
                + "', picture_num=" + picture_num + ", video_num=" + video_num
                + ", word_num=" + word_num + ", tag=" + tag + '}';
    }
}
