package com.lorvelix.qdmobile.postartist;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvelix.qdmobile.postartist.model.TempletTransit;
import com.lorvelix.qdmobile.postartist.ui.activity.EditArtistActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.useHeapImageMemory();
    }

    static String sample(String name) {
        return new File("stubs/mediastore/samples/" + name).getAbsolutePath();
    }

    static EditArtistActivity openEditor(int id, int ratio, String content, String... resArr) {
        TempletTransit transit = new TempletTransit();
        transit.screen_ratio = ratio;
        transit.temp_id = 1000 + id;
        transit.id = id;
        transit.name = "t" + id;
        transit.content = content;
        if (resArr.length > 0) {
            transit.res_arr = resArr;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditArtistActivity.class);
        intent.putExtra("data", transit);
        return AppHost.launch(EditArtistActivity.class, intent);
    }

    @Test
    public void smoke() throws Exception {
        EditArtistActivity a = openEditor(6, 2, "Hello", sample("sample_green.png"), sample("sample_clip.mp4"));
        final FrameLayout content = (FrameLayout) a.findViewById(R.id.content_layout);
        AppHost.waitUntil(() -> content.getChildCount() >= 6, 10000);
        AppHost.idleFor(3000);
        System.out.println("canvas " + content.getWidth() + "x" + content.getHeight());
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            System.out.println("CHILD " + v.getClass().getSimpleName() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " rot " + v.getRotation());
        }
        for (String u : new String[]{"http://127.0.0.1:18080/files/bg/b1.png", "file://" + sample("sample_green.png")}) {
            final com.facebook.datasource.DataSource<?> ds = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(com.facebook.imagepipeline.request.ImageRequest.fromUri(u), null);
            try { AppHost.waitUntil(() -> ds.isFinished(), 5000); } catch (AssertionError e) { System.out.println("NOT FINISHED " + u); }
            System.out.println("DS " + u + " " + ds.hasResult() + " " + ds.getFailureCause());
            if (ds.getFailureCause() != null) ds.getFailureCause().printStackTrace(System.out);
        }
        AppHost.screenshot(a, new File("/tmp/editor2/smoke.png"));
        AppHost.idleFor(2000);
        AppHost.screenshot(a, new File("/tmp/editor2/smoke.png"));
    }
}
