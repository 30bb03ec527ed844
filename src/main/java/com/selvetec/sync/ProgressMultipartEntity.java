/*
 * Multipart entity whose writeTo wraps the outgoing stream in a ProgressOutputStream, so the
 * listener gets the running byte count as the HTTP client writes the request body.
 */
package com.selvetec.sync;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

final class ProgressMultipartEntity extends MultipartEntity {
    private final TickListener listener;
    final FileUploadTask task;

    public ProgressMultipartEntity(FileUploadTask task, TickListener listener) {
        super();
        this.task = task;
        this.listener = listener;
    }

	@Override
    public final void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new ProgressOutputStream(outstream, listener));
    }
}
