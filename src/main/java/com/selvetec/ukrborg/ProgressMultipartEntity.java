/*
 * A multipart HTTP body that reports how much is written. writeTo hands the target stream, wrapped
 * in a ProgressOutputStream, to the superclass together with the TickListener given at
 * construction.
 */
package com.selvetec.ukrborg;

import com.selvetec.sync.ProgressOutputStream;
import com.selvetec.sync.TickListener;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

final class ProgressMultipartEntity extends MultipartEntity {
    final UploadMediaTask ownerTask;
    private final TickListener progressListener;

    public ProgressMultipartEntity(UploadMediaTask _ownerTask, final TickListener progressListener) {
        super();
        ownerTask = _ownerTask;
        this.progressListener = progressListener;
    }

    @Override
    public final void writeTo(OutputStream outStream) throws IOException {
        // Only the output stream is wrapped; the parts and the content length stay those of
        // MultipartEntity.
        super.writeTo(new ProgressOutputStream(outStream, progressListener));
    }
}
