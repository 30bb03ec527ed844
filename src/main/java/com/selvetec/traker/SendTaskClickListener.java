/*
 * Dialog button handler that starts a PhotoSaveTask on the thread pool. It passes these arguments
 * in order: the file path that AppUtils.getPhotoPath resolves from the stored Uri, then null, the
 * title, the message and the code.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.selvetec.sync.PhotoSaveTask;

final class SendTaskClickListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final Uri uri;
    private final String title;
    private final String message;
    private final Integer code;

    SendTaskClickListener(Context context, Uri uri, String title, String message, Integer code) {
        this.context = context;
        this.uri = uri;
        this.title = title;
        this.message = message;
        this.code = code;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The context must be an Activity, since it is cast for the path lookup.
        new PhotoSaveTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppUtils.getPhotoPath(uri, (Activity) context), null, title, message, code);
    }
}
