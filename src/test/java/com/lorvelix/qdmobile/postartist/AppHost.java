package com.lorvelix.qdmobile.postartist;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, shared by the start command and the tests: the backend stand-in, the media
 * store and media-player facts the host lacks, starting the activities the app asks for, letting
 * the main looper run, and reading or saving what a screen shows.
 */
public final class AppHost {
    public static final int BACKEND_PORT = 18080;
    private static BackendServer sBackend;

    private AppHost() {
    }

    /** Starts the backend once per process and registers the media store and player facts. */
    public static BackendServer setUp() {
        if (sBackend == null) {
            sBackend = BackendServer.start(BACKEND_PORT);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(AppHost::mediaInfo);
        return sBackend;
    }

    public static BackendServer backend() {
        return sBackend;
    }

    /** Stops the backend stand-in so the app meets no server; the next setUp() starts it again. */
    public static void stopBackend() {
        if (sBackend != null) {
            sBackend.stop();
            sBackend = null;
        }
    }

    /** Media-player facts for a file or URL: its real duration, read with ffprobe. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        return new ShadowMediaPlayer.MediaInfo(probeDurationMs(path(source)), 0);
    }

    /** The file path a player's source names, or null. */
    private static String path(DataSource source) {
        String path;
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            path = (String) field.get(source);
        } catch (ReflectiveOperationException | NullPointerException e) {
            return null;
        }
        return path != null && path.startsWith("file://") ? path.substring("file://".length()) : path;
    }

    /**
     * Robolectric's player answers 0 x 0 for every video: the host's player (registered in
     * robolectric.properties) answers the source file's real width and height, read with ffprobe.
     */
    @Implements(MediaPlayer.class)
    public static class HostMediaPlayer extends ShadowMediaPlayer {
        private DataSource mSized;
        private int[] mSize = {0, 0};

        @Implementation
        @Override
        protected int getVideoWidth() {
            return videoSize()[0];
        }

        @Implementation
        @Override
        protected int getVideoHeight() {
            return videoSize()[1];
        }

        private int[] videoSize() {
            if (getDataSource() != mSized) {
                mSized = getDataSource();
                mSize = probeVideoSize(path(mSized));
            }
            return mSize;
        }
    }

    /** The first video stream's width and height (ffprobe); 0 x 0 where there is none. */
    static int[] probeVideoSize(String path) {
        try {
            File file = new File(path);
            return new int[]{Integer.parseInt(probe(file, "stream=width")), Integer.parseInt(probe(file, "stream=height"))};
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }

    /** One ffprobe entry of the first video stream or of the format, or null when the file has none. */
    static String probe(File file, String entry) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entry,
                "-of", "csv=p=0", file.getPath()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        process.waitFor();
        return process.exitValue() == 0 && line != null && !line.trim().isEmpty() && !line.contains("N/A") ? line.trim().replace(",", "") : null;
    }

    /** The file's real length (ffprobe, as the media store reads it); 1000 ms where it can't tell. */
    static int probeDurationMs(String path) {
        long duration = path == null ? 0 : MediaStoreProvider.durationMs(new File(path));
        return duration > 0 ? (int) duration : 1000;
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that {@code from} last asked for (explicitly or through a route). */
    public static Activity follow(Activity from) {
        ShadowActivity shadow = shadowOf(from);
        // The host keeps every start in two lists (with and without a request code): take it from both.
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        Intent plain = shadow.getNextStartedActivity();
        Intent intent = forResult != null ? forResult.intent : plain;
        if (intent == null) {
            return null;
        }
        return start(intent);
    }

    /** Starts an intent's activity as the system would, resolving an implicit one through the manifest. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("No activity answers " + intent);
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            return launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for the given time of its clock. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background work goes on meanwhile). */
    public static void waitUntil(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
                idleFor(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a person sees on the activity's window and on any dialog showing over it. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Saves a PNG of what the activity's window shows. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // Images fade in from their first draw: draw once, let the fade run, then draw the shot.
        root.draw(new Canvas(bitmap));
        idleFor(500);
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Fresco 1.5 keeps fetched image bytes in native memory (libimagepipeline), which this host
     * cannot load, so no image would ever decode. The host re-initialises Fresco for the current
     * Application with the same pipeline but byte buffers on the Java heap. Its JPEG transcoder
     * and animated GIF decoder are native too: downsampling resizes JPEGs in Java, and a decoder
     * without animated decoders decodes a GIF as its first frame. Call after setUp().
     */
    public static void useHeapImageMemory() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        final com.facebook.imagepipeline.memory.PoolFactory pools = new com.facebook.imagepipeline.memory.PoolFactory(
                com.facebook.imagepipeline.memory.PoolConfig.newBuilder().build()) {
            @Override
            public com.facebook.common.memory.PooledByteBufferFactory getPooledByteBufferFactory() {
                return new HeapByteBufferFactory();
            }
        };
        com.facebook.drawee.backends.pipeline.Fresco.shutDown();
        com.facebook.imagepipeline.platform.PlatformDecoder platform =
                com.facebook.imagepipeline.core.ImagePipelineFactory.buildPlatformDecoder(pools, false);
        com.facebook.drawee.backends.pipeline.Fresco.initialize(app,
                com.facebook.imagepipeline.core.ImagePipelineConfig.newBuilder(app).setPoolFactory(pools)
                        .setDownsampleEnabled(true)
                        .setImageDecoder(new com.facebook.imagepipeline.decoder.DefaultImageDecoder(null, null, platform))
                        .build());
    }

    private static final class HeapByteBuffer implements com.facebook.common.memory.PooledByteBuffer {
        private byte[] mBytes;
        private final int mSize;

        HeapByteBuffer(byte[] bytes, int size) {
            mBytes = bytes;
            mSize = size;
        }

        @Override public int size() { return mSize; }
        @Override public byte read(int offset) { return mBytes[offset]; }
        @Override public void read(int offset, byte[] buffer, int bufferOffset, int length) {
            System.arraycopy(mBytes, offset, buffer, bufferOffset, length);
        }
        @Override public long getNativePtr() { throw new UnsupportedOperationException("heap buffer"); }
        @Override public void close() { mBytes = null; }
        @Override public boolean isClosed() { return mBytes == null; }
    }

    private static final class HeapOutputStream extends com.facebook.common.memory.PooledByteBufferOutputStream {
        private final java.io.ByteArrayOutputStream mOut = new java.io.ByteArrayOutputStream();

        @Override public void write(int b) { mOut.write(b); }
        @Override public void write(byte[] b, int off, int len) { mOut.write(b, off, len); }
        @Override public int size() { return mOut.size(); }
        @Override public com.facebook.common.memory.PooledByteBuffer toByteBuffer() {
            return new HeapByteBuffer(mOut.toByteArray(), mOut.size());
        }
    }

    private static final class HeapByteBufferFactory implements com.facebook.common.memory.PooledByteBufferFactory {
        @Override public com.facebook.common.memory.PooledByteBuffer newByteBuffer(int size) {
            return new HeapByteBuffer(new byte[size], size);
        }
        @Override public com.facebook.common.memory.PooledByteBuffer newByteBuffer(java.io.InputStream in) throws java.io.IOException {
            HeapOutputStream out = newOutputStream();
            copy(in, out);
            return out.toByteBuffer();
        }
        @Override public com.facebook.common.memory.PooledByteBuffer newByteBuffer(byte[] bytes) {
            return new HeapByteBuffer(bytes.clone(), bytes.length);
        }
        @Override public com.facebook.common.memory.PooledByteBuffer newByteBuffer(java.io.InputStream in, int size) throws java.io.IOException {
            return newByteBuffer(in);
        }
        @Override public HeapOutputStream newOutputStream() { return new HeapOutputStream(); }
        @Override public HeapOutputStream newOutputStream(int size) { return new HeapOutputStream(); }

        private static void copy(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException {
            byte[] chunk = new byte[16384];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
        }
    }
}
