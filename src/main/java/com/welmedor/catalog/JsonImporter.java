/*
 * Reads a JSON export file into memory and writes its sections into SQLite through the shared
 * AppUtils2.dbHelper, reporting progress to the ZipImportTask as it goes. importJson walks
 * CONSTANTS, CATALOGS, DOCUMENTS and PICTURES in that order, turns each GUID into a table name
 * with CatalogXmlHandler.catalogTableName, and hands each item's "@attributes" object to
 * insertRow. insertRow builds an INSERT OR REPLACE from the attribute keys that match existing
 * columns. Most batches of rows are wrapped in explicit BEGIN/COMMIT statements, and a
 * JSONException makes importJson attempt a ROLLBACK and return the exception message.
 */
package com.welmedor.catalog;

import android.content.Context;

import com.welmedor.main.AppUtils2;
import com.welmedor.main.StringRes;
import com.welmedor.task.ZipImportTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonImporter {

	/**
	 * Returns null when every section was processed, otherwise an error message; an IOException is
	 * reported before anything touches the database.
	 */
	public static String importJson (Context context, ZipImportTask task, File file) {

        task.reportProgress( "Чтение JSON..." );
        String json;
        try {
	        InputStream is = new FileInputStream( file );
	        // The whole file goes into one buffer sized by available() and is decoded as UTF-8, so
	        // the file's full text is held in memory at once.
	        int size = is.available();
	        byte[] buffer = new byte[size];
	        is.read(buffer);
	        is.close();
	        json = new String(buffer, "UTF-8");
        } catch (final IOException ex) {
    	    // Nothing has been written yet, so the message is returned with no rollback.
    	    return ex.getMessage();
        }

        try {

            task.reportProgress( context.getString( StringRes.importPrefix ) + " JSON..." );
        	// A malformed document throws JSONException here and ends in the catch at the bottom,
        	// which returns the parser's message.
        	JSONObject jsonObj = new JSONObject( json );

        	// CONSTANTS
        	if ( jsonObj.has("CONSTANTS") && jsonObj.getJSONObject("CONSTANTS").has("ELEMENTS") ) {
                // ITEM must be an array in this section: a lone object makes getJSONArray throw,
                // and the whole import stops with that message.
                JSONArray items = jsonObj.getJSONObject("CONSTANTS")
                    .getJSONObject("ELEMENTS")
                    .getJSONArray("ITEM");
                for ( int i = 0; i < items.length(); i++ ) {
                	JSONObject element = items.getJSONObject( i );
                	// A missing GUID or VALUE raises JSONException and aborts the import.
                	element.getJSONObject("@attributes").get( "GUID" );
                	// These rows go straight into CONSTANTS with no BEGIN/COMMIT around them.
                	element.getJSONObject("@attributes").get( "VALUE" );
                	// Stored in CONSTANTS(GUID,VALUE), as the XML import does.
                	insertRow( context, "CONSTANTS", element.getJSONObject("@attributes") );
                }
	        }

        	// CATALOGS
        	if ( jsonObj.has("CATALOGS") && jsonObj.getJSONObject("CATALOGS").has("CATALOG") ) {
                JSONArray elements = new JSONArray();
                // A lone CATALOG arrives as an object rather than an array, so it is wrapped in a
                // one-element array and both shapes share the loop below.
                if ( jsonObj.getJSONObject("CATALOGS").get("CATALOG") instanceof JSONObject )
                    elements.put( jsonObj.getJSONObject("CATALOGS").getJSONObject("CATALOG") );
                else
                    elements = jsonObj.getJSONObject("CATALOGS").getJSONArray("CATALOG");
                for ( int i = 0; i < elements.length(); i++ ) {
                	JSONObject element = elements.getJSONObject( i );
                	String t = element.getJSONObject("@attributes").getString( "GUID" );
					String tableName = CatalogXmlHandler.catalogTableName( t + "]" );
                	// KILLALL equal to "1" empties the target table before its items load;
                	// contractors also lose their group table, and nomenclature also loses its
                	// category and parent tables.
                	if ( element.getJSONObject("@attributes").has("KILLALL") && "1".equals(element.getJSONObject("@attributes").getString( "KILLALL" )) ) {
						AppUtils2.sendLogInBackground( "Очистка " + tableName.replace( "CATALOG_", "" ), context );
						AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM " + tableName );
						if ( tableName.equalsIgnoreCase("CATALOG_CONTRACTORS") )
							AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM CATALOG_CONTRACTORS_GROUP" );

						if ( tableName.equalsIgnoreCase("CATALOG_NOMENCLATURE") )
							AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM CATALOG_NOMENCLATURE_GROUP_CATEGORY" );

						if ( tableName.equalsIgnoreCase("CATALOG_NOMENCLATURE") )
							AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM CATALOG_NOMENCLATURE_GROUP_PARENT" );

                    }
					// The label is used in every progress message for this catalog; without a
					// Comment attribute the generic loadingData string is used and no heading
					// message is sent.
					String comment;
                	if ( element.getJSONObject("@attributes").has("Comment") ) {
                		comment = element.getJSONObject("@attributes").getString( "Comment" );
                		task.reportProgress( context.getString( StringRes.dataLoading ) + " \"" + comment + "\"" );
                	}
                	else {
                		comment = context.getString( StringRes.loadingData );
                	}

                	// GROUPS
                	if ( element.has("GROUPS") && element.getJSONObject("GROUPS").has("GROUP") ) {
                        JSONArray groups = new JSONArray();
						if ( element.getJSONObject("GROUPS").get("GROUP") instanceof JSONObject )
							groups.put( element.getJSONObject("GROUPS").getJSONObject( "GROUP" ) );
						else if ( element.getJSONObject("GROUPS").get("GROUP") instanceof JSONArray )
							groups = element.getJSONObject("GROUPS").getJSONArray( "GROUP" );
                        for ( int y = 0; y < groups.length(); y++ ) {
                        	JSONObject group = groups.getJSONObject( y );
							String tableName_ = CatalogXmlHandler.catalogTableName(
									group.getJSONObject("@attributes").getString( "GUID" ) + "]" );
                        	if ( group.has("ELEMENTS") && group.getJSONObject("ELEMENTS").has("ITEM") ) {
                        		AppUtils2.dbHelper.getWritableDatabase().execSQL( "BEGIN;" );
                                JSONArray items = new JSONArray();
								if ( group.getJSONObject("ELEMENTS").get("ITEM") instanceof JSONObject )
									items.put( group.getJSONObject("ELEMENTS").getJSONObject( "ITEM") );
								else if ( group.getJSONObject("ELEMENTS").get("ITEM") instanceof JSONArray )
									items = group.getJSONObject("ELEMENTS").getJSONArray( "ITEM" );
                                for ( int x = 0; x < items.length(); x++ ) {
                                	insertRow( context, tableName_,
                                               items.getJSONObject( x ).getJSONObject( "@attributes" ) );
                                }
                        		AppUtils2.dbHelper.getWritableDatabase().execSQL( "COMMIT;" );
                        	}
                        }
                	}

                	// The catalog's own items go into tableName inside one transaction that is
                	// committed and reopened along the way.
                	if ( element.has("ELEMENTS") && element.getJSONObject("ELEMENTS").has("ITEM") ) {
                		AppUtils2.dbHelper.getWritableDatabase().execSQL( "BEGIN;" );
                        JSONArray items = new JSONArray();
						if ( element.getJSONObject("ELEMENTS").get("ITEM") instanceof JSONObject )
							items.put( element.getJSONObject("ELEMENTS").getJSONObject( "ITEM") );
						else if ( element.getJSONObject("ELEMENTS").get("ITEM") instanceof JSONArray )
							items = element.getJSONObject("ELEMENTS").getJSONArray( "ITEM" );
                        for ( int y = 0; y < items.length(); y++ ) {
							insertRow( context, tableName,
									items.getJSONObject( y ).getJSONObject( "@attributes" ) );
							// The first branch wins when both match: y = 1000, 2000, … commit and
							// reopen the transaction, so at most about a thousand inserts stay
							// uncommitted; y = 21, 42, … only report progress, and y = 0 does
							// neither.
							if ( y > 999 && y % 1000 == 0 ) {
								task.reportProgress( context.getString(StringRes.dataLoading) + ": промежуточное сохранение..." );
								AppUtils2.dbHelper.getWritableDatabase().execSQL( "COMMIT;" );
								AppUtils2.dbHelper.getWritableDatabase().execSQL( "BEGIN;" );
							}
							else if ( y > 0 && y % 21 == 0 ) {
								task.reportProgress( context.getString( StringRes.dataLoading ) + " \"" + comment + "\" (" +
										Integer.toString( y ) + ")" );
							}
                        }
                		AppUtils2.dbHelper.getWritableDatabase().execSQL( "COMMIT;" );
                	}
                }
	        }

        	// DOCUMENTS
        	if ( jsonObj.has("DOCUMENTS") && jsonObj.getJSONObject("DOCUMENTS").has("DOCUMENT") ) {
                // DOCUMENT must be an array here; a single object makes getJSONArray throw and
                // aborts the import.
                JSONArray elements = jsonObj.getJSONObject("DOCUMENTS")
                        .getJSONArray("DOCUMENT");
                for ( int i = 0; i < elements.length(); i++ ) {
                	JSONObject element = elements.getJSONObject( i );
					String tableName = CatalogXmlHandler.catalogTableName( element.getJSONObject("@attributes")
							.getString( "GUID" ) + "]" );
                	// Only the document's own table is emptied; the tabular-part tables named
                	// under TABLES are left as they are.
                	if ( element.getJSONObject("@attributes").has("KILLALL") && "1".equals(element.getJSONObject("@attributes").getString( "KILLALL" )) ) {
						AppUtils2.sendLogInBackground( "Очистка " + tableName.replace("DOCUMENT_",""), context );
						AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM " + tableName );
                    }
					String comment;
                	if ( element.getJSONObject("@attributes").has("Comment") ) {
                		comment = element.getJSONObject("@attributes").getString( "Comment" );
                		task.reportProgress( context.getString( StringRes.dataLoading ) + " \"" + comment + "\"" );
                	}
                	else {
                		comment = context.getString( StringRes.loadingData );
                	}

                	if ( element.has("ELEMENTS") && element.getJSONObject("ELEMENTS").has("ITEM") ) {
                		AppUtils2.dbHelper.getWritableDatabase().execSQL( "BEGIN;" );
                        JSONArray items = new JSONArray();
						if ( element.getJSONObject("ELEMENTS").get("ITEM") instanceof JSONObject )
							items.put( element.getJSONObject("ELEMENTS").getJSONObject( "ITEM") );
						else if ( element.getJSONObject("ELEMENTS").get("ITEM") instanceof JSONArray )
							items = element.getJSONObject("ELEMENTS").getJSONArray( "ITEM" );
                        for ( int y = 0; y < items.length(); y++ ) {
                        	JSONObject item_ = items.getJSONObject( y );
                        	insertRow( context, tableName, item_.getJSONObject( "@attributes" ) );
                            // TABLE is read with getJSONObject, so only a single object is
                            // accepted; its rows go to their own GUID-derived table in the same
                            // transaction as the document row before them.
                            if ( item_.has("TABLES") && item_.getJSONObject("TABLES").has("TABLE") ) {
                                JSONObject table = item_.getJSONObject("TABLES").getJSONObject( "TABLE" );
								String tableName_ = CatalogXmlHandler.catalogTableName(
										table.getJSONObject("@attributes").getString( "GUID" ) + "]" );
                                JSONArray tableItems = new JSONArray();
								if ( table.get("ITEM") instanceof JSONObject)
									tableItems.put( table.getJSONObject("ITEM") );
								else if ( table.get("ITEM") instanceof JSONArray )
									tableItems = table.getJSONArray( "ITEM" );
                                for ( int z = 0; z < tableItems.length(); z++ )
									insertRow( context, tableName_, tableItems.getJSONObject( z ).getJSONObject( "@attributes" ) );
                            }
							// Progress every 21 documents, but unlike catalog items there is no
							// intermediate commit, so all documents of one type share a single
							// transaction.
							if ( y > 0 && y % 21 == 0 ) {
								task.reportProgress( context.getString( StringRes.dataLoading ) + " \"" + comment + "\" (" +
										Integer.toString( y ) + ")" );
							}
                        }
                		AppUtils2.dbHelper.getWritableDatabase().execSQL( "COMMIT;" );
                	}

                	if ( element.has("CONFIRMATIONS") && element.getJSONObject("CONFIRMATIONS").has("ITEM") ) {
                		AppUtils2.dbHelper.getWritableDatabase().execSQL( "BEGIN;" );
                        JSONArray items = new JSONArray();
						if ( element.getJSONObject("CONFIRMATIONS").get("ITEM") instanceof JSONObject )
							items.put( element.getJSONObject("CONFIRMATIONS").getJSONObject( "ITEM") );
						else if ( element.getJSONObject("CONFIRMATIONS").get("ITEM") instanceof JSONArray )
							items = element.getJSONObject("CONFIRMATIONS").getJSONArray( "ITEM" );
                        for ( int y = 0; y < items.length(); y++ ) {
                        	JSONObject item_ = items.getJSONObject( y );
                        	// A missing IsPost attribute makes getString throw JSONException,
                        	// which aborts the import.
                        	String isPost = item_.getJSONObject("@attributes").getString( "IsPost" );
                        	// A value that isInteger rejects becomes 2 before it is placed into
                        	// the UPDATE text; only the GUID is bound as a parameter.
                        	if ( isPost == null || !AppUtils2.isInteger(isPost) ) isPost = "2";
							AppUtils2.dbHelper.getWritableDatabase().execSQL(
									"UPDATE " + tableName + " SET IsPost=" + isPost + " WHERE GUID=?",
									new Object[]{ item_.getJSONObject("@attributes").getString( "GUID" ) } );
                        }
                		AppUtils2.dbHelper.getWritableDatabase().execSQL( "COMMIT;" );
                	}

                	// Each KILLEDS item deletes the row with that GUID from the document table; a
                	// GUID with no matching row changes nothing.
                	if ( element.has("KILLEDS") && element.getJSONObject("KILLEDS").has("ITEM") ) {
                		AppUtils2.dbHelper.getWritableDatabase().execSQL( "BEGIN;" );
                        JSONArray items = new JSONArray();
						if ( element.getJSONObject("KILLEDS").get("ITEM") instanceof JSONObject )
							items.put( element.getJSONObject("KILLEDS").getJSONObject( "ITEM") );
						else if ( element.getJSONObject("KILLEDS").get("ITEM") instanceof JSONArray )
							items = element.getJSONObject("KILLEDS").getJSONArray( "ITEM" );
                        for ( int y = 0; y < items.length(); y++ ) {
                        	JSONObject item_ = items.getJSONObject( y );
							AppUtils2.dbHelper.getWritableDatabase().execSQL(
									"DELETE FROM " + tableName + " WHERE GUID=?",
									new Object[]{ item_.getJSONObject("@attributes").getString( "GUID" ) } );
                        }
                		AppUtils2.dbHelper.getWritableDatabase().execSQL( "COMMIT;" );
                	}

                }
	        }

    		// PICTURES
        	if ( jsonObj.has("PICTURES") ) {
            	JSONObject element = jsonObj.getJSONObject("PICTURES");
            	String t = "PICTURES";
            	// PICTURES must carry an "@attributes" object even when KILLALL is absent, since
            	// getJSONObject throws otherwise and the import stops.
            	if ( element.getJSONObject("@attributes").has("KILLALL") && "1".equals(element.getJSONObject("@attributes").getString( "KILLALL" )) ) {
					AppUtils2.sendLogInBackground( "Очистка " + t, context );
					AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM " + t );
                }

            	if ( element.has("ELEMENTS") && element.getJSONObject("ELEMENTS").has("ITEM") ) {
                	AppUtils2.dbHelper.getWritableDatabase().execSQL( "BEGIN;" );
                    JSONArray items = new JSONArray();
					if ( element.getJSONObject("ELEMENTS").get("ITEM") instanceof JSONObject )
						items.put( element.getJSONObject("ELEMENTS").getJSONObject( "ITEM") );
					else if ( element.getJSONObject("ELEMENTS").get("ITEM") instanceof JSONArray )
						items = element.getJSONObject("ELEMENTS").getJSONArray( "ITEM" );
                    for ( int y = 0; y < items.length(); y++ ) {
						// Rows go to the fixed PICTURES table, not to a GUID-derived name.
						insertRow( context, t, items.getJSONObject( y ).getJSONObject( "@attributes" ) );
                    }
                	AppUtils2.dbHelper.getWritableDatabase().execSQL( "COMMIT;" );
            	}
	        }

    		// Null is the success signal callers receive.
    		return null;
    	} catch ( JSONException je ) {
    		try {
    			// Rows already committed by earlier COMMITs stay in the database; only the batch
    			// open at the failure is undone.
    			AppUtils2.dbHelper.getWritableDatabase().execSQL( "ROLLBACK;" );
    		} catch ( Exception ignored ) {
    			// no transaction was open
    		}
    		return je.getMessage();
    	}

	}

    /**
     * Always returns true: a failed insert is logged in the background and the import carries on
     * with the next row.
     */
    private static boolean insertRow(Context context, String tableName, JSONObject item ) {

        StringBuilder col = new StringBuilder();
        StringBuilder val = new StringBuilder();
        List<Object> args = new ArrayList<Object>();

        Iterator<String> iter = item.keys();
        while(iter.hasNext()){
            String key = iter.next();
            // Keys with no matching column in the table are skipped; if none match, the INSERT has
            // an empty column list, fails and is only logged.
            if ( AppUtils2.columnExists(context, tableName, key) ) {
                if ( col.length() > 0 ) {
                    col.append( "," );
                    val.append( "," );
                }

                col.append( key );
                String v = item.optString( key );
                // Values shaped like a date with a 'T' at index 10 are passed through SQLite's
                // datetime() rather than stored as text.
                if ( v != null && v.length() >= 18 && v.startsWith("20") && v.charAt(10) == 'T' && v.contains(":") ) {
					// pad a single-digit hour with a leading zero
					int tIdx = v.indexOf( 'T' );
					int cIdx = v.indexOf(':', tIdx);
					// With the T at index 10, a colon at 12 means a one-digit hour and gives 2, so
					// "T" becomes "T0"; a two-digit hour puts the colon at 13, gives 3 and leaves
					// the value untouched.
					if ( cIdx - tIdx == 2 ) {
						v = v.replace( "T", "T0" );
					}
					val.append( "datetime(?)" );
					args.add( v );
                }
                else {
					String unescaped = CatalogXmlHandler.unescapeXml( v );
					// A 36-character value containing a hyphen is upper-cased before binding.
					if ( unescaped.length() == 36 && unescaped.contains("-") ) unescaped = unescaped.toUpperCase();
	             	val.append( "?" );
	             	args.add( unescaped.replace( "00000000-0000-0000-0000-000000000000", "" ) );
                }

                // For nomenclature and contractors a Name column also fills NameUpper with the
                // unescaped, upper-cased name; NameUpper is added without a columnExists check.
                if (
						(
							tableName.equalsIgnoreCase( "CATALOG_NOMENCLATURE" ) ||
							tableName.equalsIgnoreCase( "CATALOG_CONTRACTORS" )
						) &&
					    key.equalsIgnoreCase( "Name" )
					)
                {
					col.append( "," );
					col.append( "NameUpper" );

					val.append( "," );
					val.append( "?" );
					args.add( CatalogXmlHandler.unescapeXml( v ).toUpperCase() );
                }

            }
        }

        try {
	        // INSERT OR REPLACE lets a row that conflicts on a unique key overwrite the stored one
	        // instead of failing.
	        AppUtils2.dbHelper.getWritableDatabase().execSQL(
	        		"INSERT OR REPLACE INTO " + tableName + " (" + col.toString() + ") VALUES (" +
	                	val.toString() + ")", args.toArray() );
    	} catch ( Exception e ) {
    		AppUtils2.sendLogInBackground( "Ошибка вставки: " + e.getLocalizedMessage(), context );
        }

		return true;
    }

}
