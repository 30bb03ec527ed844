package com.selvetec.traker;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.selvetec.other.SeekBarPreference;

import java.util.List;

/*
 *  Служебный класс - связывает настройки, находящиеся в файле res/xml/prefs_trade.xml,
 *  с кодом приложения
 */
public class prefs_trade extends PreferenceActivity {

	/**
	 * All static getters read the default SharedPreferences, the same store this
	 * PreferenceActivity writes its XML-defined keys to. The key strings must match
	 * res/xml/prefs_trade.xml. The getters catch everything and return their default, so a failed
	 * read is only logged.
	 */
	private ListPreference cameraPref;			// интерфейс работы с камерой
	ListPreference focusPref;			// режим фокусировки
	ListPreference flashPref;			// режим вспышки
	CheckBoxPreference lowResPref;		// использовать минимальное разрешение для съемки
	CheckBoxPreference altFlashPref;	// использовать альтернативный список вспышек
	CheckBoxPreference fastVideoPref;	// использовать короткое видео или длинное
	CheckBoxPreference metaPref;		// создавать ли файл с метаданными
	CheckBoxPreference addCodePref;		// добавлять код tt в имя файла
	SeekBarPreference compressPref;		// уровень сжатия фото
	private ListPreference photoTargetPref;	// как обрабатывать результаты съемки
	ListPreference resolutionPref;		// разрешение для съемки видео и фото
	
	EditTextPreference emailPref;		// адрес собственной почты
	EditTextPreference hostPref;		// специальные настройки для загрузки файлов на FTP
	EditTextPreference portPref;
	EditTextPreference loginPref;
	EditTextPreference passwordPref;
	EditTextPreference folderPref;
	
	// значения спецификаций камеры
	final CharSequence[] flashModeValues = {
			"off", "on", "auto", "red-eye", "torch"};
	/**
	 * This array must stay the same length and order as flashModeValues; label i describes value
	 * i.
	 */
	final CharSequence[] flashModeLabels = {
			"Отключена", "Включена", "Авторежим", "Анти-красные глаза", "Подсветка"};
	/**
	 * These start empty and are filled only when the camera reports flash modes, so an empty list
	 * disables the flash choice.
	 */
	CharSequence[] supportedFlashValues = {};
	CharSequence[] supportedFlashEntries = {};
	
	/**
	 * использовать ли в работе с торговым мерчендайзингом интерфейс для синхронизации в 
	 * обмене сообщениями
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean getSyncMessages(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_SYNC_MESSAGES", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка getSyncMessages: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * показывать ли только товары tt
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean isOnlyTtGoods(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("ONLY_TT_GOODS", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка onlyTTgoods: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * выгружать ли вместе с файлами метаданные
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean isUploadMeta(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("MEDIA_META", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка updloadMeta: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * добавлять ли код торговой точки к наименованию файла
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean isAddCodeToFilename(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("MEDIA_ADDCODE_TOFILE", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка addCodeToFilename: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}

	/**
	 * синхронизировать ли задачи
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean getSyncTasks(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_SYNC_TASKS", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка getSyncTasks: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * использовать ли локальный учет собственных расходов
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean useCostAccounting(Context parentContext) {
		boolean defValue=false;
		// Servers 26 and 36 default to cost accounting on. A stored value still overrides that
		// default on every server.
		if (home.serverIndex==26 || home.serverIndex==36) {defValue=true;}
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			return myPreferences.getBoolean("TRADE_COST_ACCOUNTING", defValue);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка useCostAccounting: "+e.getLocalizedMessage(),0);
		}
		return defValue;
	}

	/**
	 * получить способ передвижения из настроек
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static int getTravelMethod(Context parentContext) {
		int res=0;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			// ListPreference stores its values as Strings, so the setting is parsed. A non-numeric
			// or missing value gives 0.
			String value=myPreferences.getString("TRADE_TRAVEL_METHOD", "0");
			res=Integer.parseInt(value);
		} catch (Throwable e) {
			gps_timer.logAsync("Ошибка getTravelMethod "+e.getLocalizedMessage(), 0);
		}
		return res;
	}
	
	/**
	 * использовать альтернативный список режимов вспышки
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean useAlternativeFlash(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_CAMERA_FLASH_ALT", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка useAlternativeFlash: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	
	/**
	 * получить текущую стоимость топлива, которую будем использовать для подсчета расходов
	 * на отчетный период
	 * @param parentContext контекст, откуда вызов настроек
	 * @return стоимость топлива для тачки
	 */
	public static float getFuelCost(Context parentContext) {
		// 16.1 is returned both when FUEL_COST was never saved and when reading fails.
		float fResult=16.1f;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			fResult=myPreferences.getFloat("FUEL_COST", fResult);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка getFuelCost: "+e.getLocalizedMessage(),0);
		}
		return fResult;
	}
	
	/**
	 * получить период времени, с которого будем выдавать уведомление о выключенном GPS
	 * @param parentContext контекст, откуда вызов настроек
	 * @return период времени, после которого выдаем уведомление
	 */
	public static long getNotifyOffGps(Context parentContext) {
		long iResult=0;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			// The value is stored as a String and parsed to long. An unset or unparsable value
			// gives 0.
			String value=myPreferences.getString("TRADE_NOTIFY_OFFGPS", "0");
			iResult=Long.parseLong(value);
		} catch (Throwable e) {
			gps_timer.logAsync("Ошибка getNotifyOffGPS "+e.getLocalizedMessage(), 0);
		}
		return iResult;
	}
	
	/**
	 * использовать в работе с торговым мерчендайзингом интерфейс для сохранения именно форм
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean useForms(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("USE_FORMS", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка useForms: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}

	/**
	 * использовать ли быструю съемку фотографий
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean isFastPhoto(Context parentContext) {
		// Defaults to true, unlike most flags in this class.
		boolean bResult=true;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_FASTPHOTO", true);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка getFastPhoto: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * использовать ли короткое видео
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean isFastVideo(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_FASTVIDEO", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка getFastVideo: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * спрашивать ли место при остановке в ТТ
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean askPlaceOnTtStop(Context parentContext) {
		// This is one of the hidden settings. onCreate forces it to false.
		boolean bResult=true;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_ASK_ONSTOP", true);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка askPlaceOnTTstop: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * вести или нет торговую статистику
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean saveTradeStatistic(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_STATISTIC", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка saveTradeStatistic: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * использовать ли шифрование при обработке полученных и перед отправкой на сервер сообщений
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean useEncryption(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("USE_ENCRYPTION", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка useEncryption: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * подгружать ли план ТТ
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean isLoadPlan(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TASK_LOAD_PLAN", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка useEncryption: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * получить сохраненное имя ftp-сервера из настроек, куда будет
	 * происходить выгрузка фотографий
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static String getFtpHost(Context parentContext) {
		// The same host is both the key-absent default and the fallback when reading throws.
		String iResult = "gps.example";    
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			iResult=myPreferences.getString("MEDIA_HOST", "gps.example");
		} catch (Throwable e) {
			gps_timer.logAsync("Ошибка getFtpHost "+e.getLocalizedMessage(), 0);
		}
		return iResult;
	}
	
	/**
	 * получить сохраненное имя порта ftp-сервера из настроек, куда будет
	 * происходить выгрузка фотографий
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static int getFtpPort(Context parentContext) {
		// A stored value that is not a number leaves the result at 21.
		int iResult = 21;        // стандарт для ftp
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			// The port is kept as text by the EditTextPreference, so it is parsed here.
			iResult=Integer.parseInt(myPreferences.getString("MEDIA_PORT", "21"));
		} catch (Throwable e) {
			gps_timer.logAsync("Ошибка getFtpPort "+e.getLocalizedMessage(), 0);
		}
		return iResult;
	}
	
	/**
	 * получить сохраненный логин для доступа к ftp-серверу из настроек
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static String getFtpLogin(Context parentContext) {
		String iResult = "";
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			iResult=myPreferences.getString("MEDIA_LOGIN", "");
		} catch (Throwable e) {
			gps_timer.logAsync("Ошибка getFtpLogin "+e.getLocalizedMessage(), 0);
		}
		return iResult;
	}
	
	/**
	 * получить сохраненный пароль для доступа к ftp-серверу из настроек
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static String getFtpPassword(Context parentContext) {
		String iResult = "";
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			iResult=myPreferences.getString("MEDIA_PASSWORD", "");
		} catch (Throwable e) {
			gps_timer.logAsync("Ошибка getFtpPassword "+e.getLocalizedMessage(), 0);
		}
		return iResult;
	}
	
	/**
	 * получить сохраненный путь на ftp-сервере для закачки файлов
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static String getFtpFolder(Context parentContext) {
		String iResult = "";
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			iResult=myPreferences.getString("MEDIA_FOLDER", "");
		} catch (Throwable e) {
			gps_timer.logAsync("Ошибка getFtpFolder "+e.getLocalizedMessage(), 0);
		}
		return iResult;
	}
	
	/**
	 * использовать ли функцию правки торговых точек
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean isUseEditTt(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			// When the key is absent this returns true. If reading throws, it returns the initial
			// false instead, so the two fallbacks differ.
			bResult=myPreferences.getBoolean("TRADE_EDIT_TT", true);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка useEditTT: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * установить текущую стоимость топлива, которую будем использовать для подсчета расходов
	 * на отчетный период
	 * @param parentContext контекст, откуда вызов настроек
	 * @return удалось ли сохранить значение
	 */
	public static boolean setFuelCost(Context parentContext, float fuelCost) {
		boolean bResult=false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parentContext);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putFloat("FUEL_COST", fuelCost);
		// commit writes synchronously and returns whether the write succeeded, which is what the
		// caller gets back.
		bResult=editor.commit();
		return bResult;
	}
	
	/**
	 * использовать ли функцию ведения новых точек
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean isUseNewTt(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_NEW_TT", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка useNewTT: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * использовать ли функцию ведения новых товаров
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean isUseNewGoods(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_NEW_GOODS", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка useNewGoods: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}

	/**
	 * вести ли лог всех совершаемых звонков
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean isLogCalls(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_LOG_CALLS", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка getLogCalls: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * надо ли автоматически выгружать отчеты о затратах
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean isCostAutoUpload(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_COST_AUTOUPLOAD", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка getCostAutoUpload: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	
	/**
	 * работать ли в автоматическом режиме
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean isAutomode(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_AUTOMODE", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка getAutomode: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * отправлять ли автоотчет на сервер
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean isAutoreportServer(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_AUTOREPORT_SERVER", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка getAutoreportServer: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * отправлять ли автоотчет на почту
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean isAutoreportMail(Context parentContext) {
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_AUTOREPORT_MAIL", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка getAutoreportMail: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * выбирать ли торговую точку вручную
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean isManualSelectTt(Context parentContext) {
		// This is one of the hidden settings. onCreate forces it to true.
		boolean bResult=false;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_MANUAL_SELECT", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка isManualSelectTT: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * получить адрес сервера, с которым будет осуществляться обмен данными
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static String getTradeServerHost(Context parentContext) {
		// This default is used both when the key is absent and when the read fails.
		String iResult = "gps.example";
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			iResult=myPreferences.getString("TRADE_SERVER_HOST", "gps.example");
		} catch (Throwable e) {
			gps_timer.logAsync("Ошибка getTradeServerHost "+e.getLocalizedMessage(), 0);
		}
		return iResult;
	}
	
	/**
	 * получить логин пользователя, который будет использоваться при авторизации на сервере
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static String getTradeServerLogin(Context parentContext) {
		String iResult = "";
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			iResult=myPreferences.getString("TRADE_SERVER_LOGIN", "");
		} catch (Throwable e) {
			gps_timer.logAsync("Ошибка getTradeServerLogin "+e.getLocalizedMessage(), 0);
		}
		return iResult;
	}
	
	/**
	 * получить сохраненный пароль пользователя, который будет используется при 
	 * авторизации на сервере
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static String getTradeServerPassword(Context parentContext) {
		String iResult = "";
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			iResult=myPreferences.getString("TRADE_SERVER_PASSWORD", "");
		} catch (Throwable e) {
			gps_timer.logAsync("Ошибка getTradeServerPassword "+e.getLocalizedMessage(), 0);
		}
		return iResult;
	}
	
	/**
	 * получить интерфейс работы с камерой телефона
	 */
	public static int getCameraInterface(Context parentContext) {
		int result=0;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			String value=myPreferences.getString("TRADE_CAMERA", "0");
			result = Integer.parseInt(value);
		} catch (Throwable e) {
			gps_timer.logAsync("Ошибка getCameraInterface "+e.getLocalizedMessage(), 0);
		}
		return result;
	}
	
	/**
	 * получить разрешение съемки камеры
	 */
	public static String getCameraResolution(Context parentContext) {
		// There is no try block here, so read errors reach the caller. "" means the system
		// default, matching entry 0 of the resolution list.
		SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
		return myPreferences.getString("TRADE_CAMERA_VRES", "");
	}
	
	/**
	 * получить режим вспышки камеры
	 */
	public static String getCameraFlash(Context parentContext) {
		// Read errors reach the caller. "" means no flash mode was chosen.
		SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
		return myPreferences.getString("TRADE_CAMERA_FLASH", "");
	}
	
	/**
	 * получить режим фокусировки камеры
	 */
	public static String getCameraFocus(Context parentContext) {
		// Read errors reach the caller. "" means no focus mode was chosen.
		SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
		return myPreferences.getString("TRADE_CAMERA_FOCUS", "");
	}
	
	/**
	 * получить номер текущего телефона - из настроек, иначе из устройства
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static String getPhoneNumber(Context parentContext) {
		// The device number may be null or unavailable. In both cases it becomes "", so callers
		// never get null from the device step.
		String thisPhone="";
		try {
			// сначала получим из базы данных устройства
			TelephonyManager tm = (TelephonyManager) parentContext.getSystemService(Context.TELEPHONY_SERVICE);
			thisPhone=tm.getLine1Number();
			if (thisPhone==null) {thisPhone="";}
		} catch (Throwable e) {
			// так же не страшно
		}
		// пользователь мог указать номер в настройках
		SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
		// A stored TRADE_THIS_PHONE always wins over the device number, even when it is an empty
		// string. The number from the TelephonyManager is used only while the key has never been
		// written.
		thisPhone=myPreferences.getString("TRADE_THIS_PHONE", thisPhone);
		return thisPhone;
	}

	/**
	 * получить имя профиля, к которому принадлежит текущий телефон - для уникальной идентификации
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static String getThisUser(Context parentContext) {
		// "" means no user profile was set.
		SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
		String thisUser=myPreferences.getString("TRADE_THIS_USER", "");
		return thisUser;
	}
	
	/**
	 * получить метод передачи фотографий
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static int getPhotoTransferChannel(Context parentContext) {
		// Default channel 1 applies when the key is absent or unparsable.
		int chtt=1;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			String value=myPreferences.getString("TRADE_CAMERA_CHANNEL", "1");
			chtt = Integer.parseInt(value);
		} catch (Throwable e) {
			gps_timer.logAsync("Ошибка getPhotoTransferChannel "+e.getLocalizedMessage(), 0);
		}
		return chtt;
	}
	
	/**
	 * использовать ли минимальное разрешение для съемки фотографий
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static boolean isPhotoLowResolution(Context parentContext) {
		// Defaults to true, both for an absent key and on a read error.
		boolean bResult=true;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_CAMERA_LOWRES", true);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка getPhotoLowResolution: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * получить сохраненное в настройках качество сжатия фото
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static int getPhotoQuality(Context parentContext) {
		int iResult=0;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			// The setting is read as an int first, because the seek bar stores an int. A
			// ClassCastException means an older build left a String under the same key, so it is
			// parsed instead, for example "85" gives 85. The default is 70 when the key is absent.
			// Any other failure falls through to 0.
			iResult = myPreferences.getInt("TRADE_COMPRESS_LEVEL", 70);
		} catch (ClassCastException e1) {
			// для старых версий наша настройка имела тип String
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			String value=myPreferences.getString("TRADE_COMPRESS_LEVEL", "70");
			iResult = Integer.parseInt(value);
		} catch (Exception e) {
			gps_timer.logAsync("Ошибка getPhotoQuality "+e.getLocalizedMessage(), 0);
		}
		return iResult;
	}
	
	/**
	 * предлагать ли ввод комментариев к фото
	 * @param parentContext контекст, откуда вызов настроек
	 * @return надо ли предлагать ввод комментариев
	 */
	public static boolean isPhotoComments(Context parentContext) {
		// Defaults to true, both for an absent key and on a read error.
		boolean bResult=true;    // по умолчанию - давать возможность ответить
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_CAMERA_COMMENTS", true);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка getPhotoComments: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * использовать ли дополнительно получение адреса
	 * @param parentContext контекст, откуда вызов настроек
	 * @return надо ли использовать адрес
	 */
	public static boolean isPhotoUseAddress(Context parentContext) {
		// Defaults to true, both for an absent key and on a read error.
		boolean bResult=true;    // по умолчанию - использовать
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_CAMERA_ADDRESS", true);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка getPhotoUseAddress: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * использовать ли дополнительно получение широты-долготы
	 * @param parentContext контекст, откуда вызов настроек
	 * @return надо ли самим писать широту-долготу в файлы
	 */
	public static boolean isPhotoUseLonLat(Context parentContext) {
		boolean bResult=false;    // по умолчанию - не нужно писать
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			bResult=myPreferences.getBoolean("TRADE_CAMERA_LONLAT", false);
		} catch (Throwable e) {
			gps_service.sendLog("Ошибка getPhotoUseLonLat: "+e.getLocalizedMessage(),0);
		}
		return bResult;
	}
	
	/**
	 * обрабатывать ли результаты съемки на сервер,  или на персональный адрес
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static int getPhotoTarget(Context parentContext) {
		// Value 4 is the FTP target checked in onCreate. A missing or unparsable value gives 0.
		int chtt=0;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			String value=myPreferences.getString("TRADE_PHOTO_TARGET", "0");
			chtt = Integer.parseInt(value);
		} catch (Throwable e) {
			gps_timer.logAsync("Ошибка getPhotoTarget "+e.getLocalizedMessage(), 0);
		}
		return chtt;
	}
	
	/**
	 * Comment of a photo: 0 = the typed comment, 1 = the chosen document type replaces it
	 * (TRADE_COMMENT_MODE). A missing or unparsable value gives 0.
	 */
	public static int getCommentMode(Context parentContext) {
		int mode=0;
		try {
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
			mode = Integer.parseInt(myPreferences.getString("TRADE_COMMENT_MODE", "0"));
		} catch (Throwable e) {
			gps_timer.logAsync("Ошибка getCommentMode "+e.getLocalizedMessage(), 0);
		}
		return mode;
	}
	
	/**
	 * получить сохраненный адрес собственной почты, на который отправлять фотографии
	 * @param parentContext контекст, откуда вызов настроек
	 */
	public static String getEmailAddress(Context parentContext) {
		// Read errors reach the caller. "" means no address was entered.
		SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(parentContext);
		return myPreferences.getString("TRADE_EMAIL_ADDRESS", "");
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
        	addPreferencesFromResource(R.xml.prefs_trade);	// загрузить настройки
        }   catch (Exception e) {
        	AppUtils.showMessage(getString(R.string.use_defaults_setting)+"\r\n(" +
        			e.getLocalizedMessage() +")",getString(R.string.trade_error)
        		,this);
        		// Without the loaded XML every findPreference below would return null, so the rest
        		// of setup is skipped and only the error is shown.
        		return;
        }
        // ===========================================
        // адрес ftp-сервера
        hostPref = (EditTextPreference) getPreferenceScreen().findPreference("MEDIA_HOST");
        // порт ftp-сервера
        portPref = (EditTextPreference) getPreferenceScreen().findPreference("MEDIA_PORT");
        // логин ftp-сервера
        loginPref = (EditTextPreference) getPreferenceScreen().findPreference("MEDIA_LOGIN");
        // пароль ftp-сервера
        passwordPref = (EditTextPreference) getPreferenceScreen().findPreference("MEDIA_PASSWORD");
        // папка на ftp-сервере
        folderPref = (EditTextPreference) getPreferenceScreen().findPreference("MEDIA_FOLDER");
        // выгружать ли метаданные
        metaPref = (CheckBoxPreference) getPreferenceScreen().findPreference("MEDIA_META");
        // добавлять ли код в имя файла
        addCodePref = (CheckBoxPreference) getPreferenceScreen().findPreference("MEDIA_ADDCODE_TOFILE");
        // разрешение съемки
        resolutionPref = (ListPreference) getPreferenceScreen().findPreference("TRADE_CAMERA_VRES");
        // управление типом видео
        fastVideoPref = (CheckBoxPreference) getPreferenceScreen().findPreference("TRADE_FASTVIDEO");
        emailPref = (EditTextPreference) getPreferenceScreen().findPreference("TRADE_EMAIL_ADDRESS");
         photoTargetPref = (ListPreference) getPreferenceScreen().findPreference("TRADE_PHOTO_TARGET");
        // следить за сменой способа обработки результатов съемки
        photoTargetPref.setOnPreferenceChangeListener(new TradeModeListener(this));
        // Target values 0, 1 and 4 do not use the user's own mail, so the address field is greyed
        // out. On servers 26 and 36 the field stays editable whatever the target.
        if (prefs_trade.getPhotoTarget(prefs_trade.this)<2 || prefs_trade.getPhotoTarget(prefs_trade.this)==4) {		// в этих режимах свой адрес почты не нужен
        	if (home.serverIndex!=26 && home.serverIndex!=36) {
        		emailPref.setEnabled(false); 
        	}
        }
        // Every target except 4 (FTP) disables the upload settings. setChecked also persists the
        // value, so isUploadMeta, isAddCodeToFilename and isFastVideo read false afterwards until
        // FTP is chosen again.
        if (prefs_trade.getPhotoTarget(prefs_trade.this)!=4) {	// если выбрали не ftp-выгрузку
        	// отключить менюшки для ведения настроек ftp
        	hostPref.setEnabled(false);
        	portPref.setEnabled(false);
        	loginPref.setEnabled(false);
        	passwordPref.setEnabled(false);
        	folderPref.setEnabled(false);
        	metaPref.setEnabled(false);
        	metaPref.setChecked(false);
        	addCodePref.setEnabled(false);
        	addCodePref.setChecked(false);
        	fastVideoPref.setEnabled(false);
        	fastVideoPref.setChecked(false);
        } else if (home.serverIndex==41) {
        	addCodePref.setEnabled(false);	// принудительное добавление кода в имя файла
        	addCodePref.setChecked(true);
        }
        // интерфейс работы с камерой
        cameraPref = (ListPreference) getPreferenceScreen().findPreference("TRADE_CAMERA");
        // установить параметры для фокусировки и вспышки
        focusPref = (ListPreference) getPreferenceScreen().findPreference("TRADE_CAMERA_FOCUS");
        flashPref = (ListPreference) getPreferenceScreen().findPreference("TRADE_CAMERA_FLASH");
        lowResPref = (CheckBoxPreference) getPreferenceScreen().findPreference("TRADE_CAMERA_LOWRES");
        compressPref = (SeekBarPreference) getPreferenceScreen().findPreference("TRADE_COMPRESS_LEVEL");
        altFlashPref = (CheckBoxPreference) getPreferenceScreen().findPreference("TRADE_CAMERA_FLASH_ALT");
        // следить за выбором альтернативного списка вспышки
        altFlashPref.setOnPreferenceChangeListener(new TradeEntriesListener(this));
        // следить за сменой интерфейса камеры
        cameraPref.setOnPreferenceChangeListener(new TradeFeatureToggleListener(this));
        // Camera interface 0 turns off all camera-specific settings. Any other value enables them,
        // and resolution is enabled only together with the FTP target.
        if (prefs_trade.getCameraInterface(prefs_trade.this)==0) {
            	// выключаем настройки
            focusPref.setEnabled(false);
            flashPref.setEnabled(false);
            lowResPref.setEnabled(false);
            compressPref.setEnabled(false);
            resolutionPref.setEnabled(false);
        } else {
            	// включаем настройки
            focusPref.setEnabled(true);
            flashPref.setEnabled(true);
            lowResPref.setEnabled(true);
            compressPref.setEnabled(true);
            if (prefs_trade.getPhotoTarget(prefs_trade.this)==4) {resolutionPref.setEnabled(true);}	// если в режиме ftp - можно использовать разрешение
        		else {resolutionPref.setEnabled(false);}
        }
        //===========================================
        CharSequence[] entryPairs={""};               // что пишется в xml
        CharSequence[] entryValuePairs={this.getString(R.string.system_defaults)};    // что видит пользователь
        CharSequence[] focusEntries = new CharSequence[0];
        CharSequence[] focusValues = new CharSequence[0];
        try {
        	// Camera.open can throw when the camera is busy or missing. In that case the focus and
        	// flash lists stay empty and the resolution list keeps only the default entry.
        	Camera camera=Camera.open();
        	
        	// получить из камеры параметры и проставить настройки
	        Camera.Parameters params = camera.getParameters();
	        // режимы фокусировки
	        List<String> mButtonList = params.getSupportedFocusModes();
	        if (mButtonList!=null) {
	        	// Focus modes are shown under their raw camera names, so the label and the stored
	        	// value are identical.
	        	focusEntries=mButtonList.toArray(new CharSequence[mButtonList.size()]);
	            focusValues=mButtonList.toArray(new CharSequence[mButtonList.size()]); 
	        }
	        // режимы вспышки
	        mButtonList = params.getSupportedFlashModes();
	        if (mButtonList!=null) {
	        	// The camera's mode names serve as both the stored values and the visible labels.
	        	supportedFlashValues=mButtonList.toArray(new CharSequence[mButtonList.size()]);
	        	supportedFlashEntries=mButtonList.toArray(new CharSequence[mButtonList.size()]);
	        }
	        // режимы разрешения изображения
	        List<Camera.Size> cmax=AppUtils.getSupportedSizes(params);
	        if (cmax!=null && cmax.size()>0) {
	        	// There is one extra slot because index 0 is reserved for the "" system default
	        	// entry, and camera sizes fill slots 1 to n. For example, three sizes give arrays
	        	// of length 4.
	        	entryPairs = new CharSequence[cmax.size()+1];               // что пишется в xml
	        	entryValuePairs = new CharSequence[cmax.size()+1]; 	// что видит пользователь
	        	// обработаем первое значение
	        	entryPairs[0]=""; entryValuePairs[0]=this.getString(R.string.system_defaults);
	        	int j=0;
	        	for (Camera.Size s : cmax) {
	        		j++;
			    	// The stored value has no spaces and the label has spaces. A 1280 by 720 size
			    	// is saved as "1280x720" and shown as "1280 x 720".
			    	entryPairs[j]=Integer.toString(s.width)+"x"+Integer.toString(s.height);
			    	entryValuePairs[j]=Integer.toString(s.width) +" x " +Integer.toString(s.height);
			    }
	        }
        	// The camera is released before the screen continues, so other code can open it later.
        	camera.release();
        } catch (Exception e) {
        	// This records the failure only. The screen continues with the fallback lists.
        	gps_timer.logAsync("Ош.CAMERA_FOCUS: "+e.getLocalizedMessage(),0);
        }
        // подставить доступные режимы фокусировки
        focusPref.setEntries(focusValues);
        focusPref.setEntryValues(focusEntries);
        // With fewer than two modes there is nothing to choose, so the list is disabled. This also
        // covers the empty list left when the camera could not be opened.
        if (focusEntries.length<2) {focusPref.setEnabled(false);}
        // подставить доступные режимы вспышки
        if (prefs_trade.useAlternativeFlash(prefs_trade.this)==false) {
	        flashPref.setEntries(supportedFlashEntries);
	        flashPref.setEntryValues(supportedFlashValues);
	        // Only the camera's own list is disabled when it has fewer than two entries.
	        if (supportedFlashEntries.length<2) {flashPref.setEnabled(false);}
        } else {
        	flashPref.setEntries(flashModeLabels);
	        flashPref.setEntryValues(flashModeValues);
        }
        
        
        // набор способов обработки результатов съемки зависит от сервера
        try {
			int mode=prefs_trade.getPhotoTarget(this);
			// This looks up the same TRADE_PHOTO_TARGET preference that is held in the field.
			ListPreference photoTargetPref = (ListPreference) getPreferenceScreen().findPreference("TRADE_PHOTO_TARGET");
	
			// Servers 26 and 36 get a single target, "1", the server upload. Their merchandising
			// options are forced off, both stored and greyed out, so they cannot be re-enabled
			// from this screen.
			if (home.serverIndex==26 || home.serverIndex==36) {
				photoTargetPref.setEntries(
					new CharSequence[]{this.getString(R.string.server_ab)});
	            photoTargetPref.setEntryValues(
	            	new CharSequence[]{"1"});	// принудительно задействуем закачку на сервер
	            // для этих проектов все управление торговым мерчендайзингом отключено
	            CheckBoxPreference pref1 = (CheckBoxPreference) getPreferenceScreen().findPreference("TRADE_NEW_TT");
	            pref1.setChecked(false); pref1.setEnabled(false);
	            CheckBoxPreference pref2 = (CheckBoxPreference) getPreferenceScreen().findPreference("TRADE_NEW_GOODS");
	            pref2.setChecked(false); pref2.setEnabled(false);
	            CheckBoxPreference pref3 = (CheckBoxPreference) getPreferenceScreen().findPreference("ONLY_TT_GOODS");
	            pref3.setChecked(false); pref3.setEnabled(false);
	            CheckBoxPreference pref4 = (CheckBoxPreference) getPreferenceScreen().findPreference("USE_FORMS");
	            pref4.setChecked(false); pref4.setEnabled(false);
			} else {
		        // The labels and values are parallel by index. Value 1 is not offered here, and 4
		        // is the FTP target that the checks above rely on.
		        photoTargetPref.setEntries(
		   			new CharSequence[]{this.getString(R.string.layout_main_server)+" Acmetrack",
		   					getString(R.string.trade_edit_address_mails),
		   					getString(R.string.external_app),"FTP"});
		        photoTargetPref.setEntryValues(
		              			new CharSequence[]{"0","2","3","4"});
			}

		} catch (Exception e) {
			// If this fails, the photo target list keeps the entries from the XML.
			gps_timer.logAsync("Ош.АБ "+e.getLocalizedMessage(),0);
		}
        
        
        // дополнительно нужно проставить, в каком виде комбобокс будет отображаться
        resolutionPref.setEntries(entryValuePairs);
        resolutionPref.setEntryValues(entryPairs);
        // скрыть устаревшие настройки мерчендайзинга
        try {
			// These two settings are removed from the screen but are still read by
			// isManualSelectTt and askPlaceOnTtStop. They are given fixed values so those readers
			// get a defined result.
			PreferenceCategory main = (PreferenceCategory) this.findPreference("CAT_MERCHANDISING");
	
	        CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen().findPreference("TRADE_MANUAL_SELECT");
	        main.removePreference(pref);
	        
	        pref = (CheckBoxPreference) getPreferenceScreen().findPreference("TRADE_ASK_ONSTOP");
	        main.removePreference(pref);
			// скрытым настройкам принудительно выставляем значения
			String newEntry = "TRADE_MANUAL_SELECT";
			String newValue = "true";
			// Values are written as the strings "true" and "false" through AppUtils.setPreference.
			AppUtils.setPreference(prefs_trade.this, newEntry, newValue);
			newEntry = "TRADE_ASK_ONSTOP";
			newValue = "false";
			AppUtils.setPreference(prefs_trade.this, newEntry, newValue);
		} catch (Exception e) {
			gps_timer.logAsync("Ош.сокрытия старых настроек: "+e.getLocalizedMessage(),0);
		}
		
    }	// oncreate
    
    @Override
    protected void onDestroy()    {
    	super.onDestroy();
    	// The application context is used because the activity is being torn down. Settings are
    	// reapplied every time the screen closes, whether or not anything changed.
    	AppUtils.activityDestroyed(getApplicationContext());
    }
    
}
