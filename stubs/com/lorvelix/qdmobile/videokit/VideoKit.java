/*
 * Stand-in for VideoKit (com.lorvelix.qdmobile.videokit.VideoKit), an ffmpeg built as a native
 * library, which is not served. It runs the same argv with this machine's ffmpeg binary
 * (/usr/bin/ffmpeg) in a child process and blocks until it ends.
 */
package com.lorvelix.qdmobile.videokit;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class VideoKit {

    private static final String TAG = "VideoKit";

    public static final String FFMPEG_PATH = "/usr/bin/ffmpeg";

    /** Whether ffmpeg can be run here (the binary exists and is executable). */
    public static boolean mIsSupportedDevice = new File(FFMPEG_PATH).canExecute();

    private static VideoKit sInstance;

    public static synchronized VideoKit getInstance() {
        if (sInstance == null) {
            sInstance = new VideoKit();
        }
        return sInstance;
    }

    /**
     * Runs an ffmpeg command line given as argv ("ffmpeg", "-i", ...). Blocks until ffmpeg exits.
     *
     * @return ffmpeg's exit code, or -1 when it could not be run
     */
    public int runStringCommand(ArrayList<String> commandList) {
        List<String> command = new ArrayList<>();
        command.add(FFMPEG_PATH);
        // ffmpeg never reads a console here; without this it would wait on stdin for a prompt.
        command.add("-nostdin");
        for (int i = 0; i < commandList.size(); i++) {
            if (i == 0 && "ffmpeg".equals(commandList.get(0))) {
                continue;
            }
            command.add(commandList.get(i));
        }
        Log.d(TAG, "run: " + command);
        if (!mIsSupportedDevice) {
            Log.e(TAG, "ffmpeg not found at " + FFMPEG_PATH);
            return -1;
        }
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            StringBuilder tail = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                tail.append(line).append('\n');
                if (tail.length() > 4000) {
                    tail.delete(0, tail.length() - 2000);
                }
            }
            reader.close();
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                Log.e(TAG, "ffmpeg exit " + exitCode + ":\n" + tail);
            } else {
                Log.d(TAG, "ffmpeg done");
            }
            return exitCode;
        } catch (IOException e) {
            Log.e(TAG, "ffmpeg failed to start", e);
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.e(TAG, "interrupted while ffmpeg runs", e);
            return -1;
        }
    }
}
