package com.syrira.syriraSDK.core.network.api.download.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SoundCache {

    private final ExecutorService executor;
    private final String cacheDir;
    public final boolean enabled;

    public SoundCache(Context context) {
        // All sounds are stored flat under the app cache directory, in syriraSdk_cache/sounds/.
        cacheDir = context.getApplicationContext().getCacheDir().getAbsolutePath() + "/syriraSdk_cache/" + "sounds/";

        File file = new File(cacheDir);
        file.mkdirs();
        // Caching is disabled for this instance's lifetime if the directory is missing after
        // mkdirs.
        enabled = file.exists();

        // A single thread writes files one at a time, in submission order.
        executor = Executors.newSingleThreadExecutor();
    }

    public final String pathFor(String key) {
        return cacheDir + key;
    }

    /**
     * Copies the stream into the file later, on the executor thread, then closes the stream. The
     * caller must keep the stream open. A copy that fails partway leaves no file.
     */
    public final void saveStream(String key, InputStream inputStream) {
        executor.execute(() -> {
            if (enabled) {
                FileOutputStream os = null;
                try {
                    File file = new File(cacheDir, key);
                    // Passing false truncates any existing file with the same key, so the file is
                    // replaced rather than appended to.
                    os = new FileOutputStream(file, false);

                    int read = 0;
                    byte[] bytes = new byte[8192];
                    while ((read = inputStream.read(bytes)) != -1) {
                        os.write(bytes, 0, read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    new File(cacheDir, key).delete();
                } finally {
                    try {
                        if (os != null) {
                            os.flush();
                            os.close();
                        }
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e("Error", "Error :" + e.getMessage());
                    }
                }
            }
        });
    }
}
