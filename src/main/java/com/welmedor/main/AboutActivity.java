/*
 * Shows an untitled about screen whose text view joins a string resource with the device IMEI, the
 * app version name and two values fetched through AppUtils2.getConstant1C, rendered as HTML with
 * clickable links. Each of the two buttons is wired inside its own try block, so a failure on one
 * still leaves the screen usable. The options menu's update item starts an UpdateCheckTask on the
 * thread pool with showResult set.
 */
package com.welmedor.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.welmedor.task.UpdateCheckTask;

public class AboutActivity extends Activity {
	
	private TextView infoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // The window feature has to be requested before setContentView, because Android rejects
		 // feature requests once content has been added.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);		
		 setContentView(R.layout.about_layout);
		 
		 // If the view is absent, findViewById returns null and the listener call throws; the
		 // exception is swallowed so onCreate goes on.
		 try {
		     findViewById(R.id.actionButton).setOnClickListener(new AboutLinkClickListener(AboutActivity.this));
		 } catch (Exception ignored) {
		     
		 }
		  
		 try {
		     findViewById(R.id.closeButton).setOnClickListener(new OpenJournalClickListener(AboutActivity.this));
		 } catch (Exception ignored) {
		     
		 }
		  
		 this.infoView = (TextView)this.findViewById(R.id.infoView);
  
		 String appVersion = AppUtils2.getAppVersionName(this);
		 String infoText = this.getString(R.string.aboutText);
		 
		 infoText = infoText+"\n\nIMEI: "+AppUtils2.imei + " "+"версия"+": "+appVersion;
		 
		 infoText = infoText + "\n\n" + AppUtils2.getConstant1C(AboutActivity.this, "A2E1CC68-0624-45A6-8057-EFD35259B9FE") + ", " + AppUtils2.getConstant1C(AboutActivity.this, "79C698DB-3C55-465E-ACFE-4741ACDD5655");
		 
		 // Html.fromHtml turns plain newlines into spaces, so they are converted to <br> tags
		 // first to keep the line breaks.
		 infoText = infoText.replace("\n", "<br>");
		 
		 // LinkMovementMethod makes links in the rendered HTML respond to taps.
		 infoView.setMovementMethod(LinkMovementMethod.getInstance());
		 infoView.setText(Html.fromHtml (infoText));
	 }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		
		this.getMenuInflater().inflate(R.menu.about_menu, menu);
		
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
    	
    	boolean result = true;
		
    	if (aItem.getItemId() == R.string.updateItem) {
			
    		UpdateCheckTask scr = new UpdateCheckTask();
    		scr.context = AboutActivity.this;
    		scr.showResult = true;
    		// THREAD_POOL_EXECUTOR runs the check alongside other tasks instead of queuing it on
    		// the default serial executor. The argument array is empty.
    		scr.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    		
		} else
			
			result = false;
    	
    	// Returning false for unmatched items lets the framework handle them normally.
    	return result;
    }
}
