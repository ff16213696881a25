/*
 * Runs one Dropbox upload off the main thread and reports back on it. doInBackground picks the
 * folder from UniGlobal.mainCate and the type, takes either the file's contents and name or the
 * UTF-8 text with a generated name, and uploads it. A thrown exception is stored, and
 * onPostExecute passes either it or the metadata to the callback.
 */
package com.dorlelio.eniseilib.others;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Uploads a file, or when there is none the given text, as a new file in the app's Dropbox folder
 * for its type (1: feedback).
 */
public class UploadFileTask extends AsyncTask<String, Void, FileMetadata> {
    public static final int TYPE_FEEDBACK = 1;

    public interface Callback {
        void onUploadComplete(FileMetadata result);

        void onError(Exception e);
    }

    private final Context context;
    private final DbxClientV2 client;
    private final Callback callback;
    private final int type;
    private final File file;
    private final String text;
    private Exception exception;

    public UploadFileTask(Context context, DbxClientV2 client, Callback callback, int type, File file, String text) {
        this.context = context;
        this.client = client;
        this.callback = callback;
        this.type = type;
        this.file = file;
        this.text = text;
    }

    @Override
    protected FileMetadata doInBackground(String... params) {
        // With mainCate "table tennis", type 1 gives "/table tennis/Feedback/" and any other type
        // "/table tennis/Files/".
        String folder = "/" + UniGlobal.mainCate + (type == TYPE_FEEDBACK ? "/Feedback/" : "/Files/");
        try {
            // A file wins over the text; with neither, the null text throws here and is reported
            // through onError.
            InputStream in = file != null ? new FileInputStream(file) : new ByteArrayInputStream(text.getBytes("UTF-8"));
            // Text uploads are named by user id and time, such as u1_ followed by the milliseconds
            // and .txt.
            String name = file != null ? file.getName() : UniGlobal.user_id + "_" + System.currentTimeMillis() + ".txt";
            try {
                // ADD with autorename never overwrites: a name already taken is uploaded under a
                // changed name.
                return client.files().uploadBuilder(folder + name).withMode(WriteMode.ADD).withAutorename(true)
                        .uploadAndFinish(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(FileMetadata result) {
        // Exactly one of the two callback methods runs for each execution.
        if (exception != null)
            callback.onError(exception);
        else
            callback.onUploadComplete(result);
    }
}
