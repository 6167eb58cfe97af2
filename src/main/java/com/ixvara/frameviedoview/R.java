package com.ixvara.frameviedoview;

public final class R {

    public static final class string {
        public static final int slf4android_email_extra_text = 2131230882;
        public static final int slf4android_email_subject = 2131230883;
    }

}
