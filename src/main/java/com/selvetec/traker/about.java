/*
 * Info screen that builds one text block and renders it as HTML with clickable links. The text
 * holds the app version, database versions, server name, the gps_service status, a stored selling
 * value and a server-specific description. For most servers the device's feature list is appended.
 * Logo images, text colour and the feature list depend on home.serverIndex, with 34 and 35 treated
 * alike. The options menu offers an update check and sending the log to support.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.content.pm.FeatureInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetec.sync.UpdateCheckTask;
import com.welmedor.main.SelvetecDbHelper;
import com.welmedor.main.AppUtils2;

public class about extends Activity {

    private TextView aboutText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.about_v2);

	// The branding-image lookups are wrapped so a missing view does not stop the rest of the
	// screen from being built.
	try {
	    ImageView imageViewLogo = (ImageView) findViewById(R.id.imageView_logoInfo);
            imageViewLogo.setOnClickListener(new AboutHomeClickListener(this));
            if (home.serverIndex == 34  || home.serverIndex == 35) {
                imageViewLogo.setImageResource(R.drawable.icon_sheriff);
                ((ImageView)findViewById(R.id.imageView_barLon)).setImageResource(R.drawable.bar_sheriff);
            }
            ImageView icon = (ImageView)findViewById(R.id.imageViewIcon);
            // The extra icon is made visible only for server index 39; otherwise the layout's own
            // visibility stands.
            if ( ( home.serverIndex == 39) )
                icon.setVisibility(View.VISIBLE);
        }catch (Exception e) {
	}

	try {
	    findViewById(R.id.imageView_GoTo).setOnClickListener(
		    new AboutGoToClickListener(this));
	} catch (Exception e) {
	}

	aboutText = (TextView) findViewById(R.id.about_text);
	// Text is assembled with \n line breaks and converted to <br> before rendering.
	String infoString = getString(R.string.sean_version) + " " + home.version;

	// БД
	if (AppUtils.dbHelper != null && AppUtils.tradeDbHelper != null) {
	    infoString += ", db "
		    + Integer.toString(AppUtils.dbHelper.getReadableDatabase()
			    .getVersion())
		    + "/"
		    + Integer.toString(AppUtils.tradeDbHelper.getReadableDatabase()
			    .getVersion());
	}

	infoString += ", " + AppUtils.getServerName(home.serverIndex);
    
	infoString+="\n";
	// IMEI
        infoString += "IMEI: " + gps_service.lastStatus;

    // Ensures AppUtils2.dbHelper exists before the constant lookup below.
    if (AppUtils2.dbHelper  == null)
        AppUtils2.dbHelper = new SelvetecDbHelper(getApplicationContext());
    // The value is looked up by a fixed key, and its line is added only when the result is
    // non-empty.
    String selling = AppUtils2.getConstant1C(this,"A2E1CC68-0624-45A6-8057-EFD35259B9FE");
    if ( (selling != null) && (selling.length()>0))
        infoString += "\n" + getString(R.string.selling) + ": " + selling;

    infoString+="\n\n";
	// Cases 34 and 35 get the sheriff text in dark grey. Cases 2, 11, 16, 19, 26, 30 to 33, 38, 39
	// and 41 get the sky text, as does any unlisted index such as 36. The remaining listed cases
	// get the fort text.
	switch (home.serverIndex) {
    case 1:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 2:
        infoString += getString(R.string.layout_about_text_sky); break;
    case 3:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 4:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 5:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 6:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 7:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 8:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 9:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 10:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 11:
        infoString += getString(R.string.layout_about_text_sky); break;
    case 12:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 13:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 14:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 15:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 16:
        infoString += getString(R.string.layout_about_text_sky); break;
    case 17:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 18:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 19:
        infoString += getString(R.string.layout_about_text_sky); break;
    case 20:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 21:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 22:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 23:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 24:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 25:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 26:
        infoString += getString(R.string.layout_about_text_sky); break;
    case 27:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 28:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 29:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 30:
        infoString += getString(R.string.layout_about_text_sky); break;
    case 31:
        infoString += getString(R.string.layout_about_text_sky); break;
    case 32:
        infoString += getString(R.string.layout_about_text_sky); break;
    case 33:
        infoString += getString(R.string.layout_about_text_sky); break;
    case 34:
        infoString += getString(R.string.layout_about_text_sheriff);
        // The colour applies to all text in the view.
        aboutText.setTextColor(Color.DKGRAY);
        break;
    case 35:
        infoString += getString(R.string.layout_about_text_sheriff);
        aboutText.setTextColor(Color.DKGRAY);
        break;
    case 38:
        infoString += getString(R.string.layout_about_text_sky); break;
    case 39:
        infoString += getString(R.string.layout_about_text_sky); break;
    case 40:
        infoString += getString(R.string.layout_about_text_fort); break;
    case 41:
        infoString += getString(R.string.layout_about_text_sky); break;
	default:
	    infoString += getString(R.string.layout_about_text_sky);
    }

	// HTML rendering treats raw newlines as spaces, so they are turned into <br> tags.
	infoString = infoString.replace("\n", "<br>");
	aboutText.setText(Html.fromHtml(infoString));
	// Lets links in the rendered text respond to taps.
	aboutText.setMovementMethod(LinkMovementMethod.getInstance());		

	// Возможности устройства
	String featuresString = "<br><br>Список возможностей Вашего устройства:";
	final FeatureInfo[] list = getPackageManager()
		.getSystemAvailableFeatures();
	// Each named feature adds a space, its name without the android.hardware. prefix, and a comma;
	// for example, android.hardware.camera gives " camera,".
	for (FeatureInfo item : list)
	    if (item.name != null)
		featuresString += " "
			+ item.name.replace("android.hardware.", "") + ",";
	// Drops the final character, which is the comma after the last feature, or the header's colon
	// when no feature has a name.
	featuresString = featuresString.substring(0,
		featuresString.length() - 1);
	// The feature list is shown for every server index except 34 and 35.
	if(home.serverIndex<34  || home.serverIndex>35) {
        this.aboutText.append(Html.fromHtml(featuresString));
    }
        findViewById(R.id.imageView_menu).setOnClickListener(new AboutMenuClickListener(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.menu_info, menu);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	// Menu item ids are matched against these resource constants. context and showDialogs are set
	// before the task starts on the shared thread pool, where it can run alongside other tasks.
	case R.string.update_check_for:
	    UpdateCheckTask uc = new UpdateCheckTask();
	    uc.context = this;
	    uc.showDialogs = true;
	    uc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    return true;
	case R.string.send_log_to_support:
	    AppUtils.sendLogToSupport(this);
	    return true;
	// Unknown items return false so other handlers may process them.
	default:
	    return false;
	}
    }
}
