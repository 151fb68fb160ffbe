/*
 * Builds a per-section summary of the user's coin collection from a local SQLite catalogue.
 * onCreate reads text size, filter and price settings, then starts an AsyncTask that runs FillDate
 * on a background thread and CreateTable on the UI thread. FillDate runs five queries for each
 * enabled section and fills parallel lists plus running totals. CreateTable reads those lists by
 * the same index to build one table row per section and a totals row. Coin values come from a
 * user's own price, or from GetPrice, which scales a catalogue price by a condition factor and a
 * rate.
 */
package an.osintsev.germany;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class MyCollection extends AppCompatActivity {

    /**
     * Database file name handed to ExternalDbOpenHelper in FillDate.
     */
    private final String DB_NAME = "germany.db";

	TableLayout table,header;
	/**
	 * Parallel lists: entry i of each belongs to the section whose general._id is idlist.get(i)
	 * and whose label is namelist.get(i), so all must be appended in the same order.
	 */
	private ArrayList<Integer>idlist,raritetlist,rarlist,diffvaluelist;
	/**
	 * Each inner list holds the cell texts of one table row, in on-screen order: the header row
	 * first, then one per section, then the totals row.
	 */
	private ArrayList<ArrayList<String>> csvlist;
	private ArrayList<Integer>valuelist;
	private ArrayList<Integer>totalvaluelist;
	private ArrayList<String>pricelist;
	private ArrayList<String>namelist;
	/**
	 * Running totals over all sections, increased once per section in FillDate and shown in the
	 * last table row.
	 */
	private int sum_raritetlist=0,sum_rarlist=0,sum_valuelist=0,sum_diffvaluelist=0,sum_totalvaluelist=0;
	private double sum_pricelist=0;
	boolean b_pricerub=false;
	boolean b_check=false;
	boolean b_dvor=true;
	boolean b_coinset=true;
	boolean b_types=true;
	String znak="";//покащывам знак рубля
	/**
	 * Rate as text from settings; it becomes the sena multiplier only when rouble prices are
	 * switched on.
	 */
	String valuedollar="65";
	/**
	 * Multiplier that GetPrice applies to catalogue prices; it stays 1 when rouble prices are off
	 * or the rate text cannot be parsed.
	 */
	float sena=1;
	int scale=1;
	/**
	 * Stays -1 when no base path was saved; only 0 picks the two-argument helper constructor, and
	 * every other value picks the three-argument one.
	 */
	private int path=-1;
	private int size_text=3;
	int width=0;
	/**
	 * Share of the screen width for each of the six columns; the shares add up to 1.0.
	 */
	private float yearsize[]={0.4f, 0.2f,0.1f,0.05f,0.05f,0.2f};
	/**
	 * mId[i] is the general._id queried when checkset[i] is true, and i also indexes
	 * R.array.razdel, so both arrays must keep twelve entries in matching order.
	 */
	int[]mId={0,1,2,3,4,5,6,7,8,9,10,11};//порядок вывода коллекции
	private ExternalDbOpenHelper dbOpenHelper;
	private SQLiteDatabase database;
	SharedPreferences sp;
	private SharedPreferences mSettings;
	private final String APP_PREFERENCES="mysettings";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		//Активируем кнопку назад/домой
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.table_general);
		idlist =new ArrayList<>();
		raritetlist=new ArrayList<>();
		valuelist=new ArrayList<>();
		namelist=new ArrayList<>();
		rarlist=new ArrayList<>();
		diffvaluelist=new ArrayList<>();
		totalvaluelist=new ArrayList<>();
		pricelist=new ArrayList<>();
		csvlist=new ArrayList<>();
		table=findViewById(R.id.table_main);
		header=findViewById(R.id.table_header);
		table.setStretchAllColumns(true);
		table.setShrinkAllColumns(true);
		header.setStretchAllColumns(true);
		header.setShrinkAllColumns(true);
		//получим размер текста из настроек
		sp= PreferenceManager.getDefaultSharedPreferences(this);
		// The setting is stored as a string index; the "-1" fallback marks it unset, and then the
		// default index from resources is used.
		size_text=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT),"-1"));
		if (size_text==-1)size_text=Integer.parseInt(getResources().getString(R.string.size_text));
		// Turns the stored index into a text size, e.g. index 4 gives 12; an index outside 0..8
		// gives 10.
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
		//делаем видимость галочки
		b_check=sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWCHECK),false);
		//покащем только чеканку монетного двора
		b_dvor=sp.getBoolean(getString(R.string.APP_PREFERENCES_MINTMARK),true);
		//покащем только комплектные монеты
		b_coinset=sp.getBoolean(getString(R.string.APP_PREFERENCES_SETCOINS),true);
		//покащем только типы монет
		b_types=sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPES),true);

		//путь к файлу
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		path=mSettings.getInt(getResources().
				getString(R.string.APP_PREFERENCES_BASE_PATH),-1);
		//курс доллара
		valuedollar=mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs));
		//проверяем показывать цены в рублях или нет
		b_pricerub=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB),false);
		// A rate that fails to parse leaves sena at 1, so prices are shown unscaled rather than
		// the screen failing.
		if (b_pricerub)
		{
			try{
				sena=Float.parseFloat(valuedollar);
			}catch (Throwable t)
			{sena=1;}
		}
		//точность округления зависит от курса
		if (sena<=1)scale=2;
		else if (sena>50)scale=0;
		//Заголовок окна
		setTitle(getResources().getString(R.string.mycollection));
		// Loading runs off the UI thread; the table is built only after it finishes, in
		// onPostExecute.
		new create_base().execute();
	}
	/**
	 * onPreExecute shows a blocking progress dialog, doInBackground runs FillDate, and
	 * onPostExecute builds the table and closes the dialog, so CreateTable always sees the lists
	 * after loading has ended.
	 */
	private class create_base extends AsyncTask<Void,Void,Void>
	{
		ProgressDialog WaitingDialog;
		@Override
		protected void onPreExecute() {
			WaitingDialog= ProgressDialog.show(MyCollection.this, getResources().getString(R.string.mycollectionhead),getResources().getString(R.string.createbody),true);
		}
		@Override
		protected void onPostExecute(Void aVoid) {
			// CreateTable creates views, so it must run here on the UI thread and not in
			// doInBackground.
			CreateTable();
			WaitingDialog.dismiss();
		}
		@Override
		protected Void doInBackground(Void... voids) {
			FillDate();
			return null;
		}
	}
	//Заполнение таблицы данными из БД
	public void FillDate()
	{
		// One cursor is reused for every query and declared outside the try so the finally block
		// can close whichever one is still open.
		Cursor cursor=null;
		try{
			// The lists are emptied before refilling so their indexes line up with idlist from
			// this load alone.
			idlist.clear();
			namelist.clear();
			valuelist.clear();
			raritetlist.clear();
			rarlist.clear();
			diffvaluelist.clear();
			totalvaluelist.clear();
			pricelist.clear();
			int value,raritet,rar;
			float myprice=0;
			// The database location depends on the saved base path; both branches open the same
			// file name.
			if (path==0)
			{
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			}else {
				dbOpenHelper=new ExternalDbOpenHelper(this,DB_NAME,0);
			}
			database = dbOpenHelper.openDataBase();
			//Вытащим id монет
			boolean[]checkset={sp.getBoolean(getString(R.string.APP_PREFERENCES_FRG),true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_GDR),true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_OCCUPATION),true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_ThirdReich),true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_WEIMAR),true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_WEIMAR),true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_WEIMAR),true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_IMPERIA),true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_GermanStates),true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_GermanStatesGold),true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_Danzig),true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_Colonies),true)
			};
			// Keeps the mId order: if only the first and third flags are on, idlist becomes [0,2]
			// and namelist holds razdel entries 0 and 2.
			for (int i=0;i<mId.length;i++){
				if (checkset[i]){
					idlist.add(mId[i]);
					namelist.add(this.getResources().getStringArray(R.array.razdel)[i]);
				}
			}
			// Each filter fragment begins with " and " and is appended to all five queries below,
			// so every count and sum for a section covers the same set of coins.
			String check="";//погладно на галочку
			if (!b_check){
				check=" and pokaz=1 ";};
			String dvor="";//показ на монетные дворы
			if (!b_dvor){
				dvor=" and show=1";};
			String b_set="";//показ на коплектные монеты
			if (!b_coinset){
				b_set=" and raritet<3";};
			String dataBase="";
			//Получаю сумму монет в каталоге
			for (int j=0;j<idlist.size();j++){
				// Counts every catalogue entry in the section that passes the filters, whether or
				// not the user owns it; the id comes from mId, so only integers are concatenated
				// into the SQL.
				dataBase="select count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="+
						Integer.toString(idlist.get(j))+dvor+check+b_set;
				cursor = database.rawQuery(dataBase, null);
				value=0;
				// An aggregate query returns one row; the loop keeps that row's value, and value
				// stays 0 if no row comes back.
				while (cursor.moveToNext()) {
					value=cursor.getInt(0);
				}
				totalvaluelist.add(value);
				sum_totalvaluelist+=value;
				cursor.close();
				//получим сумму монет в коллекции по id страны и подтипу
				dataBase="select sum(monets.value),count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="+
						Integer.toString(idlist.get(j))+" and monets.value>0"+dvor+check+b_set;
				// sum(value) is the number of coins held and count is the number of distinct
				// entries held: entries holding 2, 1 and 4 give value 7 and rar 3, shown as
				// "7(3)".
				cursor = database.rawQuery(dataBase, null);
				value=0;
				rar=0;
				while (cursor.moveToNext()) {
					value=cursor.getInt(0);
					rar=cursor.getInt(1);
				}
				valuelist.add(value);
				diffvaluelist.add(rar);
				sum_valuelist+=value;
				sum_diffvaluelist+=rar;
				cursor.close();

				//получим сумму редких монет в коллекции по id страны и подтипу
				dataBase="select sum(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="+
						Integer.toString(idlist.get(j))+" and monets.raritet=2"+dvor+check+b_set;
				// Coins held with raritet=2 go to rarlist, shown in the fifth column.
				cursor = database.rawQuery(dataBase, null);
				rar=0;
				while (cursor.moveToNext()) {
					rar=cursor.getInt(0);
				}
				rarlist.add(rar);
				sum_rarlist+=rar;
				cursor.close();

				//получим сумму очень редких монет в коллекции по id страны и подтипу
				dataBase="select sum(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="+
						Integer.toString(idlist.get(j))+" and monets.raritet=1"+dvor+check+b_set;
				// Coins held with raritet=1 go to raritetlist, shown in the fourth column.
				cursor = database.rawQuery(dataBase, null);
				raritet=0;
				while (cursor.moveToNext()) {
					raritet=cursor.getInt(0);
				}
				raritetlist.add(raritet);
				sum_raritetlist+=raritet;
				cursor.close();
				//получим стоимость всех монет в коллекции по id подтипу монет
				dataBase="select monets.nominal,monets.price,monets.value,monets.id_subgeneral,monets.quality,monets._id,monets.myprice,monets.raritet from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="+
						Integer.toString(idlist.get(j))+" and monets.value>0"+dvor+check+b_set;
				// Column indexes used below: 1 price, 2 quantity, 4 quality, 6 own price, 7
				// raritet.
				cursor = database.rawQuery(dataBase, null);
				double dprice=0;
				String price="";
				while (cursor.moveToNext()) {
					//После цикла получим полную стоимость заданного подтипа
					value=cursor.getInt(2);//кол-во монет
						price=cursor.getString(1);//цена
						rar=cursor.getInt(4);//качество монеты
						String ownprice=cursor.getString(6);//своя цена
						raritet=cursor.getInt(7);//раритет
						// A user's own price replaces the catalogue price and is used as it
						// stands, with no quality factor and no rate. Without one, an entry whose
						// catalogue price is "0" or empty adds nothing.
						if (!ownprice.equals("")){//если не пустое задаим свои цены
							myprice=Float.parseFloat(ownprice);
						}else{if (price.equals("0")||price.equals(""))continue;
						//Получим стоимость монеты в зависимости от качества
						price=(GetPrice(price,rar,raritet));
						myprice=Float.parseFloat(price);}
						dprice+=(value*myprice);
					}
				cursor.close();
				// The section value is rounded half-up to one decimal for display, e.g. 12.25
				// becomes "12.3".
				price=new BigDecimal(dprice).setScale(1, RoundingMode.HALF_UP).toString();
				pricelist.add(price);
				// The unrounded value is added, so the totals row rounds the raw sum and can
				// differ slightly from adding the displayed section values.
				sum_pricelist+=dprice;
				cursor.close();
			}
		} catch (final Throwable ex) {
			// FillDate runs on a background thread, so the toast is posted to the UI thread; an
			// exception ends the loop, and the sections after it are left out.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(MyCollection.this,getString(R.string.str_error) + ex.toString(), Toast.LENGTH_LONG)
							.show();
				}
			});
		} finally {
			// Runs on both success and failure, so the cursor, helper and database are always
			// closed once the load ends.
			if (cursor!=null) cursor.close();
			// Releases the database and helper opened above.
			CloseDB();
		}
	}
	/**
	 * Returns the unit price as text: the catalogue price times sena times a factor chosen by
	 * quality (1→0.2, 2→0.4, 3→0.6, 4→1, 5→2.5, 6→3, 7 to 9→4, any other →1). For raritet 3 the
	 * factor is skipped and only sena applies, and an empty price returns null. Example: "8" with
	 * quality 2 and sena 1 gives "3.2".
	 */
	private String GetPrice(String price,int rar,int raritet)
    {
        String P = null;
        if (price.equals(""))return P;
        if (raritet!=3){
		switch (rar) {
            case 1: //G
                // The double product is narrowed to float so Float.toString formats it like the
                // other cases.
                P= Float.toString((float)(Float.parseFloat(price)*sena*0.2));
                break;
            case 2: //VG
                P= Float.toString((float)(Float.parseFloat(price)*sena*0.4));
                break;
            case 3: //F
                P = Float.toString((float)(Float.parseFloat(price)*sena*0.6));
                break;
            case 4: //VF
                P= Float.toString(Float.parseFloat(price)*sena);
                break;
            case 5: //XF
                P= Float.toString((float)(Float.parseFloat(price)*sena*2.5));
                break;
            case 6: //AU
                P= Float.toString(Float.parseFloat(price)*sena*3);
                break;
            case 7:
            case 8:
            case 9:
                P= Float.toString(Float.parseFloat(price)*sena*4);
                break;
            default:P= Float.toString(Float.parseFloat(price)*sena);
			}} else P= Float.toString(Float.parseFloat(price)*sena);
        return P;
    }

	/**
	 * Puts the header row in the header layout, then one row per loaded section and a totals row
	 * in the main table, and appends each row's texts to csvlist. It reads the lists FillDate
	 * filled, so it has to run after loading.
	 */
	public void CreateTable()
	{
		// Column widths are this width times yearsize, e.g. 1080 px gives 432 for the name column
		// and 54 for each rarity column.
		width=this.getWindowManager().getDefaultDisplay().getWidth();
		//создаем первую строку с названиями колонок
		TableRow tr=new TableRow(this);
		tr.setGravity(Gravity.CENTER);
		TextView tv;
		ArrayList<String>mList=new ArrayList<>();
		// Reads six labels from R.array.TableList, so that array needs at least six entries.
		for(int i=0;i<6;i++) {
			tv = new TextView(this);
			tv.setText(getResources().getStringArray(R.array.TableList)[i]);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setTextSize(size_text);
			tv.setBackgroundResource(R.drawable.table_main);
			// The two rarity headers are coloured apart from the others; the fourth column holds
			// raritet=1 sums and the fifth raritet=2 sums.
			switch (i) {
				case 3:tv.setTextColor(getResources().getColor(R.color.BYellow));break;
				case 4:tv.setTextColor(getResources().getColor(R.color.raritet2));break;
				default:tv.setTextColor(getResources().getColor(R.color.Black));break;
			}
			tv.setWidth((int)(width*yearsize[i]));
	        tr.addView(tv);
			mList.add(tv.getText().toString());
		}
		//добавляем строку в таблицу
		header.addView(tr);
		csvlist.add(mList);
		//формируем таблицу
		// A load that failed midway fills pricelist, the last list of each section, only for the
		// sections read in full, so only those get a row.
		for(int i=0;i<pricelist.size();i++){
			tr=new TableRow(this);
			tr.setGravity(Gravity.CENTER);
			tv=new TextView(this);
			tv.setWidth((int)(width*yearsize[0]));
			tv.setGravity(Gravity.LEFT);
			tv.setText(namelist.get(i));
			tv.setTextSize(size_text);
			tv.setBackgroundResource(R.drawable.table_bk);
			tv.setTypeface(Typeface.SERIF);
			tr.addView(tv);
			ArrayList<String>mStringsc=new ArrayList();
			mStringsc.add(namelist.get(i));

			tv=new TextView(this);
			tv.setWidth((int)(width*yearsize[1]));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			// Same "held(distinct)" format as the totals row, e.g. "7(3)".
			tv.setText(Integer.toString(valuelist.get(i))+"("+
					Integer.toString(diffvaluelist.get(i))+")");
			tv.setTextSize(size_text);
			tv.setBackgroundResource(R.drawable.table_bk);
			tv.setTypeface(Typeface.SERIF);
			tr.addView(tv);
			mStringsc.add(Integer.toString(valuelist.get(i))+"("+Integer.toString(diffvaluelist.get(i))+")");

			tv=new TextView(this);
			tv.setWidth((int)(width*yearsize[2]));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setText(Integer.toString(totalvaluelist.get(i)));
			tv.setTextSize(size_text);
			tv.setTypeface(Typeface.SERIF);
			tv.setBackgroundResource(R.drawable.table_bk);
			tr.addView(tv);
			mStringsc.add(Integer.toString(totalvaluelist.get(i)));

			tv=new TextView(this);
			tv.setWidth((int)(width*yearsize[3]));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setText(Integer.toString(raritetlist.get(i)));
			tv.setTextSize(size_text);
			tv.setTypeface(Typeface.SERIF);
			tv.setBackgroundResource(R.drawable.table_bk);
			tr.addView(tv);
			mStringsc.add(Integer.toString(raritetlist.get(i)));

			tv=new TextView(this);
			tv.setWidth((int)(width*yearsize[4]));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setText(Integer.toString(rarlist.get(i)));
			tv.setTextSize(size_text);
			tv.setTypeface(Typeface.SERIF);
			tv.setBackgroundResource(R.drawable.table_bk);
			tr.addView(tv);
			mStringsc.add(Integer.toString(rarlist.get(i)));

			tv=new TextView(this);
			tv.setWidth((int)(width*yearsize[5]));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setText(pricelist.get(i));
			tv.setTextSize(size_text);
			tv.setTypeface(Typeface.SERIF);
			tv.setBackgroundResource(R.drawable.table_bk);
			tr.addView(tv);
			mStringsc.add(pricelist.get(i));
			table.addView(tr);
			csvlist.add(mStringsc);
		}
		//формируем последнюю строку с суммой
		tr=new TableRow(this);
		tr.setGravity(Gravity.CENTER);
		tv=new TextView(this);
		tv.setWidth((int)(width*yearsize[0]));
		tv.setGravity(Gravity.RIGHT);
		tv.setText(getResources().getString(R.string.total) + ":  ");
		tv.setTextSize(size_text);
		tv.setBackgroundResource(R.drawable.table_main);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
		tr.addView(tv);
		ArrayList<String>mStrings=new ArrayList();
		mStrings.add(getResources().getString(R.string.total));

		tv=new TextView(this);
		tv.setWidth((int)(width*yearsize[1]));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText(Integer.toString(sum_valuelist)+"("+
				Integer.toString(sum_diffvaluelist)+")");
		tv.setTextSize(size_text);
		tv.setBackgroundResource(R.drawable.table_main);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tr.addView(tv);
		mStrings.add(Integer.toString(sum_valuelist)+"("+
				Integer.toString(sum_diffvaluelist)+")");

		tv=new TextView(this);
		tv.setWidth((int)(width*yearsize[2]));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText(Integer.toString(sum_totalvaluelist));
		tv.setTextSize(size_text);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setBackgroundResource(R.drawable.table_main);
		tr.addView(tv);
		mStrings.add(Integer.toString(sum_totalvaluelist));

		tv=new TextView(this);
		tv.setWidth((int)(width*yearsize[3]));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText(Integer.toString(sum_raritetlist));
		tv.setTextSize(size_text);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setBackgroundResource(R.drawable.table_main);
		tr.addView(tv);
		mStrings.add(Integer.toString(sum_raritetlist));

		tv=new TextView(this);
		tv.setWidth((int)(width*yearsize[4]));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText(Integer.toString(sum_rarlist));
		tv.setTextSize(size_text);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setBackgroundResource(R.drawable.table_main);
		tr.addView(tv);
		mStrings.add(Integer.toString(sum_rarlist));

		tv=new TextView(this);
		tv.setWidth((int)(width*yearsize[5]));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		// Rounds the raw price total half-up to one decimal, as the section values are rounded.
		tv.setText(new BigDecimal(sum_pricelist).setScale(1, RoundingMode.HALF_UP).toString());
		tv.setTextSize(size_text);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setBackgroundResource(R.drawable.table_main);
		tr.addView(tv);
		mStrings.add(new BigDecimal(sum_pricelist).setScale(1, RoundingMode.HALF_UP).toString());
		table.addView(tr);
		csvlist.add(mStrings);
	}

	/**
	 * Fields are set to null after closing, so a second call does nothing.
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
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.col_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate arrives as android.R.id.home and acts like the back
		// button; other items fall through to the superclass.
		switch (item.getItemId()) {
			case R.id.mCollection:
				startActivity(new Intent(this, AboutCollection.class));
				return true;
			case android.R.id.home:
				onBackPressed();
				return true;}
		return super.onOptionsItemSelected(item);
	}
}
