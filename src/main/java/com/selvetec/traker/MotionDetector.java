package com.selvetec.traker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

/**
 *  Отслеживает изменения движений устройства.
 */
public final class MotionDetector
        implements SensorEventListener {

    /**
     *  Время последней тряски.
     */
    public static long lastMotionTime = 0;
    public static String sensorNote = "";

    /**
     *  Контекст приложения.
     */
    private Context context = null;

    /**
     *  Константа фильтра для пренебрежения мелкими движениями .
     */
    private float threshold = 0.01f;

    /**
     *  Фактор фильтра.
     */
    private float filteredDelta;

    private long startTime = 0;//время старта детектора

    /**
     *  Текущая величина ускорения в N / s ^ 2.
     */
    private float magnitude =  9.80665f;
    // Предыдущая величина ускорения в N / s ^ 2
    private float previousMagnitude =  9.80665f;

    /**
     * первое чтение датчика
     */
    private boolean firstReading = false;

    // Конструктор.
    public MotionDetector(Context ctx, float Threshold) {
        // threshold is compared with the filtered change of acceleration magnitude, in the
        // sensor's units. A sample counts as motion only when the filtered change is above it.
        context = ctx;
        threshold = Threshold;
	    startTime = SystemClock.elapsedRealtime();
	    firstReading = true;
    }

    // Событие изменения значений датчика.
    @Override
    public final void onSensorChanged(SensorEvent event) {
        // If the telephony lookup throws, the sample is processed as if the phone were idle.
        // During a call nothing is updated, so the first sample afterwards is compared with the
        // last magnitude before the call.
        try {// во время звонка показания не учитываются
        TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tmgr.getCallState() != TelephonyManager.CALL_STATE_IDLE) return;} catch(Exception ex){};

        long time = SystemClock.elapsedRealtime();

		float a = event.values[0];
        a *= a;

        float b = event.values[1];
        b *= b;

        float c = event.values[2];
        c *= c;

        // The magnitude starts at standard gravity, so the first delta is measured against that
        // fixed value rather than a real sample. For that reason the first reading is not used for
        // detection.
        previousMagnitude = magnitude;
        magnitude = (float) Math.sqrt(a + b + c);
       float deltaMagnitude = magnitude - previousMagnitude;
		// Затухающая сумма изменений величины: y(t) = x(t) + 0.9 * y(t-1)
        filteredDelta = deltaMagnitude + 0.9f * filteredDelta;
	
	if(firstReading)
	{
		firstReading=false;
	}
	else{
		// Only a rising magnitude drives the filtered sum up. A steady rise of 0.1 per sample
		// settles at 0.1 / (1 - 0.9) = 1.0. lastMotionTime is static, in elapsedRealtime
		// milliseconds, and shared by every detector instance.
		if (this.filteredDelta > threshold)
           lastMotionTime=time;
			
		}
    }



    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Ничего не делать здесь.
    }




}
