package com.lorvelix.qdmobile.postartist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorvelix.qdmobile.postartist.model.TempletTransit;
import com.lorvelix.qdmobile.postartist.ui.activity.EditArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.activity.EditImageActivity;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.ImageElementView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaEditTest {
    private EditArtistActivity editor;

    @Before
    public void setUp() {
        AppHost.setUp();
    }

    private static <T> T find(ViewGroup group, Class<T> cls) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (cls.isInstance(group.getChildAt(i))) {
                return cls.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    private <T extends View> T openEditor(int templateId, int ratio, final Class<T> cls) {
        TempletTransit transit = new TempletTransit();
        transit.id = templateId;
        transit.temp_id = 1000 + templateId;
        transit.name = "t" + templateId;
        transit.screen_ratio = ratio;
        transit.content = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditArtistActivity.class);
        intent.putExtra("data", transit);
        editor = AppHost.launch(EditArtistActivity.class, intent);
        final ViewGroup content = (ViewGroup) editor.findViewById(R.id.content_layout);
        AppHost.waitUntil(() -> find(content, cls) != null, 10000);
        AppHost.idleFor(2000);
        return find(content, cls);
    }

    static android.widget.ImageView findIv(View v) {
        if (v instanceof android.widget.ImageView) return (android.widget.ImageView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { android.widget.ImageView r = findIv(((ViewGroup) v).getChildAt(i)); if (r != null) return r; }
        return null;
    }

    @Test
    public void probe() throws Exception {
        ImageElementView image = openEditor(6, 2, ImageElementView.class);
        System.out.println("ELEMENT " + image.getCurrentElement());
        final String url = image.getCurrentElement().res_url;
        final android.widget.ImageView iv = findIv(image);
        try { AppHost.waitUntil(() -> iv.getDrawable() != null, 8000); } catch (AssertionError e) { System.out.println("NO DRAWABLE"); }
        System.out.println("DISK " + com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().isInDiskCacheSync(android.net.Uri.parse(url)));
        AppHost.waitUntil(() -> com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainFileCache()
                .getResource(new com.facebook.cache.common.SimpleCacheKey(url)) != null, 10000);
        image.performClick();
        editor.findViewById(R.id.edit_element_view).findViewById(R.id.iv_right_top).performClick();
        Activity edit = AppHost.follow(editor);
        AppHost.idleFor(500);
        System.out.println("EDIT " + edit + " " + AppHost.visibleTexts(edit));
        AppHost.screenshot(edit, new java.io.File("/tmp/rt_panels/editimage.png"));
    }
}
