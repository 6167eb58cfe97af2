package com.lorvelix.qdmobile.postartist.ui.tool;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.DigestUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.ZipUtil;
import com.lorvelix.qdmobile.postartist.utils.ImageAnimDecoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ResLoader {
    private IResDepress depresser;
    private ArrayList<String> depressingList;
    private HashMap<String, LinkedList<Callback>> callbacks;
    private Object lock;
    /**
     * Root directory ending in a separator; every local, temp and unpack path is built under it.
     */
    private final String DIR;
    public static final String TEMP = ".temp";

    public static ResLoader gifResLoaderInstance() {
        return ResLoader.GifResLoaderHolder.loader;
    }

    public static ResLoader webPResLoaderInstance() {
        return ResLoader.WebPResLoaderHolder.loader;
    }

    public static ResLoader zipResLoaderInstance() {
        return ResLoader.ZipResLoaderHolder.loader;
    }

    public static ResLoader fontResLoaderInstance() {
        return FontResLoaderHolder.loader;
    }

    public ResLoader(IResDepress depresser, String dirName) {
        this.depressingList = new ArrayList();
        this.callbacks = new HashMap();
        this.lock = new Object();
        this.depresser = depresser;
        this.DIR = FileUtils.getAppRootPath("PostArtist") + dirName + File.separator;
        File file = new File(this.DIR);
        if(!file.exists()) {
            file.mkdirs();
        }

    }

    public boolean isLocalExist(String uri) {
        boolean result = false;

        try {
            String localPath = this.getLocalPath(uri);
            File file = new File(localPath);
            if(file.exists()) {
                // an extracted directory only counts once its "e.e" marker file exists
                if(file.isDirectory()) {
                    File marker = new File(localPath + File.separator + "e.e");
                    result = marker.exists();
                } else {
                    // A plain file counts as present as soon as it exists, such as a download
                    // stored without unpacking.
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getLocalPath(String url) {
        String result = null;

        try {
            // The same URL always maps to the same path under DIR; if the digest fails, null is
            // returned.
            result = this.DIR + DigestUtils.md5String(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getTempPath(String url) {
        String result = null;

        try {
            // Same name plus .temp; downloads land here when a depresser exists, and the unpack
            // step later strips the suffix.
            result = this.DIR + DigestUtils.md5String(url) + ".temp";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private boolean addCalbackAndNeedDepress(String dstPath, Callback callback) {
        synchronized(this.lock) {
            this.addCallback(dstPath, callback);
            // The callback is queued in every case; only the first caller for dstPath gets true
            // and starts the AsyncTask, and later callers just wait for its result.
            if(!this.depressingList.contains(dstPath)) {
                this.depressingList.add(dstPath);
                return true;
            } else {
                return false;
            }
        }
    }

    private void addCallback(String dstPath, Callback callback) {
        LinkedList list = (LinkedList)this.callbacks.get(dstPath);
        if(list == null) {
            list = new LinkedList();
            list.add(callback);
            this.callbacks.put(dstPath, list);
        } else if(!list.contains(callback)) {
            list.add(callback);
        }

    }

    private void depress(final String path, final String dstPath, final Callback callback, final boolean delete) {
        if(this.addCalbackAndNeedDepress(dstPath, callback)) {
            (new AsyncTask<String, Void, String>() {
                protected String doInBackground(String... params) {
                    String tmp = params[0];
                    String dst = params[1];
                    ResLoader.this.depresser.depress(tmp, dst);
                    // The marker is created once unpacking returns and dst exists, which is what
                    // isLocalExist waits for; a failure to create it is only logged.
                    if((new File(dst)).exists()) {
                        try {
                            (new File(dst + File.separator + "e.e")).createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if(delete && (new File(tmp)).exists()) {
                        (new File(tmp)).delete();
                    }

                    return dst;
                }

                protected void onPostExecute(String s) {
                    LinkedList calls;
                    // This uses the same lock as addCalbackAndNeedDepress. A request arriving now
                    // either joins before the removal and is notified, or finds dstPath free and
                    // starts a new job.
                    synchronized(ResLoader.this.lock) {
                        ResLoader.this.depressingList.remove(s);
                        calls = (LinkedList)ResLoader.this.callbacks.remove(s);
                    }

                    if(calls != null) {
                        Iterator iterator = calls.iterator();

                        while(iterator.hasNext()) {
                            Callback call = (Callback)iterator.next();
                            // Every queued caller receives dst, runs on the main thread, and gets
                            // it whether or not unpacking produced anything.
                            call.onResult(s);
                        }
                    }

                }
            }).execute(new String[]{path, dstPath});
        }
    }

    public void get(final String uri, final Callback callback) {
        if(this.isLocalExist(uri)) {
            // This answer runs synchronously on the calling thread, unlike the AsyncTask result.
            callback.onResult(this.getLocalPath(uri));
        } else {
            if(uri.startsWith("file://")) {
                // The digest covers the full uri, prefix included, so the target matches what
                // isLocalExist checks.
                this.depress(uri.replace("file://", ""), this.getLocalPath(uri), callback, false);
            } else if(uri.startsWith("http")) {
                // Any other scheme is ignored and the callback is never called.
                this.download(uri, callback);
            }

        }
    }

    private void download(final String url, final Callback callback) {
        String name;
        if(depresser != null){
            // With a depresser, the download goes to the .temp file and is unpacked afterwards;
            // without one, it goes straight to the final path.
            name = getTempPath(url);
        }else{
            name = getLocalPath(url);
        }
        CommonLogger.d("debug","name >>> "+name);
        DownloadManager.getInstance().download(name, url, new Callback() {
            @Override
            public void onResult(String path) {
                // Disk is checked again in case another request finished this URL meanwhile.
                // Example: DIR/abc.temp unpacks to DIR/abc/ with delete set, and the result path
                // keeps that trailing separator.
                if(isLocalExist(url)) {
                    callback.onResult(getLocalPath(url));
                } else if(path != null && path.endsWith(".temp") && ResLoader.this.depresser != null && (new File(path)).exists()) {
                    ResLoader.this.depress(path, path.replace(".temp", File.separator), callback, true);
                } else {
                    // Covers a null path from a failed download and a file kept without unpacking.
                    callback.onResult(path);
                }
            }
        });
    }

    private static class FontResLoaderHolder {
        /**
         * Fonts get their own .fres directory.
         */
        private static ResLoader loader = new ResLoader(new ResLoader.ZipDepress(), ".fres");

        private FontResLoaderHolder() {
        }
    }

    private static class ZipDepress implements IResDepress {
        private ZipDepress() {
        }

        /**
         * Returns no ResInfo; ResLoader does not use the return value of depress.
         */
        public IResDepress.ResInfo depress(String resPath, String dstdirPath) {
            ZipUtil.decompress(resPath, dstdirPath, true);
            Log.i("ResLoader", "depress----" + dstdirPath);
            return null;
        }
    }

    private static class ZipResLoaderHolder {
        /**
         * Three loaders share .stick_res, but each has its own lock and in-progress list, so they
         * do not merge jobs with one another.
         */
        private static ResLoader loader = new ResLoader(new ResLoader.ZipDepress(), ".stick_res");

        private ZipResLoaderHolder() {
        }
    }

    private static class WebPResLoaderHolder {
        private static ResLoader loader = new ResLoader(new ImageAnimDecoder(2), ".stick_res");

        private WebPResLoaderHolder() {
        }
    }

    private static class GifResLoaderHolder {
        private static ResLoader loader = new ResLoader(new ImageAnimDecoder(1), ".stick_res");

        private GifResLoaderHolder() {
        }
    }
}
