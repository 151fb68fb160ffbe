/*
 * Lists ten coin-table sections, each a title row with a year range, and opens TableActivity for a
 * tapped row. The boolean read from the "typemozg" preference in onCreate drives the rest: when it
 * is false, rows from position 8 on are grayed in getView and refused with a toast in the click
 * listener, and an interstitial ad is loaded in onCreate and then shown by onBackPressed just
 * before the activity finishes. The parallel arrays mDate and mId are indexed by list position,
 * and the options menu starts SettingTableActivity.
 */
package an.osintsev.germany;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class TableList extends AppCompatActivity {

	private myAdapter mAdapter;
	private ListView gridview;
	private InterstitialAd interstitial;
	private SharedPreferences mSettings;
	private final String APP_PREFERENCES = "mysettings";
	private final String APP_PREFERENCES_TYPEMOZG = "typemozg";
	boolean mozg=false;
	/**
	 * Only its length is read, in getCount, so it sets the row count of ten; the titles shown come
	 * from the razdel_table string array, which therefore needs at least ten entries.
	 */
	String[] mName={"Федеративная Республика","ФРГ","ГДР","Оккупация","3Рейх","Рейхсмарка","Рентен","Веймар","Империя","Империя"};
	String[] mDate={
			"1990-2001","1948-1989","1948-1990","1945-1948","1933-1945",
			"1923-1938","1923-1929","1919-1925","1890-1922","1873-1889"
			};
	/**
	 * Maps a list position to the id_general extra, so two positions can share one id: positions 0
	 * and 1 both send 0, and positions 8 and 9 both send 7.
	 */
	int[] mId={0,0,1,2,3,4,5,6,7,7};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.table_main);
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		// mozg is assigned only here, so a preference change made elsewhere takes effect in this
		// list only when the activity is created again.
		mozg=mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
		if (!mozg) loadAd();

		gridview=findViewById(R.id.listTable);
		mAdapter=new myAdapter(this);
		gridview.setAdapter(mAdapter);
		gridview.setOnItemClickListener(gridviewOnItemClickListener);

		setTitle(getResources().getString(R.string.name_razdel7));
	}

	public void loadAd() {
		// Skips the request while an ad is already held, so repeated calls do not replace a loaded
		// ad; a failed load leaves the field null, and onBackPressed then simply finishes.
		if (interstitial == null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			InterstitialAd.load(this,
					getResources().getString(R.string.admob_colection),
					adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
							interstitial = interstitialAd;
						}

						@Override
						public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
							interstitial = null;
						}
					});
		}
	}

	private AdapterView.OnItemClickListener gridviewOnItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Same gate as the coloring in getView: with mozg false, position 8 or 9 shows the
			// full-version toast instead of opening the table.
			if (mozg || position<8) {
				Intent intent = new Intent(TableList.this, TableActivity.class);
				intent.putExtra("an.osintsev.germany.Table.id_general", mId[position]);
				// The raw position travels alongside mId[position] because positions sharing an
				// id, such as 8 and 9, differ only by it and by the date.
				intent.putExtra("an.osintsev.germany.Table.position", position);
				intent.putExtra("an.osintsev.germany.Table.date", mDate[position]);
				startActivity(intent);
			}else
				Toast.makeText(TableList.this,
						getResources().getString(R.string.msg_fullver), Toast.LENGTH_LONG).show();
		}
	};

	public class myAdapter extends BaseAdapter{
		private LayoutInflater mLayoutInflater;


		public myAdapter(Context context){
			mLayoutInflater=LayoutInflater.from(context);
		};

		public int getCount() {
			return mName.length;
		}

		public Object getItem(int position){
			return position;
		}
		public String getString(int position){
			return getResources().getStringArray(R.array.razdel_table)[position];
		};

		public long getItemId(int position){
			return position;
		}


		public View getView(int position, View convertView,  ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.table_colection, null);
			}
			TextView tmp= convertView.findViewById(R.id.nameTable);
			tmp.setText(getResources().getStringArray(R.array.razdel_table)[position]);
			tmp= convertView.findViewById(R.id.yearTable);
			tmp.setText(mDate[position]);
			// Colors both the year view and the name view: tmp holds the year view on entry and is
			// then reassigned to the name view.
			if (mozg || position<8) {
				tmp.setTextColor(getResources().getColor(R.color.Black));
				tmp= convertView.findViewById(R.id.nameTable);
				tmp.setTextColor(getResources().getColor(R.color.Black));
			} else {
				tmp.setTextColor(getResources().getColor(R.color.Gray2));
				tmp= convertView.findViewById(R.id.nameTable);
				tmp.setTextColor(getResources().getColor(R.color.Gray2));
			}


			return convertView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.table, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.set2)  {
			Intent intent = new Intent(this, SettingTableActivity.class);
			startActivityForResult(intent, 0);
			return true;
		} else
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// All three callbacks drop the reference so the ad is used once; finish() runs right after
		// show() without waiting for the ad to close.
		if (!mozg && interstitial != null) {
			interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(final AdError adError) {
          interstitial = null;
        }

        @Override
        public void onAdShowedFullScreenContent() {
          interstitial = null;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
          interstitial = null;
        }
      });
			interstitial.show(TableList.this);
		}
		finish();
	}
}
