/*
 * Copies each entry of one asset folder into the app's cache directory under the same file name,
 * replacing any file already there.
 */
package com.zenvonor.showlink.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetHelper {
    private static final String TAG = AssetHelper.class.getSimpleName();

    public static void copyAssetsToCache(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            // A listing failure is only logged, leaving files null so nothing is copied.
            files = assetManager.list(path);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        if (files != null) {
            for (String filename : files) {
                try {
                    // Files land flat in the cache root, so same-named entries copied from
                    // different asset folders overwrite each other.
                    File outFile = new File(context.getCacheDir() + "/" + filename);
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    outFile.createNewFile();
                    // Both streams are closed whether or not the copy fails.
                    try (InputStream in = assetManager.open(path + "/" + filename);
                         OutputStream out = new FileOutputStream(outFile)) {
                        Util.copyFile(in, out);
                        out.flush();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

}
