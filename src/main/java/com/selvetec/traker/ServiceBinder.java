package com.selvetec.traker;

import android.os.Binder;

final class ServiceBinder extends Binder {
    final etap_2_service service;
    
    private ServiceBinder(etap_2_service etap_2_service) {
        this.service = etap_2_service;
    }
    
    ServiceBinder(etap_2_service service, byte b) {
        this(service);
    }
}
