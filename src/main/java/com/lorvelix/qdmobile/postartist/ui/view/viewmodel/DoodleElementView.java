/*
 * View for a doodle element: it inflates pa_edit_doodle_element into itself and relies on the base
 * class for placement, click selection and transparent-area touch filtering.
 */
package com.lorvelix.qdmobile.postartist.ui.view.viewmodel;

import android.content.Context;
import android.view.LayoutInflater;

import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.ui.view.elements.MaterialElementView;

/**
 * 涂鸦element的view
 */
public final class DoodleElementView extends MaterialElementView implements IMaterialElementView {

    private static final String TAG = "DoodleElementView";

    public DoodleElementView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.pa_edit_doodle_element, this);
    }
}
