package com.selvetec.traker;

final class OctetStreamSource extends a.a.j {
    final MailSender mail;

    OctetStreamSource(MailSender mailSender, String str) {
        super(str);
        this.mail = mailSender;
    }

    /**
     * Always reports octet-stream, whatever string went to the superclass constructor.
     */
    public final String a() {
        return "application/octet-stream";
    }
}
