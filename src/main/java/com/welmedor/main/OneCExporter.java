/*
 * Builds an XML export of posted documents from the local SQLite database and writes it to
 * ToCDB.xml in the app's welmedor storage folder, replacing any earlier file. exportDataFor1C
 * writes the header and root elements and calls the section builders in a fixed order; each
 * builder returns a finished fragment as a string. Every builder reads through the shared
 * AppUtils2.dbHelper and turns each selected row into an ITEM element whose attributes are that
 * row's non-NULL columns. Order, merchandising, movement, task and return documents nest their
 * child rows in a TABLES/TABLE block. Each step is logged, and a builder that fails logs the error
 * and returns the text it had built so far.
 */
package com.welmedor.main;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Holds only static methods and the section builders are private, so exportDataFor1C is the only
 * entry point.
 */
public final class OneCExporter {
	
	/** Выгрузить проведённые документы для 1С в XML-файл.
	 * @param context контекст приложения
	 */
	public static void exportDataFor1C(Context context){
		// Declared outside the try so the finally block can close it when a write throws; closing
		// a BufferedWriter that is already closed does nothing, so the second close after a normal
		// run has no effect.
		BufferedWriter mBufWriter = null;
		try{
			AppUtils2.sendLogInBackground("exportDataFor1C, begin", context);
			//файл для записи xml
			String fileName = AppUtils2.storagePath + "/welmedor/ToCDB.xml";
			// Opened with append set to false, so each export overwrites the previous file.
			// OutputStreamWriter gets no charset and uses the platform default, which on Android
			// is UTF-8, matching the declaration written next. If the folder cannot be opened for
			// writing, FileOutputStream throws and the catch below logs it, so no file is
			// produced.
			mBufWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, false)));
			//запись в файл
			mBufWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			mBufWriter.newLine();
			// The root element's mt attribute holds the app version name.
			mBufWriter.write("<DATAEXPORT mt=\"" + AppUtils2.getAppVersionName(context) + "\">");
			mBufWriter.newLine();
			mBufWriter.write("<DOCUMENTS>");
			mBufWriter.newLine();
			// Sections go out in this order: visits, orders, merchandising, movements, cash,
			// tasks, returns and photo documents. Each section is built fully in memory before it
			// is written, and a log entry follows each one, so the log shows how far an export
			// got.
			mBufWriter.write(OneCExporter.visitToXML(context));
			AppUtils2.sendLogInBackground("exportDataFor1C, visitToXML", context);
			mBufWriter.write(OneCExporter.ordersToXML(context));
			AppUtils2.sendLogInBackground("exportDataFor1C, ordersToXML", context);
			mBufWriter.write(OneCExporter.merchToXML(context));
			AppUtils2.sendLogInBackground("exportDataFor1C, merchToXML", context);
			mBufWriter.write(OneCExporter.moveToXML(context));
			AppUtils2.sendLogInBackground("exportDataFor1C, moveToXML", context);
			mBufWriter.write(OneCExporter.cashToXML(context));
			AppUtils2.sendLogInBackground("exportDataFor1C, cashToXML", context);
			mBufWriter.write(OneCExporter.taskToXMLfull(context));
			AppUtils2.sendLogInBackground("exportDataFor1C, taskToXMLfull", context);
			mBufWriter.write(OneCExporter.backsToXML(context));
			AppUtils2.sendLogInBackground("exportDataFor1C, backsToXML", context);
			mBufWriter.write(OneCExporter.photosToXML(context));
			AppUtils2.sendLogInBackground("exportDataFor1C, photosToXML", context);
			mBufWriter.write("</DOCUMENTS>");
			mBufWriter.newLine();
			// The picture list is written after DOCUMENTS is closed, as its sibling inside
			// DATAEXPORT.
			mBufWriter.write(OneCExporter.picturesToXML(context));
	
			mBufWriter.write("</DATAEXPORT>");
			mBufWriter.flush();
			mBufWriter.close();
			AppUtils2.sendLogInBackground("exportDataFor1C, end", context);
		}
		catch(Exception e){
			// Errors inside a section builder are caught there and never reach this point; this
			// catch gets failures from opening or writing the file and from the calls made
			// directly in this method.
			AppUtils2.sendLogInBackground("Ош.exportDataFor1C: " + e.getLocalizedMessage(), context);
		}
		finally{
			if(mBufWriter!=null) try{ mBufWriter.close(); }catch(Exception ignored){}
		}
	}
		
	    /**
	     * Builds the orders section: one ITEM per selected order, with that order's product rows
	     * nested in a TABLE, returned as a single string. On any exception the error is logged and
	     * the text built so far is returned as it is.
	     */
	    private static String ordersToXML(Context context){
			String s="";
			try{
			//ЗАКАЗЫ
			s += "<DOCUMENT GUID=\"E01E1F5C-D6E4-46E8-B923-3758B0D79BDE\" Comment=\"Заказы\" KILLALL=\"1\">";
			s += "\r\n";
			s += "<ELEMENTS>";
			//последние 100 проведённых заказов, по возрастанию даты
			//не выводим заказы без позиций
			String query = "SELECT * FROM " +
						"(SELECT * FROM DOCUMENT_ORDER WHERE IsPost=1 AND IsDeleted=0 " +
								" AND (SELECT COUNT(*) FROM DOCUMENT_ORDER_PRODUCT AS dor " +
									   " WHERE dor.DocID=DOCUMENT_ORDER.GUID)>0 ORDER BY DT DESC LIMIT 100)" +
					" ORDER BY DT ASC";//вложенный запрос
			Cursor cur = null;
			// The inner query keeps the 100 newest posted, undeleted orders that have at least one
			// product row, and the outer query sorts them back into ascending date order. With 150
			// such orders, the 50 oldest are left out and the rest come out oldest first.
			cur = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, null);
			
			if(cur != null){
				// With no rows, the section is still written as an empty ELEMENTS element inside
				// its DOCUMENT.
				if(cur.getCount()>0){
					cur.moveToFirst();
					for (int i=0;i<cur.getCount();i++){
						//Перевод строки
						s += "\r\n";
						s += "<ITEM ";
						// The first column is taken as the order's key and is matched against
						// DocID in the product table.
						String doc_guid = cur.getString(0);
						for (int j=0;j<cur.getColumnCount();j++){
							// getString returns null for SQL NULL, so a NULL column produces no
							// attribute at all rather than an empty one.
							if (cur.getString(j)!=null){
								// htmlEncode escapes <, >, &, double quotes and apostrophes, so
								// the value can sit inside a double-quoted attribute.
								String value =TextUtils.htmlEncode(cur.getString(j));
								// REAL columns are re-read as double and printed with
								// Double.toString, which replaces the escaped text. That output
								// holds only digits, a sign, a dot and E, so it needs no escaping;
								// for example, 12.5 gives "12.5" and 12000000.0 gives "1.2E7".
								if (cur.getType(j)==Cursor.FIELD_TYPE_FLOAT){
									value = Double.toString(cur.getDouble(j));
								}
									//2014-01-13 09:57:31 -> 2014-01-13T09:57:31
									if (value.length()==19&&value.startsWith("20")&&value.charAt(10)==' '&&value.contains(":")) {
										value=value.replace(' ', 'T');
									}
									// The column name is used unchanged as the attribute name.
									s += cur.getColumnName(j) + "=\"" + value + "\" ";
							}
						}
						
						//ЗАКАЗЫ.Вложение
						//товары заказа	
						String query2 = "SELECT * FROM " + "DOCUMENT_ORDER_PRODUCT" + " WHERE DocID=?";
						Cursor cur2 = null;
						// A new cursor is opened for each order, and the key is bound as a
						// parameter, so it needs no quoting.
						cur2 = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query2, new String[]{String.valueOf(doc_guid)});
						//есть ли записи в DOCUMENT_ORDER_PRODUCT
						if(cur2!=null && cur2.getCount()>0){
							cur2.moveToFirst();
							s += ">";
							s += "\r\n";
							s+="<TABLES>";
							s += "\r\n";
							// Fixed identifier for the order product table; each child ITEM gets
							// the same attribute handling as the parent row.
							s+="<TABLE GUID=\"0738E61B-F06F-464A-8483-4249E0254819\">";
							for(int k =0 ; k< cur2.getCount(); k++){
								//Перевод строки
								s += "\r\n";
								s += "<ITEM ";
								for (int j=0;j<cur2.getColumnCount();j++){
									if (cur2.getString(j)!=null){
										String value =TextUtils.htmlEncode(cur2.getString(j));
										if (cur2.getType(j)==Cursor.FIELD_TYPE_FLOAT){
											value = Double.toString(cur2.getDouble(j));
										}
											//2014-01-13 09:57:31 -> 2014-01-13T09:57:31
											if (value.length()==19&&value.startsWith("20")&&value.charAt(10)==' '&&value.contains(":")) {
												value=value.replace(' ', 'T');
											}
										
											s += cur2.getColumnName(j) + "=\"" + value + "\" ";
									}
								}
								cur2.moveToNext();
								s += "/>";
							}
							s += "\r\n";
							s += "</TABLE>";
							s += "\r\n";
							s+="</TABLES>";
							s += "\r\n";
							s += "</ITEM>";
						}
						else{
							s += "/>";
						}
						// The child cursor is closed on every pass before the outer cursor moves
						// on. The count-based loop relies on this moveToNext and never checks its
						// result.
						if(cur2!=null && !cur2.isClosed()) cur2.close();
						cur.moveToNext();	
					}
				}
			}
			// Reached only when nothing threw; a null cursor leaves the section empty but still
			// closed.
			if(cur!=null && !cur.isClosed()) cur.close();
			s += "</ELEMENTS>";
			s += "\r\n";
			s += "</DOCUMENT>";
			s += "\r\n";
			}
			catch(Exception e){
				AppUtils2.sendLogInBackground("Ош.ordersToXML: " + e.getLocalizedMessage(), context);
			}
			return s;
		}	
	
		/**
		 * Builds the merchandising section in the same layout as orders, with
		 * DOCUMENT_MERCH_PRODUCT rows nested under their document. The query does not require
		 * child rows, so a document without products becomes a self-closed ITEM.
		 */
		private static String merchToXML(Context context){
			String s="";
			try{
			//DOCUMENT_MERCH
			s += "<DOCUMENT GUID=\"61DEE5FE-D0A8-4842-A6AF-A8D33F298845\" Comment=\"Мерчендайзинг\" KILLALL=\"1\">";
			s += "\r\n";
			s += "<ELEMENTS>";
			String query = "SELECT * FROM " +
						"(SELECT * FROM DOCUMENT_MERCH WHERE IsPost=1 AND IsDeleted=0 ORDER BY DT DESC LIMIT 100)" +
					" ORDER BY DT ASC";//вложенный запрос
			Cursor cur = null;
			// Selects the 100 newest posted, undeleted merchandising documents and writes them
			// oldest first; out of 120, the 20 oldest are dropped.
			cur = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, null);
			if(cur != null){
				if(cur.getCount()>0){
					cur.moveToFirst();
					for (int i=0;i<cur.getCount();i++){
						//Перевод строки
						s += "\r\n";
						s += "<ITEM ";
						// The first column serves as the key for the DocID lookup below, as it
						// does for orders.
						String doc_guid = cur.getString(0);
						for (int j=0;j<cur.getColumnCount();j++){
							if (cur.getString(j)!=null){
								String value =TextUtils.htmlEncode(cur.getString(j));
								if (cur.getType(j)==Cursor.FIELD_TYPE_FLOAT){
									value = Double.toString(cur.getDouble(j));
								}
								//2014-01-13 09:57:31 -> 2014-01-13T09:57:31
								if (value.length()==19&&value.startsWith("20")&&value.charAt(10)==' '&&value.contains(":")) {
									value=value.replace(' ', 'T');
								}
								
								s += cur.getColumnName(j) + "=\"" + value + "\" ";
							}
						}
						//МЕРЧЕНДАЙЗИНГ.Вложение
						//товары документа
						String query2 = "SELECT * FROM " + "DOCUMENT_MERCH_PRODUCT" + " WHERE DocID=?";
						Cursor cur2 = null;
						cur2 = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query2, new String[]{String.valueOf(doc_guid)});
						//есть ли записи в DOCUMENT_MERCH_PRODUCT
						if(cur2!=null && cur2.getCount()>0){
							cur2.moveToFirst();
							s += ">";
							s += "\r\n";
							s+="<TABLES>";
							s += "\r\n";
							// Fixed identifier for the merchandising product table.
							s+="<TABLE GUID=\"A9C8662F-9554-4DEB-A78A-FB66DC757060\">";
							for(int k =0 ; k< cur2.getCount(); k++){
								//Перевод строки
								s += "\r\n";
								s += "<ITEM ";
								for (int j=0;j<cur2.getColumnCount();j++){
									if (cur2.getString(j)!=null){
										String value =TextUtils.htmlEncode(cur2.getString(j));
										if (cur2.getType(j)==Cursor.FIELD_TYPE_FLOAT){
											value = Double.toString(cur2.getDouble(j));
										}
											//2014-01-13 09:57:31 -> 2014-01-13T09:57:31
											if (value.length()==19&&value.startsWith("20")&&value.charAt(10)==' '&&value.contains(":")) {
												value=value.replace(' ', 'T');
											}
										
											s += cur2.getColumnName(j) + "=\"" + value + "\" ";
									}
								}
								cur2.moveToNext();
								s += "/>";
							}
							s += "\r\n";
							s += "</TABLE>";
							s += "\r\n";
							s+="</TABLES>";
							s += "\r\n";
							s += "</ITEM>";
						}
						else{
							s += "/>";
						}
						// The child cursor is closed before the outer cursor is advanced.
						if(cur2!=null && !cur2.isClosed()) cur2.close();
						cur.moveToNext();		
					}
				}
			}
			if(cur!=null && !cur.isClosed()) cur.close();
			s += "</ELEMENTS>";
			s += "\r\n";
			s += "</DOCUMENT>";
			s += "\r\n";
			}
			catch(Exception e){
				AppUtils2.sendLogInBackground("Ош.merchToXML: " + e.getLocalizedMessage(), context);
			}
			return s;
		}	
		
		/**
		 * Builds the movement section in the same parent-and-child layout as merchandising,
		 * reading DOCUMENT_MOVEMENT and its DOCUMENT_MOVEMENT_PRODUCT rows.
		 */
		private static String moveToXML(Context context){
			String s="";
			try{
			//DOCUMENT_MOVEMENT
			s += "<DOCUMENT GUID=\"77525C87-CB2F-405E-A92E-6F373EDEECE7\" Comment=\"Перемещение\" KILLALL=\"1\">";
			s += "\r\n";
			s += "<ELEMENTS>";
			String query = "SELECT * FROM " +
						"(SELECT * FROM DOCUMENT_MOVEMENT WHERE IsPost=1 AND IsDeleted=0 ORDER BY DT DESC LIMIT 100)" +
					" ORDER BY DT ASC";//вложенный запрос
			Cursor cur = null;
			// Takes the newest 100 posted movements and sorts them ascending; movements without
			// product rows are included and self-closed.
			cur = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, null);
			if(cur != null){
				if(cur.getCount()>0){
					cur.moveToFirst();
					for (int i=0;i<cur.getCount();i++){
						//Перевод строки
						s += "\r\n";
						s += "<ITEM ";
						String doc_guid = cur.getString(0);
						for (int j=0;j<cur.getColumnCount();j++){
							if (cur.getString(j)!=null){
								String value =TextUtils.htmlEncode(cur.getString(j));
								if (cur.getType(j)==Cursor.FIELD_TYPE_FLOAT){
									value = Double.toString(cur.getDouble(j));
								}
								//2014-01-13 09:57:31 -> 2014-01-13T09:57:31
								if (value.length()==19&&value.startsWith("20")&&value.charAt(10)==' '&&value.contains(":")) {
									value=value.replace(' ', 'T');
								}
								
								s += cur.getColumnName(j) + "=\"" + value + "\" ";
							}
						}
						//ПЕРЕМЕЩЕНИЕ.Вложение
						//товары документа
						String query2 = "SELECT * FROM " + "DOCUMENT_MOVEMENT_PRODUCT" + " WHERE DocID=?";
						Cursor cur2 = null;
						// Child rows are found by binding the movement's first column to DocID.
						cur2 = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query2, new String[]{String.valueOf(doc_guid)});
						//есть ли записи в DOCUMENT_MOVEMENT_PRODUCT
						if(cur2!=null && cur2.getCount()>0){
							cur2.moveToFirst();
							s += ">";
							s += "\r\n";
							s+="<TABLES>";
							s += "\r\n";
							// Fixed identifier for the movement product table.
							s+="<TABLE GUID=\"3097F10A-BEE6-4A76-AD7A-D4663C9B73EC\">";
							for(int k =0 ; k< cur2.getCount(); k++){
								//Перевод строки
								s += "\r\n";
								s += "<ITEM ";
								for (int j=0;j<cur2.getColumnCount();j++){
									if (cur2.getString(j)!=null){
										String value =TextUtils.htmlEncode(cur2.getString(j));
										if (cur2.getType(j)==Cursor.FIELD_TYPE_FLOAT){
											value = Double.toString(cur2.getDouble(j));
										}
											//2014-01-13 09:57:31 -> 2014-01-13T09:57:31
											if (value.length()==19&&value.startsWith("20")&&value.charAt(10)==' '&&value.contains(":")) {
												value=value.replace(' ', 'T');
											}
										
											s += cur2.getColumnName(j) + "=\"" + value + "\" ";
									}
								}
								cur2.moveToNext();
								s += "/>";
							}
							s += "\r\n";
							s += "</TABLE>";
							s += "\r\n";
							s+="</TABLES>";
							s += "\r\n";
							s += "</ITEM>";
						}
						else{
							s += "/>";
						}
						// The child cursor is closed on each pass so that only one is open at a
						// time.
						if(cur2!=null && !cur2.isClosed()) cur2.close();
						cur.moveToNext();		
					}
				}
			}
			if(cur!=null && !cur.isClosed()) cur.close();
			s += "</ELEMENTS>";
			s += "\r\n";
			s += "</DOCUMENT>";
			s += "\r\n";
			}
			catch(Exception e){
				AppUtils2.sendLogInBackground("Ош.moveToXML: " + e.getLocalizedMessage(), context);
			}
			return s;
		}
	
		/**
		 * Builds the cash section as flat ITEM elements with no child table. A BaseDocNumber
		 * attribute is added when a row names its base document.
		 */
		private static String cashToXML(Context context){
			String s="";
			try{
			//DOCUMENT_CASH
			s += "<DOCUMENT GUID=\"E59B1899-60C8-497E-99B1-6A04DEC063FA\" Comment=\"Касса\" KILLALL=\"1\">";
			s += "\r\n";
			s += "<ELEMENTS>";
			String query = "SELECT * FROM " +
						"(SELECT * FROM DOCUMENT_CASH WHERE IsPost=1 AND IsDeleted=0 ORDER BY DT DESC LIMIT 100)" +
					" ORDER BY DT ASC";//вложенный запрос
			Cursor cur = null;
			// Uses the same 100-newest selection as the other sections, written oldest first.
			cur = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, null);
			if(cur != null){
				if(cur.getCount()>0){
					cur.moveToFirst();
					for (int i=0;i<cur.getCount();i++){
						//Перевод строки
						s += "\r\n";
						s += "<ITEM ";
						for (int j=0;j<cur.getColumnCount();j++){
							if (cur.getString(j)!=null){
								String value =TextUtils.htmlEncode(cur.getString(j));
								if (cur.getType(j)==Cursor.FIELD_TYPE_FLOAT){
									value = Double.toString(cur.getDouble(j));
								}
								//2014-01-13 09:57:31 -> 2014-01-13T09:57:31
								if (value.length()==19&&value.startsWith("20")&&value.charAt(10)==' '&&value.contains(":")) {
									value=value.replace(' ', 'T');
								}
								String currColName = cur.getColumnName(j);
								s += currColName + "=\"" + value + "\" ";
							}
						}
						// getColumnIndex returns -1 when the result has no such column, and the
						// check below then skips the lookup.
						int index_A05 = cur.getColumnIndex("A05");//guid док. на основании
						int index_A08 = cur.getColumnIndex("A08");//тип документа основание
						// The lookup runs only when both columns exist and both values are
						// non-NULL; otherwise the ITEM gets no BaseDocNumber.
						if (index_A05 >= 0 && index_A08 >= 0 && !cur.isNull(index_A05) && !cur.isNull(index_A08)) {
							String TYPE_GUID = cur.getString(index_A08);
							String GUID = cur.getString(index_A05);
							//если нашли док. на основании
							if(TYPE_GUID.equalsIgnoreCase("A93AADFA-2A35-40FE-B88A-3768825CDD31")){
								// The GUID is placed into the SQL text as a literal, so each
								// apostrophe is doubled: the value O'A becomes 'O''A'. LIMIT 1
								// keeps a single row if several share the GUID.
								query = "SELECT DocNumber FROM DOCUMENT_DEBT WHERE GUID='" + GUID.replace("'", "''") + "' LIMIT 1";
								String value = AppUtils2.getTableStringValue(context, query);
								// A base document that is not found gives null and no attribute.
								// The number is written escaped with htmlEncode.
								if(value!=null) s+= "BaseDocNumber" + "=\"" + TextUtils.htmlEncode(value) + "\" ";
							}
							// This type identifier is the same one that heads the orders section,
							// so the number comes from DOCUMENT_ORDER. The two checks are
							// independent, and a type that matches neither adds nothing.
							if(TYPE_GUID.equalsIgnoreCase("E01E1F5C-D6E4-46E8-B923-3758B0D79BDE")){
								query = "SELECT DocNumber FROM DOCUMENT_ORDER WHERE GUID='" + GUID.replace("'", "''") + "' LIMIT 1";
								String value = AppUtils2.getTableStringValue(context, query);
								if(value!=null) s+= "BaseDocNumber" + "=\"" + TextUtils.htmlEncode(value) + "\" ";
							}
							
						}
						// Cash rows have no nested tables, so every ITEM is self-closed after the
						// optional BaseDocNumber.
						s += "/>";
						cur.moveToNext();		
					}
				}
			}
			if(cur!=null && !cur.isClosed()) cur.close();
			s += "</ELEMENTS>";
			s += "\r\n";
			s += "</DOCUMENT>";
			s += "\r\n";
			}
			catch(Exception e){
				AppUtils2.sendLogInBackground("Ош.cashToXML: " + e.getLocalizedMessage(), context);
			}
			return s;
		}
		
		/**
		 * Builds the visit section as flat, self-closed ITEM elements, one per selected visit,
		 * with no child table and no key lookup.
		 */
		private static String visitToXML(Context context){
			String s="";
			try{
			//DOCUMENT_VISIT
			s += "<DOCUMENT GUID=\"9F147C59-5EE8-4550-8289-12ECFE5D0617\" Comment=\"Посещение\" KILLALL=\"1\">";
			s += "\r\n";
			s += "<ELEMENTS>";
			String query = "SELECT * FROM " +
						"(SELECT * FROM DOCUMENT_VISIT WHERE IsPost=1 AND IsDeleted=0 ORDER BY DT DESC LIMIT 100)" +
					" ORDER BY DT ASC";//вложенный запрос
			Cursor cur = null;
			// Takes the 100 newest posted, undeleted visits, oldest first; this section leads the
			// file because exportDataFor1C calls it first.
			cur = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, null);
			if(cur != null){
				if(cur.getCount()>0){
					cur.moveToFirst();
					for (int i=0;i<cur.getCount();i++){
						//Перевод строки
						s += "\r\n";
						s += "<ITEM ";
						for (int j=0;j<cur.getColumnCount();j++){
							if (cur.getString(j)!=null){
								String value =TextUtils.htmlEncode(cur.getString(j));
								if (cur.getType(j)==Cursor.FIELD_TYPE_FLOAT){
									value = Double.toString(cur.getDouble(j));
								}
								//2014-01-13 09:57:31 -> 2014-01-13T09:57:31
								if (value.length()==19&&value.startsWith("20")&&value.charAt(10)==' '&&value.contains(":")) {
									value=value.replace(' ', 'T');
								}
								s += cur.getColumnName(j) + "=\"" + value + "\" ";
							}
						}
						s += "/>";
						cur.moveToNext();		
					}
				}
			}
			if(cur!=null && !cur.isClosed()) cur.close();
			s += "</ELEMENTS>";
			s += "\r\n";
			s += "</DOCUMENT>";
			s += "\r\n";
			}
			catch(Exception e){
				AppUtils2.sendLogInBackground("Ош.visitToXML: " + e.getLocalizedMessage(), context);
			}
			return s;
		}
		
		/**
		 * Builds the task section. Each task's DOCUMENT_TASK_INFO rows are nested in a TABLE that
		 * also carries a Comment attribute, which the product tables do not.
		 */
		private static String taskToXMLfull(Context context){
			String s="";
			try{
			//DOCUMENT_TASK
			s += "<DOCUMENT GUID=\"B49074D6-3C0C-4361-B71D-BBF446AB02B6\" Comment=\"Задания\" KILLALL=\"1\">";
			s += "\r\n";
			s += "<ELEMENTS>";
			String query = "SELECT * FROM " +
							"(SELECT * FROM DOCUMENT_TASK WHERE IsPost=1 AND IsDeleted=0 ORDER BY DT DESC LIMIT 100)" +
						" ORDER BY DT ASC";//вложенный запрос
			Cursor cur = null;
			// Same selection as the other sections: the newest 100 posted tasks, re-sorted
			// ascending.
			cur = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, null);
			if(cur != null){
				if(cur.getCount()>0){
					cur.moveToFirst();
					for (int i=0;i<cur.getCount();i++){
						//Перевод строки
						s += "\r\n";
						s += "<ITEM ";
						String doc_guid = cur.getString(0);
						for (int j=0;j<cur.getColumnCount();j++){
							if (cur.getString(j)!=null){
								String value =TextUtils.htmlEncode(cur.getString(j));
								if (cur.getType(j)==Cursor.FIELD_TYPE_FLOAT){
									value = Double.toString(cur.getDouble(j));
								}
								//2014-01-13 09:57:31 -> 2014-01-13T09:57:31
								if (value.length()==19&&value.startsWith("20")&&value.charAt(10)==' '&&value.contains(":")) {
									value=value.replace(' ', 'T');
								}
								
								s += cur.getColumnName(j) + "=\"" + value + "\" ";
							}
						}
						//ЗАДАНИЯ.Вложение
						//задачи задания
						String query2 = "SELECT * FROM " + "DOCUMENT_TASK_INFO" + " WHERE DocID=?";
						Cursor cur2 = null;
						cur2 = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query2, new String[]{String.valueOf(doc_guid)});
						//есть ли записи в DOCUMENT_TASK_INFO
						if(cur2!=null && cur2.getCount()>0){
							cur2.moveToFirst();
							s += ">";
							s += "\r\n";
							s+="<TABLES>";
							s += "\r\n";
							s+="<TABLE GUID=\"DF5A99C3-4778-4CFB-B5F2-877449E05D3B\" Comment=\"Задачи\">";
							for(int k =0 ; k< cur2.getCount(); k++){
								//Перевод строки
								s += "\r\n";
								s += "<ITEM ";
								for (int j=0;j<cur2.getColumnCount();j++){
									// Child values here are written from getString only. REAL
									// columns keep SQLite's own text form instead of being
									// reprinted with Double.toString, while the date-time
									// conversion still applies.
									if (cur2.getString(j)!=null){
										String value =TextUtils.htmlEncode(cur2.getString(j));
											//2014-01-13 09:57:31 -> 2014-01-13T09:57:31
											if (value.length()==19&&value.startsWith("20")&&value.charAt(10)==' '&&value.contains(":")) {
												value=value.replace(' ', 'T');
											}
										
											s += cur2.getColumnName(j) + "=\"" + value + "\" ";
									}
								}
								cur2.moveToNext();
								s += "/>";
							}
							s += "\r\n";
							s += "</TABLE>";
							s += "\r\n";
							s+="</TABLES>";
							s += "\r\n";
							s += "</ITEM>";
						}
						else{
							s += "/>";
						}
						if(cur2!=null && !cur2.isClosed()) cur2.close();
						cur.moveToNext();	
					}
				}
			}
			if(cur!=null && !cur.isClosed()) cur.close();
			s += "</ELEMENTS>";
			s += "\r\n";
			s += "</DOCUMENT>";
			s += "\r\n";
			}
			catch(Exception e){
				AppUtils2.sendLogInBackground("Ош.taskToXMLfull: " + e.getLocalizedMessage(), context);
			}
			return s;
		}
	
		/**
		 * Builds the returns section with DOCUMENT_BACKPRODUCT_PRODUCT rows nested under each
		 * return. Returns without product rows are filtered out by the query and checked again for
		 * each row before anything is written for it.
		 */
		private static String backsToXML(Context context){
			String s="";
			try{
			//DOCUMENT_BACKPRODUCT
			s += "<DOCUMENT GUID=\"4971B041-BEAB-4FA6-B1E8-10138F04FE44\" Comment=\"Возврат товаров\" KILLALL=\"1\">";
			s += "\r\n";
			s += "<ELEMENTS>";
			//последние 100 проведённых возвратов, по возрастанию даты
			//не выводим возвраты без позиций
			String query = "SELECT * FROM " +
						"(SELECT * FROM DOCUMENT_BACKPRODUCT WHERE IsPost=1 AND IsDeleted=0 " +
								"AND (SELECT COUNT(*) FROM DOCUMENT_BACKPRODUCT_PRODUCT AS dbp " +
									   "WHERE dbp.DocID=DOCUMENT_BACKPRODUCT.GUID)>0 ORDER BY DT DESC LIMIT 100)" +
					" ORDER BY DT ASC";//вложенный запрос
			Cursor cur = null;
			// Keeps the 100 newest posted, undeleted returns that have at least one product row,
			// written oldest first.
			cur = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, null);
			if(cur != null){
				if(cur.getCount()>0){
					cur.moveToFirst();
					for (int i=0;i<cur.getCount();i++){
						String doc_guid = cur.getString(0);
						// query is reused for the child lookup; the outer cursor was already built
						// from the earlier text, so overwriting the variable does not affect it.
						query = "SELECT * FROM " + "DOCUMENT_BACKPRODUCT_PRODUCT" + " WHERE DocID=?";
						Cursor cur2 = null;
						cur2 = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(doc_guid)});
						//если возврат не пустой, тогда будем с ним работать
						if(cur2!=null && cur2.getCount()==0){
							cur2.close();
							cur.moveToNext();
							continue;
						}
						//Перевод строки
						s += "\r\n";
						s += "<ITEM ";
						for (int j=0;j<cur.getColumnCount();j++){
							if (cur.getString(j)!=null){
								String value =TextUtils.htmlEncode(cur.getString(j));
								if (cur.getType(j)==Cursor.FIELD_TYPE_FLOAT){
									value = Double.toString(cur.getDouble(j));
								}
								//2014-01-13 09:57:31 -> 2014-01-13T09:57:31
								if (value.length()==19&&value.startsWith("20")&&value.charAt(10)==' '&&value.contains(":")) {
									value=value.replace(' ', 'T');
								}
								
								s += cur.getColumnName(j) + "=\"" + value + "\" ";
							}
						}
						
						//ВОЗВРАТЫ.Вложение
						//товары возврата
								
						if(cur2!=null && cur2.getCount()>0){
							cur2.moveToFirst();
							s += ">";
							s += "\r\n";
							s+="<TABLES>";
							s += "\r\n";
							// Fixed identifier for the return product table.
							s+="<TABLE GUID=\"235DC1EA-5963-4DCD-95E1-E8CEF487A2AE\">";
							
							for(int k =0 ; k< cur2.getCount(); k++){
								
								//Перевод строки
								s += "\r\n";
								s += "<ITEM ";
								for (int j=0;j<cur2.getColumnCount();j++){
									if (cur2.getString(j)!=null){
										String value =TextUtils.htmlEncode(cur2.getString(j));
										if (cur2.getType(j)==Cursor.FIELD_TYPE_FLOAT){
											value = Double.toString(cur2.getDouble(j));
										}
											//2014-01-13 09:57:31 -> 2014-01-13T09:57:31
											if (value.length()==19&&value.startsWith("20")&&value.charAt(10)==' '&&value.contains(":")) {
												value=value.replace(' ', 'T');
											}
										
											s += cur2.getColumnName(j) + "=\"" + value + "\" ";
									}
								}
								cur2.moveToNext();
								s += "/>";
							}
							s += "\r\n";
							s += "</TABLE>";
							s += "\r\n";
							s+="</TABLES>";
							s += "\r\n";
							s += "</ITEM>";
						}
						else{
							s += "/>";
						}
						// Closes the child cursor before advancing, as the skip path does.
						if(cur2!=null && !cur2.isClosed()) cur2.close();
						cur.moveToNext();					
						
					}
				}
			}
			if(cur!=null && !cur.isClosed()) cur.close();
			s += "</ELEMENTS>";
			s += "\r\n";
			s += "</DOCUMENT>";
			s += "\r\n";
			}
			catch(Exception e){
				AppUtils2.sendLogInBackground("Ош.backsToXML: " + e.getLocalizedMessage(), context);
			}
			return s;
		}
	
		/**
		 * Builds the photo-document section as flat, self-closed ITEM elements from
		 * DOCUMENT_PHOTOS: the newest 100 posted ones, oldest first.
		 */
		private static String photosToXML(Context context){
			String s="";
			try{
			//фотодокумент	
			s += "<DOCUMENT GUID=\"05EA7926-FEBB-4D82-97FC-19294DD5DD29\" Comment=\"Фото документов\" KILLALL=\"1\">";
			s += "\r\n";
			s += "<ELEMENTS>";
			
			
			String query = "SELECT * FROM " +
						" (SELECT * FROM DOCUMENT_PHOTOS WHERE IsPost=1 And IsDeleted=0 ORDER BY DT DESC LIMIT 100)" +
					" ORDER BY DT ASC";//вложенный запрос
			Cursor cur = null;
			cur = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, null);
			if(cur != null){
				if(cur.getCount()>0){
					cur.moveToFirst();
					for (int i=0;i<cur.getCount();i++){
						//Перевод строки
						s += "\r\n";
						s += "<ITEM ";
						for (int j=0;j<cur.getColumnCount();j++){
							if (cur.getString(j)!=null){
								// REAL columns are not reprinted here; every value is the escaped
								// getString text, with the date-time conversion applied.
								String value =TextUtils.htmlEncode(cur.getString(j));
								//2014-01-13 09:57:31 -> 2014-01-13T09:57:31
								if (value.length()==19&&value.startsWith("20")&&value.charAt(10)==' '&&value.contains(":")) {
									value=value.replace(' ', 'T');
								}
								
								s += cur.getColumnName(j) + "=\"" + value + "\" ";
							}
						}
						s += "/>";
						cur.moveToNext();								
					}
				}
			}
			if(cur!=null && !cur.isClosed()) cur.close();
			s += "</ELEMENTS>";
			s += "\r\n";
			s += "</DOCUMENT>";
			s += "\r\n";
			}
			catch(Exception e){
				AppUtils2.sendLogInBackground("Ош.photosToXML: " + e.getLocalizedMessage(), context);
			}
			return s;
	
		}
	
		/**
		 * Builds the PICTURES element, which sits outside DOCUMENTS and holds one ITEM for each
		 * picture row linked to a photo document.
		 */
		private static String picturesToXML(Context context){
			String s="";
			try{
			//PICTURES
			s += "<PICTURES Comment=\"Картинки\" KILLALL=\"1\">";
			s += "\r\n";
			s += "<ELEMENTS>";
			//фотодокумент - картинки	
			String query = "SELECT * FROM PICTURES WHERE GUID" +
							" IN (SELECT A04 FROM DOCUMENT_PHOTOS WHERE IsPost=1 And IsDeleted=0 ORDER BY DT DESC LIMIT 100)";
			Cursor cur = null;
			// Selects the PICTURES rows whose GUID appears in column A04 of the same 100 newest
			// posted photo documents that the previous section covers. There is no ORDER BY, so
			// pictures come in whatever order SQLite returns, and a photo row that points at no
			// picture adds nothing.
			cur = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, null);
			if(cur != null){
				if(cur.getCount()>0){
					cur.moveToFirst();
					for (int i=0;i<cur.getCount();i++){
						//Перевод строки
						s += "\r\n";
						s += "<ITEM ";
						for (int j=0;j<cur.getColumnCount();j++){
							if (cur.getString(j)!=null){
								// Here the raw value is kept and escaping happens only at output,
								// so the path is shortened before any characters are encoded.
								String value = cur.getString(j);
								//имя файла преобразуем в короткое название, т.е. без пути
								if (cur.getColumnName(j).equalsIgnoreCase("FileName")){
									File f = new File(value);
									value = f.getName();//короткое имя
								}
								else
								//2014-01-13 09:57:31 -> 2014-01-13T09:57:31
								if (value.length()==19&&value.startsWith("20")&&value.charAt(10)==' '&&value.contains(":")) {
									value=value.replace(' ', 'T');
								}
								
								// htmlEncode covers every column here, including the shortened
								// file name; REAL columns are not reprinted as they are in the
								// document sections.
								s += cur.getColumnName(j) + "=\"" + TextUtils.htmlEncode(value) + "\" ";
							}
						}							
						s += "/>";
						cur.moveToNext();								
					}
				}
			}
			if(cur!=null && !cur.isClosed()) cur.close();
			s += "</ELEMENTS>";
			s += "\r\n";
			// The element is closed with </PICTURES> to match its opening tag, not with
			// </DOCUMENT>.
			s += "</PICTURES>";
			s += "\r\n";
			}
			catch(Exception e){
				AppUtils2.sendLogInBackground("Ош.picturesToXML: " + e.getLocalizedMessage(), context);
			}
			// The returned string is written after </DOCUMENTS> and before </DATAEXPORT>.
			return s;
		}

}
