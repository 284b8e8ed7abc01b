package com.zenvonor.showlink.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.zenvonor.showlink.entities.Item;
import com.zenvonor.showlink.webservices.ApiManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads item icons and stored business card images from the API server (api_base_url +
 * ItemIcon/<item id> or BizCardImage/<image id>) on worker threads. A view keeps its placeholder
 * until its image arrives, and keeps it when the server has none. Loaded images are cached.
 */
public class ImageLoader {
    private static final int TIMEOUT_MILLIS = 10000;

    private static ImageLoader sInstance;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> mCache = new LruCache<>(50);
    /**
     * The last path asked for each view, so a recycled view only shows its latest image.
     */
    private final Map<ImageView, String> mRequests = new WeakHashMap<>();

    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    /**
     * A placeholder of 0 leaves the view's current image until the icon arrives.
     */
    public void displayItemIcon(ImageView imageView, Item item, int placeholder) {
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        display(imageView, "ItemIcon/" + item.getItemId());
    }

    public void displayBizCardImage(ImageView imageView, int imageId) {
        imageView.setImageDrawable(null);
        display(imageView, "BizCardImage/" + imageId);
    }

    private void display(final ImageView imageView, final String path) {
        Bitmap cached = mCache.get(path);
        if (cached != null) {
            mRequests.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        mRequests.put(imageView, path);
        final String url = ApiManager.getBaseUrl(imageView.getContext()) + path;
        mExecutor.execute(() -> {
            final Bitmap bitmap = download(url);
            mHandler.post(() -> {
                if (bitmap == null) {
                    return;
                }
                mCache.put(path, bitmap);
                if (path.equals(mRequests.get(imageView))) {
                    mRequests.remove(imageView);
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    /**
     * Null when the server has no image or cannot be reached.
     */
    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
