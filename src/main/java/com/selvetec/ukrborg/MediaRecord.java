/*
 * Holds one tasks_ub_media row as read by UploadMediaTask, which builds the check and upload
 * requests for that file from these fields.
 */
package com.selvetec.ukrborg;

final class MediaRecord {
    /**
     * The record only stores ownerTask; nothing in this class reads it.
     */
    final UploadMediaTask ownerTask;
    public int id;
    public int debtId;
    public int mediaType;
    /**
     * Seconds since the epoch, because the query reads stamp through strftime('%s').
     */
    public long stamp;
    public String path;
    public String comment;
    public double longitude;
    public double latitude;

    public MediaRecord(UploadMediaTask _outerThis, final int id, final int debt_id, final int mediatype, final long stamp, String path, String comment, double longitude, double latitude) {
        super();
        this.ownerTask = _outerThis;
        this.id = id;
        this.debtId = debt_id;
        this.mediaType = mediatype;
        this.stamp = stamp;
        this.path = path;
        this.comment = comment;
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
