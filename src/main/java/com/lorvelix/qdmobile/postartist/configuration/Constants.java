package com.lorvelix.qdmobile.postartist.configuration;

import com.lorvelix.qdmobile.commonlibrary.utils.ContextUtils;
import com.lorvelix.qdmobile.postartist.R;

/**
 * Backend addresses, read from the settings resources (res/values/settings.xml).
 */
public class Constants {

    /**
     * Base URL of the REST API; ends in "/".
     */
    public static String getBaseUrl() {
        return ContextUtils.getContext().getString(R.string.pa_base_url);
    }

    /**
     * Prefix that the upload file name is appended to.
     */
    public static String getUploadRequestUrl() {
        return ContextUtils.getContext().getString(R.string.pa_upload_request_url);
    }
}
