/*
 * One file for FtpUploadTask: path locates it, code and prefix feed the remote name, and timestamp
 * holds epoch seconds, since the task multiplies it by 1000 for a Date.
 */
package com.selvetec.sync;

public final class UploadItem {
	public String path = "";
	public String prefix = null;
	public String suffix = null;
	public String title = ""; 
	public boolean deleteAfter = false;
	public String code = null;
	public String note = null;
	public int kind = 0;
	public int attempts = 0;
	public int timestamp = 0;
	public double latitude=0.0; 
	public double longitude=0.0;
	
	/**
	 * Items built this way have their file deleted after a successful upload.
	 */
	public UploadItem(String path, String title) {
		this.path = path;
		this.title = title;
		this.deleteAfter = true;
	}
	
	public UploadItem(String path, String prefix, String suffix, String title, String code) {
		this.path = path;
		this.prefix = prefix;
		this.suffix = suffix;
		this.title = title;
		this.deleteAfter = false;
		this.code = code;
		this.note = null;
		this.attempts = 0;
	}
}
