/*
 * Turns rows of a gps_log cursor into outgoing packets and records which rows were delivered.
 * sendPackets builds one binary record list of timestamped GPS points with optional parameters. It
 * encrypts the list when preferences hold a key, sends it in a single call, and on a "well done"
 * reply sets isSendNewWeb on the included rows. sendSentences instead builds one comma-separated
 * text line per row, ends each with an XOR checksum, and passes the list to one of two senders
 * chosen by isPakets. markSent flags a single row and, for rows marked notify, logs the event,
 * plays a sound and vibrates.
 */
package com.selvetec.traker;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.os.Vibrator;

import com.selvetec.packet.AnalogParam;
import com.selvetec.packet.ByteParam;
import com.selvetec.packet.EncryptedPacket;
import com.selvetec.packet.FlashBinaryPacket;
import com.selvetec.packet.GpsPoint;
import com.selvetec.packet.ParamList;
import com.selvetec.packet.RecordList;
import com.selvetec.packet.TimedRecord;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds one assembled text packet: its gps_log row id, the full line, its computed checksum, and
 * whether delivery should trigger the alert in markSent.
 */
public final class FlashPacket
{
	/**
	 * The gps_log fid of the source row; markSent does nothing when it is 0.
	 */
	public long rowId=0;
	public String text = "";
	public String checksum = "ff";
	/**
	 * Set by sendSentences when column 11 equals 1.
	 */
	public boolean notify=false;

	public FlashPacket(long paketId, String paketText, String paketChecksum,
			boolean notifySend)
	{
		rowId=paketId;
		text = paketText;
		checksum = paketChecksum;
		notify = notifySend;
	}

	/**
	 * Returns null for a null or empty cursor; otherwise returns the server's reply. Columns are
	 * looked up by name, and column 0 is used as the row's fid in the history lookups and the
	 * final UPDATE.
	 */
	public static String sendPackets(Cursor paketArray, Context context)
	{
		if (paketArray == null || paketArray.getCount() == 0) return null;

		String s="";
		int paketId,userParam;

		List<String> columnNames=Arrays.asList(paketArray.getColumnNames());

		// Parses pTime followed by pDate, giving HHmmss then ddMMyy, and interprets the result as
		// UTC.
		SimpleDateFormat formatDateTime = new SimpleDateFormat("HHmmssddMMyy");
		formatDateTime.setTimeZone(TimeZone.getTimeZone("UTC"));//UTC

		Date dataStamp;
		GpsPoint gps;
		ParamList paramList;
		RecordList recordList=new RecordList();
		// Collects delivered fids as "12,13," with a trailing comma; the comma is stripped before
		// the UPDATE.
		String sentPacketIds="";

		paketArray.moveToFirst();
		for (int arrayElement = 0; arrayElement < paketArray.getCount(); arrayElement++)
		{
			paketId=paketArray.getInt(0);
			
			// A null coordinate, altitude or bearing is sent as 0 rather than leaving the point
			// out.
			double li=0;
			double gpsLongitude = (!paketArray.isNull(columnNames.indexOf("pLongitude")))
					? paketArray.getDouble(columnNames.indexOf("pLongitude"))
					: li;

			double gpsLatitude = (!paketArray.isNull(columnNames.indexOf("pLatitude")))
					? paketArray.getDouble(columnNames.indexOf("pLatitude"))
					: li;

			double gpsAltitude = (!paketArray.isNull(columnNames.indexOf("pAltitude")))
					? paketArray.getDouble(columnNames.indexOf("pAltitude"))
					: li;

			double gpsHeading = (!paketArray.isNull(columnNames.indexOf("pBearing")))
					? paketArray.getDouble(columnNames.indexOf("pBearing"))
					: li;

			int gpsSats = (!paketArray.isNull(columnNames.indexOf("pSatCount")))
					? paketArray.getInt(columnNames.indexOf("pSatCount"))
					: 0;

			// узлы -> км/ч
			double gpsSpeed = (!paketArray.isNull(columnNames.indexOf("pSpeed")))
					? (paketArray.getDouble(columnNames.indexOf("pSpeed")) * 1.852f)
					: li;
			//
			gps=new GpsPoint(gpsLongitude, gpsLatitude, (int) Math.round(gpsAltitude),
					(int) Math.round(gpsHeading), gpsSats, (int) Math.round(gpsSpeed));
			//
			// в компактном режиме неизменившиеся значения передаются только в каждой десятой записи
			paramList = new ParamList();
			// Reads the twelve columns pDigital_1 to pDigital_12, each sent with a parameter id
			// equal to its index. A zero value is dropped only in compact mode when the row with
			// the next lower fid also held 0 and fid%10 is not 0. For example, fid 23 is dropped
			// and fid 30 is kept; non-zero values are always sent.
			for (byte digicol=1;digicol<=12;digicol++)
			{
				s="pDigital_"+Byte.toString(digicol);
				if(!paketArray.isNull(columnNames.indexOf(s)))
				{
					// The cast keeps only the low 8 bits of the stored integer.
					userParam=(byte)paketArray.getInt(columnNames.indexOf(s));
					boolean allow=true;
					if(userParam==0 &&
							Arrays.asList(prefs.compactModes).contains(prefs.getTrackerServer(context)))
					{
						// Looks at the row with the highest smaller fid in gps_log, not the
						// previous cursor row; the result is null when no earlier row exists.
						Integer old_param=AppUtils.queryInt(AppUtils.dbHelper, "SELECT "+s+" FROM gps_log WHERE fid<"+Integer.toString(paketId)+" ORDER BY fid DESC LIMIT 1");
						if(old_param!=null && old_param==0 && paketId%10>0) allow=false;
					}
					if(allow)
						paramList.add(new ByteParam(digicol, (byte)userParam));
				}
			}
			
			// isPlug, battery and signal are added only when the server is in compactModes. They
			// are then skipped when equal to the previous row's value, unless fid is a multiple of
			// 10.
			if(!paketArray.isNull(columnNames.indexOf("isPlug")))
			{
				byte isPlug=(byte)paketArray.getInt(columnNames.indexOf("isPlug"));
				if(Arrays.asList(prefs.compactModes).contains(prefs.getTrackerServer(context)))
				{
					boolean allow=true;
					Integer old_param=AppUtils.queryInt(AppUtils.dbHelper, "SELECT isPlug FROM gps_log WHERE fid<"+Integer.toString(paketId)+" ORDER BY fid DESC LIMIT 1");
					// Example: fid 57 with the same isPlug as the row before is dropped, while fid
					// 60 is kept.
					if(old_param!=null && old_param==isPlug && paketId%10!=0) allow=false;
					if(allow)
						paramList.add(new ByteParam((byte)-56, isPlug));
				}
			}

			if(!paketArray.isNull(columnNames.indexOf("pBattery")))
			{
				byte pBatteryLevel=(byte)paketArray.getInt(columnNames.indexOf("pBattery"));
				if(Arrays.asList(prefs.compactModes).contains(prefs.getTrackerServer(context)))
				{
					boolean allow=true;
					Integer old_pBatteryLevel=AppUtils.queryInt(AppUtils.dbHelper, "SELECT pBattery FROM gps_log WHERE fid<"+Integer.toString(paketId)+" ORDER BY fid DESC LIMIT 1");
					if(old_pBatteryLevel!=null && old_pBatteryLevel==pBatteryLevel && paketId%10!=0) allow=false;
					if(allow)
						paramList.add(new ByteParam((byte)-55, pBatteryLevel));
				}
			}
			
			if(!paketArray.isNull(columnNames.indexOf("pSignal")))
			{
				byte pSignalLevel=(byte)paketArray.getInt(columnNames.indexOf("pSignal"));
				if(Arrays.asList(prefs.compactModes).contains(prefs.getTrackerServer(context)))
				{
					boolean allow=true;
					Integer old_pSignalLevel=AppUtils.queryInt(AppUtils.dbHelper, "SELECT pSignal FROM gps_log WHERE fid<"+Integer.toString(paketId)+" ORDER BY fid DESC LIMIT 1");
					if(old_pSignalLevel!=null && old_pSignalLevel==pSignalLevel && paketId%10!=0) allow=false;
					if(allow)
						paramList.add(new ByteParam((byte)-54, pSignalLevel));
				}
			}
			
			// Analog values are scaled by 100 and rounded, so 3.7 becomes 370. The same variable
			// is reused for pAnalog_2.
			int pAnalogOne;
			if(!paketArray.isNull(columnNames.indexOf("pAnalog_1")))
			{
				pAnalogOne=(int)Math.round(paketArray.getDouble(columnNames.indexOf("pAnalog_1"))*100);
				if(Arrays.asList(prefs.compactModes).contains(prefs.getTrackerServer(context)))
				{
					boolean allow=true;
					Double old_pAnalog_1= AppUtils.queryDouble(AppUtils.dbHelper, "SELECT pAnalog_1 FROM gps_log WHERE fid<"+Integer.toString(paketId)+" ORDER BY fid DESC LIMIT 1");
					// Compares on the scaled integers, so stored values 3.701 and 3.704 both round
					// to 370 and count as unchanged.
					if(old_pAnalog_1!=null && (int)Math.round(old_pAnalog_1*100)==pAnalogOne&& paketId%10!=0) allow=false;
					if(allow)
						paramList.add(new AnalogParam((byte)101, pAnalogOne));
				}
			}
			
			if(!paketArray.isNull(columnNames.indexOf("pAnalog_2")))
			{
				// pAnalog_2 follows the same rule, sent with parameter id 102.
				pAnalogOne=(int)Math.round(paketArray.getDouble(columnNames.indexOf("pAnalog_2"))*100);
				if(Arrays.asList(prefs.compactModes).contains(prefs.getTrackerServer(context)))
				{
					boolean allow=true;
					Double old_pAnalog_1= AppUtils.queryDouble(AppUtils.dbHelper, "SELECT pAnalog_2 FROM gps_log WHERE fid<"+Integer.toString(paketId)+" ORDER BY fid DESC LIMIT 1");
					if(old_pAnalog_1!=null && (int)Math.round(old_pAnalog_1*100)==pAnalogOne&& paketId%10!=0) allow=false;
					if(allow)
						paramList.add(new AnalogParam((byte)102, pAnalogOne));
				}
			}
			
			// A row that lacks pDate or pTime, or fails to parse, is left out of sentPacketIds.
			// It stays unmarked and is read again on the next pass.
			if(!paketArray.isNull(columnNames.indexOf("pDate")) && !paketArray.isNull(columnNames.indexOf("pTime")))
				try
				{
					dataStamp=formatDateTime.parse(paketArray.getString(columnNames.indexOf("pTime"))+paketArray.getString(columnNames.indexOf("pDate")));
					// The record carries epoch milliseconds, the GPS point and the parameters
					// gathered for this row.
					recordList.add(new TimedRecord(dataStamp.getTime(),gps,paramList));
					sentPacketIds+=  Integer.toString(paketId) + ',';
				}
				catch (Exception e)
				{
					gps_timer.logAsync("Ош.pDate: " + e.getLocalizedMessage(), 0);
				}

			paketArray.moveToNext();
		}
		// The cursor is closed before the network call; every value needed afterwards is already
		// in recordList and sentPacketIds.
		paketArray.close();
			// Each key character is stored as one byte in a 32-byte array, zero-padded, and
			// characters past 32 are ignored. For example, "abc" gives 97, 98, 99 then 29 zeros.
			// An empty key leaves the array null.
			s=prefs.getEncryptionKey(context);
			byte[] passwordParams = null;
			if (s.length() > 0)
			{
				if (passwordParams==null)
					passwordParams = new byte[32];
				for (int i=0; i<passwordParams.length; i++)
				{
					if (i<s.length())
						passwordParams[i]=(byte)s.charAt(i);
					else
						passwordParams[i]=0;
				}
			}

		// Encryption is flagged exactly when the key string is non-empty.
		boolean useCrypt=false;
		if(s.length()>0){gps_timer.logAsync("Шифрование пакета", 0);useCrypt=true;}
		// The whole list goes out in one call, even if every row was skipped for a missing
		// timestamp.
		String serverAnswer=(nativecpp.sendFlashServerBinary(context, new FlashBinaryPacket(gps_service.lastStatus,"",useCrypt), new EncryptedPacket(recordList, passwordParams)));
		// Success needs a reply starting with "well done", ignoring case, and at least one
		// collected id. An empty id list falls to the failure branch even on that reply.
		if(serverAnswer.toLowerCase().startsWith("well done") && sentPacketIds.endsWith(","))
		{
			gps_timer.logAsync("SkyBinary послан: " + serverAnswer, 0);
			// Example: "12,13," becomes "12,13" for the IN list.
			sentPacketIds=sentPacketIds.substring(0, sentPacketIds.length()-1);
			gps_service.flashSentAt=SystemClock.elapsedRealtime();
			AppUtils.dbHelper.getWritableDatabase().execSQL("UPDATE gps_log SET "+
					"isSendNewWeb = 1 WHERE fid IN ("+sentPacketIds+");");
			AppUtils.clearNotification(context,4);
		}
		else
		{
			gps_timer.logAsync("Сервер: " + serverAnswer, 0);
			// Pushes lastCellTime 180000 ms, that is three minutes, past the current time.
			gps_service.lastCellTime=SystemClock.elapsedRealtime()+180000;
			
			// The error notification appears only when both text notifications and send-error
			// notifications are enabled.
			if (prefs.getTextNotification(context) && prefs_notification.sendErrorEnabled(context))
				AppUtils.showNotification(context,4);
		}
		return serverAnswer;
	}
	
	/**
	 * Reads columns by fixed position, from 0 to 26. isPakets 0 and 1 pick the sender; any other
	 * value sends nothing and reports 0 sent. Returns the log line it writes.
	 */
	public static String sendSentences(Cursor paketArray, String imei, int isPakets, Context context)
	{
		// Latitude uses four integer digits and longitude five, both in degrees*100 plus minutes.
		DecimalFormat valueFormat=new DecimalFormat("0000.0000");
		DecimalFormat valueFormatLon=new DecimalFormat("00000.0000");
		DecimalFormat valueFormatSpeed=new DecimalFormat("000.00");

		StringBuilder paketText;
		List<FlashPacket> assembledPackets = new ArrayList<FlashPacket>();
		String packetChecksum;
		byte packetFlags;

		// home.extraFlag switches the preamble to "GS". It also puts time before date and
		// longitude before latitude, and leaves out the trailing I/O, analog and signal fields.
		String PACKET_PREAMBLE="SK";
		if(home.extraFlag) PACKET_PREAMBLE="GS";

		paketArray.moveToFirst();
		for (int arrayElement = 0; arrayElement < paketArray.getCount(); arrayElement++)
		{
			long paketId = paketArray.getInt(0);

			packetFlags=0;
			// The fourth header field is "6", or "I" when column 11 is 1. It is not the value
			// stored as the packet's checksum.
			packetChecksum="6";
			boolean notifySend=false;
			if(!paketArray.isNull(11) && paketArray.getInt(11)==1)
			{
				packetChecksum="I";
				// Bit 0 comes from column 11 and bit 1 from column 18. Both are written as "0"
				// plus hex, so both set gives "03".
				packetFlags|=0x01;
				notifySend=true;//подать звуковой сигнал
			}
			if(!paketArray.isNull(18) && paketArray.getInt(18)==1)
			{
				packetFlags|=0x02;
			}
			
			paketText=(new StringBuilder(PACKET_PREAMBLE)).append("r,");

			//zagolovok paketa
			paketText.append(imei).append(",");
			paketText.append("4").append(",");
			paketText.append(packetChecksum).append(",");
			paketText.append("0").append(Integer.toHexString(packetFlags)).append(",");
			paketText.append("").append(",");
			
			// The fix field is "0" when either coordinate is null or exactly 0, and "3" otherwise.
			if((paketArray.isNull(3) || paketArray.getDouble(3)==0) //долгота
					|| (paketArray.isNull(4) || paketArray.getDouble(4)==0))//широта
				paketText.append("0").append(",");
			else
				paketText.append("3").append(",");
			
			//время
			String time="010108,";
			// Null time or date columns fall back to fixed placeholder strings.
			if(!paketArray.isNull(1))
				time=paketArray.getString(1)+",";
			//дата
			String date="000000,";
			if(!paketArray.isNull(2))
				date=paketArray.getString(2)+",";
			if(home.extraFlag)
				paketText.append(time).append(date);
			else
				paketText.append(date).append(time);
			//координаты
			
			String lon=",";
			if(!paketArray.isNull(3))
			{
				// Converts degrees to degrees*100 plus minutes. For example, 37.5 gives 37*100 +
				// 0.5*60 = 3730, written as E03730.0000; a negative value takes W or S. The
				// replace handles locales whose decimal separator is a comma.
				double min=Math.abs(paketArray.getDouble(3));
				String s=valueFormatLon.format((min-(int)min)*60+((int)min)*100).replace(',', '.');
				lon=(paketArray.getDouble(3)<0?"W":"E")+s+",";
			}
			
			String lat=",";
			if(!paketArray.isNull(4))
			{
				double min=Math.abs(paketArray.getDouble(4));
				String s=valueFormat.format((min-(int)min)*60+((int)min)*100).replace(',', '.');
				lat=(paketArray.getDouble(4)<0?"S":"N")+s+",";
			}
			
			if(home.extraFlag)
				paketText.append(lon).append(lat);
			else
				paketText.append(lat).append(lon);
			
			if(!paketArray.isNull(5))
			{
				// The satellite count is truncated to an integer.
				Integer sats=(int)paketArray.getDouble(5);
				paketText.append(Integer.toString(sats)).append(",");
			}
			else 
				paketText.append("0,");
			
			// Speed is written as stored, with no unit conversion, unlike sendPackets.
			if(!paketArray.isNull(6)) paketText.append(valueFormatSpeed.format(paketArray.getDouble(6)).replace(',', '.')).append(",");
			else paketText.append("0.00,");
			
			if(!paketArray.isNull(7))
			{
				Integer heading=(int)paketArray.getDouble(7);
				paketText.append(Integer.toString(heading)).append(",");
			}
			else 
				paketText.append("0,");
			
			if(!paketArray.isNull(8))
			{
				Integer hDOP=paketArray.getInt(8);
				paketText.append(Integer.toString(hDOP)).append(",");
			}
			else
				paketText.append("0,");
			
			// передается в конце пакета
			String signal="0";
			// The signal value is held back and appended as the last field, but only when
			// extraFlag is false.
			if(!paketArray.isNull(9)) signal=Integer.toString(paketArray.getInt(9));
			
			// No comma follows this value, because the next field begins with its own comma.
			if(!paketArray.isNull(10)) paketText.append("2,").append(Integer.toString(paketArray.getInt(10)));
			else paketText.append("2,").append("00");
			// Packs flags into bits: columns 12 to 15 into bits 0 to 3, columns 19 to 21 into bits
			// 4 to 6, columns 22 to 24 into bits 7 to 9, and columns 25 and 26 into bits 10 and
			// 11. The value is written as "000" plus unpadded hex, so bits 0 and 4 give "00011".
			int gpsInOut=0;
			if(!paketArray.isNull(12) && paketArray.getInt(12)==1) gpsInOut|=0x01;
			if(!paketArray.isNull(13) && paketArray.getInt(13)==1) gpsInOut|=0x02;
			if(!paketArray.isNull(14) && paketArray.getInt(14)==1) gpsInOut|=0x04;
			if(!paketArray.isNull(15) && paketArray.getInt(15)==1) gpsInOut|=0x08;
			if(!paketArray.isNull(19) && paketArray.getInt(19)==1) gpsInOut|=0x10;
			if(!paketArray.isNull(20) && paketArray.getInt(20)==1) gpsInOut|=0x20;
			if(!paketArray.isNull(21) && paketArray.getInt(21)==1) gpsInOut|=0x40;
			
			if(!paketArray.isNull(22) && paketArray.getInt(22)==1) gpsInOut|=0x80;
			if(!paketArray.isNull(23) && paketArray.getInt(23)==1) gpsInOut|=0x100;
			if(!paketArray.isNull(24) && paketArray.getInt(24)==1) gpsInOut|=0x200;

			if(!paketArray.isNull(25) && paketArray.getInt(25)==1) gpsInOut|=0x400;
			if(!paketArray.isNull(26) && paketArray.getInt(26)==1) gpsInOut|=0x800;
			
			double inDrv;
			
			DecimalFormat paramFormat=new DecimalFormat("0000");
			
			// A stored 12.5 becomes 1250 under the four-digit format.
			if(!paketArray.isNull(16))
				inDrv=paketArray.getDouble(16)*100;
			else inDrv=1200+Math.random()*100;
			String s1=paramFormat.format(inDrv);
			
			if(!paketArray.isNull(17))
				inDrv=paketArray.getDouble(17)*100;
			else inDrv=600+Math.random()*100;
			String s2=paramFormat.format(inDrv);
			
			if(!home.extraFlag) paketText.append(",000").append(Integer.toHexString(gpsInOut)).append(",").append(s1).append(",").append(s2).append(",").append(signal);
			// The checksum covers the whole line up to and including the '*', preamble included.
			// The packet then ends with the hex checksum and '!'.
			paketText.append("*");

			//вычисление контрольной суммы
			String checksum=SelvetecDbHelper.xorChecksumHex(paketText.toString());
			paketText.append(checksum).append("!");
			// The packet keeps the row id and notify flag so markSent can update that row later.
			assembledPackets.add(new FlashPacket(paketId, paketText.toString(), checksum, notifySend));
			paketArray.moveToNext();
		}
		int l=assembledPackets.size();
		int aa=0;
		// The send timestamp is updated only when at least one packet went out.
		if (isPakets==0)
		{
			aa=nativecpp.sendFortServerPackets(context, assembledPackets);
			if(aa>0) gps_service.mainSentAt=SystemClock.elapsedRealtime();
		}
		else if (isPakets==1)
		{
			aa=nativecpp.sendFlashServerPackets(context, assembledPackets);	//на новый веб
			if(aa>0) gps_service.flashSentAt=SystemClock.elapsedRealtime();
		}
		String errString="Отпр."+Integer.toString(aa)+" из "+Integer.toString(l);
		if(isPakets!=0)errString+=" (flash)";
		gps_timer.logAsync(errString, 0);
		// Any shortfall delays the matching time field by three minutes: lastFixTime for the main
		// sender, lastCellTime for the other.
		if(aa<l)
		{
			if (isPakets==0) gps_service.lastFixTime=SystemClock.elapsedRealtime()+180000;
			else gps_service.lastCellTime=SystemClock.elapsedRealtime()+180000;
		}
		// The error notification appears only when nothing was sent and more than four packets
		// were built; in every other case the matching notification is cleared.
		if (aa==0 && l>4 && prefs.getTextNotification(context) && prefs_notification.sendErrorEnabled(context))
		{
			if (isPakets==0) AppUtils.showNotification(context, 3);
			else AppUtils.showNotification(context, 4);
		}
		else
		{
			if (isPakets==0)AppUtils.clearNotification(context,3);
			else AppUtils.clearNotification(context,4);
		}
		// The cursor is closed after sending, whichever branch ran.
		paketArray.close();
		return errString;
	}
	
	/**
	 * isPakets 0 sets isSend, and any other value sets isSendNewWeb. Exceptions are logged, not
	 * thrown.
	 */
	public static void markSent(FlashPacket paket, int isPakets, Context context)
	{
		try
		{
			if(paket.rowId!=0)
			{			
					// Обнавление в базе
					if (isPakets==0)
						AppUtils.dbHelper.getWritableDatabase().execSQL("UPDATE gps_log SET isSend = 1 WHERE fid = "+Long.toString(paket.rowId)+";");
					else AppUtils.dbHelper.getWritableDatabase().execSQL("UPDATE gps_log SET isSendNewWeb = 1 WHERE fid = "+Long.toString(paket.rowId)+";");
					// The sound depends on the notification preference, but vibration for 2000 ms
					// runs regardless. Its own catch keeps an alert failure apart from a database
					// failure.
					if(paket.notify)//СОС отправ.на сервер
					{
						try
						{
							String message="СОС отпр.на сервер";
							if (isPakets!=0) message+=" в нов.веб";

							gps_timer.logAsync(message, 2003);
							if (prefs.getShowNotification(context))
								AppUtils.playSound(context, prefs_sound.getSoundPath(context, "SOUND_GPS_FIX"));
							Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
							vibrator.vibrate(2000);
						}
						catch (Exception e)
						{
							gps_timer.logAsync("Ошибка СОС-звук: " + e.getLocalizedMessage(), 4);
						}
					}
			}
		}
		catch (Exception e)
		{
			// Catches failures of the UPDATE itself.
			gps_timer.logAsync("Ошибка setPaketSended: " + e.getLocalizedMessage(), 0);
		}
	}
}
