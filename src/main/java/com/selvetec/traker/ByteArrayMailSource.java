package com.selvetec.traker;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class ByteArrayMailSource implements a.a.h {
    private String contentType;
    private byte[] data;
    final MailSender mail;

    public ByteArrayMailSource(MailSender mailSender, byte[] bArr, String str) {
        this.mail = mailSender;
        this.data = bArr;
        this.contentType = str;
    }

    public final String a() {
        // A null content type falls back to octet-stream.
        return this.contentType == null ? "application/octet-stream" : this.contentType;
    }

    /**
     * Each call returns a fresh stream over the same array, so the data can be read more than
     * once.
     */
    public final InputStream b() {
        return new ByteArrayInputStream(this.data);
    }

    public final String c() {
        return "ByteArrayDataSource";
    }
}
