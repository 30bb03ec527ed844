package com.selvetec.traker;

final class ServiceState2 {
    String address;
    String comment;
    String extra;
    double latitude;
    double longitude;
    String mode;
    final etap_2_service service;
    int type;
    
    private ServiceState2(etap_2_service etap_2_service) {
        this.service = etap_2_service;
        this.type = 0;
        this.latitude = 0.0d;
        this.longitude = 0.0d;
        this.address = "";
        this.comment = "";
        this.mode = "norm";
        this.extra = "";
    }
    
    ServiceState2(etap_2_service service, byte b) {
        this(service);
    }
}
