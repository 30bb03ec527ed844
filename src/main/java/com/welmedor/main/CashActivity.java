/*
 * Edits one cash document row in DOCUMENT_CASH. onCreate builds the catalog spinners, then fills
 * them from an existing record named by the GUID extra or saved state, from a source debt, order
 * or route point passed as an extra, or from the active visit's trade point. Choosing a contractor
 * comes back through onActivityResult with request code 1, which rebuilds the trade point,
 * contract and document spinners for that contractor; request code 2 returns the amount. The views
 * and the tags on the date and contractor fields are shared with the listener classes, which get
 * this activity. saveDocument reads them all back into one INSERT OR REPLACE keyed by
 * documentGuid.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.DateTimePicker;
import com.welmedor.custom.SpinnerItem;
import com.welmedor.prefs.PrefsTrade;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Random;

public class CashActivity extends Activity {

	/**
	 * Its tag holds the document time as a Long of epoch milliseconds; the dialog and saveDocument
	 * read the tag, not the visible text.
	 */
	EditText dateEdit;
	EditText contractorEdit;
	/**
	 * Holds the amount with a comma as the decimal mark; saveDocument turns the comma back into a
	 * dot before parsing.
	 */
	EditText amountEdit;
	private EditText commentEdit;
	private Spinner tradePointSpinner;
	Spinner organizationSpinner;
	Spinner contractSpinner;
	Spinner documentSpinner;
	private Spinner baseTypeSpinner;
	private Spinner cashTypeSpinner;
	private Spinner categorySpinner;
	private TextView titleView;
	private TextView subtitleView;
	private TextView cashTypeLabel;
	/**
	 * Key of the row that saveDocument writes. It starts as a freshly generated GUID and is
	 * replaced only when a stored record is found for the GUID extra.
	 */
	public String documentGuid = null;
	/**
	 * Stays null for a new document until the first save generates one; after that, repeated saves
	 * reuse it.
	 */
	private String docNumber = null;

	/**
	 * Used both for the title and the date field, so both show the same "dd.MM.yy HH:mm" text for
	 * a tag value.
	 */
	final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
	private final DecimalFormat amountFormat = new DecimalFormat("#0.00");
	public int isPost = 0;

	//Диалог выбора даты и времени документа
	static void showDateTimeDialog(CashActivity activity, EditText text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		DateTimePicker picker = new DateTimePicker(activity);
		picker.reset();
		if (text.getTag() instanceof Long)
			picker.setDateTime(((Long) text.getTag()).longValue());
		builder.setView(picker);
		builder.setTitle(StringIds2.dateTimeTitle);
		builder.setPositiveButton(android.R.string.ok, new DateTimePickerConfirmListener(activity, picker, text));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	/**
	 * Static entry point so listener classes outside the activity can reach the private
	 * setSubtitle.
	 */
	static void updateSubtitle(CashActivity activity, String cashTypeCode) {
		activity.setSubtitle(cashTypeCode);
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.cashActivity);

		// Generated before any lookup, so a new document already has a key when restored state or
		// prefill paths run.
		documentGuid = AppUtils2.generateGuid("DOCUMENT_CASH");

		// One shared "not selected" item with an empty GUID. It is put first in several adapters,
		// so an unselected spinner saves "" as its GUID.
		SpinnerItem emptySpinnerItem = new SpinnerItem("", getString(StringIds2.notSelected));

		// Current time in milliseconds; it fills both the title and the date field's tag for a new
		// document.
		Long currentTS = System.currentTimeMillis();
		ArrayAdapter<CharSequence> cashAdapter = ArrayAdapter.createFromResource(
				this, ArrayIds.emptyItems, android.R.layout.simple_spinner_item);

		titleView = (TextView) findViewById(ViewIds.titleView);
		titleView.setText(getString(StringIds2.cashDocument) + " " + getString(StringIds2.dateFrom)+" "+dateFormat.format(currentTS));
		subtitleView = (TextView) findViewById(ViewIds.subtitleView);
		setSubtitle(null);
		cashTypeLabel = (TextView) findViewById(ViewIds.cashTypeLabel);
		cashTypeSpinner = (Spinner) findViewById(ViewIds.cashTypeSpinner);
		CatalogAdapter cashTypeAdapter = AppUtils2.createTableAdapter(this, "CASH_TYPE", "GUID", "Name", null);
		// The cash type row is hidden when the catalog is empty or missing, and saveDocument then
		// stores "" for A09 because nothing is selected.
		if (cashTypeAdapter==null || cashTypeAdapter.getCount()==0) {
			cashTypeLabel.setVisibility(View.GONE);
			cashTypeSpinner.setVisibility(View.GONE);
		} else {
			cashTypeSpinner.setAdapter(cashTypeAdapter);
		}

		categorySpinner = (Spinner) findViewById(ViewIds.categorySpinner);
		// Only categories whose A03 is empty or contains the word Касса are offered.
		CatalogAdapter catTypeAdapter = AppUtils2.createTableAdapter(this, "DOCUMENT_CATEGORY", "GUID", "Name",
				"A03 IS NULL OR A03='' OR A03 LIKE '%Касса%'");
		catTypeAdapter.addFirst(emptySpinnerItem);
		categorySpinner.setAdapter(catTypeAdapter);

		dateEdit = (EditText) findViewById(ViewIds.dateEdit);
		dateEdit.setTag(currentTS);
		dateEdit.setText(dateFormat.format(currentTS));
		dateEdit.setOnClickListener(new CashRefreshClickListener(this));

		//если нельзя редактировать время документа, отключаем поле поля времени документа
		if (!AppUtils2.isOptionEnabled(CashActivity.this)) {
			dateEdit.setEnabled(false);
			dateEdit.setFocusable(false);
			dateEdit.setEnabled(false);
		}

		organizationSpinner = (Spinner) findViewById(ViewIds.organizationSpinner);
		CatalogAdapter organizationAdapter = AppUtils2.createTableAdapter(this, "CATALOG_ORGANIZATION", "GUID", "Name", null);
		organizationSpinner.setAdapter(organizationAdapter);
		// The organization is chosen before any contractor processing, because the contract
		// lookups below read the selected organization's GUID.
		organizationSpinner.setSelection(organizationAdapter.indexOfGuid(AppUtils2.visitCode1C));


		organizationSpinner.setOnItemSelectedListener(new ContractItemSelectedListener(this, emptySpinnerItem));
		contractorEdit = (EditText) findViewById(ViewIds.contractorEdit);
		contractorEdit.setOnClickListener(new OpenContractorClickListener(this));

		tradePointSpinner = (Spinner) findViewById(ViewIds.tradePointSpinner);
		contractSpinner = (Spinner) findViewById(ViewIds.contractSpinner);
		contractSpinner.setAdapter(cashAdapter);
		contractSpinner.setOnItemSelectedListener(new CurrencyItemSelectedListener(this));
		baseTypeSpinner = (Spinner) findViewById(ViewIds.baseTypeSpinner);

		SpinnerItem[] spinnerItems = {
				new SpinnerItem("A93AADFA-2A35-40FE-B88A-3768825CDD31", getString(StringIds2.debtCaption)),
				new SpinnerItem("E01E1F5C-D6E4-46E8-B923-3758B0D79BDE", getString(StringIds2.orderCaption)),
		};
		baseTypeSpinner.setAdapter(new CatalogAdapter(this, spinnerItems));

		documentSpinner = (Spinner) findViewById(ViewIds.documentSpinner);
		documentSpinner.setAdapter(cashAdapter);
		amountEdit = (EditText) findViewById(ViewIds.amountEdit);
		amountEdit.setText("0.00");
		amountEdit.setOnClickListener(new OpenQuantityClickListener(this));
		commentEdit = (EditText) findViewById(ViewIds.commentEdit);

		//восстанавливаем GUID
		if (savedInstanceState!=null && savedInstanceState.keySet()!=null)
			if (savedInstanceState.keySet().contains("GUID") && getIntent().getStringExtra("GUID")==null)
				getIntent().putExtra("GUID", savedInstanceState.getString("GUID"));

		if (getIntent().getStringExtra("GUID")!=null) {
			String guid = getIntent().getStringExtra("GUID");

			//Params
			String Query;
			Cursor cursor = null;

			// Columns 0 to 8 are read by position and the later aliased ones by name. The date
			// comes back as epoch seconds, which is why it is multiplied by 1000 below; the LEFT
			// JOIN keeps the row even without a matching contractor.
			Query = "SELECT strftime('%s',DOCUMENT_CASH.DT,'utc'),DOCUMENT_CASH.A01,DOCUMENT_CASH.A02,CATALOG_CONTRACTORS.Name,DOCUMENT_CASH.A03,DOCUMENT_CASH.A04,DOCUMENT_CASH.A05,DOCUMENT_CASH.A06,DOCUMENT_CASH.A07,DOCUMENT_CASH.IsPost AS IsPost, DOCUMENT_CASH.A08 AS BaseType, DOCUMENT_CASH.A09 AS CashType, DOCUMENT_CASH.DocNumber AS DocNumber, DOCUMENT_CASH.A011 AS Category" +
					" FROM DOCUMENT_CASH LEFT JOIN CATALOG_CONTRACTORS ON DOCUMENT_CASH.A02=CATALOG_CONTRACTORS.GUID WHERE DOCUMENT_CASH.GUID = ? LIMIT 1";

			cursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery(Query,
					new String[]{guid});

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				documentGuid = guid;
				dateEdit.setTag(cursor.getLong(0) * 1000);
				dateEdit.setText(dateFormat.format(cursor.getLong(0) * 1000));
				this.isPost = cursor.getInt(cursor.getColumnIndex("IsPost"));
				this.docNumber = cursor.getString(cursor.getColumnIndex("DocNumber"));
				titleView.setText(getString(StringIds2.cashDocument) + " №" + this.docNumber + " " +getString(StringIds2.dateFrom)+" "+dateFormat.format(cursor.getLong(0) * 1000));
				CatalogAdapter orgAdapter = ((CatalogAdapter) organizationSpinner.getAdapter());
				organizationSpinner.setSelection(orgAdapter.indexOfGuid(cursor.getString(1)));

				contractorEdit.setText(cursor.getString(3));
				// The contractor GUID lives in the tag; the visible text is only the name.
				contractorEdit.setTag(cursor.getString(2));

				CatalogAdapter tradePointAdapter = AppUtils2.createTableAdapter(this,
						"CATALOG_TRADE_POINTS", "GUID", "Name", "A02='" + cursor.getString(2) + "'");
				if (tradePointAdapter != null) {
					tradePointAdapter.addFirst(emptySpinnerItem);
					tradePointSpinner.setAdapter(tradePointAdapter);
					tradePointSpinner.setSelection(tradePointAdapter.indexOfGuid(cursor.getString(4)));
				}

				String selectedOrgGuid = ((SpinnerItem)organizationSpinner.getSelectedItem()).getGuid();

				CatalogAdapter contractAdapter = AppUtils2.createTableAdapter(this,
						"CATALOG_CONTRACTS", "GUID", "Name", "A02='" + cursor.getString(2) + "' AND A05='"+selectedOrgGuid+"'");
				if (contractAdapter != null) {
					contractAdapter.addFirst(emptySpinnerItem);
					contractSpinner.setAdapter(contractAdapter);
					contractSpinner.setSelection(contractAdapter.indexOfGuid(cursor.getString(5)));
				}

				// The two GUIDs match the two items built for baseTypeSpinner, so position 0 means
				// debt and 1 means order. Any other or null value leaves the spinner at position
				// 0.
				if(!cursor.isNull(cursor.getColumnIndex("BaseType"))){
					if (cursor.getString(cursor.getColumnIndex("BaseType")).equalsIgnoreCase("A93AADFA-2A35-40FE-B88A-3768825CDD31"))
						baseTypeSpinner.setSelection(0);
					if (cursor.getString(cursor.getColumnIndex("BaseType")).equalsIgnoreCase("E01E1F5C-D6E4-46E8-B923-3758B0D79BDE"))
						baseTypeSpinner.setSelection(1);
				}
				CatalogAdapter documentAdapter = null;

				// Debt items display DocNumber, else the formatted DT, else the debt caption, then
				// the lowercase sum caption, the A07 amount and a fixed trailing character. For
				// example, a debt with no number shows its date followed by the sum caption and
				// amount.
				if (baseTypeSpinner.getSelectedItemPosition() == 0)
					documentAdapter = AppUtils2.createTableAdapter(this,
							"DOCUMENT_DEBT",
							"GUID",
							"ifnull(DocNumber,"+
							"ifnull(strftime('%d.%m.%Y %H:%M',DT),'"+getString(StringIds2.debtCaption)+"'))||' "+getString(StringIds2.sumCaption).toLowerCase()+" '||A07||' "+Character.toString ((char) 8372)+"'"
							,"A03='" + cursor.getString(2) + "'");

				// Order items use the same pattern, with the order caption and A08 as the amount
				// column.
				if (baseTypeSpinner.getSelectedItemPosition() == 1)
					documentAdapter = AppUtils2.createTableAdapter(this, "DOCUMENT_ORDER", "GUID",
							"ifnull(DocNumber,"+
							"ifnull(strftime('%d.%m.%Y %H:%M',DT),'"+getString(StringIds2.orderCaption)+"'))||' "+getString(StringIds2.sumCaption).toLowerCase()+" '||A08||' "+Character.toString ((char) 8372)+"'"
							,
							"A03='" + cursor.getString(2) + "'");
				if (documentAdapter != null) {
					documentAdapter.addFirst(emptySpinnerItem);
					documentSpinner.setAdapter(documentAdapter);
					documentSpinner.setSelection(documentAdapter.indexOfGuid(cursor.getString(6)));
				}

				commentEdit.setText(cursor.getString(7));
				// For example, 1234.5 is formatted as "1234.50", and the dot is then swapped for a
				// comma, giving "1234,50".
				amountEdit.setText(amountFormat.format(cursor.getDouble(8)).replace('.', ','));

				if(!cursor.isNull(cursor.getColumnIndex("CashType")))
					if (cashTypeAdapter!=null && cashTypeAdapter.getCount()>0)
						cashTypeSpinner.setSelection(cashTypeAdapter.indexOfGuid(cursor.getString(cursor.getColumnIndex("CashType"))));

				int columnIndex = cursor.getColumnIndex("Category");
				// The category is looked up by name through columnIndex, since it is the last
				// aliased column of the query.
				if(!cursor.isNull(columnIndex))
					if (catTypeAdapter!=null && catTypeAdapter.getCount()>0)
						categorySpinner.setSelection(catTypeAdapter.indexOfGuid(cursor.getString(columnIndex)));
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} else {
			//Если активен режим подстановки контрагента по списку ТТ для посещения
			if (PrefsTrade.isUseVisitControl(this)) {
				String ACTIVE_TT_GUID = AppUtils2.getActiveVisitingTtGuid(this,false);
				if (ACTIVE_TT_GUID!=null) {
					String ACTIVE_CONTRACTOR_GUID = AppUtils2.getTableStringValue(this,
							"SELECT A02 FROM CATALOG_TRADE_POINTS WHERE GUID='" + ACTIVE_TT_GUID + "' LIMIT 1");
					if (ACTIVE_CONTRACTOR_GUID != null) {
						String[] FILL_CONTRACTOR = AppUtils2.getTableStringArray(this,
								"SELECT GUID,Name FROM CATALOG_CONTRACTORS WHERE GUID='" + ACTIVE_CONTRACTOR_GUID + "' LIMIT 1");
						// Elements 0 and 1 are read as the GUID and the Name from the SELECT
						// column order.
						if (FILL_CONTRACTOR.length > 0) {
							Intent data = new Intent();
							data.putExtra("GUID", FILL_CONTRACTOR[0]);
							data.putExtra("Name", FILL_CONTRACTOR[1]);
							data.putExtra("ttGuid", ACTIVE_TT_GUID);
							onActivityResult(1, 1, data);
						}
					}
				}
			}
			AppUtils2.sendLogInBackground("Касса " + documentGuid + " создана", this);
		}

		//если контрагента не удалось подставить из передачи по ГУИДу а берем из ссейва восстановления
		if (savedInstanceState!=null && savedInstanceState.keySet()!=null && savedInstanceState.keySet().contains("editTextContractor") &&
				contractorEdit.getTag()==null)
		{
			contractorEdit.setTag(savedInstanceState.getString("editTextContractor"));

			CatalogAdapter tradePointAdapter = AppUtils2.createTableAdapter(this,
					"CATALOG_TRADE_POINTS", "GUID", "Name", "A02='" + savedInstanceState.getString("editTextContractor") + "'");
			if (tradePointAdapter != null) {
				tradePointAdapter.addFirst(emptySpinnerItem);
				tradePointSpinner.setAdapter(tradePointAdapter);

				//если торговая точка у восстанавливаемого документа есть - назначаем ее
				if (savedInstanceState.keySet().contains("spinnerTradePoint"))
					tradePointSpinner.setSelection(tradePointAdapter.indexOfGuid(savedInstanceState.getString("spinnerTradePoint")));
			} else {
				//у контрагента нет торговых точек, назначаем пустое
				ArrayAdapter<CharSequence> tx = ArrayAdapter.createFromResource(
						this, ArrayIds.emptyItems, android.R.layout.simple_spinner_item);
				tradePointSpinner.setAdapter(tx);
			}
		}

		//Params
		String Query;
		Cursor cursor = null;

		String GUID_DEBT = getIntent().getStringExtra("GUID_DEBT");
		String GUID_ORDER = getIntent().getStringExtra("GUID_ORDER");
		String GUID_ROUTE = getIntent().getStringExtra("GUID_ROUTE");
		//Если есть отсылка документа основания для подстановки данныз
		if (GUID_DEBT!=null || GUID_ORDER!=null || GUID_ROUTE!=null) {
			String SRC_ORGANIZATION = null;
			String SRC_CONTRACTOR = null;
			String SRC_CONTRACTOR_NAME = null;
			String SRC_TT = null;
			String SRC_CONTRACT = null;
			Double SRC_AMOUNT = null;

			String[] queryArgs = null;

			if (GUID_DEBT!=null) {
				Query = "SELECT T1.A02,T1.A03,T2.Name,T1.A04,T1.A05,T1.A07 FROM DOCUMENT_DEBT AS T1 LEFT JOIN CATALOG_CONTRACTORS AS T2 ON T1.A03=T2.GUID WHERE T1.GUID = ? LIMIT 1";
				queryArgs = new String[]{GUID_DEBT};
			}
			else Query = null;

			if (GUID_ORDER!=null) {
				Query = "SELECT T1.A02,T1.A03,T2.Name,T1.A04,T1.A05,T1.A08 FROM DOCUMENT_ORDER AS T1 LEFT JOIN CATALOG_CONTRACTORS AS T2 ON T1.A03=T2.GUID WHERE T1.GUID = ? LIMIT 1";
				queryArgs = new String[]{GUID_ORDER};
			}

			if (GUID_ROUTE!=null) {
				// A route point supplies no organization or contract (NULL) and an amount of 0, so
				// those fields keep their current values below.
				Query = "SELECT NULL,T1.A01,T2.Name,T1.A02,NULL,0 FROM DOCUMENT_ROUTE_POINTS AS T1 LEFT JOIN CATALOG_CONTRACTORS AS T2 ON T2.GUID=T1.A01 WHERE T1.GUID = ? LIMIT 1";
				queryArgs = new String[]{GUID_ROUTE};
			}

			cursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery(Query,queryArgs);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				SRC_ORGANIZATION = cursor.getString(0);
				SRC_CONTRACTOR = cursor.getString(1);
				SRC_CONTRACTOR_NAME = cursor.getString(2);
				SRC_TT = cursor.getString(3);
				SRC_CONTRACT = cursor.getString(4);
				SRC_AMOUNT = cursor.getDouble(5);
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			// A 36-character length is the only check that the value looks like a textual GUID;
			// anything else is ignored.
			if (SRC_ORGANIZATION!=null && SRC_ORGANIZATION.length()==36) {
				CatalogAdapter orgAdapter = ((CatalogAdapter) organizationSpinner.getAdapter());
				organizationSpinner.setSelection(orgAdapter.indexOfGuid(SRC_ORGANIZATION));
			}

			if (SRC_CONTRACTOR_NAME!=null && SRC_CONTRACTOR!=null && SRC_CONTRACTOR.length()==36) {
				Intent contractorActivityResult = new Intent();
				contractorActivityResult.putExtra("Name",SRC_CONTRACTOR_NAME);
				contractorActivityResult.putExtra("GUID",SRC_CONTRACTOR);
				// Reuses the contractor path, which fills the name and tag and rebuilds the trade
				// point, contract and document spinners before the selections below.
				onActivityResult(1, -1, contractorActivityResult);
			}

			if (SRC_TT!=null && SRC_TT.length()==36) {
				// The trade point adapter is a CatalogAdapter only when the contractor has trade
				// points; the placeholder ArrayAdapter has no GUID lookup.
				if (tradePointSpinner.getAdapter() instanceof CatalogAdapter) {
					CatalogAdapter tradePointAdapter = (CatalogAdapter) tradePointSpinner.getAdapter();
					tradePointSpinner.setSelection(tradePointAdapter.indexOfGuid(SRC_TT));
				}
			}

			if (SRC_CONTRACT!=null && SRC_CONTRACT.length()==36) {
				if (contractSpinner.getAdapter() instanceof CatalogAdapter) {
					CatalogAdapter contractAdapter = (CatalogAdapter) contractSpinner.getAdapter();
					contractSpinner.setSelection(contractAdapter.indexOfGuid(SRC_CONTRACT));
				}
			}

			// The base type is set before the document list is rebuilt, so the list and the
			// spinner agree on debt or order. A route source leaves both as they were.
			if (GUID_DEBT!=null) baseTypeSpinner.setSelection(0);
			if (GUID_ORDER!=null) baseTypeSpinner.setSelection(1);

			CatalogAdapter documentAdapter = null;

			if (GUID_DEBT!=null)
				documentAdapter = AppUtils2.createTableAdapter(this,
						"DOCUMENT_DEBT",
						"GUID",
						"ifnull(DocNumber,"+
								"ifnull(strftime('%d.%m.%Y %H:%M',DT),'"+getString(StringIds2.debtCaption)+"'))||' "+getString(StringIds2.sumCaption).toLowerCase()+" '||A07||' "+Character.toString ((char) 8372)+"'"
						,"A03='" + SRC_CONTRACTOR + "'");

			if (GUID_ORDER!=null)
				documentAdapter = AppUtils2.createTableAdapter(this, "DOCUMENT_ORDER", "GUID",
						"ifnull(DocNumber,"+
								"ifnull(strftime('%d.%m.%Y %H:%M',DT),'"+getString(StringIds2.orderCaption)+"'))||' "+getString(StringIds2.sumCaption).toLowerCase()+" '||A08||' "+Character.toString ((char) 8372)+"'"
						,
						"A03='" + SRC_CONTRACTOR + "'");

			// The list built by onActivityResult is replaced here so that the exact source
			// document, not just a sole entry, ends up selected.
			if (documentAdapter != null) {
				//adds empty spinner item
				documentAdapter.addFirst(emptySpinnerItem);
				//set adapter to spinner
				documentSpinner.setAdapter(documentAdapter);
				if (GUID_DEBT!=null) documentSpinner.setSelection(documentAdapter.indexOfGuid(GUID_DEBT));
				if (GUID_ORDER!=null) documentSpinner.setSelection(documentAdapter.indexOfGuid(GUID_ORDER));
			}

			//если сумма к оплате не пуста и не равна нулю
			if (SRC_AMOUNT!=null && SRC_AMOUNT!=0)
				amountEdit.setText(String.valueOf(amountFormat.format(SRC_AMOUNT)).replace('.',','));

		}

		// Attached last, after all the programmatic setup of the base type and document spinners
		// above.
		baseTypeSpinner.setOnItemSelectedListener(new DocumentItemSelectedListener(this, cashAdapter, emptySpinnerItem));
		findViewById(ViewIds.exitButton).setOnClickListener(new ExitConfirmClickListener(this));
		findViewById(ViewIds.menuButton).setOnClickListener(new OpenOptionsMenuClickListener(this));
	}

	public void onBackPressed() {
		// Back does not close the screen directly; it goes through a confirmation that uses
		// backListener.
		AppUtils2.showConfirmDialog(this, backListener);
	}

	/**
	 * Built during construction with this activity, so it exists before onBackPressed can run.
	 */
	private DialogInterface.OnClickListener backListener = new CashDialogClickListener(this);

 	//Заполнение полей контрагента, договора, тороговой точки
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so both the visit prefill (1) and the source prefill
		// (-1) go through here. The one placeholder adapter is reused for every spinner that has
		// no catalog rows.
		if ((data != null) && (requestCode == 1)) {
			contractorEdit.setText(data.getStringExtra("Name"));
			contractorEdit.setTag(data.getStringExtra("GUID"));

			ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter
					.createFromResource(this, ArrayIds.emptyItems,
							android.R.layout.simple_spinner_item);

			SpinnerItem emptyItem = new SpinnerItem("", getString(StringIds2.notSelected));

			CatalogAdapter tradePointAdapter = AppUtils2.createTableAdapter(
					this, "CATALOG_TRADE_POINTS", "GUID", "Name",
					"A02='" + data.getStringExtra("GUID") + "'");
			if (tradePointAdapter == null)
				tradePointSpinner.setAdapter(arrayAdapter);
			else {
				tradePointAdapter.addFirst(emptyItem);
				tradePointSpinner.setAdapter(tradePointAdapter);
				// Count 2 means the empty item plus exactly one trade point, which is then chosen
				// automatically. The ttGuid hint is used only when there are more.
				if (tradePointAdapter.getCount() == 2)
					tradePointSpinner.setSelection(1);
				else if (data.getStringExtra("ttGuid")!=null)
					tradePointSpinner.setSelection(tradePointAdapter.indexOfGuid(data.getStringExtra("ttGuid")));
			}

			// Contracts depend on the organization selected at this moment, so changing the
			// contractor never changes the organization.
			String selectedOrgGuid = ((SpinnerItem)organizationSpinner.getSelectedItem()).getGuid();

			CatalogAdapter contractAdapter = AppUtils2.createTableAdapter(
					this, "CATALOG_CONTRACTS", "GUID", "Name",
					"A02='" + data.getStringExtra("GUID") + "' AND A05='"+selectedOrgGuid+"'");
			if (contractAdapter == null)
				contractSpinner.setAdapter(arrayAdapter);
			else {
				contractAdapter.addFirst(emptyItem);
				contractSpinner.setAdapter(contractAdapter);
				if (contractAdapter.getCount() == 2)
					contractSpinner.setSelection(1);
			}

			CatalogAdapter documentAdapter = null;
			// The document list follows the current base type: position 0 lists this contractor's
			// debts and position 1 its orders.
			if (baseTypeSpinner.getSelectedItemPosition() == 0)
				documentAdapter = AppUtils2.createTableAdapter(this,
						"DOCUMENT_DEBT",
						"GUID",
						"ifnull(DocNumber,"+
								"ifnull(strftime('%d.%m.%Y %H:%M',DT),'"+getString(StringIds2.debtCaption)+"'))||' "+getString(StringIds2.sumCaption).toLowerCase()+" '||A07||' "+Character.toString ((char) 8372)+"'"
						,
						"A03='" + data.getStringExtra("GUID") + "'");

			if (baseTypeSpinner.getSelectedItemPosition() == 1)
				documentAdapter = AppUtils2.createTableAdapter(this,
						"DOCUMENT_ORDER", "GUID",
						"ifnull(DocNumber,"+
								"ifnull(strftime('%d.%m.%Y %H:%M',DT),'"+getString(StringIds2.orderCaption)+"'))||' "+getString(StringIds2.sumCaption).toLowerCase()+" '||A08||' "+Character.toString ((char) 8372)+"'",
						"A03='" + data.getStringExtra("GUID") + "'");

			if (documentAdapter == null)
				documentSpinner.setAdapter(arrayAdapter);
			else {
				documentAdapter.addFirst(emptyItem);
				documentSpinner.setAdapter(documentAdapter);
				if (documentAdapter.getCount() == 2)
					documentSpinner.setSelection(1);
			}
		}
		//Сумма документа
		if (data != null && requestCode==2) {
			// A missing or non-numeric COLUMN_VALUE throws, is logged, and leaves the amount field
			// unchanged.
			try {
				double dbl = Double.parseDouble(data.getStringExtra("COLUMN_VALUE"));
				amountEdit.setText(amountFormat.format(dbl).replace('.',','));
			} catch (Exception e) {
				AppUtils2.sendLogInBackground("Ошибка суммы: "+e.getLocalizedMessage(), CashActivity.this);
			}
		}
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.cashMenu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		//Refresh tab
		Intent intentToSend = new Intent("refresh_tab");
		intentToSend.putExtra("tab", StringIds2.cashTab);

		// Posting closes the screen and refreshes the cash tab only when the save succeeds; Save
		// keeps the screen open.
		if (item.getItemId() == StringIds2.menuPost) {
			if(saveDocument(1)) {
				//Отсылка обновления вкладки
				sendBroadcast(intentToSend);
				finish();
			}
			return true;
		} else if (item.getItemId() == StringIds2.menuSave) {
			saveDocument(0);
			sendBroadcast(intentToSend);
			return true;
		} else if (item.getItemId() == StringIds2.menuClose) {
			finish();
			return true;
		}

		// Items that are not handled here return false so the framework can process them.
		return false;
	}

	private void setSubtitle(String cashTypeCode) {
		// With no code given, the default currency from AppUtils2 is shown after the caption.
		if (cashTypeCode!=null)
			subtitleView.setText(getString(StringIds2.subtitleCaption) + ", " +
					cashTypeCode);
		else
			subtitleView.setText(getString(StringIds2.subtitleCaption) + ", " +
					AppUtils2.getDefaultCurrency());
	}

	/**
	 * Сохраняет документ, проверяет обязательные поля
	 * @param IS_POST устанавливаемый признак проведения
	 * @return true если документ сохранён, false если не указан контрагент или при сохранении произошла ошибка
	 */
	public boolean saveDocument (int IS_POST) {
		try {
			// The contractor is required only when AppUtils2.initialized is true; a missing one
			// then shows a toast and nothing is written.
			if (AppUtils2.initialized && contractorEdit.getTag()==null) {
				Toast toast = Toast.makeText(CashActivity.this, getString(StringIds2.selectContractor)+"!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
				return false;
			}
			else {
				// For example, with random 26 ("1a") and epoch seconds in hex "12345678", the
				// first two hex digits are dropped to give "345678"; the joined "1a345678" is
				// padded by padLeftZeros to 8 and prefixed, giving "CSH1a345678".
				if (docNumber==null) {
					Random r = new Random();
					String DOCUMENT_NUMBER = Long.toHexString(r.nextInt(99));
					DOCUMENT_NUMBER = DOCUMENT_NUMBER +
							Long.toHexString(System.currentTimeMillis()/1000).substring(2);
					DOCUMENT_NUMBER = "CSH"+ AppUtils2.padLeftZeros(DOCUMENT_NUMBER,8);
					docNumber = DOCUMENT_NUMBER;
				}

				// Every value defaults to "", so spinners without a selection store an empty
				// string rather than NULL.
				String SPINNER_A01 = "";
				String EDIT_A02 = "";
				String SPINNER_A03 = "";
				String SPINNER_A04 = "";
				String SPINNER_A05 = "";
				String SPINNER_BASE_TYPE = "";
				String SPINNER_DOCUMENT = "";
				String SPINNER_A09 = "";
				String SPINNER_A011 = "";

				if (organizationSpinner.getSelectedItem()!=null)
					SPINNER_A01 = ((SpinnerItem) organizationSpinner.getSelectedItem()).getGuid();

				if (contractorEdit.getTag()!=null) EDIT_A02 = contractorEdit.getTag().toString();

				if (tradePointSpinner.getSelectedItem()!=null)
					SPINNER_A03 = ((SpinnerItem) tradePointSpinner.getSelectedItem()).getGuid();

				if (contractSpinner.getSelectedItem()!=null) {
					SPINNER_A04 = ((SpinnerItem) contractSpinner.getSelectedItem()).getGuid();
				}

				if (baseTypeSpinner.getSelectedItem()!=null)
					SPINNER_BASE_TYPE = ((SpinnerItem)baseTypeSpinner.getSelectedItem()).getGuid();
				if (documentSpinner.getSelectedItem()!=null)
					SPINNER_DOCUMENT = ((SpinnerItem)documentSpinner.getSelectedItem()).getGuid();

				if (cashTypeSpinner.getSelectedItem()!=null) {
					SPINNER_A09 = ((SpinnerItem) cashTypeSpinner.getSelectedItem()).getGuid();
				}

				if (categorySpinner.getSelectedItem()!=null)
					SPINNER_A011 = ((SpinnerItem)categorySpinner.getSelectedItem()).getGuid();

				// Parent_GUID gets the visit GUID of the newest open visit (no endTime, highest
				// fid) at the selected trade point, or "" when there is none.
				String LINKED_DEBT = AppUtils2.getTableStringValue(this,
						"SELECT Visit_GUID FROM TT_VISIT_LOG WHERE endTime IS NULL AND Visit_GUID IS NOT NULL AND GUID_TT='"+SPINNER_A03+"' ORDER BY fid DESC LIMIT 1");

				if (LINKED_DEBT==null) LINKED_DEBT = "";

				// The date is inlined as the tag's milliseconds divided by 1000 and converted to
				// local time; for example, a tag of 90000 becomes 90 seconds after the epoch.
				// IsPost is inlined too, and the other 13 values are bound.
				String Query = "?,datetime("+dateEdit.getTag().toString()+"/1000,'unixepoch','localtime'),"+
						Integer.toString(IS_POST)+",?,";
				Query = Query+"?,?,?,?,";



				Query = Query+"?,?,";

				Query = Query + "?,?,?,?,?";

				// A comma is turned back into a dot for parsing, so "12,50" gives 12.5. Text that
				// still does not parse throws and ends in the catch below.
				Double amount = Double.parseDouble(amountEdit.getText().toString().replace(",","."));

				// The order must follow QueryField. Base type goes to A08 and the source document
				// to A05, which is not their order in the variable names.
				Object[] bindArgs = new Object[] {
						this.documentGuid, this.docNumber,
						SPINNER_A01, EDIT_A02, SPINNER_A03, SPINNER_A04,
						SPINNER_BASE_TYPE, SPINNER_DOCUMENT,
						commentEdit.getText().toString().replace("'",""), amount, SPINNER_A09,
						SPINNER_A011, LINKED_DEBT
				};

				String QueryField = "GUID,DT,IsPost,DocNumber,A01,A02,A03,A04,A08,A05,A06,A07,A09,A011,Parent_GUID";

				// INSERT OR REPLACE on documentGuid lets repeated saves, including the later post,
				// overwrite the same row.
				String Query2 = "INSERT OR REPLACE INTO DOCUMENT_CASH (" + QueryField + ") VALUES (" + Query + ")";

				AppUtils2.dbHelper.getWritableDatabase().execSQL(Query2, bindArgs);
				String TOAST = getString(StringIds2.documentCaption)+" "+getString(StringIds2.savedCaption).toLowerCase()+"!";

				if (IS_POST==1) TOAST = getString(StringIds2.documentCaption)+" "+getString(StringIds2.postedCaption).toLowerCase()+"!";
				Toast toast = Toast.makeText(CashActivity.this,TOAST, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
				return true;
			}
		} catch (Exception e) {
			AppUtils2.sendLogInBackground("Ош.Save: "+e.getLocalizedMessage(), CashActivity.this);
			return false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key and the contractor and trade point keys below are read back in onCreate. The
		// GUID reloads the stored record; the contractor and trade point are restored only if no
		// contractor was set by then.
		outState.putString("GUID", documentGuid);
		if (contractorEdit.getTag()!=null)
			outState.putString("editTextContractor",contractorEdit.getTag().toString());
		// The instanceof test skips the placeholder list, whose items are not SpinnerItem.
		if (tradePointSpinner.getSelectedItem()!=null && tradePointSpinner.getSelectedItem() instanceof SpinnerItem)
			outState.putString("spinnerTradePoint", ((SpinnerItem)tradePointSpinner.getSelectedItem()).getGuid());
	}
}
