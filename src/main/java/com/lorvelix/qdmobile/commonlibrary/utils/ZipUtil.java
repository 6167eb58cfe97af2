/*
 * Unpacks a zip archive entry by entry into a target directory, copying each file entry through
 * one shared 8 KB buffer. Any IOException, including an entry that resolves outside the target,
 * stops the unpack, is logged, and makes the call return false; files written before it stay on
 * disk.
 */
package com.lorvelix.qdmobile.commonlibrary.utils;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtil {

    private static final String TAG = "ZipUtil";

    private ZipUtil() {
    }

    /**
     * Unpacks the zip at srcPath into dstDirPath (created if needed). With overwrite false,
     * files that already exist are kept.
     *
     * @return true when every entry was unpacked
     */
    public static boolean decompress(String srcPath, String dstDirPath, boolean overwrite) {
        File dstDir = new File(dstDirPath);
        if (!dstDir.exists()) {
            dstDir.mkdirs();
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(srcPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            byte[] buffer = new byte[8192];
            // Canonical paths resolve .. and links, so an entry such as ../x is compared by where
            // it really lands.
            String dstRoot = dstDir.getCanonicalPath();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dstDir, entry.getName());
                String outPath = out.getCanonicalPath();
                // The separator in the prefix keeps a sibling such as /data/out2 from passing as
                // inside /data/out.
                if (!outPath.equals(dstRoot) && !outPath.startsWith(dstRoot + File.separator)) {
                    throw new IOException("entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Skipped files still count as success; directory entries are always created.
                if (out.exists() && !overwrite) {
                    continue;
                }
                // An entry may come before its directory entries, so the parent directories are
                // made here.
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = null;
                OutputStream os = null;
                try {
                    in = zipFile.getInputStream(entry);
                    os = new FileOutputStream(out);
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    // Both streams close for each entry, even when the copy fails.
                    IOUtils.close(in);
                    IOUtils.close(os);
                }
            }
            return true;
        } catch (IOException e) {
            CommonLogger.e(TAG, "decompress " + srcPath + " failed: " + e);
            return false;
        } finally {
            // An error while closing the archive is ignored and does not change the result.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
