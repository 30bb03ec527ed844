/*
 * Searches retail outlets in the clients_tt table by code, chain code, name and address as the
 * user types, and lists the matches. onCreate reads the query extra and keeps the screen open only
 * when that query selects from clients_tt; otherwise it finishes. search builds a SQL WHERE clause
 * from the text, runs it on the shared trade database helper, and either binds the rows to the
 * list or shows a not-found message.
 */
package com.selvetec.seller;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetec.traker.R;

@SuppressWarnings("deprecation")
public class seller_search extends Activity {
	private EditText inputText=null;
	ListView resultList=null;
	TextView emptyText=null;
	private TextView labelText=null;
	public String dbName="selvetec_trade.db";
	String query=null;
	String[] headers=null;

	// поиск торговых точек по коду, коду сети, названию и адресу
	// в верхнем, нижнем регистре и с заглавной буквы
	static void search(seller_search activity, String text) {
		// For any other query, search changes nothing on screen.
		if (activity.query.toLowerCase().contains("from clients_tt")) {
			// Single quotes are doubled so the text stays inside the SQL literal, for example
			// O'Neil becomes O''Neil.
			String upper=text.toUpperCase().replaceAll("'", "''");
			String lower=text.toLowerCase().replaceAll("'", "''");
			// text must be non-empty, or substring throws. For "abC" this gives "Abc"; SQLite's
			// LIKE folds case only for ASCII letters, so each of the three forms is tried.
			String capitalized=(text.substring(0, 1).toUpperCase()+text.substring(1).toLowerCase()).replaceAll("'", "''");
			String where="cod LIKE '%"+upper+"%'"
					+" OR cod LIKE '%"+lower+"%'"
					+" OR cod LIKE '%"+capitalized+"%'"
					+" OR tradenet_cod LIKE '%"+upper+"%'"
					+" OR tradenet_cod LIKE '%"+lower+"%'"
					+" OR tradenet_cod LIKE '%"+capitalized+"%'"
					+" OR name LIKE '%"+upper+"%'"
					+" OR name LIKE '%"+lower+"%'"
					+" OR name LIKE '%"+capitalized+"%'"
					+" OR adress_full LIKE '%"+upper+"%'"
					+" OR adress_full LIKE '%"+lower+"%'"
					+" OR adress_full LIKE '%"+capitalized+"%'";
			// The _id alias is the key column that Android's CursorAdapter requires. If name is
			// "Shop" and the chain code is "N1", this shows "Shop (N1)". If either value is NULL,
			// the comparison is not true, so IFNULL uses whichever one exists.
			String sql="SELECT fid as _id, cod, CASE WHEN name<>tradenet_cod THEN name||' ('||tradenet_cod||')' ELSE IFNULL(name,tradenet_cod) END AS name, adress_full FROM clients_tt WHERE "
					+where+" ORDER BY name";
			String[] from={"name", "adress_full"};
			int[] to={R.id.contactEntryName, R.id.contactEntryText};
			Cursor cursor=com.selvetec.traker.AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(sql, null);
			if (cursor!=null && cursor.getCount()>0) {
				activity.emptyText.setVisibility(View.GONE);
				cursor.moveToFirst();
				// The activity then manages the cursor's lifecycle, using the deprecated API that
				// SuppressWarnings covers.
				activity.startManagingCursor(cursor);
				ContactCursorAdapter adapter=new ContactCursorAdapter(activity, activity, cursor, from, to);
				activity.resultList.setAdapter(adapter);
				activity.resultList.setOnItemClickListener(new SearchResultClickListener(activity));
			}
			else {
				// An empty cursor is closed here because it is never handed to an adapter.
				if (cursor!=null && !cursor.isClosed())
					cursor.close();
				activity.resultList.setAdapter(null);
				activity.emptyText.setVisibility(View.VISIBLE);
				activity.emptyText.setText(activity.getString(R.string.not_found)+" \""+text+"\"");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ub_search);
		labelText=(TextView)findViewById(R.id.textViewInputLabel);
		emptyText=(TextView)findViewById(R.id.textViewResult);
		inputText=(EditText)findViewById(R.id.editTextInputText);
		resultList=(ListView)findViewById(R.id.searchListExt);
		inputText.addTextChangedListener(new SearchTextWatcher(this));

		if (getIntent().getStringExtra("dbname")!=null)
			dbName=getIntent().getStringExtra("dbname");
		// The query extra is required; if it is missing, the toLowerCase call below throws.
		query=getIntent().getStringExtra("query");
		headers=getIntent().getStringArrayExtra("headers");
		
		// настраиваем вид окна поиска по клиентам торговых сетей
		if (query.toLowerCase().contains("from clients_tt"))
			labelText.setText(getString(R.string.input_cod_name_address_net_tt));
		else finish();
	}

}
