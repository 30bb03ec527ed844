package com.selvetec.traker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

/**
 * BroadcastReceiver que observa mudanças de nível/plugged na bateria
 * e guarda o estado atual em campos estáticos.
 * Também provê um helper {@link #getBatteryCapacity(Context)} que usa
 * BatteryManager em API 21+, ou cai em ACTION_BATTERY_CHANGED em versões menores.
 */
public class battery extends BroadcastReceiver {

	/** 1 se o aparelho está conectado no carregador, 0 caso contrário. */
	public static int plugged = 0;
	/** Nível bruto de carga, na unidade dada por scale. */
	public static double level = -1.0;
	/** Escala usada para converter nível/scale -> percentual. */
	public static double scale = -1.0;
	/** Percentual de carga, 0..100. */
	public static int percent = 0;
	/**
	 * Faixa discreta de nível da bateria derivada de percent: de 1 (<=14%)
	 * até 7 (>95%).
	 */
	public static int levelBucket = 0;

	/**
	 * Lê a capacidade atual da bateria usando BatteryManager em API 21+.
	 * Em APIs mais antigas usa ACTION_BATTERY_CHANGED, retornando o percentual
	 * arredondado para baixo.
	 *
	 * @return percentual de carga, 0..100
	 */
	@SuppressWarnings("deprecation")
	public static int getBatteryCapacity(Context context) {
		int capacity;
		// getIntProperty on BatteryManager exists from API 21. Older releases read the sticky
		// battery intent instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			BatteryManager mBatteryManager = (BatteryManager) context
					.getSystemService(Context.BATTERY_SERVICE);
			capacity = mBatteryManager
					.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		} else {
			IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// A null receiver returns the current sticky intent without registering anything.
			Intent batteryStatus = context.registerReceiver(null, iFilter);

			int level = batteryStatus != null ? batteryStatus.getIntExtra(
					BatteryManager.EXTRA_LEVEL, -1) : -1;
			int scale = batteryStatus != null ? batteryStatus.getIntExtra(
					BatteryManager.EXTRA_SCALE, -1) : -1;

			// The cast truncates. For example, level 1 with scale 3 gives 33, not 33.3.
			capacity = (int) (((double) level / scale) * 100.0);
		}
		return capacity;
	}

	/** {@inheritDoc} <br /> Copia plugged/level/scale do Intent para campos
	 * estáticos e classifica o percentual numa faixa discreta (levelBucket). */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any failure is swallowed. Fields written before the failure keep their new values.
		try {
			// EXTRA_PLUGGED is 0 on battery and positive for any charging source. A missing extra
			// gives -1, which also counts as unplugged.
			int ii = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			if (ii > 0) {
				battery.plugged = 1;
			} else {
				battery.plugged = 0;
			}
			battery.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			battery.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// percent changes only for a valid level and a positive scale. Otherwise it keeps its
			// previous value, while level and scale still hold the raw extras.
			if (battery.level >= 0 && battery.scale > 0) {
				// For example, level 45 with scale 50 gives 45 * 2.0 = 90.
				battery.percent = (int) (battery.level * (100.0 / battery.scale));
			}
			// Boundaries fall into the lower bucket: 95 gives 6, 96 gives 7, 14 gives 1 and 15
			// gives 2.
			battery.levelBucket = 1;
			if (battery.percent > 95) {
				battery.levelBucket = 7;
			} else if (battery.percent > 72) {
				battery.levelBucket = 6;
			} else if (battery.percent > 57) {
				battery.levelBucket = 5;
			} else if (battery.percent > 43) {
				battery.levelBucket = 4;
			} else if (battery.percent > 28) {
				battery.levelBucket = 3;
			} else if (battery.percent > 14) {
				battery.levelBucket = 2;
			}
		} catch (Throwable th) {
		}
	}
}
