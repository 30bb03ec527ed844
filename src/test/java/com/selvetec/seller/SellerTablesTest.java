package com.selvetec.seller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;

import com.selvetec.traker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The generic tables of the manual dialog: seller_table (paged), seller_table_edit (row editor), seller_search. */
@RunWith(RobolectricTestRunner.class)
public class SellerTablesTest extends SellerTestSupport {

    static final String[] TT_HEADERS = { "ID", "Net", "Name", "Address", "Comment", "Code", "Lat", "Lon" };

    static seller_table openTable(String query, String[] headers) {
        Intent intent = new Intent();
        intent.putExtra("query", query);
        intent.putExtra("headers", headers);
        intent.putExtra("dbname", "selvetec_trade.db");
        return start(seller_table.class, intent);
    }

    static Button saveButton(LinearLayout form) {
        View last = form.getChildAt(form.getChildCount() - 1);
        return (Button) last;
    }

    @Test
    public void tablePagesByHundredRowsAndEditsTheSelectedRow() {
        for (int i = 1; i <= 150; i++)
            sql("INSERT INTO tradenet (cod,name,isUser) VALUES (?,?,1)", "C" + i, String.format("Net %03d", i));
        seller_table table = openTable("SELECT fid,cod,name FROM tradenet ORDER BY name ASC", new String[] { "ID", "Code", "Name" });
        TableLayout cells = table.findViewById(R.id.tableLayoutCells);
        assertEquals(1 + 100, cells.getChildCount()); // header + a page
        assertTrue(table.hasNextPage);
        table.onOptionsItemSelected(new RoboMenuItem(R.string.next_page));
        settle();
        assertEquals(1 + 50, cells.getChildCount());
        assertFalse(table.hasNextPage);

        cells.getChildAt(1).performClick(); // "Net 101"
        assertEquals(101, table.selectedRow);
        table.onOptionsItemSelected(new RoboMenuItem(R.string.edit));
        seller_table_edit editor = startNext(table, seller_table_edit.class);
        LinearLayout form = editor.findViewById(R.id.LinearLayoutTableEdit);
        assertEquals("Net 101", ((EditText) form.findViewWithTag("name")).getText().toString());
        ((EditText) form.findViewWithTag("name")).setText("Renamed");
        saveButton(form).performClick();
        assertEquals("C101,Renamed,2;", rows("SELECT cod,name,isUser FROM tradenet WHERE fid=101"));
    }

    @Test
    public void loadedPointIsReadOnlyUntilLocalEditingUnlocksIt() {
        seedPoint("TT1", "");
        Intent intent = new Intent();
        intent.putExtra("fid", 1);
        intent.putExtra("table_name", "clients_tt");
        intent.putExtra("headers", TT_HEADERS);
        intent.putExtra("fields", new String[] { "fid", "tradenet_cod", "name", "adress_full", "comment", "cod", "latitude", "longitude" });
        seller_table_edit editor = start(seller_table_edit.class, intent);
        LinearLayout form = editor.findViewById(R.id.LinearLayoutTableEdit);
        assertFalse(saveButton(form).isEnabled());
        assertFalse(form.findViewWithTag("adress_full").isEnabled());

        editor.findViewById(R.id.imageViewEdit).performClick(); // local editing of points is on by default
        ((EditText) form.findViewWithTag("adress_full")).setText("Main st 1a");
        saveButton(form).performClick();
        assertEquals("Main st 1a,2,TT1;", rows("SELECT adress_full,isUser,cod FROM clients_tt"));
    }

    @Test
    public void editingASelectedPointShowsItsName() {
        seedPoint("TT1", "");
        seller_table table = openTable("SELECT fid,tradenet_cod,name,adress_full,comment,cod,CAST(latitude AS TEXT),CAST(longitude AS TEXT) FROM clients_tt", TT_HEADERS);
        ((TableLayout) table.findViewById(R.id.tableLayoutCells)).getChildAt(1).performClick();
        table.onOptionsItemSelected(new RoboMenuItem(R.string.edit));
        LinearLayout form = startNext(table, seller_table_edit.class).findViewById(R.id.LinearLayoutTableEdit);
        assertEquals("Shop", ((EditText) form.findViewWithTag("name")).getText().toString());
    }

    @Test
    public void searchFindsPointsWhateverTheCaseAndOpensTheEditor() {
        seedPoint("TT1", "");
        sql("INSERT INTO clients_tt (cod,tradenet_cod,name,adress_full,isUser) VALUES ('TT2','N1','Kiosk','Side st 2',0)");
        seller_table table = openTable("SELECT fid,tradenet_cod,name,adress_full,comment,cod,CAST(latitude AS TEXT),CAST(longitude AS TEXT) FROM clients_tt", TT_HEADERS);
        table.findViewById(R.id.imageViewSearch).performClick();
        seller_search search = startNext(table, seller_search.class);
        ((EditText) search.findViewById(R.id.editTextInputText)).setText("MAIN");
        ListView found = search.findViewById(R.id.searchListExt);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        Intent edit = shadowOf(search).getNextStartedActivity();
        assertEquals(seller_table_edit.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("fid", -1));
    }
}
