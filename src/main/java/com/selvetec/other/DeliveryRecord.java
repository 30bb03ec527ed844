package com.selvetec.other;

/**
 * The outcome of a loan delivery at a trade point: the deal number (the TT code), the delivery
 * code (Ok, CourierRejected, ClientRejected or MeetingPostponed) and the courier's comment. The
 * visit screens write it to iloan_log when the visit ends; SoapUploadTask reads it back from
 * there with the row id and the courier's address.
 */
public final class DeliveryRecord {
    public int id;
    public String dealNo;
    public String deliveryCode;
    public String address;
    public String comment;

    public DeliveryRecord(String dealNo, String deliveryCode, String comment) {
        this.dealNo = dealNo;
        this.deliveryCode = deliveryCode;
        this.comment = comment;
    }

    public DeliveryRecord(int id, String dealNo, String deliveryCode, String address, String comment) {
        this(dealNo, deliveryCode, comment);
        this.id = id;
        this.address = address;
    }
}
