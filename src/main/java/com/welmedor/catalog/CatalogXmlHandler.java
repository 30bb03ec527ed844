/*
 * Imports an XML data export into the app's SQLite tables through AppUtils2.dbHelper, as a SAX
 * handler. While elements open and close, startElement and endElement keep a dash-joined path of
 * uppercased element names, with "[GUID]" after each element that carries a GUID attribute. Each
 * ITEM element stays out of that path and goes to itemToDB, which uses the path to pick a table
 * through catalogTableName and then inserts, updates or deletes rows; loadPrices and loadRests
 * split price and stock columns into their own rows. All writes run inside raw BEGIN/COMMIT
 * statements that are opened in startDocument, renewed every thousand-odd items and closed in
 * endDocument. The ZipImportTask receives progress text, and its cancelled flag stops parsing with
 * XmlImportException.
 */
package com.welmedor.catalog;

import android.content.Context;

import com.welmedor.main.AppUtils2;
import com.welmedor.main.StringRes;
import com.welmedor.task.ZipImportTask;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Parse state (path, comment and commit counters, tradeHistoryIdx) lives in fields and is not
 * reset in startDocument, so a reused instance starts from whatever the previous parse left
 * behind.
 */
public final class CatalogXmlHandler extends DefaultHandler
{
    /**
     * Used for string resources, the version code, column lookups and background logging.
     */
    private Context context;

    /**
     * The context and the progress task are stored as given; the cancellation check in
     * startElement tests progress for null.
     */
    public CatalogXmlHandler(Context context, ZipImportTask progress)
    {
        this.context = context;
        this.progress = progress;
    }

    /**
     * Returns "" for null, turns the &quot;, &#13; and &#10; entities into a quote, CR and LF, and
     * replaces every single quote with a space, because itemToDB wraps the result in single-quoted
     * SQL literals, where a quote would end the literal. Example: a&quot;b'c becomes a"b c.
     */
    public static String unescapeXml (String escapedString)
    {
        if (escapedString == null)
            return "";
        else return escapedString
                .replace("&quot;","\"")
                .replace("&#13;","\r")
                .replace("&#10;","\n")
                .replace('\'',' ');
    }

    // Текущий путь элементов в документе
    private String path = "";

    // Для вывода статуса загрузки
    private ZipImportTask progress = null;

    // Последний комментарий (атрибут Comment) для вывода статуса
    private String lastComment = null;

    // Счетчик элементов с момента смены комментария
    private int elementsSinceComment = 0;

    // Счетчик элементов с момента последнего commit
    private int itemsSinceCommit = 0;

    // Следующий номер для GUID строк истории покупок
    private long tradeHistoryIdx = 1;

    // Формирование строки цен из выгрузки цен
    private void loadPrices (String path, Attributes element)
    {
        // Only paths that contain a bracketed GUID and end either right after it or with
        // "-ELEMENTS" can hold price rows; other paths are ignored.
        if (path.lastIndexOf("]")>=0 && (path.endsWith("]") || path.endsWith("-ELEMENTS")))
        {
            // Cuts at the last ']', so realPath ends with the innermost GUID:
            // "X[G1]-Y[G2]-ELEMENTS" gives "X[G1]-Y[G2", which ends with G2.
            String realPath = path.substring(0, path.lastIndexOf("]"));

            // The four tests below have no else, so a later match overrides an earlier one; offset
            // 0 means the prices are columns of the item itself, while a positive offset means a
            // paged price block nested under the item list.
            int offset=0; String table = null;
            if (realPath.contains("D6D52ADA-0F38-4112-AF3C-2F1E425A43D1") && realPath.endsWith("7F72AED2-94F7-4165-B112-C7A69FEA70CC")) {
                table = "CATALOG_NOMENCLATURE_PRICE"; String page = element.getValue("A011");
                // The page number in A011 times ten gives the first price code of this block; "2"
                // gives offset 20 and codes 20 to 29, and a missing or non-integer page gives 10.
                if (AppUtils2.isInteger(page)) offset = Integer.parseInt(page)*10; else offset=10;
            }
            if (realPath.contains("CC552C31-F7DE-4259-A6E3-66EF765D3B43") && realPath.endsWith("D91732E1-D4D8-4566-9F4F-BB1B0A043E6F")) {
                table = "CATALOG_NOMENCLATURE_INFO_PRICE"; String page = element.getValue("A011");
                if (AppUtils2.isInteger(page)) offset = Integer.parseInt(page)*10; else offset=10;
            }
            // When the innermost GUID is the item list itself, this branch resets the offset to 0,
            // so the unpaged form wins even when a nested test also matched.
            if (realPath.endsWith("D6D52ADA-0F38-4112-AF3C-2F1E425A43D1")) {
                table = "CATALOG_NOMENCLATURE_PRICE"; offset=0;
            }
            if (realPath.endsWith("CC552C31-F7DE-4259-A6E3-66EF765D3B43")) {
                table = "CATALOG_NOMENCLATURE_INFO_PRICE"; offset=0;
            }

            // A null table means the path matched none of the four forms, so no price rows are
            // written.
            if (table!=null)
            {
                // Надо учитывать offset
                String guid = element.getValue("GUID"); if (offset>0)
                {
                    // При смещении идентификатор берётся из CtlgID
                    guid = element.getValue("CtlgID"); if (guid==null) guid = element.getValue("CtlgId");
                }

                // Each element yields up to ten codes, i+offset. With offset 0 the value of code n
                // comes from attribute "A02"+n (A020 to A029). With a page it comes from A01 to
                // A010, so with offset 20, A01 goes to code 20 and A010 to code 29.
                for (int i=0; i<10; i++)
                {
                    String stringNum = Integer.toString(i+offset);
                    String price;

                    if (offset==0)
                        price = element.getValue("A02"+stringNum);
                    else
                        price = element.getValue("A0"+Integer.toString(i+1));

                    // A missing attribute counts as 0 and so writes nothing. Otherwise spaces and
                    // non-breaking spaces are removed and commas become dots, so "1 234,50"
                    // becomes "1234.50".
                    if (price==null) price="0"; else
                        price = price.replace(",\u00A0",".").replace(" ","").replace("\u00A0","").replace(",",".");

                    // The try is per slot, so a value that fails to parse or insert is logged and
                    // the loop goes on with the next code.
                    try
                    {
                        // Zero prices are skipped: a zero adds no row and leaves any row already
                        // stored for that code untouched.
                        if (Double.parseDouble(price)!=0)
                        {
                            // The price enters the statement text as the numeric literal that
                            // parseDouble just accepted, while CtlgID and Code are bound
                            // parameters; INSERT OR REPLACE lets a later value for the same key
                            // overwrite the earlier one.
                            String sql = "INSERT OR REPLACE INTO "+table+" (CtlgID,Code,A01) VALUES (?,?,"+price+")";
                            // String.valueOf turns a missing identifier into the text "null",
                            // which is stored uppercased as "NULL".
                            AppUtils2.dbHelper.getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(guid).toUpperCase(), stringNum});
                        }
                    }
                    catch (Exception e)
                    {
                        // Only the exception message is logged; the slot and the GUID are not part
                        // of it.
                        AppUtils2.sendLogInBackground("Ошибка loadPrices: "+e.getLocalizedMessage(), context);
                    }
                }
            }
        }
    }

    // Формирование строки остатков из выгрузки остатков
    private void loadRests (String path, Attributes element)
    {
        // Follows the same scheme as loadPrices, but with five stock slots per element instead of
        // ten price slots.
        if (path.lastIndexOf("]")>=0 && (path.endsWith("]") || path.endsWith("-ELEMENTS")))
        {
            // realPath ends with the innermost GUID, as in loadPrices.
            String realPath = path.substring(0, path.lastIndexOf("]"));

            // As in loadPrices, the later tests override the earlier ones, and offset 0 means the
            // values are columns of the item itself.
            int offset=0; String table = null;
            if (realPath.contains("D6D52ADA-0F38-4112-AF3C-2F1E425A43D1") && realPath.endsWith("AF0A6972-4BCA-4652-A3CF-8EBC1ED1EE0D")) {
                table = "CATALOG_NOMENCLATURE_REST"; String page = element.getValue("A06");
                // Here the page number comes from A06 and is multiplied by five; "3" gives offset
                // 15 and codes 15 to 19, and a missing or non-integer page gives 5.
                if (AppUtils2.isInteger(page)) offset = Integer.parseInt(page)*5; else offset=5;
            }
            if (realPath.contains("CC552C31-F7DE-4259-A6E3-66EF765D3B43") && realPath.endsWith("19481E88-8575-4720-80E6-222816C754E4")) {
                table = "CATALOG_NOMENCLATURE_INFO_REST"; String page = element.getValue("A06");
                if (AppUtils2.isInteger(page)) offset = Integer.parseInt(page)*5; else offset=5;
            }
            // When the item list itself is the innermost GUID, the unpaged form applies, just as
            // for prices.
            if (realPath.endsWith("D6D52ADA-0F38-4112-AF3C-2F1E425A43D1")) {
                table = "CATALOG_NOMENCLATURE_REST"; offset=0;
            }
            if (realPath.endsWith("CC552C31-F7DE-4259-A6E3-66EF765D3B43")) {
                table = "CATALOG_NOMENCLATURE_INFO_REST"; offset=0;
            }

            if (table!=null)
            {
                // Надо учитывать offset
                String guid = element.getValue("GUID"); if (offset>0)
                {
                    // При смещении идентификатор берётся из CtlgID
                    guid = element.getValue("CtlgID"); if (guid==null) guid = element.getValue("CtlgId");
                }

                // Five codes per element: with offset 0 they come from A030 to A034, and with a
                // page from A01 to A05, stored under codes offset to offset+4.
                for (int i=0; i<5; i++)
                {
                    String stringNum = Integer.toString(i+offset);
                    String rest;

                    if (offset==0)
                        rest = element.getValue("A03"+stringNum);
                    else
                        rest = element.getValue("A0"+Integer.toString(i+1));
                    // Missing stock counts as 0; the number is normalized the same way as a price.
                    if (rest==null) rest="0";else
                        rest = rest.replace(",\u00A0",".").replace(" ","").replace("\u00A0","").replace(",",".");

                    try
                    {
                        // Zero stock writes no row, and a parse failure is caught below for this
                        // slot only.
                        if (Double.parseDouble(rest)!=0)
                        {
                            // The parsed number is put into the SQL text; the GUID and the code
                            // are bound.
                            String sql = "INSERT OR REPLACE INTO "+table+" (CtlgID,Code,A01) VALUES (?,?,"+rest+")";
                            AppUtils2.dbHelper.getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(guid).toUpperCase(), stringNum});
                        }
                    }
                    catch (Exception e)
                    {
                        // The log entry names the method but not the item.
                        AppUtils2.sendLogInBackground("Ошибка loadRests: "+e.getLocalizedMessage(), context);
                    }
                }
            }
        }
    }

    // Возвращает название таблицы в БД, соответствующей текущей записи в XML
    public static String catalogTableName (String path)
    {
        // Maps the current path to a table name. The path must contain ']' and end either right
        // after it or with -ELEMENTS, -CONFIRMATIONS or -KILLEDS; the lookup then uses the
        // innermost GUID, which is the text before the last ']'.
        if (path.lastIndexOf("]")>=0 && (path.endsWith("]") || path.endsWith("-ELEMENTS") || path.endsWith("-CONFIRMATIONS") || path.endsWith("-KILLEDS"))) {
            // realPath ends with the innermost GUID, so an item is attributed to its nearest
            // bracketed ancestor.
            String realPath = path.substring(0, path.lastIndexOf("]"));
            // This is a suffix match in which the first hit wins; since startElement uppercases
            // every GUID put into the path, each literal here must be written in uppercase to
            // match.
            if (realPath.endsWith("0E3CBAEA-5467-45CD-8C86-FB1777DA435B")) return "CATALOG_ORGANIZATION"; else
            if (realPath.endsWith("9450980F-FB59-47E3-BAE2-AA3C58441B1A")) return "CATALOG_CONTRACTORS"; else
            if (realPath.endsWith("1E18C8DB-08F6-47DA-874B-100D6E109AB8")) return "CATALOG_CONTRACTORS_GROUP"; else
            if (realPath.endsWith("74046D94-B25D-4F3A-B553-27B7FDD3C60C")) return "CATALOG_CONTRACTORS_STATUS"; else
            if (realPath.endsWith("C75131A9-F98E-4443-B790-3ADA6137440B")) return "CATALOG_CONTRACTORS_CATEGORY"; else
            if (realPath.endsWith("CF387A58-4655-41B5-A460-85884D1F20D0")) return "CATALOG_CONTACT_PERSONS"; else
            if (realPath.endsWith("85B62882-0156-4881-85BA-B8FEF05C867B")) return "CATALOG_CONTACT_INFO"; else
            if (realPath.endsWith("564E0ECA-C498-4D28-83D7-4BDEAEC558E2")) return "CATALOG_CONTACT_INFO_TYPES"; else
            if (realPath.endsWith("D3DBB02E-681E-4FC2-AD0E-8EF1234E9F48")) return "CATALOG_TRADE_POINTS"; else
            if (realPath.endsWith("EDB6B6C0-922F-42D2-8868-CBEB347D8C74")) return "CATALOG_TRADE_POINTS_TYPES"; else
            if (realPath.endsWith("735A9CE5-DCC1-4D1A-8F8D-643A50A6BEFC")) return "CATALOG_CONTRACTS"; else
            if (realPath.endsWith("80452C60-B442-4DA9-A048-42F63270CA14")) return "CATALOG_UNITS"; else
            if (realPath.endsWith("8E502A85-8DD4-41CF-A7A4-17AB50872D36")) return "CATALOG_NOMENCLATURE_GROUP_PARENT"; else
            if (realPath.endsWith("E42DA5B9-E29B-43E1-B7E3-9B500879D6B7")) return "CATALOG_NOMENCLATURE_GROUP_CATEGORY"; else
            if (realPath.endsWith("D6D52ADA-0F38-4112-AF3C-2F1E425A43D1")) return "CATALOG_NOMENCLATURE"; else
            if (realPath.endsWith("A93AADFA-2A35-40FE-B88A-3768825CDD31")) return "DOCUMENT_DEBT"; else
            if (realPath.endsWith("00F1FFE7-E16E-4FF4-9EF1-B8D0C54BDF59")) return "PRICE_TYPE"; else
            if (realPath.endsWith("F997F837-8721-4896-8FE8-3497C6C38206")) return "DOCUMENT_CATEGORY"; else
            if (realPath.endsWith("E01E1F5C-D6E4-46E8-B923-3758B0D79BDE")) return "DOCUMENT_ORDER"; else
            if (realPath.endsWith("0738E61B-F06F-464A-8483-4249E0254819")) return "DOCUMENT_ORDER_PRODUCT"; else
            if (realPath.endsWith("61DEE5FE-D0A8-4842-A6AF-A8D33F298845")) return "DOCUMENT_MERCH"; else
            if (realPath.endsWith("A9C8662F-9554-4DEB-A78A-FB66DC757060")) return "DOCUMENT_MERCH_PRODUCT"; else
            if (realPath.endsWith("E59B1899-60C8-497E-99B1-6A04DEC063FA")) return "DOCUMENT_CASH"; else
            if (realPath.endsWith("4971B041-BEAB-4FA6-B1E8-10138F04FE44")) return "DOCUMENT_BACKPRODUCT"; else
            if (realPath.endsWith("235DC1EA-5963-4DCD-95E1-E8CEF487A2AE")) return "DOCUMENT_BACKPRODUCT_PRODUCT"; else
            if (realPath.endsWith("CC552C31-F7DE-4259-A6E3-66EF765D3B43")) return "CATALOG_NOMENCLATURE_INFO"; else
            if (realPath.endsWith("F0E5539F-D891-49FF-A409-2016620396BA")) return "CATALOG_NOMENCLATURE_COMPETITORS"; else
            if (realPath.endsWith("43920FA1-745D-4499-84AF-7000672CEEFF")) return "DOCUMENT_ROUTE"; else
            if (realPath.endsWith("ED832712-A167-4B9E-87F1-5127E6F70814")) return "DOCUMENT_ROUTE_POINTS"; else
            if (realPath.endsWith("B49074D6-3C0C-4361-B71D-BBF446AB02B6")) return "DOCUMENT_TASK"; else
            if (realPath.endsWith("DF5A99C3-4778-4CFB-B5F2-877449E05D3B")) return "DOCUMENT_TASK_INFO"; else
            if (realPath.endsWith("F0E7539F-D891-49FF-A409-2016620396BA")) return "DOCUMENT_TASK_STATUS"; else
            if (realPath.endsWith("A00B7107-5700-4E02-97F6-C577E707E21F")) return "DOCUMENT_TASK_INFO_TYPE"; else
            if (realPath.endsWith("BEB1F064-F717-46F7-9426-8A82B81D9A6C")) return "DOCUMENT_TASK_INFO_GROUP"; else
            if (realPath.endsWith("6956C79C-4310-4F71-AF66-0C2048F1344F")) return "DOCUMENT_MESSAGE"; else
            if (realPath.endsWith("C156CC98-8B92-444E-B8C2-E3DE51106B66")) return "DOCUMENT_BARCODE"; else
            if (realPath.endsWith("7FFB418C-73C9-4883-91C5-827FA5145A3A")) return "DOCUMENT_REALIZATION"; else
            if (realPath.endsWith("E4D61E0A-1D62-48D7-B70C-BCBA935D377A")) return "DOCUMENT_REALIZATION_PRODUCT"; else
            if (realPath.endsWith("F0E0000F-D891-49FF-A409-2016620396BA")) return "CATALOG_CURRENCY"; else
            if (realPath.endsWith("D2015F3B-2F65-46F7-A40D-2867FB75D930")) return "CATALOG_QUESTION"; else
            if (realPath.endsWith("F3FEF961-294A-48E2-8A72-BFC950C4466B")) return "CATALOG_ANSWER"; else
            if (realPath.endsWith("AF9FAA26-9638-41C5-BFCE-9514E670EF2E")) return "CATALOG_TRADE_HISTORY"; else
            if (realPath.endsWith("2516FFCE-F46F-4326-BE00-438EF0871D30")) return "CATALOG_STORAGE"; else
            if (realPath.endsWith("E01CF3A3-6765-4FD3-801C-CCDBF85C78FC")) return "CATALOG_PHOTOS"; else
            if (realPath.endsWith("05EA7926-FEBB-4D82-97FC-19294DD5DD29")) return "DOCUMENT_PHOTOS"; else
            if (realPath.endsWith("DB67B8BD-6D05-49F9-9B6D-90C99543020C")) return "CASH_TYPE"; else
            if (realPath.endsWith("FFD68F37-4BDD-4692-8AB2-A22964F602B1")) return "CATALOG_VISIT_RESULT"; else
            if (realPath.endsWith("9F147C59-5EE8-4550-8289-12ECFE5D0617")) return "DOCUMENT_VISIT"; else
            if (realPath.endsWith("9F9A82F0-7477-40F2-BA96-5EF7AECFD7A8")) return "CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS"; else
            if (realPath.endsWith("B3DFD675-23F8-45ED-86C2-8981F549FDB7")) return "CATALOG_REPORTS"; else
            if (realPath.endsWith("E4623B4E-2F19-47AB-B158-EE0E021D3911")) return "CATALOG_DELIVERY_TYPE"; else
            if (realPath.endsWith("04977681-EBAF-4589-B6E7-93E883333DB7")) return "DOCUMENT_PAY_TYPE_TYPE"; else
            if (realPath.endsWith("12215E0A-385D-441A-8E98-1B6E02060001")) return "CATALOG_NOMENCLATURE_PRICE"; else
            if (realPath.endsWith("12215E0A-385D-441A-8E98-1B6E02060002")) return "CATALOG_NOMENCLATURE_INFO_PRICE"; else
            if (realPath.endsWith("1A0DC866-D831-45D7-A8AD-BD8D26788D89")) return "CATALOG_NOMENCLATURE_REST"; else
            if (realPath.endsWith("1A0DC866-D831-45D7-A8AD-BD8D26788D90")) return "CATALOG_NOMENCLATURE_INFO_REST"; else
            if (realPath.endsWith("77525C87-CB2F-405E-A92E-6F373EDEECE7")) return "DOCUMENT_MOVEMENT";
        }
        // This is reached when the bracket test fails or when no GUID matched, so a
        // PICTURES-ELEMENTS path maps to PICTURES even without a GUID.
        if (path.endsWith("PICTURES-ELEMENTS")) return "PICTURES";
        // Null tells itemToDB to skip the item after its price and stock rows have been handled.
        return null;
    }

    // Обычная функция вставки одного элемента into CATALOG_something
    private void itemToDB(String receivedString, String elementName, Attributes attributes)
    {
        // query stays null on paths that build no statement, which skips the final execSQL.
        String query = null;
        Object[] queryArgs = new Object[0];

        // The outer catch logs the path and element name for any failure, so a single bad ITEM
        // never stops the parse.
        try
        {
            // Items under CONSTANTS-ELEMENTS go to the key/value branch below, and nothing else is
            // done for them.
            if (!path.endsWith("CONSTANTS-ELEMENTS"))
            {
                // Цены и остатки
                loadPrices (path, attributes);
                // Prices and stock are tried for every item before the table lookup; each call
                // checks the path itself and writes only when it matches.
                loadRests (path, attributes);

                // With no table, only the price and stock rows written above remain.
                String catalog = catalogTableName(path); if (catalog==null) return;

                // Загрузка истории покупок
                if (AppUtils2.getVersionCode(context) == 31 && catalog.equalsIgnoreCase("CATALOG_TRADE_HISTORY")) {
                    // In this format each history item lists its entries as a comma-separated A77,
                    // and each entry becomes its own row instead of a normal insert.
                    if (attributes.getIndex("A77") >= 0) {
                        String DocID = attributes.getValue("A02").toUpperCase();
                        String ItemList = attributes.getValue("A77").toUpperCase();
                        if (DocID != null && ItemList != null) {
                            String[] items = ItemList.split(",");
                            long idx = tradeHistoryIdx;
                            for (String item : items) {
                                // Generated GUIDs use the fixed prefix plus idx in lowercase hex,
                                // padded by padLeftZeros; idx 10 gives the hex digit "a" before
                                // padding.
                                String GUID = "00009999-0000-0000-0000-" + AppUtils2.padLeftZeros(Long.toHexString(idx), 12);
                                String sql2 = "INSERT OR REPLACE INTO CATALOG_TRADE_HISTORY (GUID,A02,A04,A07,A08) VALUES (?,?,?,0,0)";
                                // The document GUID goes into A02, the trimmed entry into A04, and
                                // A07 and A08 are set to 0.
                                AppUtils2.dbHelper.getWritableDatabase().execSQL(sql2, new Object[]{GUID, DocID, item.trim()});
                                idx = idx + 1;
                            }
                            // The counter carries over to the next ITEM, so generated GUIDs do not
                            // collide within one parse.
                            tradeHistoryIdx = idx;
                        }
                        // The method returns whenever A77 exists, even if no row was written.
                        return;
                    }
                }

                // Для подтверждений (ветка CONFIRMATIONS) обновляется только статус проведения
                if (path.endsWith("CONFIRMATIONS") && attributes.getValue("GUID") != null && AppUtils2.columnExists(context, catalog, "IsPost")) {
                    // A missing or non-integer IsPost is stored as 2. The update touches only
                    // IsPost, and the value is checked as an integer before it goes into the SQL
                    // text.
                    String isPost = attributes.getValue("IsPost");
                    if (isPost == null || !AppUtils2.isInteger(isPost)) isPost = "2";
                    String sql2 = "UPDATE " + catalog + " SET IsPost=" + isPost + " WHERE GUID=?";
                    // Rows are matched on the GUID exactly as it came in, without uppercasing.
                    AppUtils2.dbHelper.getWritableDatabase().execSQL(sql2, new Object[]{attributes.getValue("GUID")});
                    return;
                }

                // Все остальное делаем ОбычнымМЕТОДОМ...
                StringBuilder q1 = new StringBuilder();
                // q1 gathers the column names and q2 the value expressions at the same positions;
                // string values are inlined as quoted literals.
                StringBuilder q2 = new StringBuilder();
                // Only date-time values are bound, so the ? placeholders in the insert are exactly
                // these, in attribute order.
                List<Object> dateArgs = new ArrayList<Object>();
                // DocID is set from the GUID column and drives the KILLEDS delete and the clearing
                // of child rows.
                String DocID=null;
                // Attribute names go straight into the SQL as column names, but only after
                // columnExists confirms them for this table.
                for(int i=0;i<attributes.getLength();i++)
                {
                    String qName = attributes.getQName(i);
                    // An empty qName falls back to the local name, as in startElement.
                    if (qName=="") qName = attributes.getLocalName(i);

                    // Пропускаем поля, которых нет в таблице
                    if (!AppUtils2.columnExists(context, catalog, qName)) continue;

                    // A comma goes before every column after the first, in both lists together, so
                    // they stay aligned.
                    if (q1.length()>0) {q1.append(","); q2.append(",");}

                    q1.append(qName);
                    String getValue = attributes.getValue(i);

                    // Если значение не короче 18 символов, начинается с "20", содержит 'T' и ':', то это дата-время
                    if (getValue!=null && getValue.length()>=18
                            && getValue.startsWith("20")
                            && getValue.charAt(10)=='T' && getValue.contains(":"))
                    {
                        // Поддержка формата однозначного часа "9:00"
                        int tIndex = getValue.indexOf('T');
                        // A one-digit hour puts the colon two characters after 'T', so "T9:00" is
                        // padded to "T09:00".
                        int col = getValue.indexOf(':', tIndex);
                        if (col - tIndex == 2) getValue=getValue.replace("T","T0");

                        // SQLite's datetime() parses the bound text when the row is stored.
                        q2.append("datetime(?)");
                        dateArgs.add(getValue);
                    }
                    else
                    {
                        // Раскодирование служебных символов
                        String value = unescapeXml(getValue);

                        // GUID приводится к верхнему регистру
                        if (value.length()==36 && value.contains("-")) value=value.toUpperCase();
                        // The value is stored as a single-quoted literal.
                        q2.append("'"+value.replace("00000000-0000-0000-0000-000000000000","")+"'");

                        // DocID comes from the raw value, not the unescaped one, and is uppercased
                        // so it matches the GUIDs stored above.
                        if (qName.equalsIgnoreCase("GUID")) DocID=getValue.toUpperCase();
                    }

                    // Для номенклатуры и контрагентов дополнительно сохраняется имя в верхнем регистре
                    if ((catalog.equalsIgnoreCase("CATALOG_NOMENCLATURE")|| catalog.equalsIgnoreCase("CATALOG_CONTRACTORS")) && qName.equalsIgnoreCase("Name"))
                    {
                        // For nomenclature and contractors, an uppercase copy of Name is added
                        // right after it; the NameUpper column is not checked with columnExists
                        // and must exist.
                        q1.append(",NameUpper"); q2.append(",'"+unescapeXml(getValue).toUpperCase()+"'");
                    }
                }

                // В ветке KILLEDS объект удаляется из таблицы
                if (DocID!=null && path.endsWith("KILLEDS"))
                {
                    // Under KILLEDS, an item with a GUID removes its row. Without a GUID the item
                    // falls through to the insert below.
                    query = "DELETE FROM "+catalog+" WHERE GUID=?";
                    queryArgs = new Object[]{DocID};
                } else {
                    // INSERT OR REPLACE replaces any row that conflicts on a unique key. If no
                    // attribute matched a column, the column list is empty, the statement fails,
                    // and the inner catch logs it.
                    query = "INSERT OR REPLACE INTO " + catalog + " (" + q1.toString() + ") VALUES (" + q2.toString() + ")";
                    // Bound arguments are only the date-time values, in the order their
                    // datetime(?) placeholders were added.
                    queryArgs = dateArgs.toArray();

                    // Перед вставкой шапки документа удаляются его строки
                    if (DocID != null) {
                        // Before a document header is rewritten, its existing lines are deleted by
                        // DocID, so a re-sent document does not keep lines from its earlier copy.
                        if (catalog.equalsIgnoreCase("DOCUMENT_ORDER")) {
                            AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_ORDER_PRODUCT WHERE DocID=?", new Object[]{DocID});
                        } else if (catalog.equalsIgnoreCase("DOCUMENT_MERCH")) {
                            AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_MERCH_PRODUCT WHERE DocID=?", new Object[]{DocID});
                        } else if (catalog.equalsIgnoreCase("DOCUMENT_ROUTE")) {
                            AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_ROUTE_POINTS WHERE DocID=?", new Object[]{DocID});
                        } else if (catalog.equalsIgnoreCase("DOCUMENT_TASK")) {
                            AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_TASK_INFO WHERE DocID=?", new Object[]{DocID});
                        } else if (catalog.equalsIgnoreCase("DOCUMENT_REALIZATION")) {
                            AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_REALIZATION_PRODUCT WHERE DocID=?", new Object[]{DocID});
                        }
                    }
                }
            }
            else
            {
                // Константы сохраняются в таблицу CONSTANTS
                String guid = attributes.getValue("GUID").toUpperCase();
                // A constant is stored only when both GUID and VALUE are present.
                String value = attributes.getValue("VALUE");
                if (guid!=null && value!=null)
                {
                    // A GUID-shaped value is uppercased before unescaping, as in the general
                    // branch.
                    if (value.length()==36 && value.contains("-")) value=value.toUpperCase();
                    value = unescapeXml(value);
                    // Both key and value are bound parameters.
                    query = "INSERT OR REPLACE INTO CONSTANTS (GUID,VALUE) VALUES (?,?)";
                    queryArgs = new Object[]{guid, value};
                }
            }

            // A null query means no statement was built, as for a constant that lacks its value.
            if (query!=null)
            {
                // This inner catch logs insert failures with the database message and lets the
                // parse continue.
                try {
                    AppUtils2.dbHelper.getWritableDatabase().execSQL(query, queryArgs);
                } catch (Exception e) {
                    AppUtils2.sendLogInBackground("Ошибка вставки: " + e.getLocalizedMessage(), context);
                }
            }
        }
        catch (Exception e)
        {
            AppUtils2.sendLogInBackground("Ош.itemToDB, "+path+"-"+elementName+": "+e.getLocalizedMessage(), context);
        }
    }

    /**
     * Opens the transaction that holds every write of the parse, until COMMIT in endDocument.
     */
    @Override
    public final void startDocument() throws SAXException {
        System.out.println("Начало разбора документа!");
        // BEGIN is raw SQL, not the SQLiteDatabase transaction API, so commits are issued the same
        // way.
        AppUtils2.dbHelper.getWritableDatabase().execSQL("BEGIN;");
        super.startDocument();
    }

    /**
     * Commits whatever was written since the last intermediate commit. If parsing stops with an
     * exception, SAX does not call this method and no COMMIT is issued here.
     */
    @Override
    public final void endDocument() throws SAXException {
        System.out.println("Разбор документа окончен!");
        // The final COMMIT ends the transaction begun in startDocument or renewed in startElement.
        AppUtils2.dbHelper.getWritableDatabase().execSQL("COMMIT;");
        super.endDocument();
    }

    /**
     * Handles each opening tag: it imports ITEM elements, extends the path for all others, and
     * updates the progress text.
     */
    @Override
    public final void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Вполне может оказаться так, что qName==""
        if (qName=="") qName=localName;

        // Прерывание загрузки по отмене
        if (progress!=null && progress.cancelled) throw new XmlImportException();

        // Имя элемента приводится к верхнему регистру
        qName = qName.toUpperCase();

        // Сохранение в БД. При этом элемент ITEM не попадает в путь.
        if (qName.equals("ITEM"))
        {
            // ITEM is handled with the path as it stands, which ends at its enclosing element, so
            // the table comes from the nearest bracketed ancestor.
            itemToDB(namespaceURI, qName, attributes);
            itemsSinceCommit++;
            // The counter is incremented first, so the commit comes on the 1001st item; then the
            // counter restarts at 0 and a new transaction opens right away.
            if (itemsSinceCommit>1000) {
                itemsSinceCommit=0;
                progress.reportProgress(context.getString(StringRes.dataLoading)+": промежуточное сохранение...");
                // A commit and a new BEGIN keep each transaction to about a thousand items, and
                // rows committed here stay if the parse later fails.
                AppUtils2.dbHelper.getWritableDatabase().execSQL("COMMIT;");
                AppUtils2.dbHelper.getWritableDatabase().execSQL("BEGIN;");
            }
        }
        else
        {
            // Если перешли к обработке подэлемента, то путь расширяется
            if (path!="") path = path + "-";
            // Example: with path "DATA", an element <Catalog> gives "DATA-CATALOG".
            path = path + qName;

            // При наличии GUID, он дополняет путь до возможности обратной привязки ITEM
            if (attributes.getValue("GUID")!=null)
            {
                // The GUID in brackets is what catalogTableName, loadPrices and loadRests match
                // on; "DATA-CATALOG[G]" makes items below it resolve to G.
                path=path+"["+attributes.getValue("GUID").toUpperCase()+"]";

                // При KILLALL=1 таблица очищается до вставки новых элементов
                if (attributes.getValue("KILLALL")!=null && attributes.getValue("KILLALL").equals("1"))
                {
                    // "-ELEMENTS" is appended so the lookup passes the suffix rule and resolves
                    // the table from the GUID just added.
                    String catalog = catalogTableName(path+"-ELEMENTS");

                    if (catalog!=null)
                    {
                        AppUtils2.sendLogInBackground("Очистка "+catalog.replace("CATALOG_",""), context);
                        // KILLALL=1 empties the whole table before its new items arrive; it runs
                        // in the open transaction.
                        AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM "+catalog);

                        // Вместе с таблицей очищаются связанные таблицы
                        if (catalog.equalsIgnoreCase("CATALOG_CONTRACTORS")) AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM CATALOG_CONTRACTORS_GROUP");
                        else if (catalog.equalsIgnoreCase("CATALOG_NOMENCLATURE")) { AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM CATALOG_NOMENCLATURE_GROUP_CATEGORY");
                        // Clearing nomenclature also clears both of its group tables.
                        AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM CATALOG_NOMENCLATURE_GROUP_PARENT"); }
                        else if (catalog.equalsIgnoreCase("DOCUMENT_ORDER")) AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_ORDER_PRODUCT");
                        else if (catalog.equalsIgnoreCase("DOCUMENT_MERCH")) AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_MERCH_PRODUCT");
                        else if (catalog.equalsIgnoreCase("DOCUMENT_ROUTE")) AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_ROUTE_POINTS");
                        else if (catalog.equalsIgnoreCase("DOCUMENT_TASK")) AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_TASK_INFO");
                        else if (catalog.equalsIgnoreCase("DOCUMENT_REALIZATION")) AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_REALIZATION_PRODUCT");
                    }
                }
            }

            // A new Comment value resets the element counter and shows that comment as the current
            // loading stage.
            if (attributes.getValue("Comment")!=null && !attributes.getValue("Comment").equals(lastComment)) {
                lastComment = attributes.getValue("Comment");
                elementsSinceComment=0;
                progress.reportProgress(context.getString(StringRes.dataLoading)+" \""+lastComment+"\"");
            }
        }

        // After a comment is set, every sixth element since then refreshes the message with the
        // running count, so the display does not change on every element.
        if (progress!=null && lastComment!=null && elementsSinceComment>0 && (elementsSinceComment % 6)==0) {int el = this.elementsSinceComment;
            progress.reportProgress(context.getString(StringRes.dataLoading)+" \""+ lastComment +"\" ("+Integer.toString(el)+")"); }

        // Both ITEM and container elements add to this count.
        elementsSinceComment++;
        super.startElement(namespaceURI, localName, qName, attributes);
    }

    @Override
    public final void endElement (String namespaceURI, String localName, String qName) throws SAXException
    {
        // Undoes what startElement added: it strips the trailing GUID bracket, then the element
        // name, then the dash before it.
        if (qName=="") qName=localName;
        qName = qName.toUpperCase();
        String barePath = this.path;
        // Example: path "DATA-CATALOG[G]" becomes "DATA-CATALOG" for the name check.
        if (barePath.endsWith("]")) barePath=barePath.substring(0,barePath.lastIndexOf("["));
        // An ITEM, or any tag whose name is not at the end of the path, leaves the path unchanged;
        // for example, closing CATALOG turns "DATA-CATALOG" into "DATA".
        if (barePath.endsWith(qName))
        {
            // Убираем имя элемента из общего пути
            path = barePath.substring(0,barePath.length()-qName.length());
            // Убираем завершающий дефис
            if (path.endsWith("-")) path=path.substring(0,path.length()-1);
        }
        // The name passed on to the superclass is the uppercased one.
        super.endElement(namespaceURI, localName, qName);
    }
}
