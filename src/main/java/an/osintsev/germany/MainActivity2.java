/*
 * Main launcher screen of a coin catalogue: it applies the chosen UI language and works out where
 * the database file lives. That is either the app's internal database path or its external files
 * folder, and the user is asked through a dialog when neither is usable. Once a location is known,
 * create_base opens and updates the database in the background, then fills a grid of section
 * tiles. Which tiles appear comes from the mBool flags read from preferences, and the adapter maps
 * grid positions to section indices 0–12 through listRazdel, which the click handler also reads.
 * The full-version flag mozg and the ad state reklama pick the tile pictures and decide whether
 * sections 3 and 4 open. The settings and full-version screens return through onActivityResult,
 * which rereads the flags and redraws the grid.
 */
package an.osintsev.germany;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity2 extends AppCompatActivity 
implements NavigationView.OnNavigationItemSelectedListener  {
	private ExternalDbOpenHelper dbOpenHelper;
	private GridView gridview;
	private InterstitialAd interstitial;
	/**
	 * Maps each visible grid position to a section index; it is rebuilt by getCountRazdel on every
	 * count and stays null until the adapter is first counted.
	 */
	private ArrayList<Integer> listRazdel;
	private myAdapter mAdapter;
	private SharedPreferences mSettings;
	Menu menu;
	private SharedPreferences sp;
	/**
	 * Tile pictures indexed by section index, in the same order as mName and mBool; used when the
	 * full version is active. The four picture arrays differ only at indices 3, 4, 8 and 9.
	 */
	private Integer[] mThumbIds = {
			R.drawable.frg, R.drawable.gdr, R.drawable.okup, R.drawable.th3, R.drawable.wei,
			R.drawable.im,R.drawable.gos,R.drawable.gold,R.drawable.danzig,R.drawable.colony, 
			R.drawable.find,R.drawable.table,R.drawable.fullver
	};
	/**
	 * Pictures used without the full version once an ad has been shown (reklama 2).
	 */
	private Integer[] fullThumbIds = {
			R.drawable.frg, R.drawable.gdr, R.drawable.okup, R.drawable.th3, R.drawable.wei,
			R.drawable.im,R.drawable.gos,R.drawable.gold,R.drawable.danzigwb,R.drawable.colony_wb, 
			R.drawable.find,R.drawable.table,R.drawable.fullver
	};
	/**
	 * Pictures used without the full version while no ad is loaded (reklama 0).
	 */
	private Integer[] fThumbIds = {
			R.drawable.frg, R.drawable.gdr, R.drawable.okup, R.drawable.th3wb, R.drawable.weiwb,
			R.drawable.im,R.drawable.gos,R.drawable.gold,R.drawable.danzigwb,R.drawable.colony_wb, 
			R.drawable.find,R.drawable.table,R.drawable.fullver
	};
	/**
	 * Pictures used without the full version while an ad is loaded and ready to show (reklama 1).
	 */
	private Integer[] rThumbIds = {
			R.drawable.frg, R.drawable.gdr, R.drawable.okup, R.drawable.th3rec, R.drawable.weirec,
			R.drawable.im,R.drawable.gos,R.drawable.gold,R.drawable.danzigwb,R.drawable.colony_wb, 
			R.drawable.find,R.drawable.table,R.drawable.fullver
	};
	String[] mName=new String[]{"ФРГ","ГДР","Период оккупации Германии", "Третий Рейх","Веймарская республика","Германская империя",
			"Германские государства","Германские государства (Золото)","Вольный город Данциг","Германские колонии","Поиск","Таблицы","Полная версия"};
	/**
	 * Full-version flag from the private "mysettings" file; it hides tile 12 and lets sections 8
	 * and 9 open.
	 */
	boolean mozg = false;
	boolean b_dvor = true;
	boolean b_types = true;
	private final String DB_NAME = "germany.db";
	private final String APP_PREFERENCES = "mysettings";
	private final String APP_PREFERENCES_TYPEMOZG ="typemozg";
	/**
	 * One visibility flag per section index; index 10 also needs b_types, index 11 needs both
	 * b_dvor and b_types, and index 12 shows only without the full version.
	 */
	final boolean [] mBool =new boolean[13];
	/**
	 * Read from a resource string and used as a divisor for the grid column width; for example 2
	 * gives 170/2 = 85 pixels.
	 */
	float dpi=1;
	private Integer id_positional=-1;
	/**
	 * Database location code kept under APP_PREFERENCES_BASE_PATH: -1 none usable yet, 0 internal
	 * database path, 1 external files folder.
	 */
	private int path = -1;
	/**
	 * Set false when the external location cannot be used, so ShowSD stops offering it.
	 */
	boolean checksd=true;
	boolean checkinternal=true;
	/**
	 * Set false when a stored internal choice has lost its file, so ShowSD will not fall back to
	 * internal.
	 */
	boolean checkbaseint=true;
	/**
	 * Index of the selected entry in the location dialog; the single-choice listener updates it
	 * and the OK button reads it.
	 */
	int TypeSelectPath=0;
	/**
	 * Ad state: 0 no ad loaded, 1 ad loaded and ready, 2 ad already shown, which unlocks sections
	 * 3 and 4 for this activity.
	 */
	private int reklama=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();
		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		menu = navigationView.getMenu();

		gridview = (GridView) findViewById(R.id.gvMain);
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
		sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The language preference is stored as a string; "-1" means unset, and then the ilang
		// resource decides. Any value other than 1 or 2 falls to English.
		int  mTypeLan = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPELANG),"-1"));
		if (mTypeLan==-1) {
			//Тип локализации по региону
			if (getResources().getString(R.string.ilang).equals("0"))
				mTypeLan=0;
			if (getResources().getString(R.string.ilang).equals("1"))
				mTypeLan=1;
			if (getResources().getString(R.string.ilang).equals("2"))
				mTypeLan=2;
		}
		Configuration config = getResources().getConfiguration();
		switch (mTypeLan) {
			//английский
			case 0: default:
				config.locale = Locale.ENGLISH;
				break;
			//немецкий
			case 1: 	
				config.locale = Locale.GERMAN;
				break;
			//русский
			case 2: 
				config.locale = new Locale("ru");
				break;
		}
		// Resource lookups made after this call use the chosen locale.
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		//проверяем наличие баз данных в папках
		//получаем сохраненный путь
		path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
		// Covers both "unset" (-1) and "internal" (0). If the internal file is readable and
		// nothing is stored yet, 0 is saved so later launches skip the dialog. If 0 was stored but
		// the file is gone, path drops to -1 and internal is not offered as a fallback.
		if (path<1) {
			try {
				File newf = getDatabasePath(DB_NAME);
				if (!newf.exists()||!newf.canRead()) {
					if (path==0){
						path=-1;
						checkbaseint=false;
					}
				} else {
					if (path==-1) {
						path=0;
						SharedPreferences.Editor editor = mSettings.edit();
						editor.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), 0);
						editor.commit();
					}
				}
			} catch (Throwable t) {
				path=-1;
			}
		}
		// The external choice needs mounted storage and a readable database file; otherwise path
		// is reset to -1 and external is barred from the dialog.
		if (path==1) {
			//проверка доступности внешней карты
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try {
					String mPath = getExternalFilesDir(null).getAbsolutePath();
					File newf = new File(mPath, DB_NAME);
					if (!newf.exists() || !newf.canRead()) {
						path = -1;
						checksd = false;
					}
				} catch (Throwable t) {
					checksd = false;
					path = -1;
				}
			} else {
				checksd = false;
				path = -1;
			}
		}

		// These two flags must be read before mBool[10] and mBool[11], which depend on them.
		b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_MINTMARK), true);
		b_types = sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPES), true);

		if (mozg) {
			setTitle(getResources().getString(R.string.app_name_full));
		} else
			setTitle(getResources().getString(R.string.app_name));
		mBool[0]= sp.getBoolean(getString(R.string.APP_PREFERENCES_FRG), true);
		mBool[1]=sp.getBoolean(getString(R.string.APP_PREFERENCES_GDR), true);
		mBool[2]=sp.getBoolean(getString(R.string.APP_PREFERENCES_OCCUPATION), true);
		mBool[3]=sp.getBoolean(getString(R.string.APP_PREFERENCES_ThirdReich), true);
		mBool[4]=sp.getBoolean(getString(R.string.APP_PREFERENCES_WEIMAR), true);
		mBool[5]=sp.getBoolean(getString(R.string.APP_PREFERENCES_IMPERIA), true);
		mBool[6]=sp.getBoolean(getString(R.string.APP_PREFERENCES_GermanStates), true);
		mBool[7]=sp.getBoolean(getString(R.string.APP_PREFERENCES_GermanStatesGold), true);
		mBool[8]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Danzig), true);
		mBool[9]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Colonies), true);
		mBool[10]=sp.getBoolean(getString(R.string.APP_PREFERENCES_FIND), true)&&b_types;
		mBool[11]=sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLE), true)&&b_dvor&&b_types;
		mBool[12]=(!mozg);
		dpi = Float.parseFloat(getResources().getString(R.string.dpi));
		//загрузка рекламы
		if (!mozg) {
			// Ads are requested only without the full version, so reklama stays 0 otherwise.
			loadAd();
		}
		//проверка и создания пути
		if (path==-1) {
			// With no location, on API 23 and later the internal option is left out at first;
			// ShowSD adds it back only when nothing else can be offered.
			if (Build.VERSION.SDK_INT>=23)
				checkinternal=false;
			ShowSD();
		} else {
			//база данных
			new create_base().execute();
		}

		// The sign-in drawer item is shown only when the name resource equals "name_ru".
		if (getResources().getString(R.string.name).equals("name_ru")) {
			menu.findItem(R.id.autorisation).setVisible(true);
		} else
			menu.findItem(R.id.autorisation).setVisible(false);
	}

	/**
	 * Requests an interstitial only when none is held. A successful load moves reklama from 0 to 1
	 * and redraws the tiles so rThumbIds appear; the check keeps a state of 2 from being lowered.
	 * A failed load returns it to 0.
	 */
	public void loadAd(){
		if (interstitial==null) {
			reklama = 0;
			AdRequest adRequest = new AdRequest.Builder().build();
			InterstitialAd.load(this,getString(R.string.admobIDexit), adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd ad) {
							interstitial = ad;
							if (reklama==0)
								reklama=1;
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							interstitial = null;
							reklama=0;
						}
					});
		}
	}

	//запрашиваем путь куда хочет установить пользователь
	private void ShowSD() {
		// Parallel lists: display labels and the matching path codes share an index, so the chosen
		// dialog index picks both.
		ArrayList<String> mArray = new ArrayList<String>();
		ArrayList<Integer> sdlist = new ArrayList<Integer>();
		//внутренняя карта
		if (checkinternal){
			mArray.add(getResources().getString(R.string.internal));
			sdlist.add(0);
		}
		//проверка доступности внешней карты
		if (checksd) {
			// External is offered when storage is mounted and the file is either absent (it will
			// be created) or present and readable; an unreadable existing file is left out.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String mPath = getExternalFilesDir(null).getAbsolutePath();
				File newfSD = new File(mPath, DB_NAME);
				if (!newfSD.exists()) {
					mArray.add(getResources().getString(R.string.external));
					sdlist.add(1);
				}
				else {
					if (newfSD.canRead()) {
						mArray.add(getResources().getString(R.string.external));
						sdlist.add(1);
					}
				}
			}
		}

		// If nothing was offered, internal is added back only when checkbaseint is still true.
		// Example: API 23, storage unmounted, first launch, so the list is empty, internal is
		// added, and index 0 is preselected.
		TypeSelectPath=mArray.size()-1;
		if (TypeSelectPath<0) {
			checkinternal=true;
			if (checkbaseint) {
				mArray.add(getResources().getString(R.string.internal));
				sdlist.add(0);
			}
		}
		final String[] mArrayS=mArray.toArray(new String[mArray.size()]);
		// The last entry is preselected; with both internal and external listed, TypeSelectPath is
		// 1, so external is the default.
		TypeSelectPath=mArray.size()-1;
		//если выбора нет, так как нет возможности сохранить, то ...
		if (TypeSelectPath<0) {
			Toast.makeText(this, getResources().getString(R.string.msg_nopath), Toast.LENGTH_LONG).show();
			this.finish();
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.base_path); // заголовок
			// Not cancelable, so the user must either choose or press Cancel, which closes the
			// activity.
			builder.setCancelable(false );
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Saves the chosen code, then starts the database task; if path stayed -1, the
					// grid is never built.
					if (TypeSelectPath>=0) {
						SharedPreferences.Editor editor = mSettings.edit();
						editor.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), sdlist.get(TypeSelectPath));
						editor.commit();
						path=sdlist.get(TypeSelectPath);
					}
					if (path!=-1) {
						new create_base().execute();
					}
				}
			});
			builder.setSingleChoiceItems(mArrayS,TypeSelectPath, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TypeSelectPath=which;
				}
			});
			AlertDialog dlg = builder.create();
			dlg.show();
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Settings is started for a result so onActivityResult can reload the visibility flags;
		// the collection screen opened depends on b_types.
		switch (item.getItemId()) {
			case R.id.set: {
				Intent intent = new Intent(this, SettingActivity.class);
				startActivityForResult(intent,MyCode.Setting_REQUEST_CODE);
			}
			break;
			case R.id.mhelp: {
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.mycol: {
				if (b_types) {
					Intent intent = new Intent(this, MyCollection.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, MyCollectionActivity.class);
					startActivity(intent);
				}
			}
			break;
			case R.id.autorisation: {
				Intent intent = new Intent(this, GoogleSignInActivity.class);
				startActivity(intent);
			}
			break;
		}
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * Shows a blocking progress dialog, opens and updates the database off the UI thread, then
	 * builds the grid. Tiles have no click listener until onPostExecute runs.
	 */
	private class create_base  extends AsyncTask<Void, Void, Void> {

		ProgressDialog WaitingDialog;
		protected void onPreExecute() {
			// запускаем прогресс диалог
			WaitingDialog =ProgressDialog.show(MainActivity2.this,getResources().getString(R.string.createhead),
					getResources().getString(R.string.createbody), true);
		}
		protected void onPostExecute(Void result) {
			//устанавливаем параметры адаптера
			mAdapter = new myAdapter(MainActivity2.this);
			gridview.setAdapter(mAdapter);
			//изменим размеры матрицы
			adjustGridView();
			gridview.setOnItemClickListener(gridviewOnItemClickListener);
			WaitingDialog.dismiss();
		}
		// открытие и обновление базы данных
		protected Void doInBackground(Void... args) {

			try {
				// Location 0 uses the two-argument helper constructor and any other value uses the
				// three-argument one.
				if (path==0)
					dbOpenHelper = new ExternalDbOpenHelper(MainActivity2.this, DB_NAME);
				else
					dbOpenHelper = new ExternalDbOpenHelper(MainActivity2.this, DB_NAME,0);
				// The helper is closed and dropped right after the update. Errors are reported as
				// a toast on the UI thread, and onPostExecute still builds the grid.
				dbOpenHelper.updateDataBase();
				if (dbOpenHelper!=null) {
					dbOpenHelper.close();
					dbOpenHelper=null;
				}
			} catch (final Throwable t) {
				MainActivity2.this.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(MainActivity2.this, getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}

	}

	//действия при возвращении с настроечного окна
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Setting_REQUEST_CODE matches the settings request made from the drawer. Preferences are
		// reread because the user may have changed which sections show.
		if (requestCode == MyCode.Setting_REQUEST_CODE) {
			b_types = sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPES), true);
			b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_MINTMARK), true);
			mBool[0]= sp.getBoolean(getString(R.string.APP_PREFERENCES_FRG), true);
			mBool[1]=sp.getBoolean(getString(R.string.APP_PREFERENCES_GDR), true);
			mBool[2]=sp.getBoolean(getString(R.string.APP_PREFERENCES_OCCUPATION), true);
			mBool[3]=sp.getBoolean(getString(R.string.APP_PREFERENCES_ThirdReich), true);
			mBool[4]=sp.getBoolean(getString(R.string.APP_PREFERENCES_WEIMAR), true);
			mBool[5]=sp.getBoolean(getString(R.string.APP_PREFERENCES_IMPERIA), true);
			mBool[6]=sp.getBoolean(getString(R.string.APP_PREFERENCES_GermanStates), true);
			mBool[7]=sp.getBoolean(getString(R.string.APP_PREFERENCES_GermanStatesGold), true);
			mBool[8]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Danzig), true);
			mBool[9]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Colonies), true);
			mBool[10]=sp.getBoolean(getString(R.string.APP_PREFERENCES_FIND), true)&&b_types;
			mBool[11]=sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLE), true)&&b_dvor&&b_types;
			mBool[12]=(!mozg);
			//обновить адаптер
			if (mAdapter!=null)
				mAdapter.notifyDataSetChanged();
		}
		// 11013 is the request code used when FullVersion is launched; mozg is reread so tile 12,
		// the title and the tile pictures follow the purchase state.
		if (requestCode == 11013) {//полная версия
			mozg =mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
			mBool[12]=(!mozg);
			if (mozg)
				setTitle(getResources().getString(R.string.app_name_full));
			else
				setTitle(getResources().getString(R.string.app_name));
			//обновить адаптер
			if (mAdapter!=null)
				mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * With AUTO_FIT and stretched columns, the grid fits as many columns of width 170/dpi as the
	 * screen allows and spreads the leftover width among them; the spacing is 10 pixels.
	 */
	private void adjustGridView() {
		gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridview.setNumColumns(GridView.AUTO_FIT);
		gridview.setColumnWidth((int) (170/dpi));
		gridview.setVerticalSpacing(10);
		gridview.setHorizontalSpacing(10);
	}

	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		/**
		 * Rebuilds listRazdel as a side effect. Example: all flags true except 1 and 2 gives
		 * listRazdel [0,3,4,…], so position 1 maps to section 3.
		 */
		public int getCountRazdel() {
			int t=0;
			listRazdel =new ArrayList<Integer>();
			for (int i=0;i<mBool.length;i++) {
				if (mBool[i]) {
					t++;
					listRazdel.add(i);
				}
			}
			return t;
		}
		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() { return getCountRazdel();}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public String getString(int position) {
			return mName[listRazdel.get(position)];
		}

		// создаем View для каждой картинки
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderMain holder;
			// если контрол не задан, задаем ему новый объект
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.general_colection,null);
				holder=new ViewHolderMain();
				holder.image = (ImageView)convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolderMain)convertView.getTag();
			convertView.setBackgroundResource(R.drawable.grid2);

			// Picture choice: full version uses mThumbIds; otherwise reklama 2 uses fullThumbIds,
			// 1 uses rThumbIds, and 0 uses fThumbIds.
			if (mozg||reklama==2) {
				if (mozg) {
					holder.image.setImageResource(mThumbIds[listRazdel.get(position)]);
				} else
					holder.image.setImageResource(fullThumbIds[listRazdel.get(position)]);
			} else {
				if (reklama==1)
					holder.image.setImageResource(rThumbIds[listRazdel.get(position)]);
				else
					holder.image.setImageResource(fThumbIds[listRazdel.get(position)]);
			}
			return convertView;
		}
	}
	static class ViewHolderMain {
		ImageView image;
	}
	private AdapterView.OnItemClickListener gridviewOnItemClickListener  = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
			// Sections 3 and 4 open only in the full version or after an ad was shown; every other
			// section passes this gate, and a tap on 3 or 4 otherwise goes to the ad branch.
			if (reklama==2||mozg||(listRazdel.get(position)<3||listRazdel.get(position)>4)) {
				// Sections 0–3 pass their own index to Colection, 5–7 pass 7–9, 8 and 9 pass 10
				// and 11 only in the full version, and section 4 opens its own screen instead.
				if (listRazdel.get(position)<3) {
					Intent intent = new Intent(MainActivity2.this, Colection.class);
					intent.putExtra("an.osintsev.germany.id_general", listRazdel.get(position));
					startActivity(intent);
				}
				if (listRazdel.get(position) == 3) {
					Intent intent = new Intent(MainActivity2.this, Colection.class);
					intent.putExtra("an.osintsev.germany.id_general", listRazdel.get(position));
					startActivity(intent);
				}
				if (listRazdel.get(position) == 4) {
					Intent intent = new Intent(MainActivity2.this, Regular_im.class);
					startActivity(intent);
				}
				if (listRazdel.get(position) == 5) {
					Intent intent = new Intent(MainActivity2.this, Colection.class);
					intent.putExtra("an.osintsev.germany.id_general", 7);
					startActivity(intent);
				}
				if (listRazdel.get(position) == 6) {
					Intent intent = new Intent(MainActivity2.this, Colection.class);
					intent.putExtra("an.osintsev.germany.id_general", 8);
					startActivity(intent);
				}
				if (listRazdel.get(position) == 7) {
					Intent intent = new Intent(MainActivity2.this, Colection.class);
					intent.putExtra("an.osintsev.germany.id_general", 9);
					startActivity(intent);
				}
				if (listRazdel.get(position) == 8) {
					if (mozg) {
						Intent intent = new Intent(MainActivity2.this, Colection.class);
						intent.putExtra("an.osintsev.germany.id_general", 10);
						startActivity(intent);
					}
					else
						Toast.makeText(MainActivity2.this, getResources().getString(R.string.msg_fullver), Toast.LENGTH_LONG).show();
				}
				if (listRazdel.get(position) == 9) {
					if (mozg) {
						Intent intent = new Intent(MainActivity2.this, Colection.class);
						intent.putExtra("an.osintsev.germany.id_general", 11);
						startActivity(intent);
					}
					else
						Toast.makeText(MainActivity2.this, getResources().getString(R.string.msg_fullver), Toast.LENGTH_LONG).show();
				}
				if (listRazdel.get(position) == 10) {
					Intent intent = new Intent(MainActivity2.this, FindActivity.class);
					// The search screen receives the current ad state.
					intent.putExtra("an.osintsev.germany.reklama",reklama);
					startActivity(intent);
				}
				if (listRazdel.get(position) == 11) {
					Intent intent = new Intent(MainActivity2.this, TableList.class);
					startActivity(intent);
				}
				if (listRazdel.get(position) == 12) {
					// Scans installed packages for two specific package names. If either is
					// present, the full-version screen is not opened and a message is shown
					// instead; builds whose name resource is "name_ru" also open BuyActivity. A
					// failed scan leaves the flag false.
					boolean proinstalled = false;
					try {
						List<PackageInfo> packs = getPackageManager().getInstalledPackages(
								PackageManager.GET_ACTIVITIES | PackageManager.GET_PROVIDERS);
						for (int i = 0; i < packs.size(); i++) {
							if (packs.get(i).packageName.toString().equals("cc.madkite.freedom")) {
								proinstalled = true;
							}
							if (packs.get(i).packageName.toString().equals("com.dv.marketmod.installer")) {
								proinstalled = true;
							}
						}
					} catch (Throwable t) {
					}
					if (!proinstalled) {
						Intent intent = new Intent(MainActivity2.this, FullVersion.class);
						// Started for a result with request code 11013 so that onActivityResult
						// rereads the purchase flag.
						startActivityForResult(intent, 11013);
					} else {
						Toast.makeText(MainActivity2.this, "Google Play is not supported!", Toast.LENGTH_LONG).show();
						if (getResources().getString(R.string.name).equals("name_ru")) {
							Intent intent = new Intent(MainActivity2.this, BuyActivity.class);
							startActivityForResult(intent, 13);
						}
					}
				}
			} else {
				try {
					// An ad shown successfully sets reklama to 2, which unlocks sections 3 and 4
					// and swaps the tile pictures; a failure to show returns it to 0. Both clear
					// the reference, because an interstitial is shown only once.
					if (reklama==1) {
						if (interstitial!=null) {
							//назначим слушателя событий
							interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError) {
									interstitial=null;
									reklama=0;
									if (mAdapter != null) {
										mAdapter.notifyDataSetChanged();
									}
								}

								@Override
								public void onAdShowedFullScreenContent() {
									interstitial=null;
									reklama=2;
									if (mAdapter != null) {
										mAdapter.notifyDataSetChanged();
									}
								}

								@Override
								public void onAdDismissedFullScreenContent() {
									interstitial=null;
								}
							});
							interstitial.show(MainActivity2.this);
						}
						else
							Toast.makeText(MainActivity2.this, getResources().getString(R.string.msg_recnotload), Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(MainActivity2.this, getResources().getString(R.string.msg_recfullver), Toast.LENGTH_LONG).show();
				} catch (Throwable t) {
				}
			}
		}
	};
	//обработчик нажатия кнопки Назад
	@Override
	public void onBackPressed() {
		// Back closes an open drawer first and leaves the activity only when the drawer is already
		// closed.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}
}
