/*
 * Shows the details of one coin whose id arrives in the launching intent. onCreate reads that id
 * and the display settings, then starts a background task. On that task, fillData opens the
 * database through ExternalDbOpenHelper and reads the matching monets row. It builds listdata as
 * alternating label and value strings and records the two image names and the link. onPostExecute
 * then, on the UI thread, loads the images from assets, shows the link button only when a link was
 * found, and attaches an adapter that renders each string as its own striped row.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;

public class OldFullMonetActivity extends Activity {

    /**
     * Database file name handed to ExternalDbOpenHelper in fillData.
     */
    private final String DB_NAME = "germany.db";
    private SQLiteDatabase database;
    /**
     * Base prefix; fillData appends the row's http column to it to form adres.
     */
    private final String http="http://www.coinsite.example/germany/";
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * Holds label/value pairs in order, so even positions are labels and odd positions are values.
     * It is filled on the background thread and read by the adapter only after onPostExecute
     * creates it.
     */
    private ArrayList<String>listdata;
    private ListView gridview;
    private myAdapter mAdapter;
    private int id_monet;
    /**
     * Stays empty unless the row has a non-null http column; onPostExecute hides the link button
     * while it is empty.
     */
    private String adres="";
    private  Button butFull;
    boolean b_pricerub=false;
    boolean b_dvor=true;
    boolean b_types=true;
    private String NAME="name_en";
    /**
     * Image names come from the pic_revers and pic_avers columns; a null column hides the matching
     * ImageView instead of loading an asset.
     */
    String str_revers="";
    String str_avers="";
    String valuedollar="65";
    /**
     * Stays -1 when no base path was stored; 0 selects the two-argument helper constructor and any
     * other value selects the three-argument one.
     */
    private int path=-1;
    private SharedPreferences mSettings,sp;
    private final String  APP_PREFERENCES="mysettings";
    ImageView imageavers,imagerevers;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oldfullinfo);
        // Defaults to -1 when the extra is missing, and the query then matches only a row whose
        // _id is -1.
        id_monet=getIntent().getIntExtra("an.osintsev.germany.id_monet",-1);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The ruble price flag is on only when the preference is set and the localized name column
        // is name_ru.
        b_pricerub=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false) &&getResources().getString(R.string.name).equals("name_ru");
        // Unlike the other display flags, this value is read from the private mySettings file, not
        // from the default preferences.
        valuedollar=mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs));
        b_dvor=sp.getBoolean(getString(R.string.APP_PREFERENCES_MINTMARK), true);
        b_types=sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPES), true);
        // Column that holds the coin name, chosen by the localized resources.
        NAME=getResources().getString(R.string.name);
        butFull=(Button)findViewById(R.id.butfull);
        gridview =(ListView)findViewById(R.id.GridMonet);
        imageavers = (ImageView)findViewById(R.id.iconavers);
        imagerevers = (ImageView)findViewById(R.id.iconrevers);
        // The database read runs off the UI thread; views are changed only in onPostExecute.
        new create_base().execute(); // старт фонового потока
    }

    @SuppressWarnings("UnusedDeclaration")
    private class create_base extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... arg0) {
            fillData();
            return null;
        }
        protected void onPostExecute(Void result) {
            try {
                // If opening an asset throws, the catch shows a toast and skips the remaining
                // image steps, but the button and adapter below are still set up.
                if (str_revers != null) {
                    // устанавливаем изображение
                    InputStream ims = getAssets().open(str_revers + ".gif");
                    Drawable d = Drawable.createFromStream(ims, null);
                     // закрываем поток
                    ims.close();
                    imagerevers.setVisibility(View.VISIBLE);
                    imagerevers.setImageDrawable(d);
                } else {
                    imagerevers.setVisibility(View.GONE);
                }
                if(str_avers!=null) {
                    // устанавливаем изображение
                    InputStream ims = getAssets().open(str_avers + ".gif");
                    Drawable d = Drawable.createFromStream(ims, null);
                     // закрываем поток
                    ims.close();
                    imageavers.setVisibility(View.VISIBLE);
                    imageavers.setImageDrawable(d);
                }
                else{
                   imageavers.setVisibility(View.GONE);
                }
            }
            catch (final Throwable e)
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(OldFullMonetActivity.this, getResources().getString(R.string.errordig3) + e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The button is visible only when fillData built a non-empty link.
            butFull.setVisibility(adres.equals("") ? View.GONE : View.VISIBLE);
            // создаем адаптер
            mAdapter = new myAdapter(OldFullMonetActivity.this);
            // присвоим адаптер списку
            gridview.setAdapter(mAdapter);
        }
    }

    /**
     * Each matching row appends pairs for the fields it has. If several rows matched, later rows
     * would overwrite the image names and link and append more pairs.
     */
    private void fillData() {
        listdata = new ArrayList<>();

        try {
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            }
            else {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            }
            database=dbOpenHelper .openDataBase();

            // id_monet is an int, so the concatenated query text can hold only a number.
            String sql = "select * from monets " + "where _id=" + id_monet + " ORDER BY _id ASC";
            Cursor cur = database.rawQuery(sql, null);
            while (cur.moveToNext()) {

                str_revers = cur.getString(cur.getColumnIndex("pic_revers"));
                str_avers = cur.getString(cur.getColumnIndex("pic_avers"));
                String s = cur.getString(cur.getColumnIndex(NAME));
                if (s != null) {
                    listdata.add(getResources().getString(R.string.name_monet));
                    listdata.add(s);
                }
                // The year needs the types flag; the mint and mintage pairs below need both the
                // mint flag and the types flag.
                if (b_types) {
                    s = cur.getString(cur.getColumnIndex("year"));
                    if (s != null) {
                        listdata.add(getResources().getString(R.string.year));
                        listdata.add(s);
                    }
                }
                if (b_dvor && b_types) {
                    s = cur.getString(cur.getColumnIndex("dvor"));
                    // For these fields an empty string counts as missing, while the name and year
                    // are skipped only when null.
                    if (s != null && !s.equals("")) {
                        listdata.add(getResources().getString(R.string.dvor));
                        listdata.add(s);
                    }
                }
                if (b_dvor && b_types) {
                    s = cur.getString(cur.getColumnIndex("tiraz"));
                    if (s != null && !s.equals("")) {
                        listdata.add(getResources().getString(R.string.tiraz));
                        listdata.add(s);
                    }
                }

                // The column name comes from resources, so the alloy column, like the edge column
                // below, follows the locale.
                s = cur.getString(cur.getColumnIndex(getResources().getString(R.string.namesplav)));
                if (s != null && !s.equals("")) {
                    listdata.add(getResources().getString(R.string.splav));
                    listdata.add(s);
                }
                s = cur.getString(cur.getColumnIndex("massa"));
                if (s != null && !s.equals("")) {
                    listdata.add(getResources().getString(R.string.massa));
                    listdata.add(s);
                }
                s = cur.getString(cur.getColumnIndex("diametr"));
                if (s != null && !s.equals("")) {
                    listdata.add(getResources().getString(R.string.diametr));
                    listdata.add(s);
                }
                s = cur.getString(cur.getColumnIndex("tolshcina"));
                if (s != null && !s.equals("")) {
                    listdata.add(getResources().getString(R.string.tolshcina));
                    listdata.add(s);
                }


                s = cur.getString(cur.getColumnIndex(getResources().getString(R.string.namegurt)));
                if (s != null && !s.equals("")) {
                    listdata.add(getResources().getString(R.string.edge));
                    listdata.add(s);
                }

                // Catalogue numbers get a prefix: a krauze value of 123 is shown as "KM# 123", and
                // a kurt value of 45 as "# 45".
                s = cur.getString(cur.getColumnIndex("krauze"));
                if (s != null && !s.equals("")) {
                    listdata.add(getResources().getString(R.string.krauze));
                    listdata.add("KM# " + s);
                }
                s = cur.getString(cur.getColumnIndex("kurt"));
                if (s != null && !s.equals("")) {
                    listdata.add(getResources().getString(R.string.kurt));
                    listdata.add("# " + s);
                }
                s = cur.getString(cur.getColumnIndex("price"));
                // A price of "0" is treated as no price and is left out.
                if (s != null && !s.equals("0") && !s.equals("")) {
                    listdata.add(getResources().getString(R.string.pricevf));
                    listdata.add(s);
                }
                s = cur.getString(cur.getColumnIndex("http"));
                // The link is the site base plus the stored relative path. A null link leaves adres
                // empty, and onPostExecute hides the button (views are touched on the UI thread only).
                if (s != null) {
                    adres=http+s;
                }
            }
            cur.close();
        } catch (final Throwable e){
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(OldFullMonetActivity.this, getResources().getString(R.string.errordb)+e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            // Closes the database whether the read succeeded or failed.
            CloseDB();
        }
    }
    /**
     * The button is visible only when adres is non-empty, so this opens the built link with
     * ACTION_VIEW.
     */
    public void onClick(View view) {
         Intent intent = new Intent(Intent.ACTION_VIEW);
         intent.setData(Uri.parse(adres));
         startActivity(intent);
    }
    public void ClickClose(View view) {
        finish();
    }
    /**
     * Closes the database first, then the helper, and nulls both so a repeated call does nothing.
     */
    public void CloseDB(){
        if(database!=null) {
            database.close();
            database=null;
        }
        if(dbOpenHelper!=null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }



    /**
     * Turns each string in listdata into one text row.
     */
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context){
            super();
            mLayoutInflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the text; getString returns the text.
            return i;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        public String getString(int position) {
            return listdata.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            if (v == null) {
                v = mLayoutInflater.inflate(R.layout.fullmonet_item, null);
            }

            TextView tw=(TextView)v.findViewById(R.id.StrText);

            tw.setText(listdata.get(position));
            // Even positions (labels) get light gray and odd positions (values) get white, so
            // position 0 is a gray label and position 1 its white value.
            v.setBackgroundColor(((position&1)==1) ? Color.WHITE:Color.LTGRAY);
            return  v;
        }
    }

}
