/*
 * Builds one status packet from the device's digital flags, battery, signal quality and two scaled
 * values, then sends it to the tracking server on a background thread. Protocol 1 from prefs
 * builds a binary record list of numbered parameters, optionally keyed from the encryption
 * preference, and sends it through nativecpp.sendFlashServerBinary. Any other protocol builds a
 * comma-separated text line ending in a checksum, and sends it to whichever servers
 * home.primaryFlag and home.secondaryFlag enable. All inputs come from static fields in
 * gps_service, battery, CellSignalListener and home; exceptions are only logged, and the task's
 * result is always null.
 */
package com.selvetec.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.selvetec.packet.RecordList;
import com.selvetec.packet.EncryptedPacket;
import com.selvetec.packet.ByteParam;
import com.selvetec.packet.TimedRecord;
import com.selvetec.packet.GpsPoint;
import com.selvetec.packet.AnalogParam;
import com.selvetec.packet.FlashBinaryPacket;
import com.selvetec.packet.ParamList;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.CellSignalListener;
import com.selvetec.traker.SelvetecDbHelper;
import com.selvetec.traker.FlashPacket;
import com.selvetec.traker.battery;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.traker.nativecpp;
import com.selvetec.traker.prefs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Отправка пакета состояния на сервер в фоновом режиме
 *
 */
public final class GpsSendTask extends AsyncTask {
	/**
	 * контекст приложения
	 */
	public Context context = null;
	
	/**
	 * @param ctx - контекст приложения
	 */
	public GpsSendTask(Context ctx) {
		super();
		context = ctx;
	}	
	
	/**
	 * Отправка пакета состояния (двоичного или текстового) на сервер
	 * @return null
	 */
	private Object sendPosition() {
		try {			
			if (prefs.getTrackerProtocol(context) == 1) {
				RecordList binData = new RecordList();
				// Coordinates are zero, so the packet carries status values rather than a position
				// fix.
				GpsPoint gp = new GpsPoint(0.0, 0.0, 0, 0, 0, 0xFFFF);
				ParamList pc = new ParamList();
				
				// gps_service flags go under IDs 1–12 and battery and signal under -56 to -54;
				// each value is cast to a byte.
				pc.add(new ByteParam((byte) 1, (byte)gps_service.digital1));
				pc.add(new ByteParam((byte) 2, (byte)gps_service.digital2));
				pc.add(new ByteParam((byte) 3, (byte)gps_service.gpsProviderOn));
				pc.add(new ByteParam((byte) 4, (byte)gps_service.networkOn));
				pc.add(new ByteParam((byte) 5, (byte)gps_service.dinnerFlag));
				pc.add(new ByteParam((byte) 6, (byte)gps_service.digital3));
				pc.add(new ByteParam((byte) 7, (byte)gps_service.featureFlag1));
				pc.add(new ByteParam((byte) 8, (byte)gps_service.featureFlag2));
				pc.add(new ByteParam((byte) 9, (byte)gps_service.cellChanged));
				pc.add(new ByteParam((byte) 10, (byte)gps_service.digital5));
				pc.add(new ByteParam((byte) 11, (byte)gps_service.digital6));
				pc.add(new ByteParam((byte) 12, (byte)gps_service.digital7));
				pc.add(new ByteParam((byte) -56, (byte)battery.plugged));
				pc.add(new ByteParam((byte) -55, (byte)battery.percent));
				pc.add(new ByteParam((byte) -54, (byte)CellSignalListener.signalQuality));
				
				// Multiplying by 100 and rounding keeps two decimals as an integer; for example
				// 1.5 becomes 150.
				int x = (int) Math.round(gps_service.scaledHomeValue * 100.0);
				pc.add(new AnalogParam((byte)101, x));
				x = (int) Math.round(gps_service.osVersionValue * 100.0);
				pc.add(new AnalogParam((byte)102, x));
				
				// The record's time field is the milliseconds elapsed since
				// gps_service.savedTimeout.
				long time_elapsed = System.currentTimeMillis() - gps_service.savedTimeout;
				
				binData.add(new TimedRecord(time_elapsed, gp, pc));
				
				boolean fEncoded = false;
				byte[] key = null;
				String encoding = prefs.getEncryptionKey(context);
				// With an empty preference, key stays null and the header's encrypted flag is
				// false.
				if (encoding.length() > 0) {
					fEncoded = true;
					//ключ дополняется нулями до 32 байт
					key = new byte[32];
					// Each char supplies its low byte. For example, a 5-char preference fills
					// key[0..4], zeros fill key[5..31], and chars beyond the 32nd are dropped.
					for (int i = 0; i < key.length; i++) {
						if (i < encoding.length()) key[i] = (byte)encoding.charAt(i);
						else key[i] = 0;
					}
					gps_timer.logAsync("Шифрование пакета", 0);
				}					
				
				// The header's flag is set exactly when a key was built.
				FlashBinaryPacket binHeader = new FlashBinaryPacket(gps_service.lastStatus, "", fEncoded);
				EncryptedPacket binPacket = new EncryptedPacket(binData, key);
				//отправить на сервер
				gps_timer.logAsync("EmptyBinary послан: " + nativecpp.sendFlashServerBinary(context, binHeader, binPacket), 0);
				
			} else {
				
				// DecimalFormat uses the default locale's symbols, which may give a comma
				// separator; the replace calls below force '.'.
				DecimalFormat df0 = new DecimalFormat("0000.0000");
				DecimalFormat df1 = new DecimalFormat("00000.0000");
				DecimalFormat df2 = new DecimalFormat("000.00");
				DecimalFormat intDF = new DecimalFormat("0000");
				
				List<FlashPacket> result = new ArrayList<FlashPacket>();
				// A line starts like "SKr,<lastStatus>,4,6,00,,1,"; home.extraFlag switches to the
				// "GS" prefix and changes the field order.
				String tmp = (home.extraFlag) ? "GS" : "SK";
				String nmea = tmp + "r," + gps_service.lastStatus + ",4,6,00,,1,";
				
				String sLat = AppUtils.formatLocal(false);
				String sLon = AppUtils.formatLocal(true);
				
				//в формате GS долгота идёт первой
				if (home.extraFlag) {
					// The GS form puts longitude first, and the E field before the N field below.
					nmea += sLon + "," + sLat + ",";
				} else {
					nmea += sLat + "," + sLon + ",";
				}
				
				// Zero values are padded by the patterns, giving "E00000.0000," and "N0000.0000,".
				String sEW = "E" + df1.format(0).replace(',', '.') + ",";
				String sNS = "N" + df0.format(0).replace(',', '.') + ",";
										
				if (home.extraFlag) {
					nmea += sEW + sNS;
				} else {
					nmea += sNS + sEW;
				}
				
				nmea += "0,";
							
				nmea += df2.format(0).replace(',', '.') + ",";
				
				nmea += "0,";
				
				nmea += "0,";
				
				// The signal level is only appended in the SK form.
				String sSignalLevel = Integer.toString(CellSignalListener.signalQuality);
				
				nmea += "2,";
				
				nmea += Integer.toString(battery.percent);
				
				//флаги ввода-вывода
				int iInputOutput = 0;
				if (gps_service.digital1 == 1) iInputOutput |= 0x01;
				if (gps_service.digital2 == 1) iInputOutput |= 0x02;
				if (gps_service.gpsProviderOn == 1) iInputOutput |= 0x04;
				if (gps_service.networkOn == 1) iInputOutput |= 0x08;
				if (gps_service.dinnerFlag == 1) iInputOutput |= 0x10;
				if (gps_service.digital3 == 1) iInputOutput |= 0x20;
				if (gps_service.featureFlag1 == 1) iInputOutput |= 0x40;
				if (gps_service.featureFlag2 == 1) iInputOutput |= 0x80;

				double dTmp = gps_service.scaledHomeValue * 100;
				// The "0000" pattern rounds and pads to four digits, so 1.5 gives 150.0 and then
				// "0150".
				String sODO = intDF.format(dTmp);
				dTmp = gps_service.osVersionValue * 100;
				String sFuel = intDF.format(dTmp);
				
				// Only the SK form carries the IO mask, the two scaled values and the signal
				// level; the GS form ends after the battery percent.
				if (!home.extraFlag) nmea += "," + "00" + Integer.toHexString(iInputOutput) + "," + sODO + "," + sFuel + "," + sSignalLevel;
				
				nmea += "*";
				// The checksum from xorChecksumHex covers the whole line including the trailing
				// '*'; it is appended after the '*' and followed by '!'.
				tmp = SelvetecDbHelper.xorChecksumHex(nmea);
				nmea += tmp + "!";
			
				// The same checksum string is also passed to FlashPacket as a separate argument.
				result.add(new FlashPacket(0, nmea, tmp, false));
				
				//сервер он-лайн
				if(home.primaryFlag) {					
					// Both flags may be set, and then the same list goes to both servers; each
					// send is logged only when it returns more than zero.
					if (nativecpp.sendFortServerPackets(context, result) > 0) {
						gps_timer.logAsync("Сервер он-лайн", 0);
					}
				}
				//флеш-сервер
				if(home.secondaryFlag) {
					if (nativecpp.sendFlashServerPackets(context, result) > 0) {
						gps_timer.logAsync("Сервер флеш он-лайн", 0);
					}
				}
			}
			
		} catch (Exception ex) {
			gps_timer.logAsync("Ош.AsyncTaskGpsFail: " + ex.getLocalizedMessage(), 0);
		}
		
		// Reached after success and after a logged failure alike; onPostExecute ignores the value.
		return null;
	}
	
	/**
	 * Вызов метода отправки в фоновом режиме
	 * @param params - не исп.	
	 */
	@Override
	protected final Object doInBackground(Object... params){
		return sendPosition();
	}
	
	//методы, выполняемые в уи потоке
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
	}
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
