/*
 * Shows the pa_activity layout under the "post_artist" route and adds nothing beyond what
 * BasePostArtistActivity provides.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.os.Bundle;

import com.lorvelix.qdmobile.postartist.R;
import com.github.mzule.activityrouter.annotation.Router;

@Router("post_artist")
public class PostArtistActivity extends BasePostArtistActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_activity);
    }
}
