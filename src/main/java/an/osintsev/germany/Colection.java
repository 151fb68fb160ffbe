/*
 * Shows the subgeneral rows that belong to the id_general passed in the intent as a grid. Each
 * cell has an image, a name, an optional visibility checkbox and a count of rows with value>0 over
 * all counted rows. A background task runs four queries in a fixed order, each opening and closing
 * its own database connection, and fills lists indexed by grid position before the adapter is
 * attached. Tapping a cell starts MonetActivity for a result, and an OK result recounts only the
 * value>0 numbers. An interstitial ad is requested once the shared show counter reaches three and
 * is shown on leaving the screen.
 */
package an.osintsev.germany;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.InputStream;
import java.util.ArrayList;

public class Colection extends AppCompatActivity {

	private GridView gridview;
	/**
	 * idlist, namelist and checklist are filled together row by row in fillData, so index i in
	 * each refers to the same subgeneral row and to grid position i.
	 */
	private ArrayList<String> namelist;
	private ArrayList<Integer> idlist;
	private ArrayList<Integer> checklist;
	private SQLiteDatabase database;

	SharedPreferences sp;

	private myAdapter mAdapter;
	private int id_general;

	private final String DB_NAME = "germany.db";
	private final String ID = "_id";
	private String NAME = "name_en";
	private String APP_PREFERENCES_TYPEMOZG = "typemozg";
	private String APP_PREFERENCES = "mysettings";

	boolean mozg = false;
    boolean testing=true;
	boolean b_check = false;
	boolean b_types=true;// тип ограничения видимости показывать/количество
	/**
	 * Divisor read from the cdpi string resource; column width and image minimum width are
	 * 200/dpi, e.g. dpi 2 gives 100 px.
	 */
	float dpi = 1;
	boolean b_dvor = true;//показывать двор
	boolean b_coinset = true;
	final boolean[] mBool = new boolean[4];
	/**
	 * A value of 0 selects the two-argument ExternalDbOpenHelper constructor; any other value,
	 * including the -1 default, selects the three-argument one with 0.
	 */
	private int path = -1;

	private SharedPreferences mSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.colection);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
		mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
        path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);// путь к базе
        // When b_check is true, every subgeneral row is listed and shows its checkbox; when false,
        // the checkbox is hidden and only rows with pokaz=1 are listed.
        b_check=sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWCHECK),false);
        // b_dvor false adds show=1 and b_coinset false adds raritet<2 to the count queries when
        // b_types is on.
        b_dvor=sp.getBoolean(getString(R.string.APP_PREFERENCES_MINTMARK),true);
        b_coinset=sp.getBoolean(getString(R.string.APP_PREFERENCES_SETCOINS),true);
        // b_types picks the counting mode: plain row counts when true, distinct krauze groups when
        // false.
        b_types=sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPES),true);
		//секция рекламы admob
		if (!mozg) {
			// The counter is kept in MyCode and grows on every creation of this screen; from the
			// third one on an ad is requested, and onBackPressed resets the counter after showing
			// it.
			MyCode.IncrementShowAds();
			try {
				if (MyCode.GetShowAds() >= 3)
						loadAd();
			} catch (Throwable ignored) {}
		}
		dpi = Float.parseFloat(getResources().getString(R.string.cdpi));
		// Defaults to -1 when the extra is absent, and the queries then filter on id_general=-1.
		id_general = getIntent().getIntExtra("an.osintsev.germany.id_general", -1);
        // NAME must be set before create_base runs, because the subgeneral and general queries
        // select the column named by this resource instead of the name_en default.
        NAME=getResources().getString(R.string.name);
		// Must be assigned before the task below starts, since create_base.onPostExecute sets the
		// adapter on it.
		gridview = (GridView) findViewById(R.id.gvMain);
		// заполняем список для GridView
		new create_base().execute();// заполняем дынными класс позиции
	}

	public void loadAd() {
		// Skips the request while an ad is already held; the callback fills interstitial
		// asynchronously, so onBackPressed finds it null if loading has not finished.
		if (interstitial == null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			InterstitialAd.load(this, getResources().getString(R.string.admob_colection), adRequest,new InterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(InterstitialAd interstitialAd) {
					interstitial = interstitialAd;
				}
				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					interstitial = null;
				}
			});
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    /**
     * Reads assets/titul/<id>.gif, e.g. id 12 opens titul/12.gif; on any failure it shows a toast
     * and returns null, which leaves the ImageView empty.
     */
    private Drawable GetImageDrawable(int id_sub) {// полчение графического логотипа
		Drawable d = null;
		try {
			InputStream ims = getAssets().open("titul/" + Integer.toString(id_sub) + ".gif");
			Drawable created = Drawable.createFromStream(ims, null);
			ims.close();
			d = created;
		} catch (Throwable t) {
			Toast.makeText(this, getResources().getString(R.string.errorimg)+t.toString(), Toast.LENGTH_LONG).show();
		}
		return d;
	}

    private ArrayList<Integer> allmonet;

	/**
	 * Builds allmonet with one number per entry of idlist, so fillData must run first. With
	 * b_types each query is count(_id) and returns a single row. Otherwise it counts the rows left
	 * after grouping raritet<2 rows by krauze and keeping groups whose min(price) is non-zero and
	 * non-null, ignoring the show filters. An exception stops the loop, is toasted on the UI
	 * thread, and the database is closed in finally.
	 */
	private void fillallmonet() {
        allmonet = new ArrayList<>();
		try {
            if(path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();
			Cursor cursor;
			String find = "";
			String count_cat= "";
            // Both flags off gives the suffix " and show=1 and raritet<2" on every count query.
            if(!b_dvor) find+=" and show=1";
            if(!b_coinset) find+=" and raritet<2";

			for (int i=0;i<idlist.size();i++) {
                if(b_types)
                    count_cat = "select count(_id)" +
                			"from monets" +
                			" where id_subgeneral=" + Integer.toString(idlist.get(i))+find;
                else
                    count_cat = "select _id" +
                            " from monets" +
                            " where id_subgeneral=" + Integer.toString(idlist.get(i))+
                            " and raritet<2 GROUP BY krauze having min(price)";
				cursor = database.rawQuery(count_cat, null);
                // count(_id) yields exactly one row, so one value is added per id; the grouped
                // query yields one row per kept group, so its row count is the value.
                if(b_types) {
                    while (cursor.moveToNext())
                        allmonet.add(cursor.getInt(0));
                } else
                    allmonet.add(cursor.getCount());
                cursor.close();
			}
		} catch (final Throwable t) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(Colection.this, getString(R.string.errordb) + t.toString(),
							Toast.LENGTH_LONG).show();
				}
			});
		} finally {
			CloseDB();
		}
	}

    private ArrayList<Integer> countmonet;

    /**
     * Same queries as fillallmonet plus value>0, producing the left number of each cell; e.g. 10
     * matching rows of which 3 have value>0 give 3 here and 10 in allmonet.
     */
    private void fillcountmonet() {
        countmonet = new ArrayList<>();
        try {
            if(path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();
            Cursor cursor;
            String find = "";
            String count_cat= "";
            if(!b_dvor) find+=" and show=1";
            if(!b_coinset) find+=" and raritet<2";

            for (int i=0;i<idlist.size();i++) {
                if(b_types)
                    count_cat = "select count(_id)" +
                            "from monets" +
                            " where id_subgeneral=" + Integer.toString(idlist.get(i))+find+
                            " and value>0";
                else
                    count_cat = "select _id" +
                            " from monets" +
                            " where id_subgeneral=" + Integer.toString(idlist.get(i))+
                            " and raritet<2 and value>0 GROUP BY krauze having min(price)";
                cursor = database.rawQuery(count_cat, null);
                if(b_types) {
                    while (cursor.moveToNext())
                        countmonet.add(cursor.getInt(0));
                } else
                    countmonet.add(cursor.getCount());
                cursor.close();
            }
        } catch (final Throwable t) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Colection.this, getString(R.string.errordb) + t.toString(),
                            Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }

	/**
	 * Recreates the three lists and fills them from subgeneral rows of id_general in _id order;
	 * the count methods iterate idlist, so this runs before them.
	 */
	private void fillData() {
		namelist = new ArrayList<>();
		idlist = new ArrayList<>();
		checklist = new ArrayList<>();
        try {
			if(path==0)
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
			database = dbOpenHelper.openDataBase();
		String _check = "";
           // Rows unchecked while b_check was on are therefore hidden whenever it is off.
           if(!b_check) _check = " and pokaz=1";
			// выборка дынных
			String out ="select "+ ID + "," + NAME + "," +
				"pokaz" +
				" from subgeneral" +
				" where (id_general=" + Integer.toString(id_general)+ _check +
				") ORDER BY "+ ID + " ASC";	
			Cursor cursor = database.rawQuery(out, null);
			while (cursor.moveToNext()) {
				idlist.add(cursor.getInt(cursor.getColumnIndex(ID)));
				namelist.add(cursor.getString(cursor.getColumnIndex(NAME)));
				checklist.add(cursor.getInt(cursor.getColumnIndex("pokaz")));// поле check
			}
			cursor.close();
		} catch (final Throwable t) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(Colection.this, getString(R.string.errordb) + t.toString(),
							Toast.LENGTH_LONG).show();
				}
			});
		} finally {
			CloseDB();
		}
	}
	
	private String nametilt;
	
	/**
	 * Takes the name column of the general row for the title; if several rows match the last one
	 * wins, and if none match nametilt stays null.
	 */
	private void fillTilt() {
		try {
			if(path==0)
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
			database = dbOpenHelper.openDataBase();
			// выборка дынных 
			String title =	"select " + NAME + 
   					" from general" +
   					" where " + ID + "=" + Integer.toString(id_general);			
			Cursor cursor = database.rawQuery(title, null);
			while (cursor.moveToNext()) {
				nametilt = cursor.getString(cursor.getColumnIndex(NAME));
			}
			cursor.close();
		} catch (final Throwable t) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(Colection.this, getString(R.string.errordb) + t.toString(),
							Toast.LENGTH_LONG).show();
				}
			});
		} finally {
			CloseDB();
		}
	}
	
	/**
	 * AUTO_FIT fits as many 200/dpi-wide columns as the width allows, then STRETCH_COLUMN_WIDTH
	 * widens them to fill the leftover space.
	 */
	private void adjustGridView() { // настройка гридвью
		gridview.setNumColumns(GridView.AUTO_FIT);
		gridview.setVerticalSpacing(15);
		gridview.setHorizontalSpacing(15);
		gridview.setColumnWidth((int) (200 / dpi));
		gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	}
	
	private ExternalDbOpenHelper dbOpenHelper;
	
	/**
	 * Writes pokaz (1 checked, 0 not) for one subgeneral row inside a transaction, on the UI
	 * thread from the checkbox listener. If the update throws an SQLException, it is toasted and
	 * the transaction ends without being marked successful, so the change is rolled back.
	 */
	private void SetCheck(int id_sub, int check) { // установка чека под монетой
		try {
			if(path==0)
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
			database = dbOpenHelper.openDataBase();
			// Запрос на установку признака показа галки
			final String updateQuery = "update subgeneral set pokaz=" +
					Integer.toString(check) +" WHERE _id="+ Integer.toString(id_sub);
                             
                try {
                    database.beginTransaction();
                    database.execSQL(updateQuery);
                    database.setTransactionSuccessful();
                } catch (final SQLException ex) {
                	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(Colection.this, ex.toString(), Toast.LENGTH_LONG)
							.show();
						}
					});
                } finally {
                    database.endTransaction();
                }
		}catch (final Throwable t) {
			Toast.makeText(Colection.this, getString(R.string.errordb) + t.toString(),
					Toast.LENGTH_LONG).show();
    	} finally {
    		CloseDB();
    	}
	}

	/*
	метод класса myAdapter вызывающий заполненеие переменных для каждого
	итема 
	*/
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return namelist.size(); // размер namelist
		}

		@Override
		public Object getItem(int position) {
			// Position serves as both item and id; clicks resolve the row id through idlist.
			return position; // возвращает позицию
		}

		public String getString(int position) {
			return namelist.get(position).toString(); // возвращает строку по позиции
		}

		@Override
		public long getItemId(int position) {
			return position; // возвращает идентификатор
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolderCollection holder;
			// Only a fresh view is inflated, with its child views cached in the tag; a recycled
			// view reuses them, so everything below is reset for the new position.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_colection, null); // Макет
				holder = new ViewHolderCollection();
				holder.image = (ImageView) convertView
						.findViewById(R.id.icon); // иконка
				holder.date = (TextView) convertView
						.findViewById(R.id.date); // заголовок
				holder.monet = (TextView) convertView
						.findViewById(R.id.nnmon); // количество монет
				holder.Ccheck=(CheckBox) convertView
						.findViewById(R.id.check); // галка показа
				convertView.setTag(holder);
			} else
				holder = (ViewHolderCollection) convertView.getTag();// если в холдер что то пришло
			
			if(b_check) holder.Ccheck.setVisibility(View.VISIBLE);
			else holder.Ccheck.setVisibility(View.GONE);
			 
			// The icon is decoded from assets on every bind.
			holder.image.setImageDrawable(GetImageDrawable(idlist.get(position).intValue())); // для получения графической иконки
			holder.image.setMinimumWidth((int) (200 / dpi));
			holder.image.setMinimumHeight((int) (100 / dpi));
			holder.date.setText(namelist.get(position).toString()); // выводит заголовок data в TextView
			if (checklist.get(position).intValue() == 1)
				holder.Ccheck.setChecked(true);
			else
				holder.Ccheck.setChecked(false);
			// A new listener replaces the old one on each bind, so a recycled checkbox writes to
			// the row it now shows; when onClick runs, isChecked already holds the toggled state.
			holder.Ccheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int check=0;
					if(holder.Ccheck.isChecked())
						check=1;
					SetCheck(idlist.get(position).intValue(), check);
					// Keeps the in-memory list in step with the database so rebinding after
					// scrolling shows the new state.
					checklist.set(position, check);
				}
			});
			
			// E.g. 3 of 10 shows "3/10" with buttonedit2, and 10 of 10 uses buttonedit1;
			// intValue() compares the numbers, not Integer identity.
			holder.monet.setText(countmonet.get(position).toString()+"/"+allmonet.get(position).toString());
			if(countmonet.get(position).intValue()==allmonet.get(position).intValue())
				holder.monet.setBackgroundResource(R.drawable.buttonedit1);
			else
				holder.monet.setBackgroundResource(R.drawable.buttonedit2);		
			return convertView;
		}
	} 

	private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Intent intent = new Intent(Colection.this, MonetActivity.class);
			intent.putExtra("an.osintsev.germany.id_subgeneral",
					idlist.get(position).intValue());
			intent.putExtra("an.osintsev.germany.id_general", id_general);
			// This request code is matched in onActivityResult to refresh the counts.
			startActivityForResult(intent, MyCode.SHOWMONET_REQUEST_CODE);
			
		}
	};

	/**
	 * Runs fillData, fillTilt, fillallmonet and fillcountmonet in that order off the UI thread,
	 * then on the UI thread sets the title, attaches the adapter and closes the progress dialog.
	 */
	private class create_base extends AsyncTask<Void, Void, Void> {
		
        ProgressDialog WaitingDialog;
        
		@Override
		protected void onPreExecute() {
			// создаём поток
			WaitingDialog = ProgressDialog
					.show(
							Colection.this,
							getResources().getString(R.string.mycollectionhead),
							getResources().getString(R.string.createbody),
							true);
		}

		@Override
		protected void onPostExecute(Void result) {
			Colection.this.setTitle(nametilt);
			// The adapter is created only after all lists are filled, so getView never runs before
			// them.
			mAdapter = new myAdapter(Colection.this);
			gridview.setAdapter(mAdapter);
			// адаптируем GridView
			adjustGridView();
			gridview.setOnItemClickListener(gridviewOnItemClickListener);
			WaitingDialog.dismiss();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// парсим базу но НЕ ОТОБРАЖАЕМ
			fillData();
			fillTilt();
			fillallmonet();
			fillcountmonet();

			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the MonetActivity started above triggers a recount; any other
		// result leaves the counts as they are.
		if (requestCode == MyCode.SHOWMONET_REQUEST_CODE){
			if (resultCode == RESULT_OK) {
				new update_base().execute();
			}}
	}
	
	/**
	 * doInBackground does nothing; fillcountmonet runs in onPostExecute on the UI thread, and only
	 * once create_base has set mAdapter. Totals are not recomputed.
	 */
	private class update_base extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
            if (mAdapter!=null) {
                fillcountmonet();
                mAdapter.notifyDataSetChanged();
            }
		}
		
	}
	
	/*
	 * вспомогательный класс для создания объекта для View
	 */
	static class ViewHolderCollection {
		ImageView image;// изображение для вывода в gridview
		CheckBox Ccheck;
		TextView date;// поле для вывода заголовков
		TextView monet;// поле для вывода количества монет
	}

	private InterstitialAd interstitial;

	/**
	 * Closes and nulls both the connection and the helper; every query method calls this in
	 * finally, so each call opens a fresh helper and nothing stays open between calls.
	 */
	public void CloseDB() {
		if (database != null) {
			database.close();
			database = null;
		}
		if (dbOpenHelper != null) {
			dbOpenHelper.close();
			dbOpenHelper = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// With mozg set no ad is shown; otherwise a loaded ad is shown once, each callback clears
		// the reference so it is not reshown, and the shared counter restarts.
		if (!mozg) {
			if (interstitial != null) {
				interstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) { interstitial = null;	}
					@Override
					public void onAdShowedFullScreenContent() { interstitial = null; }
					@Override
					public void onAdDismissedFullScreenContent() {	interstitial = null; }
				});
                interstitial.show(this);
				MyCode.ResetShowAds();
			}
		}
		// finish runs whether or not an ad was shown, instead of super.onBackPressed.
		finish(); 
	}
	
}
