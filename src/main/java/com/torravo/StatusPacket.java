/*
 * Keeps a private copy of exactly 32 status bytes. The model name is bytes 0 to 21, decoded with
 * the default charset and trimmed of leading and trailing spaces and control characters.
 */
package com.torravo;

public final class StatusPacket {
    protected byte[] status;

    public StatusPacket(final byte[] status) {
        if (status == null) {
            throw new NullPointerException("The data is null");
        }
        if (status.length != 32) {
            throw new IllegalArgumentException("The data.length!=32");
        }
        this.status = new byte[status.length];
        System.arraycopy(status, 0, this.status, 0, this.status.length);
    }

    public final String getModelName() {
        return new String(status, 0, 22).trim();
    }
}
