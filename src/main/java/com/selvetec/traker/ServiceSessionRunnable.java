package com.selvetec.traker;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;

final class ServiceSessionRunnable implements Runnable {
    final etap_2_service service;
    
    ServiceSessionRunnable(etap_2_service etap_2_service) {
        this.service = etap_2_service;
    }
    
    @Override
    public final void run() {
        long connectStamp;
        String resp;
        long objStamp;
        String prefix;
        boolean isDutyServer = false;
        etap_2_service.connecting = true;
        etap_2_service.lastMessage = "";
        connectStamp = SystemClock.elapsedRealtime();
        etap_2_service.statusMessage = this.service.getApplicationContext().getString(R.string.control_servive_connect);
        int inetType = prefs.getServerApi(this.service.getApplicationContext());
    		switch (inetType) {
    			case 0:
    				resp = etap_2_service.connectToServer(this.service.getApplicationContext());
    				break;
    			case 1:
    				resp = etap_2_service.connectToServerHttp(this.service.getApplicationContext(), false);
    				break;
    			case 2:
    				resp = etap_2_service.connectToServerHttp(this.service.getApplicationContext(), true);
    				break;
    			default:
    				resp = etap_2_service.connectToServer(this.service.getApplicationContext());
    				break;
    		}
        if (!resp.contentEquals("ok")) {
            prefix = "[К] Ошибка подключения сервиса: ";
            String fullterr = new StringBuilder(prefix).append(resp).toString();
            gps_timer.logAsync(fullterr, 73);
            etap_2_service.lastMessage = resp;
            etap_2_service.connecting = false;
        } else {
            String text = new StringBuilder(prefix = "[К] Подключено за ").append(Integer.toString((int) ((SystemClock.elapsedRealtime() - connectStamp) / 1000L))).append(" сек: ").append(resp).toString();
            gps_timer.logAsync(text, 2074);
            if (etap_2_service.cookie.length() <= 0) {
                gps_timer.logAsync("[К] Почему нет кукиса!", 75);
            }
            String lastMessageTemp;
            if (prefs.getControlServers(this.service.getApplicationContext()) == 1
                    || prefs.getControlServers(this.service.getApplicationContext()) == 3) {
                isDutyServer = true;
                lastMessageTemp = "[К] SkyFleet detects...";
                gps_timer.logAsync(lastMessageTemp, 0);
            }
            objStamp = SystemClock.elapsedRealtime();
            if (etap_2_service.lastRequestTime == 0) {
                etap_2_service.statusMessage = this.service.getApplicationContext().getString(R.string.control_servive_getlist);
                switch (inetType) {
				    		case 0:
				    			resp = service.fetchAllObjects();
				    			break;
				    		case 1:
				    			resp = service.updateObjects(false, false);
				    			if (isDutyServer)
				    				resp = service.updateObjects(false, true);
				    			break;
				    		case 2:
				    			resp = service.updateObjects(true, false);
				    			if (isDutyServer)
				    				resp = service.updateObjects(true, true);
				    			break;
				    		default:
				    			resp = service.fetchAllObjects();
				    			break;
				    	}
            } else {
                etap_2_service.statusMessage = new StringBuilder(String.valueOf(this.service.getApplicationContext().getString(R.string.control_servive_getlist))).append("\nID №").append(Long.toString(etap_2_service.lastRequestTime)).toString();
                switch (inetType) {
				    		case 0:
				    			resp = etap_2_service.getAllObjInfo(etap_2_service.lastRequestTime, this.service.getApplicationContext());
				    			break;
				    		case 1:
				    			resp = etap_2_service.fetchAllObjInfo(etap_2_service.lastRequestTime, this.service.getApplicationContext(), false);
				    			break;
				    		case 2:
				    			resp = etap_2_service.fetchAllObjInfo(etap_2_service.lastRequestTime, this.service.getApplicationContext(), true);
				    			break;
				    		default:
				    			resp = etap_2_service.getAllObjInfo(etap_2_service.lastRequestTime, this.service.getApplicationContext());
				    			break;
				    	}
            }
            long objStampRet = SystemClock.elapsedRealtime();
            if (!resp.contentEquals("ok")) {
                lastMessageTemp = new StringBuilder(prefix = "[К] Ошибка списка: ").append(resp).toString();
                gps_timer.logAsync(lastMessageTemp, 76);
                etap_2_service.lastMessage = resp;
            } else {
                lastMessageTemp = new StringBuilder(prefix = "[К] Список обновлен за ").append(Integer.toString((int) ((objStampRet - objStamp) / 1000L))).append(" сек: ").append(resp).toString();
                gps_timer.logAsync(lastMessageTemp, 2077);
            }
            if (etap_2_service.lastRequestTime == 0) {
                long objStampZ = SystemClock.elapsedRealtime();
                etap_2_service.statusMessage = new StringBuilder(String.valueOf(this.service.getApplicationContext().getString(R.string.sean_wait_transferring))).append(" ").append(this.service.getApplicationContext().getString(R.string.dialog_report_alarm).toLowerCase()).toString();
                // Event window: from 12 hours ago to 12 hours ahead
                Date endDate = new Date(new Date().getTime() + 43200000);
                Date startDate = new Date(endDate.getTime() - 86400000);
                SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                String startTimeStr = df.format(startDate);
                String endTimeStr = df.format(endDate);
                if (!isDutyServer) {
                    startTimeStr = "00.00.0000 00:00";
                }
                
                switch (inetType) {
  				    		case 0:
  				    			resp = this.service.getRequestedAlarmTable(true, startTimeStr, endTimeStr);
  				    			break;
  				    		case 1:
  				    			resp = this.service.getRequestedAlarmTable(false, startTimeStr, endTimeStr);
  				    			break;
  				    		case 2:
  				    			resp = this.service.getRequestedAlarmTable(true, startTimeStr, endTimeStr);
  				    			break;
  				    		default:
  				    			resp = this.service.getRequestedAlarmTable(true, startTimeStr, endTimeStr);
  				    			break;
  				    	}
                long objStampZRet = SystemClock.elapsedRealtime();
                if (!resp.contentEquals("ok")) {
                    lastMessageTemp = new StringBuilder(prefix = "[К] Ошибка событий: ").append(resp).toString();
                    gps_timer.logAsync(lastMessageTemp, 0);
                    etap_2_service.lastMessage = resp;
                } else {
                    lastMessageTemp = new StringBuilder(prefix = "[К] Список событий за ").append(Integer.toString((int) ((objStampZRet - objStampZ) / 1000L))).append(" сек: ").append(resp).toString();
                    gps_timer.logAsync(lastMessageTemp, 0);
                }
            }
            if (this.service.firstRun) {
                etap_2_service.statusMessage = new StringBuilder(String.valueOf(this.service.getApplicationContext().getString(R.string.control_servive_finish))).append("\n").append(this.service.getApplicationContext().getString(R.string.info_group_flag)).toString();
            } else {
                etap_2_service.statusMessage = this.service.getApplicationContext().getString(R.string.control_servive_finish);
            }
            
            resp = etap_2_service.disconnectVia(inetType);
            if (!resp.contentEquals("ok")) {
                lastMessageTemp = new StringBuilder(prefix = "[К] Ошибка отключения: ").append(resp).toString();
                gps_timer.logAsync(lastMessageTemp, 78);
                etap_2_service.lastMessage = resp;
                etap_2_service.connecting = false;
            } else {
                lastMessageTemp = new StringBuilder(prefix = "[К] Отключено: ").append(resp).toString();
                gps_timer.logAsync(lastMessageTemp, 2079);
                etap_2_service.connecting = false;
                try {
                    Thread.sleep(60000);
                } catch (Exception ignored2) {
                }
                etap_2_service.statusMessage = "";
            }
        }
    }
}
