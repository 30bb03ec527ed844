/*
 * Bridges Java to the flashserver native library, which the static block loads when the class is
 * first initialized. Each of the three senders resolves a server index from home.serverIndex and
 * the tracker server preference, passes the packet data to a native method, and turns the reply
 * into a result. The binary sender returns the reply text as it is. The two list senders count the
 * packets that were accepted and mark them through FlashPacket.markSent.
 */
package com.selvetec.traker;

import android.content.Context;

import com.selvetec.packet.EncryptedPacket;
import com.selvetec.packet.FlashBinaryPacket;

import java.nio.ByteBuffer;
import java.util.List;

public class nativecpp {




	 /**
	  * Returns -1 or a count of accepted packets, as sendFortServerPackets reads it.
	  */
	 static native int sendtofortserver(String[] Nums1, String[] chksums, int count, int server);

	 static native String sendtoflashserver(String pmessage_numbers, int server, int autosend);

	 static native String sendtoflashserverbin(byte[] packet, byte[] encrypted, short encryptedId, int server, int autosend);


	
	
	
   public static String sendFlashServerBinary(final Context ctx, FlashBinaryPacket p, EncryptedPacket ep) {
	    
	 String AnswerAll = "";
	  try {
		  int brs = home.serverIndex;
		  // Index 2 becomes 0 when a network is available, and the tracker server preference then
		  // overrides it: 4 to 1, 5 to 3, 6 to 4 and 99 to 99.
		  if(brs == 2 && AppUtils.isNetworkAvailable(ctx)) brs = 0;
	        if(prefs.getTrackerServer(ctx) == 4) brs = 1;
	        if(prefs.getTrackerServer(ctx) == 5) brs = 3;
		  if(prefs.getTrackerServer(ctx) == 6) brs = 4;
		  if(prefs.getTrackerServer(ctx) == 99) brs = 99;
	        // The alternate server flag is passed to the native side as 0 or 1 in its autosend
	        // argument.
	        boolean toserver2 = home.useAltServer; 
	        int server2 = 0;
	        if(toserver2) server2 = 1;
	
	        // две длины, две части и завершающий байт
	        ByteBuffer bb=ByteBuffer.allocate(p.firstLength+p.secondLength+3);
	        bb.put(p.firstLength);
	        bb.put(p.secondLength);
	
	        bb.put(p.firstPart);
	        bb.put(p.secondPart);
	        bb.put(p.lastByte);	            
	        AnswerAll = sendtoflashserverbin(bb.array(), ep.getBytes(), ep.id,brs, server2);
	        	        	        
	      
	    } catch (Exception e) {
	    	AnswerAll = e.getLocalizedMessage()+"!";
	    }

	    
	    return AnswerAll;
   }

   /**
    *  Функция передачи списка пакетов на flash-сервер
    * 
    */
	public static int sendFlashServerPackets(final Context ctx, List<FlashPacket> flashPackets) {

	 String ph_nums = "";
	 String chksums = "";
	 String AnswerAll = "";
	 int SentTotal = 0;
	 int headLen = 0;
	  try {
		 
		  for (FlashPacket p: flashPackets)
		  {
			  ph_nums = ph_nums + p.text;
			  chksums = chksums + p.checksum;
		  }
		  
		  // Above 1024 characters, a header sentence is prepended to the text and its checksum to
		  // chksums, so the reply should echo the header checksum first; headLen records how many
		  // reply characters to skip.
		  if(ph_nums.length() > 1024)
		  {
              String mess = "SKi,"+gps_service.lastStatus+","+Integer.toString(ph_nums.length())+"*";
              String chktext = SelvetecDbHelper.xorChecksumHex(mess);
              mess = mess + chktext + "!";
              
              ph_nums = mess + ph_nums;
              chksums = chktext + chksums;
              headLen = chktext.length();
		  }
		  
		  int brs = home.serverIndex;
		  if(brs == 2 && AppUtils.isNetworkAvailable(ctx)) brs = 0;
	        if(prefs.getTrackerServer(ctx) == 4) brs = 1;
	        if(prefs.getTrackerServer(ctx) == 5) brs = 3;
		  if(prefs.getTrackerServer(ctx) == 6) brs = 4;
		  // This list path maps 200 to 5 instead of mapping 99 as the binary path does.
		  if(prefs.getTrackerServer(ctx) == 200) brs = 5;
	        boolean toserver2 = home.useAltServer; 
	        int server2 = 0;
	        if(toserver2) server2 = 1;
	
	        
	        AnswerAll = sendtoflashserver(ph_nums, brs, server2);
	        	        	        
	        // The reply must be a case-insensitive prefix of the joined checksums. For a1, b2, c3
	        // and the reply A1B2, the first two packets are marked, and the third pass finds no
	        // characters left and returns 2. An empty reply is also a prefix and yields 0.
	        if (chksums.toLowerCase().startsWith(AnswerAll.toLowerCase())) {
	        	AnswerAll = AnswerAll.substring(Math.min(headLen, AnswerAll.length()));
	    	
	        	for (FlashPacket p: flashPackets)
	        	{
	              // Two reply characters are consumed per packet, so each checksum is matched as
	              // two characters.
	              if (AnswerAll.length() > 1) {
	            	  	String next = AnswerAll.substring(0, 2);
	            	  	AnswerAll = AnswerAll.substring(2); 

	            	  	if(p.checksum.equalsIgnoreCase(next)) 
	        	    	{
	            	  		FlashPacket.markSent(p, 1, ctx);
	            	  		SentTotal+=1;
	        	    		
	        	    	}
	        	    	else
	        	    	{//Если не совпало контрольное число, то непонятно уходит ли очередь
	                    	// A mismatch is logged and leaves this packet unsent, while the
	                    	// packets after it are still compared.
	                    	gps_timer.logAsync("flash CRC: "+p.checksum+"!="+next+", "+p.text, 0);
	                    	
	                    }	            	  
	              } else {
	            	  return SentTotal;
	              }
	        		
	        	}//for
			}
	    	else
	    	{//Если не совпало контрольное число, то непонятно уходит ли очередь
            	gps_timer.logAsync("flash Server: "+AnswerAll+"!="+chksums, 0);
            	
            	
            }
	        
	    } catch (Exception e) {
	    	gps_timer.logAsync("Ош.sendFlashServerPakets: "+e.getLocalizedMessage(), 0);
	
	    }
	    
	    return SentTotal;
}
	
	
	public static int sendFortServerPackets(final Context ctx, List<FlashPacket> flashPackets){
		String ph_nums[] = new String[flashPackets.size()];	  
		String checksums[] = new String[flashPackets.size()];
		int SentTotal=0; 
		try {			 
			  
			 for (int i = 0; i < flashPackets.size(); i++) {
				 ph_nums[i] = flashPackets.get(i).text;
				 checksums[i] = flashPackets.get(i).checksum;
			 }
			 
			 int newServerIndex = home.serverIndex;
			 if(newServerIndex == 2 && AppUtils.isNetworkAvailable(ctx)) newServerIndex = 0;
			 // This path maps only tracker server 3, which it sends to index 19.
			 if(prefs.getTrackerServer(ctx) == 3) newServerIndex = 19;
			
			 int AnswerAll= sendtofortserver(ph_nums, checksums, flashPackets.size(), newServerIndex);
			 
			// The value -1 means no connection; any other value is the number of packets from the
			// front of the list that were accepted, and exactly that many are marked.
			if (AnswerAll == -1) {
                gps_timer.logAsync("Server not connect!", 0);                
                return 0;
			} else
			{
				SentTotal = AnswerAll;
				for (int i = 0; i < AnswerAll; i++) {
					FlashPacket.markSent(flashPackets.get(i), 0, ctx);
				}	
			}            
		} catch (Exception e) {
	    	gps_timer.logAsync("Ош.sendThisPaketsFort: "+e.getLocalizedMessage(), 0);
	    }
		 return SentTotal;
	}


	    static {
	        // Runs once when the class is initialized, before any native method can be called.
	        System.loadLibrary("flashserver");
	    }

}
