/*
 * Shows the fixed LayoutRes.other screen and keeps no state or input handling.
 */
package com.welmedor.main;

import android.app.Activity;
import android.os.Bundle;

public class OtherActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(LayoutRes.other);
	}

}
