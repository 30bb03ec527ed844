/*
 * Wraps an in-memory byte array as a JavaBeans Activation data source so it can be attached to
 * mail; it can be read but never written.
 */
package com.selvetec.traker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteArrayMailSource implements javax.activation.DataSource {
    private String contentType;
    private byte[] data;
    final MailSender mail;

    public ByteArrayMailSource(MailSender mailSender, byte[] bArr, String str) {
        this.mail = mailSender;
        this.data = bArr;
        this.contentType = str;
    }

    public final String getContentType() {
        // A null content type falls back to the generic binary type.
        return this.contentType == null ? "application/octet-stream" : this.contentType;
    }

    public final InputStream getInputStream() {
        // Each call builds a fresh stream over the same array, so every reader starts at byte
        // zero.
        return new ByteArrayInputStream(this.data);
    }

    public final String getName() {
        return "ByteArrayDataSource";
    }

    // The source is read-only.
    public final OutputStream getOutputStream() throws IOException {
        throw new IOException("read-only data source");
    }
}
