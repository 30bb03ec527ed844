package com.selvetec.seller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.selvetec.traker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** Monitoring at a point (seller_table_new, seller_goods, seller_quantity), new goods and new points. */
@RunWith(RobolectricTestRunner.class)
public class SellerGoodsTest extends SellerTestSupport {

    @Test
    public void monitoringDocumentTakesAGoodFromTheTreeWithItsQuantities() {
        seedPoint("TT1", "");
        sql("INSERT INTO goods_categories (GUID,Name) VALUES ('C1','Drinks')");
        sql("INSERT INTO goods (GUID,Name,Code,CatGuid) VALUES ('G1','Water','001','C1')");
        Intent open = new Intent();
        open.putExtra("CODE", "TT1");
        seller_table_new doc = start(seller_table_new.class, open);
        assertEquals("TT1;", rows("SELECT TT_COD FROM monitoring"));

        doc.onOptionsItemSelected(new RoboMenuItem(R.string.add));
        ShadowActivity.IntentForResult pick = shadowOf(doc).getNextStartedActivityForResult();
        assertEquals(R.string.monitoring, pick.intent.getIntExtra("parent", 0));
        seller_goods goods = start(seller_goods.class, pick.intent);
        ListView tree = goods.findViewById(R.id.mainTreeView);
        ListAdapter nodes = tree.getAdapter();
        int water = -1;
        for (int i = 0; i < nodes.getCount(); i++)
            if ("G1".equals(nodes.getItem(i))) water = i;
        tree.performItemClick(nodes.getView(water, null, tree), water, 0);
        assertTrue(goods.isFinishing());
        shadowOf(doc).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(goods).getResultIntent());
        settle();

        ShadowActivity.IntentForResult count = shadowOf(doc).getNextStartedActivityForResult();
        seller_quantity keypad = start(seller_quantity.class, count.intent);
        assertEquals("Drinks - Water", count.intent.getStringExtra("pageName"));
        keypad.findViewById(R.id.button_1).performClick();
        keypad.findViewById(R.id.button_2).performClick();
        keypad.findViewById(R.id.button_ok).performClick();
        shadowOf(doc).receiveResult(count.intent, Activity.RESULT_OK, shadowOf(keypad).getResultIntent());
        settle();
        assertEquals("G1,12;", rows("SELECT GoodGUID, CAST(REST AS INTEGER) FROM monitoring_goods"));
        TableLayout table = (TableLayout) ((android.widget.ScrollView) doc.findViewById(R.id.verticalScrollViewMain)).getChildAt(0);
        assertEquals("Water", ((TextView) ((android.view.ViewGroup) table.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    static int row(ListView tree, String node) {
        for (int i = 0; i < tree.getAdapter().getCount(); i++)
            if (node.equals(tree.getAdapter().getItem(i))) return i;
        return -1;
    }

    @Test
    public void goodsTreeOpensAGoodAndDeletesItOnLongPress() {
        sql("INSERT INTO goods_categories (GUID,Name) VALUES ('C1','Drinks')");
        sql("INSERT INTO goods (GUID,Name,Code,CatGuid) VALUES ('G1','Water','001','C1'),('G2','Juice','002','C1')");
        sql("INSERT INTO photo_log (cod_clients_tt,pTime,pPath,comment,photo_type,goods_guid) VALUES ('',datetime('now'),'/g1.jpg','',0,'G1')");
        seller_goods goods = start(seller_goods.class, new Intent());
        ListView tree = goods.findViewById(R.id.mainTreeView);
        int water = row(tree, "G1");
        tree.performItemClick(tree.getAdapter().getView(water, null, tree), water, 0);
        Intent edit = shadowOf(goods).getNextStartedActivity();
        assertEquals(seller_edit_goods.class.getName(), edit.getComponent().getClassName());
        assertEquals("G1", edit.getStringExtra("GUID"));

        tree.getOnItemLongClickListener().onItemLongClick(tree, tree.getAdapter().getView(water, null, tree), water, 0);
        choose(1); // delete
        yes();
        assertEquals("G2;", rows("SELECT GUID FROM goods"));
        assertEquals("", rows("SELECT * FROM photo_log"));
        assertEquals(-1, row(tree, "G1")); // the tree reloaded on refresh_tree
    }

    @Test
    public void newProductIsSavedAsAPhoneMadeGood() {
        seller_edit_goods editor = start(seller_edit_goods.class, new Intent());
        ((EditText) editor.findViewById(R.id.editTextName)).setText("Juice");
        ((EditText) editor.findViewById(R.id.editTextPrice)).setText("3,5");
        editor.onOptionsItemSelected(new RoboMenuItem(R.string.zone_save));
        assertTrue(editor.isFinishing());
        assertEquals("1,Juice,JUICE,3.5;", rows("SELECT GUID LIKE '00000001-0000-%', Name, NameUpper, Price FROM goods"));
    }

    @Test
    public void newPointIsSavedWithANewNet() {
        seller_new_tt form = start(seller_new_tt.class, new Intent());
        form.findViewById(R.id.imageSaveTT).performClick();
        assertEquals("", rows("SELECT * FROM clients_tt")); // no net: nothing saved
        ((EditText) form.findViewById(R.id.editTextTradeNet)).setText("Corner");
        ((EditText) form.findViewById(R.id.editTextTTName)).setText("New shop");
        ((EditText) form.findViewById(R.id.editTextTTAddress)).setText("Side st 2");
        ((TextView) form.findViewById(R.id.textViewLon)).setText("30,5");
        ((TextView) form.findViewById(R.id.textViewLat)).setText("50.4");
        form.findViewById(R.id.imageSaveTT).performClick();
        assertEquals("Corner,New shop,Side st 2,30.5,50.4,1;", rows("SELECT tradenet_cod,name,adress_full,longitude,latitude,isUser FROM clients_tt"));
        assertEquals("Corner,1;", rows("SELECT name,isUser FROM tradenet"));
    }
}
