/*
 * Doodle editing screen reached through the "edit_doodle" route; creation adds nothing to the base
 * activity's setup.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;

/**
 * <p/>
 * Description : 涂鸦
 */
@Router("edit_doodle")
public class EditDoodleActivity extends BasePostArtistActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
