/*
 * Creates and migrates the local SQLite database through Android's SQLiteOpenHelper, and also
 * offers a standalone XOR checksum helper for strings that end in '*'. The helper opens the
 * database under a fixed file name and schema version. On first open it runs onCreate, which
 * builds the logging, cache, server-data and command tables and seeds metro_cells with station
 * coordinates keyed by cell_id and mcc_mnc. When the stored version is lower, onUpgrade drops
 * every table except gps_log and runs onCreate again, so gps_log rows survive while everything
 * else is rebuilt empty or reseeded. Errors during creation or upgrade are logged and rethrown,
 * but a failure inside the metro seeding alone is only logged and creation continues.
 */
package com.selvetec.traker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

/*
 * Вспомогательный класс для работы с базой данных
 */
public final class SelvetecDbHelper extends SQLiteOpenHelper {

	/**
	 * Holds the Context passed to the constructor for the helper's lifetime; onCreate needs it
	 * only to show a Toast when table creation fails.
	 */
	private Context context;
	
	/**
	 * Конструктор.
	 */
	public SelvetecDbHelper(Context context) 
	{
		// SQLiteOpenHelper compares 18 with the version stored in the database file: a new file
		// triggers onCreate, and a lower stored number triggers onUpgrade. Existing installs
		// therefore pick up a schema change only after this number is raised. The null argument
		// selects the default cursor factory.
		super(context, "selvetec.db", null, 18);
		this.context = context;
	}
	
	/**
	 * Рассчитать XOR контрольную сумму строки (до символа '*')
	 */
	public static String xorChecksumHex(String s) {
		// XORs the low byte of each character from index 0 up to, but not including, the first
		// '*'. Because 0 ^ b == b, the sum == 0 branch gives the same result as XORing from zero,
		// even when the running sum returns to 0 midway. Example: "AB*" gives 0x41 ^ 0x42 = 0x03,
		// returned as "03". A leading character such as '$' is included in the sum if the caller
		// passes it.
		int sum = 0;
		char[] arr = s.toCharArray();
		int i = 0;
		// The string must contain '*'. Without one, i runs past the end and arr[i] throws
		// ArrayIndexOutOfBoundsException. A '*' at index 0 leaves sum at 0.
		while (arr[i] != '*') {
			if (sum == 0) {
				// The (byte) cast keeps only the low 8 bits of the char and sign-extends them into
				// the int, so characters from 0x80 upward enter the XOR as negative values.
				sum = (byte) arr[i];
			} else {
				sum = sum ^ (byte) arr[i];
			}
			i++;
		}
		// toHexString gives lowercase digits with no leading zeros, so 0x03 becomes "3" and is
		// padded below to "03". An empty prefix before '*' yields "0" and then "00".
		String sumStr = Integer.toHexString(sum);
		if (sumStr.length() == 1) {
			sumStr = "0" + sumStr;
		}
		return sumStr;
	}
	
	/**
	 * Событие создания базы данных
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// onCreate runs inside the transaction that SQLiteOpenHelper opens before it records the
		// version, so any exception that leaves this method rolls back every table created so far.
		// Only gps_log uses IF NOT EXISTS, because onUpgrade keeps that table and then calls this
		// method again. An existing gps_log therefore keeps the columns it already had. The other
		// statements are plain CREATE TABLE and throw if their table already exists, so they
		// depend on those tables being absent or dropped first.
		try {
			// Columns left out of an INSERT take their DEFAULT, so new rows here and in gps_log
			// start with isSend 0. AUTOINCREMENT makes SQLite track the highest fid in its
			// sqlite_sequence table and never reuse the id of a deleted row.
			db.execSQL("CREATE TABLE cell_log (fid INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "  pLongitude REAL,"
					+ "  pLatitude REAL,"
					+ "  pAccuracy REAL,"
					+ "  pSignal INTEGER,"
					+ "  pBattery INTEGER,"
					+ "  isSend INTEGER DEFAULT 0,"
					+ "  pStamp TIMESTAMP);");
			// GPS данные
			db.execSQL("CREATE TABLE IF NOT EXISTS gps_log (fid INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "  pDate TEXT,"
					+ "  pTime TEXT,"
					+ "  pLongitude REAL,"
					+ "  pLatitude REAL,"
					+ "  pAltitude REAL,"
					+ "  pSpeed REAL,"
					+ "  pBearing REAL,"
					+ "  pAccuracy REAL,"
					+ "  pSignal INTEGER,"
					+ "  pBattery INTEGER,"
					+ "  pSatCount INTEGER DEFAULT 0,"
					+ "  isSend INTEGER DEFAULT 0,"
					+ "  isSendNewWeb INTEGER DEFAULT 0,"
					+ "  pStamp TIMESTAMP,"
					+ "  pPaketType INTEGER DEFAULT 0,"
					+ "  pDigital_1 INTEGER DEFAULT 0,"
					+ "  pDigital_2 INTEGER DEFAULT 0,"
					+ "  pDigital_3 INTEGER DEFAULT 0,"
					+ "  pDigital_4 INTEGER DEFAULT 0,"
					+ "  pAnalog_1 REAL,"
					+ "  pAnalog_2 REAL,"
					+ "  isPlug INTEGER DEFAULT 0,"
					+ "  pDigital_5 INTEGER DEFAULT 0,"
					+ "  pDigital_6 INTEGER DEFAULT 0,"
					+ "  pDigital_7 INTEGER DEFAULT 0,"
					+ "  pDigital_8 INTEGER DEFAULT 0,"
					+ "  pDigital_9 INTEGER DEFAULT 0,"
					+ "  pDigital_10 INTEGER DEFAULT 0,"
					+ "  pDigital_11 INTEGER DEFAULT 0,"
					+ "  pDigital_12 INTEGER DEFAULT 0);");

			// Логи
			db.execSQL("CREATE TABLE sean_log (fid INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "  pTime TIMESTAMP,"
					+ "  pText TEXT);");

			// Объекты
			db.execSQL("CREATE TABLE SOAP_GetAllObjects (fid INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "  pTime TIMESTAMP,"
					+ "  ID INTEGER,"
					+ "  Lon REAL,"
					+ "  Lat REAL,"
					+ "  name TEXT,"
					+ "  group_x TEXT,"
					+ "  image TEXT,"
					+ "  pWhere TEXT,"
					+ "  login TEXT,"
					+ "  last_time TEXT);");

			// Маршрут
			db.execSQL("CREATE TABLE SOAP_GetRoute (fid INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "  ID INTEGER,"
					+ "  Lon REAL,"
					+ "  Lat REAL,"
					+ "  pTime TEXT,"
					+ "  pSpeed REAL);");

			// События
			db.execSQL("CREATE TABLE SOAP_AlarmTable (fid INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "event_id INTEGER, "
					+ "priority INTEGER, "
					+ "avto_id INTEGER, "
					+ "avto_number TEXT, "
					+ "probe_name TEXT, "
					+ "date_begin TIMESTAMP, "
					+ "date_end TIMESTAMP, "
					+ "message TEXT, "
					+ "info TEXT, "
					+ "value TEXT, "
					+ "need_alert INTEGER DEFAULT 0, "
					+ "longitude REAL DEFAULT 0, "
					+ "latitude REAL DEFAULT 0, "
					+ "address TEXT, "
					+ "login TEXT, "
					+ "UNIQUE(avto_number, probe_name, date_begin, login) ON CONFLICT REPLACE);");

			// Станции метро 
			try {
				// Dropping first lets this seeding run without a "table already exists" error. The
				// inner try/catch means a failure anywhere in the metro block is only logged, and
				// onCreate goes on to create the remaining tables.
				db.execSQL("DROP TABLE IF EXISTS metro_cells;");
				// No uniqueness constraint is declared, so a station may occupy many rows, one per
				// cell_id, with its name and coordinates repeated in each.
				db.execSQL("CREATE TABLE metro_cells (fid INTEGER PRIMARY KEY AUTOINCREMENT," +
						"  pName TEXT," +
						"  Lon REAL," +
						"  Lat REAL," +
						"  cell_id INTEGER," +
						"  mcc_mnc INTEGER);");
				
				// Each VALUES list gives Lon before Lat, matching the column list. The rows from
				// here to the next group all use mcc_mnc 25506. A station seen through two cells
				// gets two rows; for example, Бориспольская appears with 3246 and 3242.
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Академгородок',30.35483,50.46488,41967,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Арсенальная',30.54535,50.44436,1213,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Берестейская',30.42057,50.45875,1142,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Бориспольская',30.68287,50.40348,3246,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Бориспольская',30.68287,50.40348,3242,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Васильковская',30.488477,50.393311,2236,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Васильковская',30.488477,50.393311,2232,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Вокзальная',30.48836,50.44161,1185,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Вокзальная',30.48836,50.44161,1176,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Выдубичи',30.56168,50.40121,3186,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Вырлыця',30.67093,50.40318,3223,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Выставочный центр',30.477526,50.38247,2251,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Героев Днепра',30.49905,50.52254,2112,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Голосеевская',30.509173,50.397605,2231,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Дворец Спорта',30.52088,50.43807,3151,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Дворец Украина',30.52084,50.42066,2202,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Демеевская',30.517144,50.405024,2212,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Днепр',30.55857,50.44098,7111,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Днепр',30.55857,50.44098,3181,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Дорогожичи',30.44822,50.47351,3116,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Дружбы Народов',30.54496,50.41816,3181,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Золотые Ворота',30.51363,50.44832,3154,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Ипподром',30.469019,50.376681,2256,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Кловская',30.53222,50.43691,3171,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Контрактовая площадь',30.51526,50.46578,2151,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Красный Хутор',30.695912321426,50.409340412895,3243,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Крещатик',30.52559,50.44764,1201,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Лукьяновская',30.48195,50.46179,3122,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Лыбидская',30.52466,50.41289,2215,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Львовская (закрытая)',30.50628,50.45479,3135,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Минская',30.49851,50.51217,2111,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Оболонь',30.49909,50.50169,2121,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Осокорки',30.61638,50.39615,3225,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Петровка',30.49789,50.48605,2131,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Печерская',30.53902,50.42751,3176,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Площадь Льва Толстого',30.51684,50.43958,2181,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Площадь Независимости',30.52401,50.44991,2171,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Позняки',30.63386,50.39789,3222,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Политехнический институт',30.46652,50.45084,1162,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Почтовая площадь',30.52504,50.45892,2152,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Олимпийская',30.51659,50.43222,2205,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Славутич',30.60438,50.39442,3212,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Сырец',30.43084,50.47646,3116,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Тараса Шевченко',30.50504,50.47335,2141,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Театральная',30.51861,50.44541,1191,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Теличка',30.572182,50.396622,3215,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Теремки',30.454413,50.367232,5411,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Университет',30.50585,50.44411,1181,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Харьковская',30.65185,50.40067,3241,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Шулявская',30.44535,50.45489,1151,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Теличка',30.572182,50.396622,3211,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Теличка',30.572182,50.396622,3271,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Славутич',30.60438,50.39442,3213,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Олимпийская',30.51659,50.43222,2201,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Печерская',30.53902,50.42751,3172,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Ипподром',30.469019,50.376681,2252,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Дорогожичи',30.44822,50.47351,3112,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Кловская',30.53222,50.43691,3175,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Красный Хутор',30.695912321426,50.409340412895,3247,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Крещатик',30.52559,50.44764,1205,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Львовская (закрытая)',30.50628,50.45479,3131,25506);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Осокорки',30.61638,50.39615,3221,25506);");
				
				
				// Rows from here use mcc_mnc 25503. The same cell_id can occur under more than one
				// mcc_mnc; for example, 2151 is stored for Контрактовая площадь both here and
				// among the 25506 rows. A match on cell_id alone can therefore return rows from
				// more than one group.
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Арсенальная',30.54535,50.44436,1211,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Арсенальная',30.54535,50.44436,1215,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Берестейская',30.42057,50.45875,1145,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Бориспольская',30.68287,50.40348,3265,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Васильковская',30.488477,50.393311,2245,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Васильковская',30.488477,50.393311,2241,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Вокзальная',30.48836,50.44161,1175,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Выдубичи',30.56168,50.40121,3195,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Вырлыця',30.67093,50.40318,3255,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Выставочный центр',30.477526,50.38247,2255,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Героев Днепра',30.49905,50.52254,2105,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Голосеевская',30.509173,50.397605,2235,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Дворец Спорта',30.52088,50.43807,3155,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Дворец Украина',30.52084,50.42066,2205,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Демеевская',30.517144,50.405024,2225,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Демеевская',30.517144,50.405024,2215,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Днепр',30.55857,50.44098,7972,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Дорогожичи',30.44822,50.47351,3115,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Дружбы Народов',30.54496,50.41816,3185,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Контрактовая площадь',30.51526,50.46578,2151,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Золотые Ворота',30.51363,50.44832,3145,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Ипподром',30.469019,50.376681,2265,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Кловская',30.53222,50.43691,3165,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Контрактовая площадь',30.51526,50.46578,2155,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Красный Хутор',30.695912321426,50.409340412895,3275,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Крещатик',30.52559,50.44764,1205,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Лукьяновская',30.48195,50.46179,3121,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Лыбидская',30.52466,50.41289,2211,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Львовская (закрытая)',30.50628,50.45479,3135,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Минская',30.49851,50.51217,2115,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Площадь Льва Толстого',30.51684,50.43958,2185,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Оболонь',30.49909,50.50169,2125,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Осокорки',30.61638,50.39615,3225,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Петровка',30.49789,50.48605,2135,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Печерская',30.53902,50.42751,3175,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Площадь Льва Толстого',30.51684,50.43958,2175,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Позняки',30.63386,50.39789,3235,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Славутич',30.60438,50.39442,3118,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Сырец',30.43084,50.47646,3111,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Тараса Шевченко',30.50504,50.47335,2141,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Теличка',30.572182,50.396622,3205,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Университет',30.50585,50.44411,1185,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Харьковская',30.65185,50.40067,3245,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Шулявская',30.44535,50.45489,1155,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Площадь Независимости',30.52401,50.44991,2171,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Политехнический институт',30.46652,50.45084,1166,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Почтовая площадь',30.52504,50.45892,2165,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Олимпийская',30.51659,50.43222,2192,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Театральная',30.51861,50.44541,1191,25503);");
				
				// These are further 25503 rows that give additional cell_id values to stations
				// already listed in this group. Insertion order only affects the fid each row
				// receives.
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Площадь Независимости',30.52401,50.44991,1205,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Политехнический институт',30.46652,50.45084,1165,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Почтовая площадь',30.52504,50.45892,2161,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Олимпийская',30.51659,50.43222,2195,25503);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Театральная',30.51861,50.44541,1195,25503);");

				// Rows from here use mcc_mnc 25501, and every cell_id in this group has five
				// digits. This group lists fewer stations than the two above.
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Арсенальная',30.54535,50.44436,31217,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Васильковская',30.488477,50.393311,52232,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Васильковская',30.488477,50.393311,52236,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Вокзальная',30.48836,50.44161,31175,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Выставочный центр',30.477526,50.38247,52255,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Голосеевская',30.509173,50.397605,52235,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Дворец Спорта',30.52088,50.43807,53171,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Дворец Украина',30.52084,50.42066,52206,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Демеевская',30.517144,50.405024,52262,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Днепр',30.55857,50.44098,31222,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Дружбы Народов',30.54496,50.41816,53181,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Дружбы Народов',30.54496,50.41816,53185,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Ипподром',30.469019,50.376681,52256,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Кловская',30.53222,50.43691,53175,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Контрактовая площадь',30.51526,50.46578,52155,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Крещатик',30.52559,50.44764,31205,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Лыбидская',30.52466,50.41289,52215,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Минская',30.49851,50.51217,52115,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Оболонь',30.49909,50.50169,52125,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Печерская',30.53902,50.42751,53176,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Площадь Льва Толстого',30.51684,50.43958,32185,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Площадь Независимости',30.52401,50.44991,32175,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Почтовая площадь',30.52504,50.45892,52156,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Олимпийская',30.51659,50.43222,52205,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Сырец',30.43084,50.47646,53112,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Тараса Шевченко',30.50504,50.47335,52145,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Золотые Ворота',30.51363,50.44832,33141,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Петровка',30.49789,50.48605,52131,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Политехнический институт',30.46652,50.45084,31161,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Университет',30.50585,50.44411,31185,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Театральная',30.51861,50.44541,31191,25501);");

				// These are second cells for stations that already have a 25501 row earlier in
				// this group.
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Золотые Ворота',30.51363,50.44832,33145,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Петровка',30.49789,50.48605,52135,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Политехнический институт',30.46652,50.45084,31165,25501);");
				db.execSQL("INSERT INTO metro_cells (pName, Lon, Lat, cell_id, mcc_mnc) VALUES('Университет',30.50585,50.44411,31181,25501);");
			}
			catch (Throwable metro) {
				// The exception is not rethrown, so any metro_cells rows inserted before the
				// failure stay in place, and the outer transaction can still commit with a partly
				// filled table. Only the message text is sent to the log.
				gps_service.sendLog("Ош.CreateMetro: "+metro.getMessage(),0);
			}
			
			// Кэш адресов
			db.execSQL("CREATE TABLE address_cache (fid INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "  pAddress TEXT,"
					+ "  Lon INTEGER,"
					+ "  Lat INTEGER);");
			
			// Зоны по сотам
			db.execSQL("CREATE TABLE cell_zones (fid INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "  zone_name TEXT,"
					+ "  zone_id INTEGER,"
					+ "  cell_id INTEGER DEFAULT 0,"
					+ "  off_gps INTEGER DEFAULT 1,"
					+ "  off_gps_time INTEGER DEFAULT 5);");

			// Группы объектов
			db.execSQL("CREATE TABLE group_list (fid INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "  group_name TEXT, "
					+ "  group_hide INTEGER DEFAULT 0);");

			// Карты
			db.execSQL("CREATE TABLE map_list (fid INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "  map_name TEXT,"
					+ "  map_path TEXT,"
					+ "  map_hide INTEGER DEFAULT 0);");
			
			// Почта
			db.execSQL("CREATE TABLE mail_log (fid INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "  pStamp TIMESTAMP,"
					+ "  pEmail TEXT,"
					+ "  pSubject TEXT,"
					+ "  pText TEXT,"
					+ "  pAttach TEXT,"
					+ "  isSend INTEGER DEFAULT 0);");

			// Rows inserted without these columns start with is_process 0 and command_from NULL.
			// This is the last table created, and a failure here still reaches the outer catch and
			// rolls back every table above, including the seeded metro_cells.
			db.execSQL("CREATE TABLE commands (fid INTEGER PRIMARY KEY AUTOINCREMENT, command_id INTEGER, command TEXT, command_from TEXT DEFAULT NULL, is_process INTEGER DEFAULT 0);");			
			
		} 
		catch (Throwable sql) {
			// The failure is reported to the user and to the log and then rethrown, so
			// SQLiteOpenHelper does not record the new version and onCreate is retried on the
			// next open.
			Toast.makeText(context, sql.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			// The message is logged asynchronously before the rethrow, so it can still be recorded
			// after the transaction rolls back.
			gps_timer.logAsync("Не создана БД: " + sql.getLocalizedMessage(), 2);
			// Throwable is a checked type that onCreate cannot declare, so it is wrapped in
			// RuntimeException. The wrapper keeps the original exception as its cause, along with
			// its stack trace.
			throw new RuntimeException(sql);
		}
	}

	/**
	 * Событие обновления структуры базы данных
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// SQLiteOpenHelper calls onUpgrade only when the stored version is lower, and uses
		// onDowngrade for the other direction, so this test matters only for direct calls. No
		// per-version steps exist, so an upgrade from any old version performs the same full
		// rebuild.
		if (newVersion > oldVersion) {

			// Удалить все таблицы, кроме gps_log, и создать их заново
			try {

				// sqlite_master lists every table in the file, including SQLite's internal
				// sqlite_sequence, which AUTOINCREMENT creates.
				Cursor cur = db.rawQuery("SELECT tbl_name FROM sqlite_master WHERE type='table'", null);

				// On an empty result, moveToFirst returns false and getCount is 0, so the loop
				// body never runs.
				cur.moveToFirst();

				// The loop counts rows with getCount instead of testing what moveToNext returns.
				// Each pass reads the current row and then advances.
				for (int i = 0 ; i < cur.getCount(); i++) {
					try {
						// Column 0 is tbl_name, the only column the query selects.
						String table_name = cur.getString(0);
						// SQLite table names are case-insensitive, which is why equalsIgnoreCase
						// is used. gps_log is left in place together with its rows, so they
						// survive the rebuild that follows.
						if(!table_name.equalsIgnoreCase("gps_log")){
							// SQLite refuses to drop sqlite_sequence, so that statement throws.
							// The empty catch swallows that error and any other per-table error,
							// so one failed drop does not stop the remaining drops.
							db.execSQL("DROP TABLE "+table_name);
						}
					} catch(Exception ex) {}
					
					// Advancing sits outside the inner try, so a table whose drop fails still
					// moves the cursor on, and no row is read twice.
					cur.moveToNext();
				}
				
				// The cursor is closed before onCreate, so no query over sqlite_master is still
				// open while the tables are recreated.
				cur.close();
				
				// onCreate recreates every dropped table and reseeds metro_cells. It runs in the
				// same transaction as the drops, so if it throws, the drops are undone as well,
				// and its exception reaches the catch below.
				onCreate(db);
			}
			catch (Exception e) {
				// The error is logged and rethrown. As in onCreate, the helper then does not store
				// the new version, so a failed upgrade is retried on the next open.
				gps_timer.logAsync("Upgrade БД: " + e.getLocalizedMessage(), 0);
				// Because the helper's transaction is never marked successful when this is thrown,
				// every table dropped above returns with its previous contents.
				throw new RuntimeException(e);
			}
		}
	}
}
