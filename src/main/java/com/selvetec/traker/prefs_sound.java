/*
 * Builds a settings screen whose six sound list preferences are filled at runtime with .ogg and
 * .mp3 files found in a few storage and system media folders. getSoundPath reads the chosen path
 * back from default shared preferences for other code. onCreate inflates the XML screen first,
 * then scans the folders, then gives every sound key the same choice arrays and a change listener.
 */
package com.selvetec.traker;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class prefs_sound extends PreferenceActivity {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the XML cannot be inflated, the user is told that defaults will be used and setup
		// stops, because the preference lookups below need that screen.
		try{
			addPreferencesFromResource(R.xml.prefs_sound);
		}catch(Exception e){
			AppUtils.showMessage(getString(R.string.use_defaults_setting)+"\r\n("+e.getLocalizedMessage()+")", getString(R.string.trade_error), this);
			return;
		}
        
        try {
        	List<CharSequence> value_entries = new ArrayList<CharSequence>();
        	List<CharSequence> value_keys = new ArrayList<CharSequence>();
        	
            String[] paths = { Environment.getExternalStorageDirectory().getAbsolutePath() + "/selvetec", 
            				Environment.getExternalStorageDirectory().getAbsolutePath() + "/media", 
            				"/system/media/audio/alarms", 
            				"/system/media/audio/notifications", 
            				"/system/media/audio/ui"};
            
			// Each folder is scanned on its own. A folder that cannot be listed makes listFiles
			// return null, and the exception from reading its length is swallowed so the scan
			// moves on to the next folder.
			for (int i = 0; i < paths.length; i++){
            	try {
                	File entries[] = new File(paths[i]).listFiles();
                	
                    for (int x = 0; x < entries.length; x++) {
                    	String value = entries[x].getName().toLowerCase();
                    	// The match is a substring test on the lowercased name, so a name like
                    	// track.MP3.bak also passes.
                    	if( entries[x].isFile() && ( value.contains(".ogg") || value.contains(".mp3") ) )
                    	{
                            // Full paths become the stored values and bare file names become the
                            // visible labels, kept at matching indexes in the two lists.
                            value_entries.add(paths[i] + "/" + entries[x].getName());
                            value_keys.add(entries[x].getName());
                    	}
                    }
				} catch ( java.lang.Exception e ) {}
			}
            
            if (value_entries.size() > 0)
            {
            	// The placeholder "-" is put at index 0 of both lists, so the first choice stores
            	// "-" and shows the "none" string.
            	value_entries.add(0, "-");
            	value_keys.add(0, getString(R.string.layout_main_network_none));
                CharSequence[] entriesArray = value_entries.toArray(new CharSequence[value_entries.size()]);
                CharSequence[] entriesKeys = value_keys.toArray(new CharSequence[value_keys.size()]);
                String[] settings = new String[] {"SOUND_GPS_FIX", "SOUND_GPS_FIX_NONE", "SOUND_GPS_PAUSE", "SOUND_CELL_CHANGE", "SOUND_CELL_SAME", "SOUND_NEW_MESSAGE"};
                ListPreference[] listPrefs = new ListPreference[settings.length];
                for (int i = 0; i < listPrefs.length; i++)
                {
                    listPrefs[i] = (ListPreference)getPreferenceScreen().findPreference(settings[i]);
                    listPrefs[i].setEntries(entriesKeys);
                    listPrefs[i].setEntryValues(entriesArray);
                    listPrefs[i].setOnPreferenceChangeListener(new SoundSettingListener(this));
                }

            }
            else gps_timer.logAsync(("Нет звуковых ресурсов!"), 0);

        }
        catch (Exception e)
        {
            gps_timer.logAsync(("Ошибка prefs_sound: " + e.getLocalizedMessage()), 0);
        }

    }
    
    public static String getSoundPath(Context context, String setting_id)
    {
		String sound_file="";
		try	{
			// A missing key yields the camera click sound path, and a failed read leaves the empty
			// string.
			sound_file = PreferenceManager.getDefaultSharedPreferences(context).getString(setting_id, "/system/media/audio/ui/camera_click.ogg");
		}
		catch (Throwable e)	{
			gps_service.sendLog("Ошибка getSoundPath " + e.getLocalizedMessage(), 0);
		}
    	return sound_file;
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
		AppUtils.activityDestroyed(getApplicationContext());
    }
    
}
