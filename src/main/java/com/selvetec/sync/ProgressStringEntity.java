/*
 * UTF-8 string entity built for a PhotoUploadTask; writeTo wraps the destination in a
 * ProgressOutputStream, so the listener receives the cumulative byte count while the string body
 * is written.
 */
package com.selvetec.sync;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

final class ProgressStringEntity extends StringEntity {
    private final TickListener listener;
    final PhotoUploadTask task;

    public ProgressStringEntity(PhotoUploadTask task, String content, TickListener listener) throws UnsupportedEncodingException {
        super(content, "UTF-8");       
        this.task = task;
        this.listener = listener;
    }

	@Override
    public final void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new ProgressOutputStream(outstream, listener));
    }
}
