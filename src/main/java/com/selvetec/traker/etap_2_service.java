/*
 * Runs as an Android service that talks to a remote monitoring web service, either over SOAP with
 * ksoap2 or over plain HTTP GET/POST with Apache HttpClient. A login call (connectToServer or
 * connectToServerHttp) must run first: it fills the static cookie, which the other requests send
 * back as a Cookie header. Replies are parsed from XML DOM or from the text of SOAP results, then
 * written to SQLite tables through AppUtils.dbHelper, after which the "com.refresh.ui" broadcast
 * asks screens to reload. Intents carry an int "command" extra, and handleCommand turns it into
 * background tasks or threads. setServerUrls picks both endpoint fields from home.serverIndex and
 * the prefs before a session starts.
 */
package com.selvetec.traker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.format.DateFormat;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.selvetec.call.CallSyncTask;
import com.selvetec.sync.CostSyncTask;
import com.selvetec.sync.MessageSyncTask;
import com.selvetec.sync.TradeTaskSync;
import com.selvetec.sync.UbTaskSync;

/**
 * Started and bound service whose static fields hold the session state (cookie, endpoints, last
 * report values) that other screens and tasks read; the instance methods need this service as a
 * Context for resources, notifications and broadcasts.
 */
public class etap_2_service extends Service {

		/**
		 * Tested by handleCommand for command 99 so a second ServiceSessionRunnable is not started
		 * while one is running; onDestroy resets it to false.
		 */
		public static boolean connecting=false;
		
		/**
		 * Session cookie sent with the requests made after login; both login methods clear it
		 * first, so a failed login leaves it empty, and onDestroy clears it too.
		 */
		public static String cookie="";
		
		public static long lastSyncTime=0;
		
		public static String lastMessage="";
		/**
		 * Progress text that saveObjects sets while it geocodes and queries each vehicle, so
		 * another screen can show which object is being processed.
		 */
		public static String statusMessage="";
		
		/**
		 * Endpoint for the ksoap2 transport; setServerUrls overwrites it. Unlike serviceBaseUrl it
		 * has no trailing slash, because the SOAP method name travels in the envelope, not in the
		 * path.
		 */
		public static String serviceUrl= "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(1) + "/WebServer/Service1.asmx";
		/**
		 * Prefix for the plain HTTP calls, which append the method name directly, e.g.
		 * serviceBaseUrl + "GetObjInfo", so it must end with a slash.
		 */
		public static String serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(1) + "/WebServer/Service1.asmx/";
		
		/**
		 * Timeout in milliseconds handed to each HttpTransportSE; 60000 is one minute.
		 */
		public static int timeoutMs=60000;
		
		public static long lastRequestTime=0;
		
		/**
		 * Written by getReport and fetchReport with the distance total, and by getRouteReport with
		 * the route length attribute; callers read it after an "ok" result.
		 */
		public static String reportValue="";
		/**
		 * Replaced by getRouteReport with a new list of zone points when the reply contains zone
		 * elements; it stays null until then.
		 */
		public static List<ParkingSpot> routePoints=null;
		public static String lastResult="";
		
		/**
		 * True once startForeground has run. onStartCommand uses it to promote the service only
		 * once, and onDestroy uses it to call stopForeground only when needed.
		 */
		private boolean foreground = false;
		
	    /**
	     * Set by saveObjects when the local object table has no rows for the current login.
	     */
	    boolean firstRun = false;
		    
	   /**
	    * Last task started for each command. handleCommand replaces it with a fresh instance only
	    * when the old one is not RUNNING, because an AsyncTask object can be executed only once.
	    */
	   private ObjectsTask objectsTask=null;
	   private MessageSyncTask syncMessagesTask = null;
	   private TradeTaskSync syncTasksTask = null;
	   private DbCleanupTask optimizeTask = null;
	   private CallSyncTask syncCallsTask = null;
	   private CostSyncTask syncAccountingTask = null;
	   private UbTaskSync syncUkrBorgTask = null;

		
		/**
		 * Ends the session with a SOAP Disconnect call that carries a dummy parameter and the
		 * session cookie. It returns the fault text when the reply is a SOAP fault, the exception
		 * message with "!" appended when the call throws, and "ok" in every other case, because
		 * faultString starts out as "ok".
		 */
		public static String disconnect(){
			String errorMessage = "ok";
			String parseResult;
	        try{
	        	
	        	// The namespace and the method name form the request element; the SOAPAction
	        	// string below repeats the same namespace and name.
	        	org.ksoap2.serialization.SoapObject request=new org.ksoap2.serialization.SoapObject("http://gisserver.example/","Disconnect");
	    		
	    		org.ksoap2.serialization.PropertyInfo loop=new org.ksoap2.serialization.PropertyInfo();
	    		
	    	   	loop.setName("a");
	    		loop.setValue("a");
	    		request.addProperty(loop);
	    		
	    		org.ksoap2.serialization.SoapSerializationEnvelope envelope= new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
	    		
	    		// dotNet=true switches ksoap2 to the .NET-style encoding that the .asmx endpoint
	    		// uses.
	    		envelope.dotNet=true;
	    		envelope.bodyOut=request;
	    		
	    		org.ksoap2.transport.HttpTransportSE androidHttp=new org.ksoap2.transport.HttpTransportSE(serviceUrl,timeoutMs);
		    		
	    		androidHttp.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	    		
	    		String url = "http://gisserver.example/Disconnect";
	    		
	    		List<org.ksoap2.HeaderProperty> headerList = new ArrayList<org.ksoap2.HeaderProperty>();
	            // The cookie from the login is attached by hand as a request header, as in the
	            // other SOAP calls here.
	            headerList.add(new org.ksoap2.HeaderProperty("Cookie", cookie));
	    		
	    		androidHttp.call(url,envelope,headerList);		    		
	    					    				
	    		String faultString = errorMessage;
				
	    		if (envelope.bodyIn instanceof org.ksoap2.SoapFault) {
	    			faultString = ((org.ksoap2.SoapFault)envelope.bodyIn).faultstring;
	   			}
	    		
	    		if (envelope.bodyIn instanceof org.ksoap2.serialization.SoapObject && ((org.ksoap2.serialization.SoapObject)envelope.bodyIn).hasProperty("DisconnectResult")) {
	    			parseResult = "ok";
	    		}
	    		else{
	    			parseResult = faultString;
	    		}
	        	
	        }	
	        catch (Exception err ){
		    	
	       	 parseResult = err.getLocalizedMessage()+"!";
		    
	        }
	       return parseResult;
		}
		
		/**
		 * Fetches one object's info over SOAP and returns the text between "LT=" and the next ";"
		 * in the result. For example, "ID=5; LT=abc; Lon=1;" gives "abc". It returns "-" when the
		 * result property, the marker or the terminator is missing, the fault text on a SOAP
		 * fault, "" when the reply is neither, and the exception message plus "!" when the call
		 * throws.
		 */
		private static String getObjInfo(int pobjID){
			String parseResult;
	        try{
	        	parseResult="";
	        	
	        	org.ksoap2.serialization.SoapObject request=new org.ksoap2.serialization.SoapObject("http://gisserver.example/","GetObjInfo");
	    		
	    		org.ksoap2.serialization.PropertyInfo loop=new org.ksoap2.serialization.PropertyInfo();
	    		
	    	   	loop.setName("id");
	    		loop.setValue(Integer.toString(pobjID));
	    		request.addProperty(loop);
	    		
	    		org.ksoap2.serialization.SoapSerializationEnvelope envelope= new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
	    		
	    		envelope.dotNet=true;
	    		envelope.bodyOut=request;
	    		
	    		org.ksoap2.transport.HttpTransportSE androidHttp=new org.ksoap2.transport.HttpTransportSE(serviceUrl,timeoutMs);
		    		
	    		androidHttp.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	    		
	    		String url = "http://gisserver.example/GetObjInfo";
	    		
	    		List<org.ksoap2.HeaderProperty> headerList = new ArrayList<org.ksoap2.HeaderProperty>();
	            headerList.add(new org.ksoap2.HeaderProperty("Cookie", cookie));
	    		
	            androidHttp.call(url,envelope,headerList);		    		
				
	    		if (envelope.bodyIn instanceof org.ksoap2.SoapFault) {
	    			parseResult = ((org.ksoap2.SoapFault)envelope.bodyIn).faultstring;
	   			}
		    		
	    		if (envelope.bodyIn instanceof org.ksoap2.serialization.SoapObject) {
	    			org.ksoap2.serialization.SoapObject responseBody= (org.ksoap2.serialization.SoapObject)envelope.bodyIn;
	    			
	    			if(responseBody.hasProperty("GetObjInfoResult")){
	    	    		String response2 = responseBody.getProperty("GetObjInfoResult").toString();
	    	    		
	    	    		if(response2.contains("LT=")==true){
	    	    			
	    	    			int index_begin_calc, index_end_temp;
	    	    			
	    	    			try{
	    	    				
	    	    				// The +3 skips the three characters of "LT=", so the substring
	    	    				// starts at the value itself.
	    	    				index_begin_calc = response2.indexOf("LT=")+3;
	    	    				
	    	    				// If no ";" follows, indexOf returns -1 and substring throws; the
	    	    				// inner catch turns that into "-".
	    	    				index_end_temp = response2.indexOf(";",index_begin_calc);
	    	    					    				
	    	    				parseResult = response2.substring(index_begin_calc,index_end_temp);
	    	    			}
	    	    			catch (Exception err ){
	    	    				parseResult="-";
	    				    }
	    	    			
	    	    		}
	    	    		else{
	    	    			parseResult="-";
	    	    		}
	    	    	}
	    			else{
	    				parseResult="-";
	    			}
		    		
	    		}		
	        	
	        }	
	        catch (Exception err ){
		    	
	       	 parseResult = err.getLocalizedMessage()+"!";
		    
	        }
	       return parseResult;
		}
		
		/**
		 * Plain-HTTP form of the same lookup, used by saveObjects when the server API setting is 1
		 * (GET) or 2 (POST). Both forms send the id and the cookie. After the tags are stripped
		 * and the text trimmed, the part before the first CRLF is returned. For example,
		 * "abc\r\ndef" gives "abc", while a single remaining line gives "-".
		 */
		private String getObjInfo(int pobjID, boolean pHTTP_POST){
			String parseResult="";
				try{
					DefaultHttpClient httpClient = new DefaultHttpClient();
					
					HttpResponse httpResponse;
					
					if(pHTTP_POST){
						
							HttpPost httpPost = new HttpPost((etap_2_service.serviceBaseUrl+"GetObjInfo"));
							httpPost.setHeader("Cookie", cookie);
							
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					        nameValuePairs.add(new BasicNameValuePair("id",Integer.toString(pobjID)));
					        		        
					        // Form fields are encoded as UTF-8 in the POST body; the GET branch
					        // encodes the same value into the query string instead.
					        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
							
						httpResponse = httpClient.execute(httpPost);
					}
					else{
						
							String lURL=  etap_2_service.serviceBaseUrl+"GetObjInfo" +"?id="+ URLEncoder.encode(Integer.toString(pobjID),HTTP.UTF_8);
							
							HttpGet httpGet = new HttpGet(lURL);
							httpGet.setHeader("Cookie", cookie);
	
						httpResponse = httpClient.execute(httpGet);
					}
					
					HttpEntity httpEntity = httpResponse.getEntity();
					String lXML = readEntity(httpEntity);
					
					// The non-greedy .*? removes each tag on its own and keeps the text between
					// tags; a greedy pattern would delete everything from the first "<" to the
					// last ">".
					lXML = lXML.replaceAll("\\<.*?\\>", "");
					
					lXML = lXML.trim();
					
					// Only the first line is kept, so a reply with no CRLF left after trimming
					// counts as no data.
					if(lXML.contains("\r\n")==true){
						parseResult = lXML.substring(0, lXML.indexOf("\r\n"));
					}else{
						parseResult = "-";
					}
					
	    	}			
		    
			catch (Exception err ){
		    	
		       	parseResult = err.getLocalizedMessage()+"!";
			    
			}
			return parseResult;
		}
		
				
		/**
		 * Fetches the full state of one object over SOAP and passes the result text to
		 * applyObjInfo, which updates that object's row and broadcasts a refresh. It returns "ok",
		 * a message when the result property is missing, the fault text on a SOAP fault, or the
		 * exception text with "!".
		 */
		public static String getAllObjInfo(long pobjID, Context context){
			String errorMessage;
	        try{
	        	errorMessage = "ok";
	        	
	        	org.ksoap2.serialization.SoapObject request=new org.ksoap2.serialization.SoapObject("http://gisserver.example/","GetAllObjInfo");
	    		
	    		org.ksoap2.serialization.PropertyInfo loop=new org.ksoap2.serialization.PropertyInfo();
	    		
	    	   	loop.setName("id");
	    		loop.setValue(Long.toString(pobjID));
	    		request.addProperty(loop);
	    		
	    		org.ksoap2.serialization.SoapSerializationEnvelope envelope= new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
	    		
	    		envelope.dotNet=true;
	    		envelope.bodyOut=request;
	    		
	    		org.ksoap2.transport.HttpTransportSE androidHttp=new org.ksoap2.transport.HttpTransportSE(serviceUrl,timeoutMs);
		    		
	    		androidHttp.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	    		
	    		String url = "http://gisserver.example/GetAllObjInfo";
	    		
	    		List<org.ksoap2.HeaderProperty> headerList = new ArrayList<org.ksoap2.HeaderProperty>();
	            headerList.add(new org.ksoap2.HeaderProperty("Cookie", cookie));

	    		
	            androidHttp.call(url,envelope,headerList);		    		
								
	    		if (envelope.bodyIn instanceof org.ksoap2.serialization.SoapObject) {
	    			org.ksoap2.serialization.SoapObject responseBody= (org.ksoap2.serialization.SoapObject)envelope.bodyIn;
	    			
	    			if(responseBody.hasProperty("GetAllObjInfoResult")){
	    				// The result is lower-cased because applyObjInfo searches for lower-case
	    				// keys such as "lon=" and "lt=".
	    				applyObjInfo(responseBody.getProperty("GetAllObjInfoResult").toString().toLowerCase(),pobjID,context);
	    				errorMessage = "ok";
	    	    	}
	    			else{
	    				errorMessage = "Сервер вернул пустой SOAP!";
	    			}
		    		
	    		}	
	    		
	    		// A SOAP fault replaces the default "ok" with the server's fault text.
	    		if (envelope.bodyIn instanceof org.ksoap2.SoapFault) {
	    			errorMessage = ((org.ksoap2.SoapFault)envelope.bodyIn).faultstring;
	    		} 
		    			    		
	    		return errorMessage;
	        }	
	        catch (Exception err ){
		    	
	       	 return err.getLocalizedMessage()+"!";
		    
	        }
		}
		
		/**
		 * HTTP form of getAllObjInfo. It parses the reply as XML and reads the children of the
		 * first AllObjInfo element whose names contain lon, lat, lt or stat. From these it
		 * rebuilds the "key=value; " text that applyObjInfo expects. It returns "ok" after
		 * applying, a message when there is no AllObjInfo element, or the exception text.
		 */
		public static String fetchAllObjInfo(long pobjID, Context context, boolean pHTTP_POST){
			String lTime="",lLon="",lLat="",lStat="";
	        try{
	        	
	        	DefaultHttpClient httpClient = new DefaultHttpClient();
				
				HttpResponse httpResponse;
				
				if(pHTTP_POST){
					
						HttpPost httpPost = new HttpPost((etap_2_service.serviceBaseUrl+"GetAllObjInfo"));
						httpPost.setHeader("Cookie", cookie);
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				        nameValuePairs.add(new BasicNameValuePair("id",Long.toString(pobjID)));
				        		        
				        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
						
					httpResponse = httpClient.execute(httpPost);
				}
				else{
					
						String lURL=  etap_2_service.serviceBaseUrl+"GetAllObjInfo" +"?id="+ URLEncoder.encode(Long.toString(pobjID),HTTP.UTF_8);
						
						HttpGet httpGet = new HttpGet(lURL);
						httpGet.setHeader("Cookie", cookie);

					httpResponse = httpClient.execute(httpGet);
				}
	        	
	        	InputStream lInputStream = httpResponse.getEntity().getContent();
																
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder builder = factory.newDocumentBuilder();
	            // The DOM parser reads the entity stream directly, so the parser, not readEntity,
	            // decides the character encoding from the XML declaration.
	            Document lNeedTable = builder.parse(lInputStream);
	            
	            NodeList ltable =  lNeedTable.getElementsByTagName("AllObjInfo");
						
	            if(ltable.getLength()>0){

	            	Node lNode = ltable.item(0);
						
	            	NodeList nl = lNode.getChildNodes();
					        					        								        					
	            	for(int i=0; i<nl.getLength(); ++i) {
	 					  
						try{
						    
							// Tags are matched by substring of the lower-cased name, and a later
							// matching child overwrites an earlier value.
							String lTagName = nl.item(i).getNodeName().toLowerCase();
							
							if(lTagName.contains("lon")){
			 					
								lLon = nl.item(i).getFirstChild().getNodeValue().trim();
							}
			 				
			 				if(lTagName.contains("lat")){
			 					
			 					lLat = nl.item(i).getFirstChild().getNodeValue().trim();
							}
			 				
			 				if(lTagName.contains("lt")){
			 					
			 					lTime = nl.item(i).getFirstChild().getNodeValue().trim();
							}
			 				
			 				if(lTagName.contains("stat")){
			 					
			 					lStat = nl.item(i).getFirstChild().getNodeValue().trim();
							}
			 				
			 				
			 			}catch(Exception e){
			 				
			 				// A child without a text node throws here; the error is only logged,
			 				// so one empty field does not stop the other fields from being read.
			 				gps_timer.logAsync("XML parser: "+e.getLocalizedMessage(), 84);
			 			}
					 } 
					 
	            	// Keys are rebuilt in lower case with "; " after each value, so applyObjInfo
	            	// can cut every value at the next ";". For example, lon 30.5 and lat 50.4 with
	            	// no stat or time give "lon=30.5; lat=50.4; stat=; lt=; ", and the empty stat
	            	// and lt are then skipped.
	            	applyObjInfo("lon="+lLon+"; lat="+lLat+"; stat="+lStat+"; lt="+lTime+"; ",pobjID,context);
	            	
					 return "ok";
	            }
	            
	            return "Пустой список XML!";
	        }	
	        catch (Exception err ){
		    	
	       	 return err.getLocalizedMessage()+"!";
		    
	        }
		}
		
		/**
		 * Requests a "dist" report for one object between two date strings, which are passed on
		 * unchanged. When the result text contains "Итого", the value between the "A2=" that
		 * follows it and the next ";" is stored in reportValue. The method returns "ok" even when
		 * that marker is absent, in which case reportValue keeps its old value.
		 */
		public static String getReport(long pobjID, String pvalue1, String pvalue2){
			
			String errorMessage;
	        try{
	        	errorMessage = "ok";
	        	
	        	org.ksoap2.serialization.SoapObject request=new org.ksoap2.serialization.SoapObject("http://gisserver.example/","GetReport");
	    		
	    		org.ksoap2.serialization.PropertyInfo idValue=new org.ksoap2.serialization.PropertyInfo();
	    		org.ksoap2.serialization.PropertyInfo typeValue=new org.ksoap2.serialization.PropertyInfo();
	    		org.ksoap2.serialization.PropertyInfo fromValue=new org.ksoap2.serialization.PropertyInfo();
	    		org.ksoap2.serialization.PropertyInfo toValue=new org.ksoap2.serialization.PropertyInfo();
	    		
	    	   	idValue.setName("id");
	    		idValue.setValue(Long.toString(pobjID));
	    			    		
	    	   	typeValue.setName("report_type");
	    		typeValue.setValue("dist");
	    		
	    	   	fromValue.setName("from_date");
	    		fromValue.setValue(pvalue1);
	    		
	    	   	toValue.setName("to_date");
	    		toValue.setValue(pvalue2);
	    		
	    		request.addProperty(idValue);
	    		request.addProperty(typeValue);
	    		request.addProperty(fromValue);
	    		request.addProperty(toValue);
	    		
	    		org.ksoap2.serialization.SoapSerializationEnvelope envelope= new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
	    		
	    		envelope.dotNet=true;
	    		envelope.bodyOut=request;
	    		
	    		org.ksoap2.transport.HttpTransportSE androidHttp=new org.ksoap2.transport.HttpTransportSE(serviceUrl,timeoutMs);
		    		
	    		androidHttp.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	    		
	    		String url = "http://gisserver.example/GetReport";
	    		
	    		List<org.ksoap2.HeaderProperty> headerList = new ArrayList<org.ksoap2.HeaderProperty>();
	            headerList.add(new org.ksoap2.HeaderProperty("Cookie", cookie));

	    		
	            androidHttp.call(url,envelope,headerList);		    		
								
	    		if (envelope.bodyIn instanceof org.ksoap2.serialization.SoapObject) {
	    			org.ksoap2.serialization.SoapObject responseBody= (org.ksoap2.serialization.SoapObject)envelope.bodyIn;
	    			
	    			if(responseBody.hasProperty("GetReportResult")){
	    				
	    	    		String parseResult = responseBody.getProperty("GetReportResult").toString();
	    	    		
	    	    		if(parseResult.contains("Итого")) {
	    	    			
			    			int index_begin_calc, index_end_temp;
			    			
				    		// Cutting the text at "Итого" first means the "A2=" found is the one
				    		// after that label, not one from an earlier row. For example, "A2=5;
				    		// ... Итого; A2=120.4;" yields "120.4".
				    		parseResult = parseResult.substring(parseResult.indexOf("Итого"));
			    			index_begin_calc = parseResult.indexOf("A2=");
			    			index_end_temp = parseResult.indexOf(";",index_begin_calc);
			    			    				
			    			etap_2_service.reportValue = parseResult.substring(index_begin_calc+3,index_end_temp);
		    			}
	    	    		
	    	    		errorMessage = "ok";
	    	    	}
	    			else{
	    				errorMessage = "Сервер вернул пустой SOAP!";
	    			}
		    		
	    		}	
	    		
	    		if (envelope.bodyIn instanceof org.ksoap2.SoapFault) {
	    			errorMessage = ((org.ksoap2.SoapFault)envelope.bodyIn).faultstring;
	    		} 
		    		
	    		return errorMessage;
	        }	
	        catch (Exception err ){
		    	
	       	 return err.getLocalizedMessage()+"!";
		    
	        }
		}
				
		/**
		 * HTTP form of the distance report. It returns "ok" when the last Table1 row's first cell
		 * reads "Итого" and stores the second cell in reportValue. Otherwise it returns the
		 * initial "нет данных", "Пустой список XML!" when there are no rows, or the exception
		 * text.
		 */
		public static String fetchReport(long pobjID, String pvalue1, String pvalue2, boolean pHTTP_POST){
			String parseResult="нет данных";
			try{
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				
				HttpResponse httpResponse;
				
				if(pHTTP_POST){
					
						HttpPost httpPost = new HttpPost((etap_2_service.serviceBaseUrl+"GetReport"));
						httpPost.setHeader("Cookie", cookie);
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				        nameValuePairs.add(new BasicNameValuePair("id",Long.toString(pobjID)));
				        nameValuePairs.add(new BasicNameValuePair("report_type","dist"));
				        nameValuePairs.add(new BasicNameValuePair("from_date",pvalue1));
				        nameValuePairs.add(new BasicNameValuePair("to_date",pvalue2));
				        
				        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
						
					httpResponse = httpClient.execute(httpPost);
				}
				else{
					
						String lURL=  etap_2_service.serviceBaseUrl+"GetReport" +"?id="+ URLEncoder.encode(Long.toString(pobjID),HTTP.UTF_8);
						lURL=  lURL +"&report_type="+ "dist";
						lURL=  lURL +"&from_date="+ URLEncoder.encode(pvalue1,HTTP.UTF_8);
						lURL=  lURL +"&to_date="+ URLEncoder.encode(pvalue2,HTTP.UTF_8);
						
						HttpGet httpGet = new HttpGet(lURL);
						httpGet.setHeader("Cookie", cookie);

					httpResponse = httpClient.execute(httpGet);
				}
								
				String lXML = readEntity(httpResponse.getEntity()); 
				
				// The reply is flattened before parsing so that each Table1 cell's first child is
				// its text node rather than a whitespace node between tags.
				lXML = lXML.replace("\n", "");
				lXML = lXML.replace("\r", "");
				lXML = lXML.replace("\t", "");
				// Each pass turns pairs of spaces into one, so two passes bring a run of four
				// spaces down to one: "    " to "  " to " ".
				lXML = lXML.replace("  ", " ");
				lXML = lXML.replace("  ", " ");
				// Removing the single space between adjacent tags keeps whitespace text nodes out
				// of the child list, so nl.item(0) and nl.item(1) are the first two cells.
				lXML = lXML.replace("> <", "><");
				
				ByteArrayInputStream ss = new ByteArrayInputStream(lXML.getBytes("UTF-8"));
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder builder = factory.newDocumentBuilder();
	            Document lNeedTable = builder.parse(ss);
	              
	            
	            NodeList ltable =  lNeedTable.getElementsByTagName("Table1");
				
	            if(ltable != null && ltable.getLength()>0){

	            	// The last row is the one tested for the "Итого" label.
	            	Node lNode = ltable.item(ltable.getLength()-1);
					        					        								        					
					NodeList nl = lNode.getChildNodes();
					           
					if(nl.item(0).getFirstChild().getNodeValue().equalsIgnoreCase("Итого")){	
					
						etap_2_service.reportValue = nl.item(1).getFirstChild().getNodeValue().trim();
						parseResult = "ok";
					 }
	            }
	            else{
	            	
	            	parseResult = "Пустой список XML!";
	            }
			}
			catch (Exception err ){
		    	
		       	 parseResult = err.getLocalizedMessage()+"!";
			    
			}
	       return parseResult;
		}
		
		/**
		 * Logs in over SOAP with the stored login and password and the device's UTC offset, then
		 * takes the session cookie from the response headers. It returns the ConnectToServerResult
		 * text, the fault text, a message when the result is missing, "Нет заголовка?!" when no
		 * headers came back, or the exception text.
		 */
		public static String connectToServer(Context context){
			String parseResult;
			cookie = "";
			try{
				
				TimeZone tz = TimeZone.getDefault();
				
				// The raw offset is in milliseconds and leaves out daylight saving, which is added
				// below only when it applies right now.
				long lTZ = tz.getRawOffset();
				
			    Date curDate = new Date(System.currentTimeMillis()); 
				
				if(tz.useDaylightTime() && tz.inDaylightTime(curDate)) 
				    lTZ += tz.getDSTSavings(); 
				
				// Milliseconds become minutes: UTC+2 with one hour of daylight saving gives
				// 7200000 + 3600000 = 10800000 ms, which is 180 minutes.
				lTZ = lTZ/(60*1000);
				
	        	org.ksoap2.serialization.SoapObject request=new org.ksoap2.serialization.SoapObject("http://gisserver.example/","ConnectToServer");
	    		
	    		org.ksoap2.serialization.PropertyInfo loginValue=new org.ksoap2.serialization.PropertyInfo();
	    	   	loginValue.setName("login");
	    		loginValue.setValue(prefs.getServerLogin(context));
	    		
	    		org.ksoap2.serialization.PropertyInfo passValue=new org.ksoap2.serialization.PropertyInfo();
	    	   	passValue.setName("pass");
	    		passValue.setValue(prefs.getServerPassword(context));
	    		
	    		org.ksoap2.serialization.PropertyInfo tzValue=new org.ksoap2.serialization.PropertyInfo();
	    	   	tzValue.setName("tz");
	    		// The sign is flipped, so zones east of UTC are sent as negative minutes; the
	    		// example above is sent as "-180".
	    		tzValue.setValue(Integer.toString((int)-lTZ));
	    		
	    		request.addProperty(loginValue);
	    		request.addProperty(passValue);
	    		request.addProperty(tzValue);
	    		
	    		org.ksoap2.serialization.SoapSerializationEnvelope envelope= new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
	    		
	    		envelope.dotNet=true;
	    		envelope.bodyOut=request;
	    		
	    		org.ksoap2.transport.HttpTransportSE androidHttp=new org.ksoap2.transport.HttpTransportSE(serviceUrl,timeoutMs);
		    		
	    		androidHttp.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	    		
	    		String url = "http://gisserver.example/ConnectToServer";

	    		// An empty header list is sent, and call returns the response headers, which the
	    		// loop below searches for the cookie.
	    		List headerList = androidHttp.call(url,envelope,new ArrayList());		    		
	    					    				
	    		if(headerList != null && headerList.size() > 0){
	    		
		            for (org.ksoap2.HeaderProperty headerProperty : (List<org.ksoap2.HeaderProperty>) headerList) {
		            	
		                String dummyKey = headerProperty.getKey();
		                
		                if(dummyKey != null){	                	 
			                // Any header whose key contains "cookie", such as Set-Cookie,
			                // overwrites the field with its whole value, so when there are several
			                // such headers the last one wins.
			                if(dummyKey.toLowerCase().contains("cookie")==true){	
			                	
			                	cookie = headerProperty.getValue();
			                }		                	
		                	
		                }
		                
		            }
		            
		            // The result text is read only when headers came back; without them the method
		            // reports the missing header instead.
		            parseResult = "";
					
		    		if (envelope.bodyIn instanceof org.ksoap2.SoapFault) {
		    			parseResult = ((org.ksoap2.SoapFault)envelope.bodyIn).faultstring;
		   			}
			    		
		    		if (envelope.bodyIn instanceof org.ksoap2.serialization.SoapObject) {
		    			org.ksoap2.serialization.SoapObject responseBody= (org.ksoap2.serialization.SoapObject)envelope.bodyIn;
		    			
		    			if(responseBody.hasProperty("ConnectToServerResult")){
		    	    		parseResult = responseBody.getProperty("ConnectToServerResult").toString();
		    	    	}
		    			else{
		    				parseResult = "Сервер вернул пустой SOAP!";
		    			}
			    		
		    		}		
		    			    		
		    		return parseResult;
	    		}
	    		
	    		// Reached when the transport returned no headers, so no cookie could be taken from
	    		// the reply.
	    		return "Нет заголовка?!";
			}
			catch (Exception err ){
		    	
		       	 return err.getLocalizedMessage()+"!";
			    
			}
		}
		
		
		/**
		 * HTTP login with the same three parameters as the SOAP login, sent as form fields for
		 * POST or as a query string for GET. The reply has its tags stripped and is returned
		 * trimmed. The session cookie is then rebuilt from the client's cookie store.
		 */
		public static String connectToServerHttp(Context context, boolean pHTTP_POST){
			String parseResult;
			cookie = "";
			try{
				
				TimeZone tz = TimeZone.getDefault();
				
				long lTZ = tz.getRawOffset();
				
			    Date curDate = new Date(System.currentTimeMillis()); 
				
				if(tz.useDaylightTime() && tz.inDaylightTime(curDate)) 
				    lTZ += tz.getDSTSavings(); 
				
				lTZ = lTZ/(60*1000);
				
								
				// Only this login sets connect and read timeouts; the other HTTP methods here
				// build DefaultHttpClient without these parameters.
				HttpParams lHttpParameters = new BasicHttpParams();
				int timeoutSocket = 60000;
				HttpConnectionParams.setConnectionTimeout(lHttpParameters, timeoutSocket);
				HttpConnectionParams.setSoTimeout(lHttpParameters, timeoutSocket);
				
				DefaultHttpClient httpClient = new DefaultHttpClient(lHttpParameters);
				
				HttpResponse httpResponse;
				
				if(pHTTP_POST){
					
					HttpPost httpPost = new HttpPost((etap_2_service.serviceBaseUrl+"ConnectToServer"));
			        
			        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			        nameValuePairs.add(new BasicNameValuePair("login",prefs.getServerLogin(context)));
			        nameValuePairs.add(new BasicNameValuePair("pass",prefs.getServerPassword(context)));
			        // Same offset rule as the SOAP login: minutes, sign flipped, e.g. UTC+3 in
			        // effect is sent as "-180".
			        nameValuePairs.add(new BasicNameValuePair("tz",Long.toString(-lTZ)));
			        
			        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
					
			        httpResponse = httpClient.execute(httpPost);
				}
				else{
					
					String lURL=  etap_2_service.serviceBaseUrl+"ConnectToServer" +"?login="+URLEncoder.encode(prefs.getServerLogin(context),HTTP.UTF_8);
					lURL=  lURL +"&pass="+URLEncoder.encode(prefs.getServerPassword(context),HTTP.UTF_8);
					lURL=  lURL +"&tz="+URLEncoder.encode(Long.toString(-lTZ),HTTP.UTF_8);
					
					HttpGet httpGet = new HttpGet(lURL);
					httpResponse = httpClient.execute(httpGet);
				}
										
				parseResult = readEntity(httpResponse.getEntity());
				
				parseResult = parseResult.replaceAll("\\<.*?\\>", "");
				parseResult = parseResult.trim();
				
				// Each DefaultHttpClient keeps its own cookie store, so the cookies are copied
				// into the static field for the clients that later calls create. For example,
				// cookies A=1 and B=2 give "A=1; B=2".
				List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		      
				for(int i=0;i<cookies.size();i++){
					// The "; " separator goes in only from the second cookie on, so the result has
					// no leading separator.
					if(cookie.length()>0){ cookie = cookie + "; "; }
					cookie = cookie + cookies.get(i).getName()+"="+cookies.get(i).getValue(); 
				}
				
				return parseResult;
			}
			catch (Exception err ){
		    	
		       	 return err.getLocalizedMessage()+"!";
			    
			}
		}
		
		
		
		/**
		 * Requests a "route" report and fills three outputs: reportValue from the first data
		 * element's length attribute, routePoints from the zone elements, and the SOAP_GetRoute
		 * table (through saveRoute) from the p elements. It returns "ok" plus the bounds, a "no
		 * route data" message with the date range when there are no p elements, the tag-stripped
		 * reply when it is not XML, or the exception text.
		 */
		public static String getRouteReport(Context context, boolean pHTTP_POST,int pobjID, String pvalue1, String pvalue2){
			String parseResult="";
			
	        try{
	        	
	        	DefaultHttpClient httpClient = new DefaultHttpClient();
				
				HttpResponse httpResponse;
				
				if(pHTTP_POST){
					
						HttpPost httpPost = new HttpPost((etap_2_service.serviceBaseUrl+"GetReport"));
						httpPost.setHeader("Cookie", cookie);
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				        nameValuePairs.add(new BasicNameValuePair("id",Integer.toString(pobjID)));
				        nameValuePairs.add(new BasicNameValuePair("report_type","route"));
				        nameValuePairs.add(new BasicNameValuePair("from_date",pvalue1));
				        nameValuePairs.add(new BasicNameValuePair("to_date",pvalue2));
				        
				        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
						
					httpResponse = httpClient.execute(httpPost);
				}
				else{
					
						
						String lURL=  etap_2_service.serviceBaseUrl+"GetReport" +"?id="+ URLEncoder.encode(Long.toString(pobjID),HTTP.UTF_8);
						lURL=  lURL +"&report_type="+ URLEncoder.encode("route",HTTP.UTF_8);
						lURL=  lURL +"&from_date="+ URLEncoder.encode(pvalue1,HTTP.UTF_8);
						lURL=  lURL +"&to_date="+ URLEncoder.encode(pvalue2,HTTP.UTF_8);
						
						HttpGet httpGet = new HttpGet(lURL);
						httpGet.setHeader("Cookie", cookie);

					httpResponse = httpClient.execute(httpGet);
				}
				
				String lXML = EntityUtils.toString(httpResponse.getEntity());
				
				if(lXML==null){
					
					parseResult=context.getString(R.string.error) + " : NULL!"; 
				}
				else{
				
					// A reply that does not start with an XML declaration is treated as error text
					// and returned with its tags removed.
					if(lXML.startsWith("<?xml")==false){ //обработка ошибки
					   
						lXML = lXML.replaceAll("\\<.*?\\>", "");
						lXML = lXML.trim();
						
						parseResult=lXML;
					}
					else{
						
						DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = builderFactory.newDocumentBuilder();
						InputSource is = new InputSource(new StringReader(lXML));
						
						Document lNeedTable = builder.parse(is);
						
						NodeList ltable =  lNeedTable.getElementsByTagName("data");
						
						if(ltable!=null && ltable.getLength()>0){
							
							// getNamedItem returns null when the attribute is missing, and the
							// resulting exception ends the whole parse through the outer catch.
							etap_2_service.reportValue = ltable.item(0).getAttributes().getNamedItem("length").getNodeValue();	
						}
						
						ltable =  lNeedTable.getElementsByTagName("zone");
						
						if(ltable!=null && ltable.getLength()>0){
						
							// A new list replaces the previous route points only when the reply
							// has zone elements; otherwise the old list stays.
							etap_2_service.routePoints = new ArrayList();
							
							for (int i=0;i<ltable.getLength();i++) {
		 		                
		 		                ParkingSpot lPS = new ParkingSpot();
		 		                NamedNodeMap nnm=ltable.item(i).getAttributes();
		 		                
		 		                lPS.name=nnm.getNamedItem("time").getNodeValue();
		 		                
		 		                // Commas become dots so that values written with a comma decimal
		 		                // separator still parse; for example "30,52" becomes 30.52.
		 		                lPS.longitude=Double.parseDouble(nnm.getNamedItem("lng").getNodeValue().trim().replace(",", "."));
		 		                lPS.latitude=Double.parseDouble(nnm.getNamedItem("lat").getNodeValue().trim().replace(",", "."));
		 		                
		 		                etap_2_service.routePoints.add(lPS);
		 		                
		 					}
						}											
						
						ltable =  lNeedTable.getElementsByTagName("p");
						
						if(ltable!=null && ltable.getLength()>0){
						
			                // Only the p points go into SOAP_GetRoute and the returned bounds; the
			                // zone points are kept only in routePoints.
			                List<ParkingSpot> vector = new ArrayList();  		                			                			                
			                
			                for (int i=0;i<ltable.getLength();i++) {
			 		                
			 		                ParkingSpot lPS = new ParkingSpot();
			 		                
			 		                NamedNodeMap nnm=ltable.item(i).getAttributes();
			 		                
			 		                // The t attribute is read as seconds: times 1000 for
			 		                // milliseconds, plus the zone's raw offset without daylight
			 		                // saving. For example, t=3600 in a UTC+2 zone gives 3600000 +
			 		                // 7200000 = 10800000 ms, which DateFormat then formats in the
			 		                // device's local zone using a 1–24 hour (kk).
			 		                lPS.name=(String) DateFormat.format("dd.MM.yy kk:mm:ss", Long.parseLong(nnm.getNamedItem("t").getNodeValue())*1000+ TimeZone.getDefault().getRawOffset());
			 		                
			 		                // The y attribute goes into longitude and x into latitude,
			 		                // while speed comes from s.
			 		                lPS.longitude=Double.parseDouble(nnm.getNamedItem("y").getNodeValue().trim().replace(",", "."));
			 		                lPS.latitude=Double.parseDouble(nnm.getNamedItem("x").getNodeValue().trim().replace(",", "."));
			 		                lPS.speed=Double.parseDouble(nnm.getNamedItem("s").getNodeValue().trim().replace(",", "."));
			 		                
			 		                vector.add(lPS);
			 		        }
							 					
			                double[] mMinMax = saveRoute(vector);
				                
			                if(mMinMax!=null){
			                	
			                	// The four bounds are joined by spaces after "ok": minimum and
			                	// maximum longitude, then minimum and maximum latitude, e.g. "ok
			                	// 30.1 30.9 50.2 50.6".
			                	parseResult =  "ok"+ " " + Double.toString(mMinMax[0]) + " " + Double.toString(mMinMax[1]) + " " + Double.toString(mMinMax[2]) + " " + Double.toString(mMinMax[3]);  
			                }
			                else{
			                	parseResult=context.getString(R.string.no_route_data_loads) + "\n (" + pvalue1 + " - " + pvalue2 + ")"; 
			                }
						}
						else{
							
			                	parseResult=context.getString(R.string.no_route_data_loads) + "\n (" + pvalue1 + " - " + pvalue2 + ")"; 
						}   
					}
				}
	        	
	        }	
	        catch (Exception err ){
		    	
		       	 parseResult = err.getLocalizedMessage()+"!";
			    
	        }
	       return parseResult;
		}
		
		/**
		 * Reads the whole entity into a string 1024 characters at a time, using the platform
		 * default charset because the reader is given none. On a read error it logs and returns
		 * the exception message plus "!", and callers then parse that text as if it were the
		 * reply.
		 */
		public static String readEntity(HttpEntity pHttpEntity){
			
			StringBuilder sb = new StringBuilder();
			
			try{
											
				InputStream is = pHttpEntity.getContent();															
				
				Reader in = new InputStreamReader(is);
				
				int size=0;
				char[] buffer = new char[1024];
								
				while ((size = in.read(buffer)) != -1) {
					    sb.append(buffer, 0, size);
				}
				
				in.close();
							    
				
			} catch (Exception e)
			{
				gps_timer.logAsync("Ошибка myGetResponseBody: "+e.getLocalizedMessage(), 82);
				return e.getLocalizedMessage()+"!";
			}
			
			return sb.toString();
			
		}
		
/**
 * Works like readEntity, but unpacks gzip when Content-Encoding says so, and after each chunk
 * reports whole kilobytes read so far to ubTaskSync; for example, 2500 characters reports 2.
 * ubTaskSync must be non-null, otherwise the first chunk throws and an error string is returned.
 */
public static String readResponseBody(HttpResponse hr, UbTaskSync ubTaskSync){
			
			StringBuilder sb = new StringBuilder();
			
			try{
				
				InputStream is = hr.getEntity().getContent();

                // Проверка — не влетел gzip
                Header h = hr.getFirstHeader("Content-Encoding");
                // The gzip stream wraps the raw stream before the Reader is built, so
                // decompression happens before character decoding.
                if (h!=null) {
                    if (h.getValue().equalsIgnoreCase("gzip")) {
                    	is = new GZIPInputStream(is);
                    }
                }
				
				Reader in = new InputStreamReader(is);																		
				
				int size=0;
				char[] buffer = new char[1024];
				
				while ((size = in.read(buffer)) != -1) {
					sb.append(buffer, 0, size);
					// The progress figure counts characters, not bytes, so for multi-byte text it
					// differs from the downloaded size.
					ubTaskSync.reportLoadProgress(sb.length()/1024);
				}
				
				in.close();
								
				
			} catch (Exception e)
			{
				gps_timer.logAsync("Ошибка myGetResponseBody: "+e.getLocalizedMessage(), 82);
				return e.getLocalizedMessage()+"!";
			}
			
			return sb.toString();
			
		}
		
		/** Ends the session over the server API setting: 1 and 2 are HTTP with a false or true flag, any other value SOAP. */
		public static String disconnectVia(int api){
			if(api == 1) return disconnect(false);
			if(api == 2) return disconnect(true);
			return disconnect();
		}
		
		/**
		 * HTTP form of Disconnect, sending the placeholder parameter a=temp and the cookie. The
		 * reply has its tags stripped and is trimmed; an empty remainder becomes "ok", and any
		 * other text is returned as is.
		 */
		public static String disconnect(boolean pHTTP_POST){
						
			String parseResult="";
			
	        try{
	        	DefaultHttpClient httpClient = new DefaultHttpClient();
				
				HttpResponse httpResponse;
				
				if(pHTTP_POST){
					
						HttpPost httpPost = new HttpPost((etap_2_service.serviceBaseUrl+"Disconnect"));
						httpPost.setHeader("Cookie", cookie);
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				        nameValuePairs.add(new BasicNameValuePair("a","temp"));
				        		        
				        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
						
						httpResponse = httpClient.execute(httpPost);
				}
				else{
					
							String lURL=  etap_2_service.serviceBaseUrl+"Disconnect" +"?a="+ URLEncoder.encode("temp",HTTP.UTF_8);
							
							HttpGet httpGet = new HttpGet(lURL);
							httpGet.setHeader("Cookie", cookie);
	
						httpResponse = httpClient.execute(httpGet);
				}
								
				String lXML = readEntity(httpResponse.getEntity());
								
				lXML = lXML.replaceAll("\\<.*?\\>", "");
				
				lXML = lXML.trim();
				
				parseResult = lXML;
				
				if(parseResult.length()==0){
					parseResult = "ok";
				}
	        	
	        }	
	        catch (Exception err ){
		    	
	        	parseResult = err.getLocalizedMessage()+"!";
		    
	        }
	       return parseResult;
		}
		
		/**
		 * Downloads the alarm events between two date strings and inserts each Table1 row into
		 * SOAP_AlarmTable, tagged with the current login. A row with need_alert=1 raises a
		 * notification only when no stored row with the same vehicle number and start date already
		 * has that flag. After the rows are inserted it broadcasts "com.refresh.ui" and returns
		 * "ok"; a non-XML reply is returned with a "not decoded" prefix.
		 */
		String getRequestedAlarmTable(boolean pHTTP_POST, String pFromDate, String pToDate){
			
			String parseResult="";
			
			try{
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				
				HttpResponse httpResponse;
				
				if(pHTTP_POST){
					
						HttpPost httpPost = new HttpPost((etap_2_service.serviceBaseUrl+"GetRequestedAlarmTable"));
						httpPost.setHeader("Cookie", cookie);
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				        nameValuePairs.add(new BasicNameValuePair("from_date",pFromDate));
				        nameValuePairs.add(new BasicNameValuePair("to_date",pToDate));
				        
				        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
						
						httpResponse = httpClient.execute(httpPost);
				}
				else{
					
							String lURL=  etap_2_service.serviceBaseUrl+"GetRequestedAlarmTable" +"?from_date="+ URLEncoder.encode(pFromDate,HTTP.UTF_8);
							lURL=  lURL +"&to_date="+ URLEncoder.encode(pToDate,HTTP.UTF_8);
							
							HttpGet httpGet = new HttpGet(lURL);
							httpGet.setHeader("Cookie", cookie);
	
						httpResponse = httpClient.execute(httpGet);
				}
				
				
				String lRespBody = EntityUtils.toString(httpResponse.getEntity());
				
				// Any reply containing "?xml" in any case is parsed; all other text goes back to
				// the caller inside the message.
				if(lRespBody.toLowerCase().contains("?xml")){
					
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		            DocumentBuilder builder = factory.newDocumentBuilder();
		            
		            InputSource is = new InputSource(new StringReader(lRespBody));
		            
		            Document lNeedTable = builder.parse(is);
		            
		            NodeList ltable =  lNeedTable.getElementsByTagName("Table1");
		            
		            for(int i=0; i<ltable.getLength(); i++){
		            	
		            	NodeList nl = ltable.item(i).getChildNodes();
		            	
		            	// Per-row fields start as null or 0; an element that is missing or empty
		            	// leaves its field at that default in the stored row.
		            	String lAvtoNumber=null, lMessage=null,lInfo=null,lValue=null;
		            	int need_alert = 0;
		            	double lLon = 0;
		            	double lLat = 0;
		            	
		            	String lStart = null;
		            	String lFinish = null;
		            	
		            	// Start and end dates are rewritten into this pattern before storing, and
		            	// the duplicate check below compares date_begin as text in the same form.
		            	SimpleDateFormat lInputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		            	
		            	String lAddress=null;
		            	int lEventID=0;
						int lPriority=0; 
						int lObjectID=0;
						String lComment=null;
						
		            	
		            	for(int j=0; j<nl.getLength(); j++){
		            		
		            		try{
		            		
			            		// An empty element has no child node and is skipped, so its field
			            		// keeps its default.
			            		if(nl.item(j).getFirstChild()==null){
			            			continue;
			            		}
			            		
			            		String lNodeName = nl.item(j).getNodeName();
			            		
			            		if(lNodeName.equalsIgnoreCase("id")){
			            			
			            			lEventID = Integer.parseInt(nl.item(j).getFirstChild().getNodeValue());
			            		}
			            		else if(lNodeName.equalsIgnoreCase("A1")){
			            			
			            			String lTag = nl.item(j).getFirstChild().getNodeValue();
			            			
			            			if(lTag.equalsIgnoreCase("I")){
			            				
			            				lPriority = 0;
			            			}
			            			else if(lTag.equalsIgnoreCase("S")){
			            				
			            				lPriority = 1;
			            			}
			            			else if(lTag.equalsIgnoreCase("C")){
			            				
			            				lPriority = 2;
			            			}
			            			
			            			
			            		}
			            		else if(lNodeName.equalsIgnoreCase("A4")){
			            			lStart = nl.item(j).getFirstChild().getNodeValue();
			            			
			            			// The input pattern is chosen by length: 19 characters are
			            			// read as dd.MM.yyyy HH:mm:ss and 17 as dd.MM.yy HH:mm:ss,
			            			// both rewritten as yyyy-MM-dd HH:mm:ss. Any other length is
			            			// stored unchanged.
			            			if(lStart.length()==19){
			            				lStart = lInputDateFormat.format(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(lStart));
			            			}
			            			else if(lStart.length()==17){
			            				
			            				lStart = lInputDateFormat.format(new SimpleDateFormat("dd.MM.yy HH:mm:ss").parse(lStart));
			            			}
			            			
			            		}
			            		else if(lNodeName.equalsIgnoreCase("A5")){
			            			lFinish = nl.item(j).getFirstChild().getNodeValue();
			            			
			            			if(lFinish.length()==19){
			            				lFinish = lInputDateFormat.format(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(lFinish));
			            			}
			            			else if(lFinish.length()==17){
			            				
			            				lFinish = lInputDateFormat.format(new SimpleDateFormat("dd.MM.yy HH:mm:ss").parse(lFinish));
			            			}
			            			
			            		}
			            		else if(lNodeName.equalsIgnoreCase("avto_id")){
			            			
			            			lObjectID = Integer.parseInt(nl.item(j).getFirstChild().getNodeValue());
			            			
			            		}
			            		else if(lNodeName.equalsIgnoreCase("A2")){
			            			
			            			lAvtoNumber = nl.item(j).getFirstChild().getNodeValue();
			            			
			            		}
			            		else if(lNodeName.equalsIgnoreCase("A3")){
			            			
			            			lComment = nl.item(j).getFirstChild().getNodeValue();
			            			
			            		}
			            		else if(lNodeName.equalsIgnoreCase("A6")){
			            			lMessage = nl.item(j).getFirstChild().getNodeValue();
			            			
			            		}
			            		else if(lNodeName.equalsIgnoreCase("info")){
			            			
			            			lInfo = nl.item(j).getFirstChild().getNodeValue();		            			
			            		}
			            		else if(lNodeName.equalsIgnoreCase("value")){
			            			
			            			lValue = nl.item(j).getFirstChild().getNodeValue();		            			
			            		}
			            		else if(lNodeName.equalsIgnoreCase("need_alert")){
			            			
			            			need_alert = Integer.parseInt(nl.item(j).getFirstChild().getNodeValue());		            			
			            		}
			            		else if(lNodeName.equalsIgnoreCase("address")){
			            			lAddress = nl.item(j).getFirstChild().getNodeValue();
			            			
			            		}
			            		else if(lNodeName.equalsIgnoreCase("longitude")){
			            			lLon = Double.parseDouble(nl.item(j).getFirstChild().getNodeValue());
			            			
			            		}
			            		else if(lNodeName.equalsIgnoreCase("latitude")){
			            			lLat = Double.parseDouble(nl.item(j).getFirstChild().getNodeValue());
			            			
			            		}
		            		}
		            		catch(Exception e){
		            			// A field that fails to parse, such as a non-numeric id, is logged
		            			// and skipped; the row is still stored with its other fields.
		            			gps_service.sendLog("XML parser: "+e.getLocalizedMessage(), 0);
		            		}
		            		
		            	}
		            	
		            	// A lone "-" means no value: the comment becomes an empty string and the
		            	// address becomes null.
		            	if(lComment!=null&&lComment.equalsIgnoreCase("-")){lComment="";}
		            	if(lAddress!=null&&lAddress.equalsIgnoreCase("-")){lAddress=null;}
		            	
		            	// The check runs before this row is inserted, so it only sees rows stored
		            	// by earlier downloads or earlier rows of this reply.
		            	if(need_alert==1 && lAvtoNumber!=null && lStart!=null){
		            		
		                	// Single quotes are doubled so the values can sit inside the SQL
		                	// string literals.
		                	String lQuery = "SELECT COUNT(*) FROM SOAP_AlarmTable WHERE avto_number='"+lAvtoNumber.replaceAll("'", "''")+"' AND date_begin='"+lStart.replaceAll("'", "''")+"' AND need_alert=1";
		                	if(AppUtils.queryInt(AppUtils.dbHelper, lQuery).intValue()==0){
		                		// The second argument is the priority plus 14, giving 14, 15 or
		                		// 16; the text is the events label and the vehicle number, with
		                		// the message on a new line when there is one.
		                		AppUtils.showNotification(getApplicationContext(), lPriority + 14,  getString(R.string.events) + ": " + lAvtoNumber + ((lMessage!=null)?("\n" + lMessage):""));
		                	}
		                	
		            	}
		            	
		            	ContentValues cv = new ContentValues();
		            	cv.put("event_id", lEventID);
		            	cv.put("priority", lPriority);
		            	cv.put("avto_id", lObjectID);
		            	cv.put("avto_number", lAvtoNumber);
		            	cv.put("probe_name", lComment);
		            	cv.put("message", lMessage);
		            	cv.put("info", lInfo);
		            	cv.put("value", lValue);
		            	cv.put("info", lInfo);		            	
		            	cv.put("need_alert",need_alert );
		            	cv.put("longitude",lLon );
		            	cv.put("latitude",lLat );
		            	cv.put("address",lAddress );
		            	cv.put("date_begin", lStart);
		            	cv.put("date_end",lFinish);		            	
		            	
		            	// The current login is stored with each row, linking the events to the
		            	// account that downloaded them.
		            	cv.put("login",prefs.getServerLogin(getApplicationContext()));
		            	
		            	AppUtils.dbHelper.getWritableDatabase().insert("SOAP_AlarmTable", null, cv);
		            }
		            
		            parseResult="ok";
		            
		            // The broadcast is sent once, after all rows are inserted, so screens reload
		            // once per download.
		            sendBroadcast(new Intent("com.refresh.ui"));
					
				}
				else{
					parseResult=getString(R.string.server_answer_not_decoded) + ": "+ lRespBody;
				}
				
			}
			catch (Exception err ){
			    	
			       	 parseResult = err.getLocalizedMessage()+"!";
				    
			}
			return parseResult;
			
		}
		
		/**
		 * Fetches the object list over HTTP: the full list from GetAllObjects, or
		 * UpdateObjectsInfo when pUPDATE is set. Each ObjTree element becomes a MonitoredVehicle,
		 * and the list goes to saveObjects; pUPDATE also tells saveObjects not to delete rows that
		 * are absent from the reply. It returns "ok" or the exception text.
		 */
		String updateObjects(boolean pHTTP_POST, boolean pUPDATE){
			
				List<MonitoredVehicle> vector = null;
				
				try{
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
					
					HttpResponse httpResponse;
					
					String lURLPart = "GetAllObjects";
					
					if(pUPDATE){
						lURLPart = "UpdateObjectsInfo";
					}
									
					if(pHTTP_POST){
						
							HttpPost httpPost = new HttpPost((etap_2_service.serviceBaseUrl+lURLPart));
							httpPost.setHeader("Cookie", cookie);
							
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					        nameValuePairs.add(new BasicNameValuePair("a","temp"));
					        		        
					        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
							
							httpResponse = httpClient.execute(httpPost);
					}
					else{
						
							String lURL=  etap_2_service.serviceBaseUrl+lURLPart +"?a="+ URLEncoder.encode("temp",HTTP.UTF_8);
							
							HttpGet httpGet = new HttpGet(lURL);
							httpGet.setHeader("Cookie", cookie);

						httpResponse = httpClient.execute(httpGet);
					}
					
					HttpEntity httpEntity= httpResponse.getEntity();
					
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		            DocumentBuilder builder = factory.newDocumentBuilder();
		            // The DOM parser reads the entity stream directly; a reply that is not XML
		            // makes parse throw, and the method returns the exception text.
		            Document lNeedTable = builder.parse(httpEntity.getContent()); 
		            
		            NodeList ltable =  lNeedTable.getElementsByTagName("ObjTree");
		            
		            vector = new ArrayList();    
		            
		            for(int i=0; i<ltable.getLength(); i++){
		            	
		            	NodeList nl = ltable.item(i).getChildNodes();
		            	
		            	MonitoredVehicle objInfo = new MonitoredVehicle(this, (byte) 0);
		            	
		            	for(int j=0; j<nl.getLength(); j++){
		            		try{	
							    
								String lTagName = nl.item(j).getNodeName().toLowerCase();
								
								// Tags are matched by substring of the lower-cased name, and a
								// later matching child overwrites an earlier value.
								if(lTagName.contains("id")){   									 					
				 					objInfo.id=Integer.parseInt(nl.item(j).getFirstChild().getNodeValue());
								}
								
								if(lTagName.contains("lon")){   									 					
				 					objInfo.lon=Double.parseDouble(nl.item(j).getFirstChild().getNodeValue());
								}
								
								if(lTagName.contains("lat")){   						         						
				 					objInfo.lat=Double.parseDouble(nl.item(j).getFirstChild().getNodeValue());
				 				}
				 				if(lTagName.contains("name")){		 					
				 					// Single quotes are removed from name and group because
				 					// saveObjects places these values directly inside SQL
				 					// literals.
				 					objInfo.name=nl.item(j).getFirstChild().getNodeValue().trim().replace("'","");
								}
				 				if(lTagName.contains("group")){		 					
				 					objInfo.group=nl.item(j).getFirstChild().getNodeValue().trim().replace("'","");
								}
				 				
				 				if(lTagName.contains("image")){                              
				 					objInfo.image=nl.item(j).getFirstChild().getNodeValue().trim();
								}
				 						
				 			}catch(Exception e){
				 				gps_service.sendLog("XML parser: "+e.getLocalizedMessage(), 180);
				 			}
						 }
		            	
		            	// Objects without a positive id, meaning missing or unparsable, are left
		            	// out of the list.
		            	if(objInfo.id>0){ vector.add(objInfo);}
		            	
		            }
					
		            saveObjects(vector, pUPDATE);
		            
		            return "ok";
		            
				}
				catch (Exception err ){
			    	
			       	 return err.getLocalizedMessage()+"!";
				    
				}
		        
		}
		
		/**
		 * Parses the text form of a SOAP GetAllObjects result, in which each object appears as
		 * "ObjTree=anyType{ID=...; name=...; ...};". Each block runs from its marker to the next
		 * "};", and each field is the text between "key=" and the following ";". For example,
		 * "ObjTree=anyType{ID=7; name=Truck; Lon=30.5; Lat=50.4; };" gives id 7, name "Truck", lon
		 * 30.5 and lat 50.4. A field that fails keeps its default, but the vehicle is still added.
		 */
		private List parseObjTree(String pContent){
			
			List<MonitoredVehicle> vector = new ArrayList();
			
			int index_begin, index_end, index_end_temp, index_begin_calc;
			
			index_begin = pContent.indexOf("ObjTree=anyType{ID");
			
			while(index_begin>0){
				index_end = pContent.indexOf("};",index_begin+1);
				if(index_end>0){
					
					// The block ends just before "};", so the last field still has its own ";" and
					// can be cut like the others.
					String semTree = pContent.substring(index_begin, index_end);
					
					MonitoredVehicle vh = new MonitoredVehicle(this, (byte) 0);
					
					//ID
					try{
						
						// A missing key makes indexOf return -1, and the offset then points into
						// the wrong text; the parse usually fails and the try leaves the default
						// value.
						index_begin_calc = semTree.indexOf("ID=")+3;
						index_end_temp = semTree.indexOf(";",index_begin_calc);
						
						vh.id = Integer.parseInt(semTree.substring(index_begin_calc,index_end_temp));
						
					}
	  				catch (Exception e){
	  							}
	  				
	  				//Direction
					try{
						
						index_begin_calc = semTree.indexOf("Direction=")+10;
						index_end_temp = semTree.indexOf(";",index_begin_calc);
						
					}
	  				catch (Exception e){
	  							}
					
					//name
					try{
						
						index_begin_calc = semTree.indexOf("name=")+5;
						index_end_temp = semTree.indexOf(";",index_begin_calc);
						
						vh.name = semTree.substring(index_begin_calc,index_end_temp).trim().replace("'","");
						
					}
				catch (Exception e){
							}
					
					//group
					try{
						
						index_begin_calc = semTree.indexOf("group=")+6;
						index_end_temp = semTree.indexOf(";",index_begin_calc);
						
						vh.group = semTree.substring(index_begin_calc,index_end_temp).trim().replace("'","");
						
					}catch (Exception e){
									}
					
					//image
					try{
						
						index_begin_calc = semTree.indexOf("image=")+6;
						index_end_temp = semTree.indexOf(";",index_begin_calc);
						
						vh.image = semTree.substring(index_begin_calc,index_end_temp).trim();
						
					}catch (Exception e){
									}
					
					//Lon
					try{
						
						index_begin_calc = semTree.indexOf("Lon=")+4;
						index_end_temp = semTree.indexOf(";",index_begin_calc);
						
						vh.lon = Double.parseDouble(semTree.substring(index_begin_calc,index_end_temp).trim());
						
					}
					catch (Exception e){
								}
					
					//Lat
					try{
						
						index_begin_calc = semTree.indexOf("Lat=")+4;
						index_end_temp = semTree.indexOf(";",index_begin_calc);
						
						vh.lat = Double.parseDouble(semTree.substring(index_begin_calc,index_end_temp).trim());
						
					}
					catch (Exception e){
								}
					
					vector.add(vh);
					
				}
				// The next search starts at the end of the block just read, using the shorter
				// marker without "ID".
				index_begin = pContent.indexOf("ObjTree=anyType{",index_end); 
			}
			
			
			return vector;
			
		}
		
		/**
		 * Dispatches on the "command" extra. Commands 1 and 5–10 each start their task on the
		 * thread-pool executor unless the previous instance is still RUNNING, in which case they
		 * only log. Command 2 starts a thread running UpdateCheckRunnable. Command 99 re-selects
		 * the server URLs and, unless a connection is in progress, starts a ServiceSessionRunnable
		 * thread. Other values do nothing.
		 */
		private void handleCommand(Intent intent){
			int cmd = 0;
			try{
				
				// A null intent, which onStartCommand receives after a sticky restart, throws
				// here; the catch logs it and cmd stays 0, so nothing runs.
				cmd = intent.getIntExtra("command", 0);
				switch(cmd){
				
					case 1:
						
						// The null check only gives getStatus an object on first use; a fresh task
						// is still built before executing, because an AsyncTask instance can run
						// only once.
						if(objectsTask==null){
							objectsTask=new ObjectsTask(this, (byte) 0);
						}
						
						if(objectsTask.getStatus() != AsyncTask.Status.RUNNING){
							objectsTask = new ObjectsTask(this, (byte) 0);
							objectsTask.context = getApplicationContext();
				   			objectsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
				    	}
						else{
							gps_timer.logAsync("Идет отсылка!",0);
						}
						
						break;
					
					case 2:
						new Thread(new UpdateCheckRunnable(this)).start();
						break;
						
					case 5:
						
						if(optimizeTask==null){
							optimizeTask = new DbCleanupTask(this, (byte) 0);
						}
						
						if(optimizeTask.getStatus() != AsyncTask.Status.RUNNING){
							optimizeTask = new DbCleanupTask(this, (byte) 0);
							optimizeTask.context = getApplicationContext();
							optimizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
						}
						else{
							gps_timer.logAsync("Идет оптимиз.!",0);
						}
						break;
					
					case 6:
						//Запускаем обновление отправленных сообщений
						if(syncMessagesTask==null){
							syncMessagesTask = new MessageSyncTask(getApplicationContext(), false);
						}
						
						if(syncMessagesTask.getStatus() != AsyncTask.Status.RUNNING){
							syncMessagesTask = new MessageSyncTask(getApplicationContext(), false);
							syncMessagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						}
						else{
							gps_timer.logAsync("Идет синхр. сообщ.!",0);
						}
						break;
	
					case 7:
						//Запускаем обновление отправленных звонков
						if(syncCallsTask==null){
							syncCallsTask = new CallSyncTask(getApplicationContext());
						}
						
						if(syncCallsTask.getStatus() != AsyncTask.Status.RUNNING){
							syncCallsTask = new CallSyncTask(getApplicationContext());
							syncCallsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						}
						else{
							gps_timer.logAsync("Идет синхр. звон.!",0);
						}			
						break;
					
					case 8:
						//Запускаем обновление отправленных заданий
						if(syncTasksTask==null){
							syncTasksTask = new TradeTaskSync(getApplicationContext(), false);
						}
						
						if(syncTasksTask.getStatus() != AsyncTask.Status.RUNNING){
							syncTasksTask = new TradeTaskSync(getApplicationContext(), false);
							syncTasksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						}
						else{
							gps_timer.logAsync("Идет синхр. заданий!",0);
						}			
						break;
						
					case 9:
						//Запускаем обновление отправленного учета
						if(syncAccountingTask==null){
							syncAccountingTask = new CostSyncTask(getApplicationContext(), false);
						}
						
						if(syncAccountingTask.getStatus() != AsyncTask.Status.RUNNING){
							syncAccountingTask = new CostSyncTask(getApplicationContext(), false);
							syncAccountingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						}
						else{
							gps_timer.logAsync("Идет синхр. учета!",0);
						}			
						break;
						
					case 10:
						if(syncUkrBorgTask==null){
							syncUkrBorgTask = new UbTaskSync(getApplicationContext(), false);
						}
						
						if(syncUkrBorgTask.getStatus() != AsyncTask.Status.RUNNING){
							syncUkrBorgTask = new UbTaskSync(getApplicationContext(), false);
							syncUkrBorgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						}
						else{
							gps_timer.logAsync("Идет синхр. УкрБорг!",0);
						}			
						break;
						
					default:
						break;
				}
			}
			catch(Exception eee){
				gps_timer.logAsync("Ош.стар.U-service: ",0);
			}
			
	        // Command 99 is handled outside the switch and after the catch, so it runs even when
	        // the switch threw after cmd was read.
	        if(cmd == 99){
	        	// The URLs are refreshed before connecting, so a changed server choice takes
	        	// effect for this session.
	        	setServerUrls(this.getApplicationContext());
	        	if(etap_2_service.connecting==true){
	        		gps_timer.logAsync("[К] Уже идет соединение...", 2072);
	        	}
	        	else{
	        		new Thread(new ServiceSessionRunnable(this)).start();
	        	}
	        }
			
		}

		// Picks the service URLs for the configured server
		public static void setServerUrls(Context pcontext){
			// Sets the endpoint fields from home.serverIndex; index 2 and the default case also
			// read prefs.getControlServers. Some branches set only serviceBaseUrl, leaving
			// serviceUrl, which the SOAP calls use, at whatever it held before.
			switch (home.serverIndex) {
			
				case 40:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(40) + "/WebServer/Service1.asmx/";
						serviceUrl =  "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(40) + "/WebServer/Service1.asmx";
						
						break;
						
					case 33:
							serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(192) + Character.toString('.') + Integer.toString(168) + Character.toString('.') + Integer.toString(252) + Character.toString('.') + Integer.toString(140) +  "/WebServer/Service1.asmx/";
							serviceUrl =  "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(192) + Character.toString('.') + Integer.toString(168) + Character.toString('.') + Integer.toString(252) + Character.toString('.') + Integer.toString(140) + "/WebServer/Service1.asmx";
							
							break;
				
					case 28:
							serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(28) + "/WebServer/Service1.asmx/";
							serviceUrl =  "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(28) + "/WebServer/Service1.asmx";
							
							break;
				
					case 27:
							serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(27) + "/WebServer/Service1.asmx/";
							serviceUrl =  "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(27) + "/WebServer/Service1.asmx";
							
							break;
										
					case 25:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(25) + "/WebServer/Service1.asmx/";
						serviceUrl =  "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(25) + "/WebServer/Service1.asmx";
						
						break;
						
					case 24:
							serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(24) + "/WebServer/Service1.asmx/";
							serviceUrl =  "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(24) + "/WebServer/Service1.asmx";
							
							break;
							
					case 23:
							serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(2) + "/WebServer/Service1.asmx/";
							serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(2) + "/WebServer/Service1.asmx";
							
							break;
								
					case 22:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/') +Integer.toString(203) + Character.toString('.') + Integer.toString(0) +  Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(22) +  "/WebServer/Service1.asmx/";
						serviceUrl =  "ht"+Character.toString('t') + "p:/"+Character.toString('/')+Integer.toString(203) + Character.toString('.') + Integer.toString(0) +  Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(22) + "/WebServer/Service1.asmx";
						
						break;
						
					case 21:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/') +Integer.toString(203) + Character.toString('.') + Integer.toString(0) +  Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(21) +  "/WebServer/Service1.asmx/";
						serviceUrl =  "ht"+Character.toString('t') + "p:/"+Character.toString('/')+Integer.toString(203) + Character.toString('.') + Integer.toString(0) +  Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(21) + "/WebServer/Service1.asmx";
						
						break;
						
					case 20:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/') +Integer.toString(203) + Character.toString('.') + Integer.toString(0) +  Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(20) +  "/WebServer/Service1.asmx/";
						serviceUrl =  "ht"+Character.toString('t') + "p:/"+Character.toString('/')+Integer.toString(203) + Character.toString('.') + Integer.toString(0) +  Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(20) + "/WebServer/Service1.asmx";
						
						break;
						
					case 19:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/') +Integer.toString(203) + Character.toString('.') + Integer.toString(0) +  Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(19) +  "/WebServer/Service1.asmx/";
						serviceUrl =  "ht"+Character.toString('t') + "p:/"+Character.toString('/')+Integer.toString(203) + Character.toString('.') + Integer.toString(0) +  Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(19) + "/WebServer/Service1.asmx";
						
						break;
						
					case 18:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/') +Integer.toString(203) + Character.toString('.') + Integer.toString(0) +  Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(18) +  "/WebServer/Service1.asmx/";
						serviceUrl =  "ht"+Character.toString('t') + "p:/"+Character.toString('/')+Integer.toString(203) + Character.toString('.') + Integer.toString(0) +  Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(18) + "/WebServer/Service1.asmx";
						
						break;
								
					case 17:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/') +Integer.toString(203) + Character.toString('.') + Integer.toString(0) +  Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(17) +  "/WebServer/Service1.asmx/";
						serviceUrl =  "ht"+Character.toString('t') + "p:/"+Character.toString('/')+Integer.toString(203) + Character.toString('.') + Integer.toString(0) +  Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(17) + "/WebServer/Service1.asmx";
						
						break;
											
					case 16:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/') +Integer.toString(203) + Character.toString('.') + Integer.toString(0) +  Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(16) +  "/WebServer/Service1.asmx/";
						serviceUrl =  "ht"+Character.toString('t') + "p:/"+Character.toString('/')+Integer.toString(203) + Character.toString('.') + Integer.toString(0) +  Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(16) + "/WebServer/Service1.asmx";
						
						break;
						
					case 15:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/') +Integer.toString(203) + Character.toString('.') + Integer.toString(0) +  Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(15) +  "/WebServer/Service1.asmx/";
						serviceUrl =  "ht"+Character.toString('t') + "p:/"+Character.toString('/')+Integer.toString(203) + Character.toString('.') + Integer.toString(0) +  Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(15) + "/WebServer/Service1.asmx";
						
						break;
						
					case 14:
						
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(7) + "/WebServer/Service1.asmx/";
						serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(7) + "/WebServer/Service1.asmx";
						break;
						
					case 13:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(13) + "/WebServer/Service1.asmx/";
						serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(13) + "/WebServer/Service1.asmx";
						break;
						
					case 12:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(12) + "/WebServer/Service1.asmx/";
						serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(12) + "/WebServer/Service1.asmx";
						break;
					
					case 11:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(11) + "/WebServer/Service1.asmx/";
						serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(11)  + "/WebServer/Service1.asmx";
						break;
						
					case 10:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(10) + "/WebServer/Service1.asmx/";
						serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(10) + "/WebServer/Service1.asmx";
						break;
						
					case 9:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(9) + "/WebServer/Service1.asmx/";
						serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(9) + "/WebServer/Service1.asmx";
						break;
						
					case 8:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(8) + "/WebServer/Service1.asmx/";
						serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(8) + "/WebServer/Service1.asmx";
						break;
						
					case 7:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(7) + "/WebServer/Service1.asmx/";
						serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(7) + "/WebServer/Service1.asmx";
						break;
						
					case 6:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(6) + "/WebServer/Service1.asmx/";
						serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(6) + "/WebServer/Service1.asmx";
						break;
						
					case 5:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(5) + "/WebServer/Service1.asmx/";
						serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(5) + "/WebServer/Service1.asmx";
						break;
						
					case 4:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(4) + "/WebServer/Service1.asmx/";
						serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(4) + "/WebServer/Service1.asmx";
						break;
					
					case 3:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(3) + "/WebServer/Service1.asmx/";
						serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(3) + "/WebServer/Service1.asmx";
						break;
						
					case 2:
							
							// With an external server in use, control-server setting 2 or 22
							// changes only the HTTP base URL.
							if(AppUtils.useExternalServer(pcontext)){
								
								if(prefs.getControlServers(pcontext)==2||prefs.getControlServers(pcontext)==22){
									
									etap_2_service.serviceBaseUrl = "http://gps.tracker.example/WebApi/service.php/";
								}
								else{
									serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(1) + "/WebServer/Service1.asmx/";
									serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(1) + "/WebServer/Service1.asmx/";
								}
								
							}else{
								serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(10) + Character.toString('.') + Integer.toString(255) + Character.toString('.') + Integer.toString(255) + Character.toString('.') + Integer.toString(1) + "/WebServer/Service1.asmx/";
								serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(10) + Character.toString('.') + Integer.toString(255) + Character.toString('.') + Integer.toString(255) + Character.toString('.') + Integer.toString(1) + "/WebServer/Service1.asmx";
							}
						break;
						
					case 1:
						serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(2) + "/WebServer/Service1.asmx/";
						serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(2) + "/WebServer/Service1.asmx";
						break;
						
					default:
							
							// Control-server settings 2, 4, 5, 6 and 22 change only
							// serviceBaseUrl; 99, 3 and the final fallback set both fields.
							if(prefs.getControlServers(pcontext)==2){
								etap_2_service.serviceBaseUrl = "http://gps.tracker.example/WebApi/service.php/";
							}
							else if(prefs.getControlServers(pcontext)==4){
								etap_2_service.serviceBaseUrl = "http://ut.tracker.example/WebApi/service.php/";
							}
							else if(prefs.getControlServers(pcontext)==5){
								etap_2_service.serviceBaseUrl = "http://pro.tracker.example/WebApi/service.php/";
							}
							else if(prefs.getControlServers(pcontext)==6){
								etap_2_service.serviceBaseUrl = "http://nav.tracker.example/WebApi/service.php/";
							}
							else if(prefs.getControlServers(pcontext)==22){
								etap_2_service.serviceBaseUrl = "http://admingps.tracker.example/WebApi/service.php/";
							}
							else if(prefs.getControlServers(pcontext)==99){
								// custom address from the controller settings
								serviceBaseUrl = "http://" + prefs_control.getControlHost(pcontext) + "/WebServer/Service1.asmx/";
								serviceUrl = "http://" + prefs_control.getControlHost(pcontext) + "/WebServer/Service1.asmx";
							}
							else if(prefs.getControlServers(pcontext)==3){
								
								serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(19) + "/WebServer/Service1.asmx/";
								serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(19) + "/WebServer/Service1.asmx";
							}
							else{
								
								serviceBaseUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(1) + "/WebServer/Service1.asmx/";
								serviceUrl = "ht"+Character.toString('t') + "p:/"+Character.toString('/')+ Integer.toString(203) + Character.toString('.') + Integer.toString(0) + Character.toString('.') + Integer.toString(113) + Character.toString('.') + Integer.toString(1) + "/WebServer/Service1.asmx";								
							}
							
						break;
				}
		}
		
		
		
		/**
		 * Reads lon, lat, stat and lt from lower-case "key=value; " text and builds a SET clause
		 * for the object's SOAP_GetAllObjects row. When pobjID matches etap_2_map.mapType or
		 * etap_2_newopenmap.objectId, it also copies values into those classes' static fields.
		 * Each key is parsed in its own try, so a missing or malformed key is skipped without
		 * affecting the others. Finally it adds a looked-up address, sets pTime to now and
		 * broadcasts a UI refresh.
		 */
		private static void applyObjInfo(String parseResult, Long pobjID, Context pcontext){
			
			String lfValue;
			String lresValue="";
			double lLon=0;
			double lLat=0;
			
			int index_begin_calc, index_end_temp;
  							
			try{
					
						index_begin_calc = parseResult.indexOf("lon=")+4;
												
						index_end_temp = parseResult.indexOf(";",index_begin_calc);
						
						// Commas become dots before parsing, e.g. "lon=30,5;" gives 30.5.
						lfValue = parseResult.substring(index_begin_calc,index_end_temp).trim().replace(",", ".");
						lLon = Double.parseDouble(lfValue);							
						
						// Only positive coordinates are stored; 0, which is also the value left
						// when parsing fails, and negative values stay out of the update.
						if(lLon>0){
							
							if(""!=""){lresValue = lresValue+",";}
							
							lresValue = lresValue + "Lon="+Double.toString(lLon);
							
							// The etap_2_map fields are written only when SDK_INT is below 29.
							if(Build.VERSION.SDK_INT<29 && pobjID.longValue()==etap_2_map.mapType){ etap_2_map.centerLongitude =  lLon;}
							
						}
						
					}
					catch (Exception e){
												}
					
					try{
						index_begin_calc = parseResult.indexOf("lat=")+4;
						index_end_temp = parseResult.indexOf(";",index_begin_calc);
						
						lfValue = parseResult.substring(index_begin_calc,index_end_temp).trim().replace(",", ".");
						lLat = Double.parseDouble(lfValue);							
						
						if(lLat>0){
							
							if(lresValue.length()>0){lresValue = lresValue+",";}
							
							lresValue = lresValue + "Lat="+Double.toString(lLat);
							
							if(Build.VERSION.SDK_INT<29 && pobjID.longValue()==etap_2_map.mapType){ etap_2_map.centerLatitude =  lLat;}							
						}
						
					}
					catch (Exception e){
												}
					
					//stat
					try{
						index_begin_calc = parseResult.indexOf("stat=")+5;
						index_end_temp = parseResult.indexOf(";",index_begin_calc);
						
						lfValue = parseResult.substring(index_begin_calc,index_end_temp).trim();
						
						if(lfValue.length()>0){
							
							if(lresValue.length()>0){lresValue= lresValue+",";}
							
							// The stat value goes into the image column with its quotes doubled;
							// for example "stat=s1; " adds image='s1'.
							lresValue= lresValue+"image='"+lfValue.replace("'", "''")+"'";						
						}
						
					}catch (Exception e){}
					
					//lastTime
					try{
						index_begin_calc = parseResult.indexOf("lt=")+3;
						index_end_temp = parseResult.indexOf(";",index_begin_calc);
						
						lfValue = parseResult.substring(index_begin_calc,index_end_temp).trim();
						
						if(lfValue.length()>0){
							
							if(lresValue.length()>0){lresValue= lresValue+",";}
							
							lresValue= lresValue+"last_time='"+lfValue.replace("'", "''")+"'";						
							
							// The lt value also becomes etap_2_map.mapTitle, below API 29, and
							// etap_2_newopenmap.lastMessage when the ids match.
							if(Build.VERSION.SDK_INT<29 && pobjID.longValue()==etap_2_map.mapType){ etap_2_map.mapTitle =  lfValue;}
							if(pobjID.longValue()==etap_2_newopenmap.objectId){ etap_2_newopenmap.lastMessage=lfValue;} 
						}
						
					}catch (Exception e){}
					
					// When lon or lat failed to parse they are still 0, and the address is looked
					// up for those zeros.
					String lPointName =  AppUtils.getAddress(pcontext, lLon, lLat);
					if(lresValue.length()>0){lresValue= lresValue+",";}
					lresValue= lresValue+"pWhere='"+String.valueOf(lPointName).replace("'", "''")+"'";
			
			if(lresValue.length()>0){
	        	try{
		        	// For example, lon=30.5 and lt=x for object 7 produce "UPDATE
		        	// SOAP_GetAllObjects SET pTime=...,Lon=30.5,last_time='x',pWhere='...' WHERE
		        	// ID=7;".
		        	String lQuery = "UPDATE SOAP_GetAllObjects SET pTime=datetime('now','localtime'),"+lresValue+" WHERE ID="+Long.toString(pobjID)+";";
		        	
		        	AppUtils.dbHelper.getWritableDatabase().execSQL(lQuery);
	        	}catch(Exception eeee){gps_timer.logAsync("[К] Ош. AllObjInfo в БД: " + eeee.getLocalizedMessage(), 83);}
	        }
			
			pcontext.sendBroadcast(new Intent("com.refresh.ui"));
			
		}
		
		/**
		 * Merges the downloaded vehicle list into SOAP_GetAllObjects for the current login. On a
		 * first run, when the table has no rows for this login, every group other than the first
		 * object's group is stored in group_list as hidden. Vehicles in visible groups get an
		 * address lookup and a server LT value, both cached by id. Vehicles in hidden groups are
		 * still saved, without either. Unless pUPDATE is set, rows whose ID is not in the list are
		 * then deleted.
		 */
		private void saveObjects(List pObjects, boolean pUPDATE){
			
			String lLastGroupName = "";
			String lPointName = "";
			
			firstRun = false;
			
			String lQuery =  "SELECT COUNT(*) FROM SOAP_GetAllObjects WHERE login='"+String.valueOf(prefs.getServerLogin(getApplicationContext())).replace("'", "''")+"';";
			// This cursor stays open through the first-run block and is closed after it.
			Cursor lC = AppUtils.dbHelper.getReadableDatabase().rawQuery(lQuery, null);
			lC.moveToFirst();
			int lRecordCount = lC.getInt(0);
			
			if(lRecordCount==0){
				
				firstRun=true;
				
				if(pObjects.size()>0){
					
					MonitoredVehicle lFirstObjectTrack = (MonitoredVehicle)pObjects.get(0); 
					
					lLastGroupName =  lFirstObjectTrack.group;
					
					String lLog = "1й запуск, откр.группу: "+lLastGroupName;
					
					gps_timer.logAsync(lLog,0);
				}
				
				String lTempGroupPrint="";
				MonitoredVehicle vehicle;
				for (int i=0;i<pObjects.size();i++) {
					
					vehicle = (MonitoredVehicle)pObjects.get(i);
					
	                // Groups are compared case-insensitively with the first object's group;
	                // objects in that group stay visible.
	                if(vehicle.group.equalsIgnoreCase(lLastGroupName)==false){
	                	
	                	// The existence check stops the same hidden group from being inserted
	                	// again when several objects share it.
	                	if(android.database.DatabaseUtils.longForQuery(AppUtils.dbHelper.getReadableDatabase(), "SELECT COUNT(*) FROM group_list WHERE group_hide=1 AND group_name=?;", new String[]{vehicle.group})==0){
	                		AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO group_list (group_name,group_hide) VALUES('"+vehicle.group+"',1);");
	                	}
	                	
	                	// lTempGroupPrint only suppresses repeated log lines for consecutive
	                	// objects in the same group.
	                	if(lTempGroupPrint.contentEquals(vehicle.group)==false){
	                		String lLog = "Скрыть группу: "+vehicle.group;
							
							gps_timer.logAsync(lLog,0);
							
							lTempGroupPrint=vehicle.group;
	                	}  
	                	
	                }
	            }
			}
			else{

				gps_timer.logAsync("Исп.кеш скрытых групп",0);
				
				lLastGroupName="";
			}
			
			lC.close();
			
			List vectorToSkeep = new ArrayList();
			List lastNamesvector = new ArrayList();
			List vhTrackVehiclevector = new ArrayList();
				
			String lAllObjectIDs = "";
			
			MonitoredVehicle vehicleTrack;
			for (int i=0;i<pObjects.size();i++) {
				
				MonitoredVehicle p = (MonitoredVehicle)pObjects.get(i);
				
				vehicleTrack = p;
				
				lPointName="";
				
				// Builds ",id1,id2,..." with a leading comma, which substring(1) drops in the
				// final DELETE; for example, ids 3 and 8 give ",3,8" and then "3,8".
				lAllObjectIDs = lAllObjectIDs + ","+ Integer.toString(vehicleTrack.id) ;
				
				lQuery =  "SELECT COUNT(*) FROM group_list WHERE group_hide=1 AND group_name='"+vehicleTrack.group+"'"+";";
				lC = AppUtils.dbHelper.getReadableDatabase().rawQuery(lQuery, null);
				lC.moveToFirst();
				lRecordCount = lC.getInt(0);
				lC.close();
				
				if(lRecordCount==0){
				
					// vectorToSkeep, vhTrackVehiclevector and lastNamesvector are parallel lists:
					// the position of an id in the first finds its cached LT text and address in
					// the other two, so an id that appears twice costs one request.
					if(vectorToSkeep.contains(vehicleTrack.id)==false){
						
						etap_2_service.statusMessage = getApplicationContext().getString(R.string.control_servive_geocode)+" "+vehicleTrack.name;
						
						lPointName =  AppUtils.getAddress(getApplicationContext(),vehicleTrack.lon, vehicleTrack.lat);
						
						etap_2_service.statusMessage = getApplicationContext().getString(R.string.control_servive_detale)+" "+vehicleTrack.name;
						
						// The server API setting picks the lookup: 1 is HTTP GET, 2 is HTTP POST,
						// and any other value uses SOAP.
						switch ( prefs.getServerApi(getApplicationContext())) {
							
						case 1:vehicleTrack.lastTime = getObjInfo(vehicleTrack.id,false);
						break;
						
						case 2:vehicleTrack.lastTime = getObjInfo(vehicleTrack.id,true);
						break;
						
						default:vehicleTrack.lastTime = getObjInfo(vehicleTrack.id);
						break;
						}
						
						// Results longer than 30 characters, such as an exception message, are cut
						// to their first 29 characters.
						if(vehicleTrack.lastTime.length()>30){
							
							vehicleTrack.lastTime = vehicleTrack.lastTime.substring(0,29);
						}
						
						String lLog  = "Обработка "+vehicleTrack.name+" ("+vehicleTrack.group+") "+vehicleTrack.lastTime;
						gps_timer.logAsync(lLog,0);
						
						vectorToSkeep.add(vehicleTrack.id);
						vhTrackVehiclevector.add(vehicleTrack.lastTime);
						lastNamesvector.add(lPointName);

					}
					else{
						vehicleTrack.lastTime = (String)vhTrackVehiclevector.get(vectorToSkeep.indexOf(vehicleTrack.id));
						lPointName = (String)lastNamesvector.get(vectorToSkeep.indexOf(vehicleTrack.id));
						String lLog  = "Миникеш "+vehicleTrack.name+" ("+vehicleTrack.group+") "+vehicleTrack.lastTime;
						gps_timer.logAsync(lLog,0);
					}
				}
				
					
		        	try{
		        		
		        		// The base UPDATE refreshes time, position, name and image; last_time and
		        		// pWhere are added only when longer than two characters, so a placeholder
		        		// such as "-" does not overwrite a stored value.
		        		String lQueryString = "UPDATE SOAP_GetAllObjects SET pTime=datetime('now','localtime'),"+"Lon="+Double.toString(vehicleTrack.lon)+",Lat="+Double.toString(vehicleTrack.lat)+",name='"+vehicleTrack.name+"',"+"image='"+String.valueOf(vehicleTrack.image).replace("'", "''")+"'";
						            				           	
		            	// A row counts as existing only when login, ID and group_x all match, so a
		            	// vehicle listed under another group is inserted as a new row.
		            	lQuery = "SELECT fid FROM SOAP_GetAllObjects WHERE login='"+String.valueOf(prefs.getServerLogin(getApplicationContext())).replace("'", "''")+"' AND ID="+Integer.toString(vehicleTrack.id)+" AND group_x='"+vehicleTrack.group+"';";
		            						            	
    					Cursor lPreviousRecord = AppUtils.dbHelper.getReadableDatabase().rawQuery(lQuery,null);
    					try{
                	   
                	   	int lCount = lPreviousRecord.getCount();    
                	   			                	    
    					if(lCount>0){
    						
    						if(vehicleTrack.lastTime.length()>2){
    							
    							lQueryString = lQueryString+",last_time='"+vehicleTrack.lastTime.replace("'", "''")+"'";
    							
    						};
    						
    						if(lPointName.length()>2){
    							
    							lQueryString = lQueryString+",pWhere='"+lPointName.replace("'", "''")+"'";
    							
    						};
    						
    						lQueryString = lQueryString+" WHERE ID="+Integer.toString(vehicleTrack.id)+";";
    						AppUtils.dbHelper.getWritableDatabase().execSQL(lQueryString);
                        
    					}
    					else{
    						
    						// After the first run, a group with no stored rows is hidden when its
    						// first object is inserted.
    						if(lLastGroupName=="")
    						{
    							lQuery =  "SELECT COUNT(*) FROM SOAP_GetAllObjects WHERE group_x='"+vehicleTrack.group+"';";
    							lC = AppUtils.dbHelper.getReadableDatabase().rawQuery(lQuery, null);
    							lC.moveToFirst();
    							lRecordCount = lC.getInt(0);
    							
    							if(lRecordCount==0){
    								
    								AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO group_list (group_name,group_hide) VALUES('"+vehicleTrack.group+"',1);");
		    						
		    						String lLog  = "Новая гр. "+vehicleTrack.group+ " скрыта";
		    						gps_timer.logAsync(lLog,0);
    							}
    							
    							lC.close();							
    							
    						}
    						
    						if(vehicleTrack.lastTime==""){
    							
    							vehicleTrack.lastTime="-";
    						}
    						
    						if(lPointName==""){
    							
    							lPointName="-";
    						}
    						
    						// Name and group go into the INSERT as they are, which relies on the
    						// quote removal done when the objects were parsed.
    						AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO SOAP_GetAllObjects(pTime,ID,Lon,Lat,name,group_x,image,pWhere,login,last_time) VALUES(datetime('now','localtime'),"+Integer.toString(vehicleTrack.id)+","+Double.toString(vehicleTrack.lon)+", "+Double.toString(vehicleTrack.lat)+", '"+vehicleTrack.name+"', "+"'"+vehicleTrack.group+"', "+"'"+String.valueOf(vehicleTrack.image).replace("'", "''")+"','"+String.valueOf(lPointName).replace("'", "''")+"','"+String.valueOf(prefs.getServerLogin(getApplicationContext())).replace("'", "''")+"','"+String.valueOf(vehicleTrack.lastTime).replace("'", "''")+"');");
    						
    					}
    					}finally{ lPreviousRecord.close(); }
                	
		        	}catch(Exception e){gps_service.sendLog("Ошибка pullObjectsInfoToBase: "+e.getLocalizedMessage(), 181);}
		     	
			}
			
			// Only a full list, with pUPDATE false, prunes rows whose ID it does not contain.
			if(pUPDATE==false){
				
				if(lAllObjectIDs.length()>1){
				
					lQuery =  "DELETE FROM SOAP_GetAllObjects WHERE ID NOT IN ("+lAllObjectIDs.substring(1)+");";
					AppUtils.dbHelper.getWritableDatabase().execSQL(lQuery);
				}
				
			}
			
			sendBroadcast(new Intent("com.refresh.ui"));
			
			gps_timer.logAsync("[К] Пошлем соб.обновить список!", 2081);
			
		}

		/**
		 * Replaces the whole SOAP_GetRoute table with the given points and returns their bounds as
		 * {minX, maxX, minY, maxY}, where X is longitude and Y is latitude. An empty list returns
		 * null and leaves the table untouched. Minima start at 666, above any degree value, so a
		 * real coordinate replaces them; maxima start at 0.
		 */
		public static double[] saveRoute(List pvector ){
			
			double minX = 666;
			
			if(pvector.size()==0){return null;}
			
			// The delete runs once, before the inserts, so the table holds only this route
			// afterwards.
			AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM SOAP_GetRoute;");
			
			double maxX = 0;
			double minY = 666;
			double maxY = 0;
			
			for (int i=0;i<pvector.size();i++) {
				ParkingSpot vehicleTrack = (ParkingSpot)pvector.get(i);
								
					String lQuery = "INSERT INTO SOAP_GetRoute(ID,Lon,Lat,pTime,pSpeed) VALUES("+Integer.toString(vehicleTrack.index)+","+Double.toString(vehicleTrack.longitude)+", "+Double.toString(vehicleTrack.latitude)+", '"+vehicleTrack.name+"',"+Double.toString(vehicleTrack.speed)+");";
        				
					try{
					
						AppUtils.dbHelper.getWritableDatabase().execSQL(lQuery);
	        	    
					}
					catch(Exception e){gps_timer.logAsync("Ошибка вставки: "+e.getLocalizedMessage()+" Запрос: "+lQuery, 0);}
 
				    if (vehicleTrack.latitude<minY){minY=vehicleTrack.latitude;}
				    if (vehicleTrack.latitude>maxY){maxY=vehicleTrack.latitude;}
				    if (vehicleTrack.longitude<minX){minX=vehicleTrack.longitude;}
				    if (vehicleTrack.longitude>maxX){maxX=vehicleTrack.longitude;}

			}
			
			return new double[] {minX, maxX, minY,  maxY};
			
		}
		
		
	    /**
	     * SOAP path for the object list. It calls GetAllObjects, parses the result text with
	     * parseObjTree and saves it as a full list, so objects missing from the reply are deleted.
	     * It returns "ok", the fault text, a message when the result is missing, or the exception
	     * text; the initial "Пустота!" remains only when the reply is neither a fault nor a SOAP
	     * object.
	     */
	    final String fetchAllObjects(){
	   	 String errorMessage = "Пустота!";
	   	
	   	     try{
	        	
	   	    	org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject("http://gisserver.example/","GetAllObjects");
	    		
	   	    	org.ksoap2.serialization.PropertyInfo loop=new org.ksoap2.serialization.PropertyInfo();
	    		
	    	   	loop.setName("a");
	    		loop.setValue("a");
	    		request.addProperty(loop);
	    		
	    		org.ksoap2.serialization.SoapSerializationEnvelope envelope= new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
	    		
	    		envelope.dotNet=true;
	    		envelope.bodyOut=request;
	    		
	    		org.ksoap2.transport.HttpTransportSE androidHttp=new org.ksoap2.transport.HttpTransportSE(serviceUrl,timeoutMs);
		    		
	    		androidHttp.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	    		
	    		String url = "http://gisserver.example/GetAllObjects";
	    		
	    		List<org.ksoap2.HeaderProperty> headerList = new ArrayList<org.ksoap2.HeaderProperty>();
	            headerList.add(new org.ksoap2.HeaderProperty("Cookie", cookie));

	    		
	            androidHttp.call(url,envelope,headerList);		    		
								
				    		if (envelope.bodyIn instanceof org.ksoap2.SoapFault) {
				    			errorMessage = ((org.ksoap2.SoapFault)envelope.bodyIn).faultstring;
				   			}
						    		
				    		if (envelope.bodyIn instanceof org.ksoap2.serialization.SoapObject) {
				    			org.ksoap2.serialization.SoapObject responseBody= (org.ksoap2.serialization.SoapObject)envelope.bodyIn;
				    			
				    			if(responseBody.hasProperty("GetAllObjectsResult")){
				    				List vector = parseObjTree(responseBody.getProperty("GetAllObjectsResult").toString());
				    				
				    				saveObjects(vector, false);
				    				
				    				errorMessage = "ok";
				    	    	}
				    			else{
				    				errorMessage = "Сервер вернул пустой SOAP!";
				    			}
					    		
				    		}		
				
	   	    }	
	   	    catch (Exception err ){
	   		    	
	   	    	errorMessage=err.getLocalizedMessage()+"!";
	   		    
	   	    }
	   	    
	   	    return errorMessage;
	    }
	    
	    @Override
	    public IBinder onBind(Intent intent) {
	        // Returns the binder created together with this instance, so bound clients reach this
	        // service.
	        return binder;
	    }
	 
	 
	    @Override
	    public void onCreate() {
	        super.onCreate();          
	    }
	 
	 
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        
	        // Clears the static session state, so the next command 99 opens a new login instead of
	        // finding a connection marked as in progress.
	        etap_2_service.connecting=false;
	        etap_2_service.cookie="";
	        
	        // stopForeground is called only when onStartCommand promoted the service earlier.
	        if (foreground) {
	        	stopForeground(true);
	        }
	              
	    }
	 
	 
	    ServiceBinder binder = new ServiceBinder(this, (byte) 0);
	 
	 
	    /**
	     * onStartCommand below is overridden without calling super, so the platform does not route
	     * start requests through this method.
	     */
	    @SuppressWarnings("deprecation")
		@Override
	    public void onStart(Intent intent, int startid) {
	        
	    	handleCommand(intent);
	        
	    }
	    
	    /**
	     * Runs the command first. On Android O and later it then builds a status notification
	     * showing the current time. With is_foreground set, the first call promotes the service
	     * using notification id 2, and later calls while in the foreground update that same
	     * notification.
	     */
	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	        
	    	this.handleCommand(intent);
	        
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {	    	
	    		Notification note = AppUtils.buildNotification(this,
	    				R.drawable.icon,
	    				getString(R.string.bgr_update_title)+" "+ DateFormat.format("HH:mm",System.currentTimeMillis()), null,
	    				PendingIntent.getActivity(this, 0, new Intent(this, etap_2.class), PendingIntent.FLAG_IMMUTABLE), "com.selvetec.gps");
	    		
	    		// The intent is checked for null here because a sticky restart delivers a null
	    		// intent.
	    		if (intent != null && intent.getBooleanExtra("is_foreground",false) && !foreground)
	    		{
	    			startForeground(2, note);
	    			foreground=true;
	    			
	    		}
	    		else if (foreground)
	    		{
	    			((NotificationManager)getSystemService( NOTIFICATION_SERVICE )).notify(2,note);
	    		}
	    	}
	        
	    	// START_STICKY asks the system to recreate the service after it is killed, calling
	    	// onStartCommand again with a null intent.
	    	return START_STICKY;
	    }
	
}
