/*
 * Shows the coins of one section as a grid with a row per year and a column per nominal. onCreate
 * reads the section id, a title index and a "start-end" year range from the intent, plus text size
 * and filter preferences. It then starts create_base, which shows a progress dialog, runs FillDate
 * on a worker thread and CreateTable back on the UI thread. FillDate opens the database, fills the
 * nominal list and four parallel per-coin lists, and closes the database before returning.
 * CreateTable reads only those lists, so drawing never touches the database.
 */
package an.osintsev.germany;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Table of one TableList row: a row per year of its range, a column per nominal, in each cell the
 * mint marks of the coins of that year and nominal, owned ones in green.
 */
public class TableActivity extends AppCompatActivity {

	private final String DB_NAME = "germany.db";
	private final String APP_PREFERENCES="mysettings";
	TableLayout table,header;
	private int id_general,position;
	private String date;
	/**
	 * The start above the end makes the year loop in CreateTable run zero times when the range is
	 * never parsed, so only the header is drawn.
	 */
	private int year_start=0,year_end=-1;
	/**
	 * Stays -1 when the preference is unset; only 0 picks the two-argument helper constructor, and
	 * any other value picks the three-argument one.
	 */
	private int path=-1;
	private int size_text=3;
	boolean b_check=false;
	boolean b_coinset=true;
	// nominals of the table's columns, in ascending order
	private ArrayList<String> nominallist=new ArrayList<>();
	// one entry per coin: year, column, mint mark, owned
	private ArrayList<Integer> yearlist=new ArrayList<>();
	/**
	 * The lists are parallel: index i in each describes the same coin, and columnlist holds an
	 * index into nominallist.
	 */
	private ArrayList<Integer> columnlist=new ArrayList<>();
	private ArrayList<String> dvorlist=new ArrayList<>();
	private ArrayList<Boolean> ownlist=new ArrayList<>();
	private ExternalDbOpenHelper dbOpenHelper;
	private SQLiteDatabase database;
	SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.table_general);
		table=findViewById(R.id.table_main);
		header=findViewById(R.id.table_header);
		table.setStretchAllColumns(true);
		table.setShrinkAllColumns(true);
		header.setStretchAllColumns(true);
		header.setShrinkAllColumns(true);

		id_general=getIntent().getIntExtra("an.osintsev.germany.Table.id_general",-1);
		position=getIntent().getIntExtra("an.osintsev.germany.Table.position",0);
		date=getIntent().getStringExtra("an.osintsev.germany.Table.date");

		// text size as MyCollection reads it: an index from 0 to 8 mapped to a size
		sp= PreferenceManager.getDefaultSharedPreferences(this);
		// The stored "-1" default means the preference is absent, so the resource value is used
		// instead. A stored "4", for example, maps to size 12 in the switch below.
		size_text=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT),"-1"));
		if (size_text==-1)size_text=Integer.parseInt(getResources().getString(R.string.size_text));
		switch (size_text){
			case 0:size_text=6;break;
			case 1:size_text=8;break;
			case 2:size_text=9;break;
			case 3:size_text=10;break;
			case 4:size_text=12;break;
			case 5:size_text=14;break;
			case 6:size_text=16;break;
			case 7:size_text=20;break;
			case 8:size_text=24;break;
			default:size_text=10;
		}
		b_check=sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWCHECK),false);
		b_coinset=sp.getBoolean(getString(R.string.APP_PREFERENCES_SETCOINS),true);
		SharedPreferences mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);

		// position must be a valid index into razdel_table.
		setTitle(getResources().getStringArray(R.array.razdel_table)[position]);
		new create_base().execute();
	}

	/**
	 * Builds the lists before drawing: CreateTable runs in onPostExecute, so it only starts after
	 * FillDate has returned.
	 */
	private class create_base extends AsyncTask<Void,Void,Void>
	{
		ProgressDialog WaitingDialog;
		@Override
		protected void onPreExecute() {
			WaitingDialog= ProgressDialog.show(TableActivity.this, getResources().getString(R.string.mycollectionhead),getResources().getString(R.string.createbody),true);
		}
		@Override
		protected void onPostExecute(Void aVoid) {
			CreateTable();
			WaitingDialog.dismiss();
		}
		@Override
		protected Void doInBackground(Void... voids) {
			FillDate();
			return null;
		}
	}

	/**
	 * Reads the coins of the section inside the year range. Runs on the background thread.
	 */
	public void FillDate()
	{
		try{
			// date must look like "1871 - 1918", which trims to 1871 and 1918. A missing part or a
			// non-number throws and is caught below; year_end then stays -1, and the table gets
			// only its header.
			String[] years=date.split("-");
			year_start=Integer.parseInt(years[0].trim());
			year_end=Integer.parseInt(years[1].trim());
			if (path==0)
			{
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			}else {
				dbOpenHelper=new ExternalDbOpenHelper(this,DB_NAME,0);
			}
			database = dbOpenHelper.openDataBase();
			String check="";
			// With the show-check preference off, only subsections with pokaz=1 are read.
			if (!b_check) check=" and subgeneral.pokaz=1";
			String b_set="";
			if (!b_coinset) b_set=" and monets.raritet<3";
			// Nominals are sorted as numbers, and columns are added in first-seen order, so "2"
			// gets a column before "10", where a text sort would put it after. The year range is
			// filtered in Java below, not in SQL.
			String sql="select monets.year,monets.nominal,monets.dvor,monets.value from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id where subgeneral.id_general=?"+
					check+b_set+" ORDER BY CAST(monets.nominal AS REAL),monets.dvor";
			Cursor cursor = database.rawQuery(sql, new String[]{Integer.toString(id_general)});
			while (cursor.moveToNext()) {
				int year=cursor.getInt(0);
				// A coin outside the range is skipped before its nominal is recorded, so a nominal
				// with no coin in range gets no column.
				if (year<year_start || year>year_end) continue;
				String nominal=cursor.getString(1);
				if (!nominallist.contains(nominal)) nominallist.add(nominal);
				yearlist.add(year);
				columnlist.add(nominallist.indexOf(nominal));
				// a coin without a mint mark shows as "*"
				dvorlist.add(cursor.isNull(2) || cursor.getString(2).equals("") ? "*" : cursor.getString(2));
				// Any count above zero marks the coin as owned.
				ownlist.add(cursor.getInt(3)>0);
			}
			cursor.close();
		} catch (final Throwable ex) {
			// FillDate runs on the worker thread, so the error is handed over on the UI thread.
			runOnUiThread(new TableErrorToastOne(this, ex));
		} finally {
			// Runs after success and after failure alike.
			CloseDB();
		}
	}

	private TextView Cell(CharSequence text, int width, int background)
	{
		TextView tv=new TextView(this);
		tv.setText(text);
		tv.setWidth(width);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextSize(size_text);
		tv.setTextColor(getResources().getColor(R.color.Black));
		tv.setBackgroundResource(background);
		return tv;
	}

	public void CreateTable()
	{
		try {
			// The screen width is shared equally by the year column and each nominal column. For
			// example, 1080 px with 3 nominals gives 270 px per cell; with no nominals, the year
			// column takes the full width.
			int width=this.getWindowManager().getDefaultDisplay().getWidth()/(nominallist.size()+1);
			// header: the year column, then the nominals
			TableRow tr=new TableRow(this);
			tr.setGravity(Gravity.CENTER);
			tr.addView(Cell(getResources().getString(R.string.year), width, R.drawable.table_main));
			for (String nominal : nominallist)
				tr.addView(Cell(nominal, width, R.drawable.table_main));
			for (int i=0;i<tr.getChildCount();i++)
				((TextView)tr.getChildAt(i)).setTypeface(Typeface.DEFAULT_BOLD);
			// The header row goes into its own layout, and the year rows go into table, with the
			// same cell width in both.
			header.addView(tr);
			// Every year of the range gets a row, even one without coins, whose cells then stay
			// empty.
			for (int year=year_start;year<=year_end;year++) {
				tr=new TableRow(this);
				tr.setGravity(Gravity.CENTER);
				tr.addView(Cell(Integer.toString(year), width, R.drawable.table_main));
				for (int col=0;col<nominallist.size();col++) {
					SpannableStringBuilder marks=new SpannableStringBuilder();
					// Scans every coin for each cell, so the work grows as years × nominals ×
					// coins. Matching marks are joined by spaces, as in "A D F".
					for (int i=0;i<yearlist.size();i++) {
						if (yearlist.get(i)!=year || columnlist.get(i)!=col) continue;
						if (marks.length()>0) marks.append(" ");
						// start is taken after the separator, so the green span covers only an
						// owned mark and not the space before it.
						int start=marks.length();
						marks.append(dvorlist.get(i));
						if (ownlist.get(i))
							marks.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Green)),
									start, marks.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					tr.addView(Cell(marks, width, R.drawable.table_bk));
				}
				table.addView(tr);
			}
		} catch (Throwable ex) {
			runOnUiThread(new TableErrorToastTwo(this, ex));
		}
	}

	/**
	 * Nulls both fields, so a second call does nothing.
	 */
	public void CloseDB() {
		if (database != null) {
			database.close();
			database = null;
		}
		if (dbOpenHelper!=null) {
			dbOpenHelper.close();
			dbOpenHelper=null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow acts like the back key.
		if (item.getItemId()==android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
