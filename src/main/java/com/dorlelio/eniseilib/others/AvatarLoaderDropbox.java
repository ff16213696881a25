package com.dorlelio.eniseilib.others;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Puts a person's avatar, /Avatars/&lt;name&gt;.jpg in the app's Dropbox folder, into an image view
 * when there is one; the view keeps what it shows otherwise. The avatars may be kept in memory for
 * the process and in the cache folder.
 */
public class AvatarLoaderDropbox {
    private static final HashMap<String, Bitmap> MEMORY = new HashMap<>();
    private final Context context;
    private final boolean memoryCache;
    private final boolean fileCache;

    public AvatarLoaderDropbox(Context context, boolean memoryCache, boolean fileCache) {
        this.context = context;
        this.memoryCache = memoryCache;
        this.fileCache = fileCache;
    }

    public void DisplayImage(final String name, final ImageView imageView) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap avatar = load(name);
                if (avatar != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(avatar);
                        }
                    });
                }
            }
        }).start();
    }

    private Bitmap load(String name) {
        synchronized (MEMORY) {
            if (memoryCache && MEMORY.containsKey(name))
                return MEMORY.get(name);
        }
        File cached = new File(context.getCacheDir(), "avatar_" + name + ".jpg");
        Bitmap avatar = fileCache && cached.exists() ? BitmapFactory.decodeFile(cached.getPath()) : null;
        try {
            if (avatar == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DropboxClientFactory.getClient().files().download("/Avatars/" + name + ".jpg").download(out);
                byte[] bytes = out.toByteArray();
                avatar = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (fileCache) {
                    FileOutputStream file = new FileOutputStream(cached);
                    file.write(bytes);
                    file.close();
                }
            }
        } catch (Exception e) {
            // no avatar of that name, or the server is out of reach: the default one stays
        }
        if (memoryCache && avatar != null) {
            synchronized (MEMORY) {
                MEMORY.put(name, avatar);
            }
        }
        return avatar;
    }
}
