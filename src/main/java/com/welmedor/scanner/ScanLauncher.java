/*
 * Starts an external barcode-scanning activity and decodes its reply. launch() builds the SCAN
 * intent and looks for an installed activity from targetPackages that handles it. If one is found,
 * it starts that activity for a result with request code 49374; otherwise it shows an install
 * prompt whose buttons use InstallClickListener and NoOpClickListener. The caller must pass its
 * onActivityResult arguments to parseResult, which builds a ScanResult only for that request code.
 * The extras map is copied into the intent just before the scan starts.
 */
package com.welmedor.scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScanLauncher {
	  
	  static final String TAG = ScanLauncher.class.getSimpleName();
	  
	  public static final Collection PRODUCT_FORMATS =
	      Collections.unmodifiableList(Arrays.asList(
	          "UPC_A", "UPC_E", "EAN_8", "EAN_13", "RSS_14"));
	  
	  public static final Collection ONE_D_FORMATS =
	      Collections.unmodifiableList(Arrays.asList(
	          "UPC_A", "UPC_E", "EAN_8", "EAN_13", "CODE_39", "CODE_93", "CODE_128",
	          "ITF", "RSS_14", "RSS_EXPANDED"));
	  
	  public static final Collection QR_FORMATS =
	      Collections.singleton("QR_CODE");

	  public static final Collection DATA_MATRIX_FORMATS =
	      Collections.singleton("DATA_MATRIX");
	  
	  /**
	   * A null format list makes launch() omit the SCAN_FORMATS extra, leaving the choice of
	   * formats to the scanner.
	   */
	  public static final Collection DEFAULT_FORMATS = null;
	  
	  public static final List ZXING_PACKAGE = 
	      Collections.singletonList("com.google.zxing.client.android");
	  
	  public static final List KNOWN_SCANNER_PACKAGES = 
	      Collections.unmodifiableList(
	          Arrays.asList("com.google.zxing.client.android", 
	                        "com.srowen.bs.android", 
	                        "com.srowen.bs.android.simple"));
	  
	  /**
	   * Package-private so the click listeners can reach the activity and, for the install
	   * listener, targetPackages.
	   */
	  final Activity activity; 
	  private String title;
	  private String message;
	  private String positiveText;
	  private String negativeText;
	  /**
	   * findScannerPackage tests membership only, while InstallClickListener uses the first entry,
	   * so the order matters only for the install link.
	   */
	  List targetPackages;
	  private final Map extras;

	  public ScanLauncher(Activity activity) {
	    this.activity = activity;
	    this.title = "Установить Barcode Scanner?";
	    this.message = "Для этого приложения требуется Barcode Scanner" +
	    		" штрих-кода. Хотели бы Вы его установить?";
	    this.positiveText = "Да";
	    this.negativeText = "Нет";
	    this.targetPackages = KNOWN_SCANNER_PACKAGES;
	    extras = new HashMap(3);
	  }
	  
	  /**
	   * Returns null for any other request code, so a caller can tell foreign results apart; a
	   * non-OK result gives an empty ScanResult.
	   */
	  public static ScanResult parseResult(int requestCode, int resultCode, Intent intent) {
	    ScanResult result = null;
	    // request code the scan activity was started with in launch()
	    if (requestCode == 49374) {
	      if (resultCode == Activity.RESULT_OK) {
	        String contents = intent.getStringExtra("SCAN_RESULT");
	        String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");
	        byte[] rawBytes = intent.getByteArrayExtra("SCAN_RESULT_BYTES");
	        int intentOrientation = intent.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
	        // A missing orientation extra comes back as the Integer.MIN_VALUE default and becomes
	        // null; a value such as 90 is kept as 90.
	        Integer orientation = intentOrientation == Integer.MIN_VALUE ? null : intentOrientation;
	        String errorCorrectionLevel = intent.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
	        result = new ScanResult(contents, formatName, rawBytes, orientation, errorCorrectionLevel);
	      } else {
	        result = new ScanResult();
	      }
	    }
	    return result;
	  }
	  
	  /**
	   * Returns the package of the first resolved activity that is also in targetPackages, in the
	   * order PackageManager lists them, or null if none match. MATCH_DEFAULT_ONLY pairs with the
	   * CATEGORY_DEFAULT that launch() adds.
	   */
	  private String findScannerPackage(Intent intent) {    
	    List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    if (list != null) {
	      for (ResolveInfo resolveInfo : list) {
	        String packageName = resolveInfo.activityInfo.packageName;
	        if (targetPackages.contains(packageName)) {
	          return packageName;
	        }
	      }
	    }
	    return null;
	  }
	  
	  /**
	   * Each value goes through the putExtra overload for its type, so the receiver can read it
	   * with the matching getter; any other type is sent as its toString text.
	   */
	  private void addExtras(Intent intent) {
	    for (Map.Entry entry : (Set<Map.Entry>) extras.entrySet()) {
	      String key = (String) entry.getKey();
	      Object value = entry.getValue();
	      if (value instanceof Integer) {
	        intent.putExtra(key, (Integer) value);
	      } else if (value instanceof Long) {
	        intent.putExtra(key, (Long) value);
	      } else if (value instanceof Boolean) {
	        intent.putExtra(key, (Boolean) value);
	      } else if (value instanceof Double) {
	        intent.putExtra(key, (Double) value);
	      } else if (value instanceof Float) {
	        intent.putExtra(key, (Float) value);
	      } else if (value instanceof Bundle) {
	        intent.putExtra(key, (Bundle) value);
	      } else {
	        intent.putExtra(key, value.toString());
	      }
	    }
	  }
	  /**
	   * Returns the install prompt when no matching scanner is installed, and null when the scan
	   * activity was started.
	   */
	  public final AlertDialog launch() {
		    Collection desiredBarcodeFormats = DEFAULT_FORMATS; 
		    Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
		    intentScan.addCategory(Intent.CATEGORY_DEFAULT);
		    if (desiredBarcodeFormats != null) {
		      // Joins the formats with commas and no spaces; for example PRODUCT_FORMATS becomes
		      // "UPC_A,UPC_E,EAN_8,EAN_13,RSS_14".
		      StringBuilder joinedByComma = new StringBuilder();
		      for (String format : (Collection<String>) desiredBarcodeFormats) {
		        if (joinedByComma.length() > 0) {
		          joinedByComma.append(',');
		        }
		        joinedByComma.append(format);
		      }
		      intentScan.putExtra("SCAN_FORMATS", joinedByComma.toString());
		      
		    }
		    String targetAppPackage = findScannerPackage(intentScan);
		    if (targetAppPackage == null) {
		      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		      builder.setTitle(title);
		      builder.setMessage(message);
		      builder.setPositiveButton(positiveText, new InstallClickListener(this));
		      builder.setNegativeButton(negativeText, new NoOpClickListener(this));
		      return builder.show();
		    }
		    
		    // Pinning the intent to the found package keeps Android from offering a chooser when
		    // several scanners are installed.
		    intentScan.setPackage(targetAppPackage);
		    intentScan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intentScan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		    addExtras(intentScan);
		    // This request code must match the one parseResult checks, or the reply is ignored
		    // there.
		    activity.startActivityForResult(intentScan, 49374);
		    return null;
		  }
	  
}
