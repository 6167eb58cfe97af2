package com.lorvelix.qdmobile.multimedialibrary;

public final class R {
    public static final class color {
        public static final int multimedialibrary_colorAccent = 2131558450;
        public static final int multimedialibrary_colorPrimary = 2131558451;
        public static final int multimedialibrary_colorPrimaryDark = 2131558452;
    }

    public static final class layout {
        public static final int multimedialibrary__activity = 2130968617;
    }

    public static final class mipmap {
        public static final int heart_mask_simaple = 2130903124;
        public static final int ic_launcher = 2130903125;
        public static final int ic_launcher_round = 2130903126;
    }

    public static final class string {
        public static final int multimedialibrary_app_name = 2131230757;
    }

    public static final class style {
        public static final int multimedialibrary_AppTheme = 2131362171;
    }
}
