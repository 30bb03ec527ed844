/*
 * Reads a mail attachment from a file path but always reports it as generic binary, whatever the
 * file's extension.
 */
package com.selvetec.traker;

final class OctetStreamSource extends javax.activation.FileDataSource {
    final MailSender mail;

    OctetStreamSource(MailSender mailSender, String str) {
        super(str);
        this.mail = mailSender;
    }

    public final String getContentType() {
        return "application/octet-stream";
    }
}
