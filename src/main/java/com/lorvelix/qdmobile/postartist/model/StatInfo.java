package com.lorvelix.qdmobile.postartist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage statistics posted after a publish: one StatType per kind of resource used.
 */
public class StatInfo {

    public List<StatType> info;

    /**
     * type: 1 template, 2 stickers, 3 background, 4 font families, 5 static fonts. Static fonts
     * report (id, sub_id) pairs in list, the others plain ids.
     */
    public static class StatType {
        public int type;
        public List<Integer> ids = new ArrayList<>();
        public List<StatListItem> list;

        public StatType(int type) {
            this.type = type;
        }
    }

    /**
     * A static font id and the font family id used with it.
     */
    public static class StatListItem {
        public int id;
        public int sub_id;
    }

    @Override
    public String toString() {
        return "StatInfo{info=" + info + '}';
    }
}
