package com.selvetec.sync;

import android.content.Context;

import com.selvetec.traker.gps_timer;

import org.apache.a.b.b_2;
import org.apache.a.b.c_2;

public final class FtpLogListener implements c_2 {
	private Context context;
	public String lastReply = null;
	
	public FtpLogListener(Context ctx) {
		this.context = ctx;
	}
	
	@Override
	public final void a(b_2 ftpReply) {
		String sss = ftpReply.a();
		String vvv = ftpReply.b();
		String line = "";
		if (sss != null && sss != "null")
			line = " [" + sss.trim() + "]";
		if (vvv != null && vvv != "null")
			line = line + " " + vvv.trim();
		gps_timer.logAsync("FTP OUT:" + line, 0);						
	}
	@Override
	public final void b(b_2 ftpReply) {
		String sss = ftpReply.a();
		String vvv = ftpReply.b();
		String line = "";
		if (sss != null && sss != "null")
			line = " [" + sss.trim() + "]";
		if (vvv != null && vvv != "null") {
			line = line + " " + vvv.trim();
			lastReply = vvv.trim();
		}
		gps_timer.logAsync("FTP IN:" + line, 0);						
	}
}
