/*
 * Helpers that read the R.array.json_pils resource, where each entry is a JSON object with "id",
 * "code" and "desc". They turn photo type lists into HTML text or look up one field by another.
 * Each call parses the resource afresh, and a parse error stops the loop, logs the message through
 * gps_timer and keeps whatever was built so far. getPhotoTypes supplies the id-keyed map that the
 * list and description helpers use to look up codes.
 */
package com.selvetec.seller;

import android.content.Context;

import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class PillUtils {

	/**
	 * photoMap is a ";"-separated list of ids and must not be null. Example: "4;9" with both ids
	 * known gives "1. desc4<br>2. desc9<br>" under a photo header. Unknown ids are skipped and use
	 * up no number.
	 */
	public static String getPhotoListHtml(Context context, String photoMap) {
		String text = "";
		Map<String, String[]> photoTypes = getPhotoTypes(context);
		int number = 0;
		String[] codes = photoMap.split(";");
		for (String code : codes) {
			if (photoTypes.containsKey(code)) {
				number += 1;
				String desc = photoTypes.get(code)[1];
				text += Integer.toString(number) + ". " + desc + "<br>";
			}
		}
		// The header is added only when at least one id matched.
		if (text.length() > 0) {
			text = "<br><b><i>" + context.getResources().getString(R.string.photo_create) + "</i>:</b><br>" + text;
		}
		// Adds one footer note. MPPIL in the first or second segment, or TYPE_ONE in the second,
		// adds the mppil_info text, while TYPE_MULTY in the second adds ipkgs instead. Matching
		// ignores case.
		if ((codes.length > 0 && codes[0].equalsIgnoreCase("MPPIL"))
				|| (codes.length > 1 && codes[1].equalsIgnoreCase("MPPIL"))) {
			text += "*<b>" + context.getResources().getString(R.string.mppil_info) + "</b><br>";
		} else if (codes.length > 1 && codes[1].equalsIgnoreCase("TYPE_ONE")) {
			text += "*<b>" + context.getResources().getString(R.string.mppil_info) + "</b><br>";
		} else if (codes.length > 1 && codes[1].equalsIgnoreCase("TYPE_MULTY")) {
			text += "*<b>" + context.getResources().getString(R.string.ipkgs) + "</b><br>";
		}
		return text;
	}

	public static String getPillsAwaitingUnloadingHtml(Context context, String[] array) {
		StringBuilder sb = new StringBuilder();
		String[] details = context.getResources().getStringArray(R.array.json_pils);
		try {
			// Output follows the resource order, not the order of array, and an item listed twice
			// gives two lines for that entry.
			for (String element : details) {
				JSONObject o = new JSONObject(element);
				for (String item : array) {
					if (item.equalsIgnoreCase(o.getString("code"))) {
						sb.append("&#9745; <font color=\"#006400\">" + o.getString("desc") + "</font><br>");
					}
				}
			}
		} catch (Exception ex) {
			gps_timer.logAsync("Ош.getPillExists: " + ex.getLocalizedMessage(), 0);
		}
		// The heading is returned even when nothing matched.
		return "<br><b><i>" + context.getResources().getString(R.string.photo_awaiting_unloading) + "</i>:</b><br>" + sb.toString();
	}

	public static Map<String, String[]> getPhotoTypes(Context context) {
		Map<String, String[]> map = new HashMap<>();
		String[] details = context.getResources().getStringArray(R.array.json_pils);
		try {
			for (String element : details) {
				JSONObject o = new JSONObject(element);
				// Keys are ids, and a repeated id keeps the last entry's code and description.
				map.put(o.getString("id"),
						new String[]{o.getString("code"), o.getString("desc")});
			}
		} catch (Exception ex) {
			gps_timer.logAsync("Ош.getPhotoTypes: " + ex.getLocalizedMessage(), 0);
		}
		return map;
	}

	public static boolean isMppilOrDelivery(String value) {
		// The prefix test is case-sensitive, and null gives false.
		return value != null && (value.startsWith("MPPIL") || value.startsWith("DeliveryWF"));
	}

	public static String[] getPhotoDescriptions(Context context, String photoMap) {
		List<String> list = new ArrayList<>();
		Map<String, String[]> photoTypes = getPhotoTypes(context);
		// Descriptions come back in photoMap order, and codes with no entry in the map add
		// nothing.
		String[] codes = photoMap.split(";");
		for (String code : codes) {
			if (photoTypes.containsKey(code) || code.equalsIgnoreCase("911")) {
				String[] type = photoTypes.get(code);
				if (type != null) {
					list.add(type[1]);
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	public static String getPhotoCodeByDesc(Context context, String desc) {
		// When no description matches, the input is returned unchanged, so callers get either a
		// code or the description they passed. desc must not be null.
		String result = desc;
		String[] details = context.getResources().getStringArray(R.array.json_pils);
		try {
			for (String element : details) {
				JSONObject o = new JSONObject(element);
				if (desc.equalsIgnoreCase(o.getString("desc"))) {
					return o.getString("code");
				}
			}
		} catch (Exception ex) {
			gps_timer.logAsync("Ош.getPhotoCodeByDesc: " + ex.getLocalizedMessage(), 0);
		}
		return result;
	}

	public static String getDocIdByCode(Context context, String code) {
		String[] details = context.getResources().getStringArray(R.array.json_pils);
		try {
			for (String element : details) {
				JSONObject o = new JSONObject(element);
				// The first code match wins, compared ignoring case. "0" is returned when nothing
				// matches or parsing fails.
				if (code.equalsIgnoreCase(o.getString("code"))) {
					return o.getString("id");
				}
			}
		} catch (Exception ex) {
			gps_timer.logAsync("Ош.getDocIdByCode: " + ex.getLocalizedMessage(), 0);
		}
		return "0";
	}
}
