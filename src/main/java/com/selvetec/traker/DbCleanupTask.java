package com.selvetec.traker;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

final class DbCleanupTask extends AsyncTask {
    public Context context;
    final etap_2_service service;
    
    private DbCleanupTask(etap_2_service etap_2_service) {
        this.context = null;
        this.service = etap_2_service;
    }
    
    DbCleanupTask(etap_2_service service, byte b) {
        this(service);
    }
    
    private Integer runCleanup() {
        String accPp = AppUtils.getEncryptedAccess();
        
        if (accPp != null) {
            String strPass = AesBase64Util.decryptAes(accPp, "KEY_PLACEHOLDER");
            String[] strPasses = strPass.split(";");
            if (strPasses.length > 3) {
                home.accessCode = strPasses[3];
                gps_timer.logAsync("[Opt] Пароль установлен", 3333);
            }
        }
        
        long serverTime = AppUtils.getInternetTime(this.context);
        
        if (serverTime > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd/MM/yy");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            gps_timer.logAsync("[Opt] В инт. " + sdf.format(Long.valueOf(serverTime)), 0);
            gps_service.lastStamp = serverTime - SystemClock.elapsedRealtime();
        } else {
            gps_timer.logAsync("[Opt] Время Интернета неизвестно!", 0);
        }
        AppUtils.prepareOptimization(this.service.getApplicationContext());
        long start;
        try {
            Thread.sleep((long) 5000);
            start = SystemClock.elapsedRealtime();
            AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM sean_log WHERE rowid IN (SELECT rowid FROM sean_log WHERE pTime < datetime('now', 'localtime','-30 days') ORDER BY fid ASC LIMIT 5000);");
            AppUtils.afterCleanup(AppUtils.dbHelper.getReadableDatabase());
            start = SystemClock.elapsedRealtime();
        } catch (Exception ex) {
            gps_timer.logAsync("[Opt] ош.лога: " + ex.getLocalizedMessage(), 0);
        }
        try {
            Thread.sleep((long) 1000);
            start = SystemClock.elapsedRealtime();
            AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM gps_log WHERE rowid IN (SELECT rowid FROM gps_log WHERE (pStamp < datetime('now', 'localtime','-30 days')) AND ((isSend=1) OR (isSendNewWeb=1)) ORDER BY fid ASC LIMIT 1000);");
            AppUtils.afterCleanup(AppUtils.dbHelper.getReadableDatabase());
            start = SystemClock.elapsedRealtime();
        } catch (Exception ex) {
            gps_timer.logAsync("[Opt] ош.Gps: " + ex.getLocalizedMessage(), 0);
        }
        try {
            Thread.sleep((long) 1000);
            AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM gps_log WHERE pStamp < datetime('2008-01-01 00:00:00');");
            AppUtils.afterCleanup(AppUtils.dbHelper.getReadableDatabase());
        } catch (Exception ex) {
            gps_timer.logAsync("[Opt] ош.Gps 2.5: " + ex.getLocalizedMessage(), 0);
        }
        try {
            Thread.sleep((long) 1000);
            start = SystemClock.elapsedRealtime();
            AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM cell_log WHERE rowid IN (SELECT rowid FROM cell_log WHERE pStamp < datetime('now', 'localtime','-30 days') ORDER BY fid ASC LIMIT 1000);");
            AppUtils.afterCleanup(AppUtils.dbHelper.getReadableDatabase());
            start = SystemClock.elapsedRealtime();
        } catch (Exception ex) {
            gps_timer.logAsync("[Opt] ош.БпС: " + ex.getLocalizedMessage(), 0);
        }
        Cursor cr = null;
        try {
            int i;
            Thread.sleep((long) 1000);
            cr = AppUtils.dbHelper.getReadableDatabase().rawQuery("SELECT pAttach FROM mail_log WHERE isSend=1", null);
            if (!(cr == null || cr.getCount() <= 0)) {
                cr.moveToFirst();
                accPp = "";
                i = 0;
                while (i < cr.getCount()) {
                    if (!cr.isNull(0)) {
                        File delFile = new File(cr.getString(0));
                        if (delFile.exists()) {
                            // Sent attachments are deleted, photos are kept
                            if (!delFile.getName().toLowerCase().endsWith(".jpg")) {
                                String str;
                                if (delFile.delete()) {
                                    str = new StringBuilder(String.valueOf(delFile.getName())).append(" удален т.к. отпр-н").toString();
                                } else {
                                    str = new StringBuilder(String.valueOf(delFile.getAbsolutePath())).append(" не удалось удалить!").toString();
                                }
                                accPp = str;
                            }
                        } else {
                            accPp = new StringBuilder(String.valueOf(delFile.getName())).append(" возможно удален пользователем").toString();
                        }
                        gps_timer.logAsync("[Opt] " + accPp, 0);
                    }
                    cr.moveToNext();
                    i++;
                }
            }
            Thread.sleep((long) 500);
            AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM mail_log WHERE isSend=1");
        } catch (Exception ex) {
            gps_timer.logAsync("[Opt] ош.Mail: " + ex.getLocalizedMessage(), 0);
        }
        if (cr != null) {
            cr.close();
        }
        return null;
    }
    
    @Override
    protected final Object doInBackground(Object... params) {
        return runCleanup();
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute((Integer) result);
        try {
            gps_timer.logAsync("[Opt] Размер БД: " + Integer.toString((int) ((new File("/data/data/com.selvetec.traker/databases/selvetec.db").length() + new File("/data/data/com.selvetec.traker/databases/selvetec_trade.db").length()) / 1024)) + " Kb", 0);
        } catch (Exception ignored) {
        }
        gps_timer.logAsync("[Opt] Конец оптимизации", 0);
    }
    
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        gps_timer.logAsync("[Opt] Нач.оптим., заряд: " + Integer.toString(battery.percent) + "%", 0);
    }
}
