package com.selvetec.traker;

final class MonitoredVehicle {
    String name;
    String group;
    String lastTime;
    double lat;
    double lon;
    String image;
    final etap_2_service service;
    int id;
    
    private MonitoredVehicle(etap_2_service etap_2_service) {
        this.service = etap_2_service;
        this.id = 0;
        this.lat = 0.0d;
        this.lon = 0.0d;
        this.name = "";
        this.group = "";
        this.image = "norm";
        this.lastTime = "";
    }
    
    MonitoredVehicle(etap_2_service service, byte b) {
        this(service);
    }
}
