/*
 * Logs each FTP command sent and each reply received through the async log, marked OUT or IN, and
 * keeps the trimmed text of the latest reply in lastReply for callers to read.
 */
package com.selvetec.sync;

import android.content.Context;

import com.selvetec.traker.gps_timer;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;

public final class FtpLogListener implements ProtocolCommandListener {
	private Context context;
	/**
	 * Stays null until a reply that carries a message arrives.
	 */
	public String lastReply = null;
	
	public FtpLogListener(Context ctx) {
		this.context = ctx;
	}
	
	@Override
	public final void protocolCommandSent(ProtocolCommandEvent ftpReply) {
		String sss = ftpReply.getCommand();
		String vvv = ftpReply.getMessage();
		String line = "";
		if (sss != null && sss != "null")
			line = " [" + sss.trim() + "]";
		if (vvv != null && vvv != "null")
			line = line + " " + ("PASS".equalsIgnoreCase(sss) ? "PASS ****" : vvv.trim());
		gps_timer.logAsync("FTP OUT:" + line, 0);						
	}
	@Override
	public final void protocolReplyReceived(ProtocolCommandEvent ftpReply) {
		String sss = ftpReply.getCommand();
		String vvv = ftpReply.getMessage();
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
