/*
 * Shows the coins of one catalogue section from a local SQLite database as a list, lets the user
 * change each coin's count, quality grade, comment and own price, and exports the visible rows to
 * an .xls file. onCreate reads preferences and intent extras, then create_base loads every coin
 * row into parallel lists on a background thread and builds the adapter. listRazdel maps each
 * visible list position to an index into those lists. That index is also the request code of every
 * row editor, so onActivityResult can write the returned value into the right list slot. It then
 * hands the index to one of the update tasks, which store the value through a freshly opened
 * database connection.
 */
package an.osintsev.germany;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class MonetActivity extends AppCompatActivity {

    /**
     * File name passed to every ExternalDbOpenHelper constructor in this class, for loading and
     * for each single-column update alike.
     */
    private final String DB_NAME="germany.db";

    /**
     * Reassigned by each load or update method and released by CloseDB in that method's finally
     * block, so no connection is kept open between calls.
     */
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * namelist, dvor, nnmonet, year, price, idlist, raritet, nquality and the four s_ lists are
     * parallel: index i in each describes the i-th row returned by fillData's query, so entries
     * must be appended and replaced at the same index across all of them.
     */
    private ArrayList<String> namelist;
    private ArrayList<String> dvor;
    /**
     * Initialised here so getCountRazdel sees an empty list instead of null; fillData replaces it
     * with a new list on each load.
     */
    private ArrayList<Integer> nnmonet=new ArrayList<Integer>();
    private ArrayList<String> year;
    private ArrayList<String> price;
    /**
     * Both come from intent extras and are -1 when the extra is missing; id_subgeneral selects the
     * rows in both queries, id_general picks Country and is forwarded to FullMonetActivity.
     */
    private int id_general,id_subgeneral;
    private ArrayList<Integer> idlist;
    private ArrayList<Integer> raritet;
    private ArrayList<Integer> nquality;
    /**
     * Maps visible list position to row index in the parallel lists; rebuilt only by
     * getCountRazdel, and its size is the adapter's row count.
     */
    private ArrayList<Integer> listRazdel=new ArrayList<Integer>();
    private String nametilt,Country="";
    private ListView gridview;
    /**
     * Filter choice 0 to 3 used by getCountRazdel, stored as a string preference and parsed in
     * onCreate.
     */
    private int TypeSelectMoney;

    private ArrayList<String> s_comment;
    private ArrayList<String> s_myprice;
    private  ArrayList<String> s_auk;
    private ArrayList<String> s_pic_revers;

    private SharedPreferences mSettings;
    private SharedPreferences sp;

    /**
     * Index into R.array.NameSort whose entry is appended verbatim after ORDER BY in fillData.
     */
    int TypeSortMoney;
    boolean showdollar=true;
    boolean showprice=true;
    /**
     * When true the ad banner is left unloaded; read from the private "mysettings" store, not the
     * default preferences.
     */
    boolean mozg=false;
    boolean b_quality=true;
    boolean b_comment=true;
    /**
     * When true, catalogue prices are multiplied by the rate in sena and shown without the "$"
     * suffix.
     */
    boolean b_pricerub=false;
    boolean b_priceedite=true;
    boolean b_dvor=true;
    boolean b_coinset=true;
    boolean b_typelist=true;
    boolean b_types=true;

    private static final String APP_PREFERENCES = "mysettings";
    private static final String APP_PREFERENCES_TYPEMOZG = "typemozg";
    private String NAME="name_en";

    String znak="";
    /**
     * Default only; onCreate replaces it with the stored rate or the R.string.kyrs resource.
     */
    String valuedollar="65";

    /**
     * Chooses the ExternalDbOpenHelper constructor: 0 uses the two-argument form, any other value,
     * including the default -1, the three-argument form.
     */
    private int path=-1;
    /**
     * Multiplier applied to every catalogue price; stays 1 unless b_pricerub is on and the stored
     * rate parses.
     */
    float sena=1;
    /**
     * Number of decimal places used by the BigDecimal rounding in the price helpers, set from sena
     * in onCreate.
     */
    int scale=1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // The home arrow is routed to onBackPressed in onOptionsItemSelected, so it returns the
        // same result as the back key.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.monet);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // Two preference stores are used: this private one for the ad flag, base path and rate,
        // and the default store (sp) for the display options below.
        mozg=mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG , false);

        String APP_PREFERENCES_BASE_PATH = this.getResources().getString(R.string.APP_PREFERENCES_BASE_PATH);
        // The key name itself comes from a string resource, so it must match the key used wherever
        // the base path is written.
        path = mSettings.getInt(APP_PREFERENCES_BASE_PATH, -1);

        String defaultRate = this.getResources().getString(R.string.kyrs);
        valuedollar = mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), defaultRate);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        NAME = getResources().getString(R.string.name);
        // Read before showdollar and b_priceedite because both are combined with it below.
        b_typelist=sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPELIST), true);

        // Ads are requested only when mozg is false and the API level is above 18; any Throwable
        // from the ad setup is swallowed so the screen still opens without a banner.
        if (!mozg) {
            if (Build.VERSION.SDK_INT > 18) {
                try {
                    AdView mAdView = (AdView) findViewById(R.id.adView);
                    mAdView.setVisibility(View.VISIBLE);
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    mAdView.loadAd(adRequest);
                } catch (Throwable t) {
                }
            }
        }

        Intent intent = getIntent();
        // -1 is returned when the extra is absent.
        id_subgeneral = intent.getIntExtra("an.osintsev.germany.id_subgeneral",-1);
        id_general=intent.getIntExtra("an.osintsev.germany.id_general",-1);

        // List preferences keep their values as strings, so they are parsed here; a missing key
        // gives "0", meaning show all rows and sort by the first NameSort entry.
        TypeSelectMoney=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0"));
        TypeSortMoney=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
        // The & on booleans evaluates both sides and is true only when both are, so the buy icon
        // and the price pencil are turned off whenever b_typelist is false.
        showdollar=sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWDOLLAR), true)&b_typelist;
        showprice=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICE), true);
        b_comment=sp.getBoolean(getString(R.string.APP_PREFERENCES_COMMENT), true);
        b_quality=sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);
        b_pricerub=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false);
        b_priceedite=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICEEDITE), false)&b_typelist;
        b_dvor=sp.getBoolean(getString(R.string.APP_PREFERENCES_MINTMARK), true);
        b_coinset=sp.getBoolean(getString(R.string.APP_PREFERENCES_SETCOINS), true);
        b_types=sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPES), true);

        // In dollar mode every displayed price carries a "$" suffix added by the price helpers; in
        // rouble mode it carries none.
        if (b_pricerub==false){
            znak="$";
        }
        else {
            znak="";
        }

        // An unparsable stored rate falls back to 1, which shows catalogue values unchanged.
        if (b_pricerub==true){
            try {
                sena = Float.parseFloat(valuedollar);
            }
            catch (Throwable t){
                sena=1;
            }
        }

        // Example: dollar mode keeps sena 1, so scale is 2 and 3.5 shows as 3.50$; a rate of 65
        // gives scale 0; a rate of 30 matches neither test and keeps the default scale 1.
        if (sena<=1F){
            scale=2;
        }
        if (sena>50F){
            scale=0;
        }

        // Country prefixes the buy search text only for Russian names with id_general 0 or 1; in
        // every other case it stays "" and the search text starts with a space.
        if (NAME.equals("name_ru")){
            switch(id_general)
            {
                case 0:
                    Country="Германия ФРГ";
                    break;

                case 1:
                    Country="Германия ГДР";
                    break;
            }
        }

        // Loading runs off the UI thread; the adapter is only created in create_base.onPostExecute
        // after the data is in place.
        new create_base().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.monet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the filter dialog that picks which rows getCountRazdel keeps.
            case R.id.mcount:
                monet_show();
                return(true);

            case android.R.id.home:
                onBackPressed();
                return(true);

            case R.id.mexcel:
                // ACTION_CREATE_DOCUMENT lets the user choose where the file goes; the chosen URI
                // comes back in onActivityResult, which writes the workbook there.
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/x-excel");

                Calendar c = Calendar.getInstance();
                // Calendar.MONTH counts from 0, hence the +1; day 5 with MONTH value 2 gives a
                // title starting "5_3_" followed by the year and ".xls".
                String month = Integer.toString(c.get(c.MONTH) + 1);
                String fileName=c.get(c.DAY_OF_MONTH) + "_" + month + "_" + c.get(c.YEAR) + ".xls";
                intent.putExtra(Intent.EXTRA_TITLE, fileName);
                // SaveFile_REQUEST_CODE is the request code that onActivityResult uses to recognise
                // the export. Row-editing requests use the row index instead.
                startActivityForResult(intent, MyCode.SaveFile_REQUEST_CODE);

                return(true);
        }
        return(super.onOptionsItemSelected(item));
    }

    /**
     * Offers the R.array.monet_style entries as single choices; picking one sets TypeSelectMoney
     * at once, and Yes stores it under the key onCreate reads, then rebuilds listRazdel and
     * redraws the list. mAdapter is null until create_base finishes, so before that the choice is
     * only saved.
     */
    private void monet_show(){

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(R.string.Nalichie);
        adb.setNegativeButton(android.R.string.cancel, null);
        adb.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                SharedPreferences.Editor editor = sp.edit();
                editor.putString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), Integer.toString(TypeSelectMoney));
                // commit writes synchronously, so the saved filter is in place before the list is
                // rebuilt.
                editor.commit();

                if (mAdapter!=null) {
                    getCountRazdel();

                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        adb.setSingleChoiceItems(getResources().getStringArray(R.array.monet_style), TypeSelectMoney, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                TypeSelectMoney=item;
            }
        });
        AlertDialog ad= adb.create();
        ad.show();
    }

    /**
     * Runs on create_base's background thread: it replaces every parallel list with a new empty
     * one, queries monets for id_subgeneral and appends one entry per cursor row to each list in
     * the same order. Failures are shown by a toast posted to the UI thread, because Toast cannot
     * be shown from this thread; CloseDB runs in every case.
     */
    private void fillData(){

        try {

        if (path==0){
            dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME);
        }
        else {
            dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME,0);
        }
        database = dbOpenHelper.openDataBase();

        namelist = new ArrayList<String>();
        dvor= new ArrayList<String>();
        year= new ArrayList<String>();
        price= new ArrayList<String>();
        idlist=new ArrayList<Integer>();
        raritet= new ArrayList<Integer>();
        nnmonet=new ArrayList<Integer>();
        nquality=new ArrayList<Integer>();
        s_comment=new ArrayList<String>();
        s_myprice=new ArrayList<String>();
        s_auk=new ArrayList<String>();
        s_pic_revers=new ArrayList<String>();

        String show="";
        // With b_dvor off only rows with show=1 are loaded; with b_coinset off rows with raritet 3
        // or more are dropped; both fragments start with " and" so they chain onto the WHERE
        // clause.
        if (b_dvor==false){
            show=" and show=1";
        }

        String set="";
        if (b_coinset==false){
            set=" and raritet<3";
        }

        String sql="";

        // With b_types on there is one list row per coin. Otherwise coins with raritet below 2 are
        // collapsed to one row per krauze value, and min(raritet) is aliased back to raritet so
        // the getColumnIndex lookups below work for both queries.
        if (b_types){
            sql="select _id,"+NAME+",raritet,price,year,value,dvor,quality,coment,myprice,auk,krauze,pic_revers from monets where id_subgeneral=" +id_subgeneral+show+set+" ORDER BY "+getResources().getStringArray(R.array.NameSort)[TypeSortMoney];
        }
        else {
            sql="select _id,price,"+NAME+",min(raritet) as raritet,year,value,dvor,quality,coment,myprice,auk,krauze,pic_revers from monets where id_subgeneral=" +id_subgeneral+" and raritet<2 GROUP BY krauze having min(price) ORDER BY "+getResources().getStringArray(R.array.NameSort)[TypeSortMoney];
        }

        Cursor cursor =database.rawQuery(sql,null);
        // Columns are looked up by name, so the different column order of the two queries does not
        // matter.
        while (cursor.moveToNext()) {

            int id=cursor.getInt(cursor.getColumnIndex("_id"));
            int count=cursor.getInt(cursor.getColumnIndex("value"));
            nnmonet.add(count);
            idlist.add(id);
            raritet.add(cursor.getInt(cursor.getColumnIndex("raritet")));
            namelist.add(cursor.getString(cursor.getColumnIndex(NAME)));
            // The mint text is kept only when both flags are on; otherwise "" is stored so the
            // name strings and the export get an empty mint field.
            if ((b_dvor)&(b_types))
                dvor.add(cursor.getString(cursor.getColumnIndex("dvor")));
            else
                dvor.add("");
            price.add(cursor.getString(cursor.getColumnIndex("price")));

            // Grouped rows have no single year, so the year slot holds the krauze number instead:
            // krauze "105" becomes "KM# 105", which is shown and exported in the year column.
            if (b_types) {
                year.add(cursor.getString(cursor.getColumnIndex("year")));
            }
            else{
                year.add("KM# "+cursor.getString(cursor.getColumnIndex("krauze")));
            }
            nquality.add(cursor.getInt(cursor.getColumnIndex("quality")));
            s_comment.add(cursor.getString(cursor.getColumnIndex("coment")));
            s_myprice.add(cursor.getString(cursor.getColumnIndex("myprice")));
            s_auk.add(cursor.getString(cursor.getColumnIndex("auk")));
            s_pic_revers.add(cursor.getString(cursor.getColumnIndex("pic_revers")));
        }

            cursor.close();

        }
        catch (final Throwable t) {

            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MonetActivity.this, getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }

    /**
     * Reads the section name shown as the activity title; if several rows match, the last one
     * wins, and if none match nametilt stays null when setTitle is called.
     */
    private void fillTilt(){

        try {

        if (path==0){
            dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME);
        }
        else {
            dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME,0);
        }
        database = dbOpenHelper.openDataBase();

        String sql="select "+NAME+" from subgeneral where _id=" +id_subgeneral ;

        Cursor cursor =database.rawQuery(sql,null);

        while (cursor.moveToNext()) {
            nametilt=cursor.getString(cursor.getColumnIndex(NAME));
        }
        cursor.close();

        }
        catch (final Throwable t) {

            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MonetActivity.this, getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }

    /**
     * Formats prices for raritet 3 rows: like GetPrice but without a quality factor. Example:
     * mprice "2", sena 1, scale 2 gives 2.0, rounded to "2.00" and shown as "2.00$"; an own price
     * "5" is used as is and becomes "5$".
     */
    private String GetPrice2(String mprice,String myp){

        String s_price="";

        if (myp.equals("")==false)
        {
            s_price=myp;
        }
        else {
            // The product goes through Float.toString and back, and new BigDecimal(float) takes
            // the exact binary value, so HALF_UP rounds what the float holds: 1.15f is 1.1499999…,
            // which at scale 1 becomes 1.1, not 1.2.
            String price=Float.toString(Float.parseFloat(mprice)*sena);
            BigDecimal price2 = new BigDecimal(Float.parseFloat(price));
            price2=price2.setScale(scale,BigDecimal.ROUND_HALF_UP);
            s_price = s_price+price2;
        }

        if (b_pricerub==false){
            s_price=s_price+"$";
        }

        return s_price;
    }

    /**
     * Returns null for an empty catalogue price. An own price (myp) is used unchanged; otherwise
     * the catalogue price is multiplied by sena and a grade factor, then rounded to scale places.
     * Example: mprice "10", quality 5, sena 1, scale 2 gives 25.0, then "25.00$"; with rate 65
     * (scale 0) and quality 1, 0.2 × 650 gives "130".
     */
    private String GetPrice(String mprice,int quality,String myp){

        if (mprice.equals("")){return null;}

        String price = "";

        if (myp.equals("")==false)
        {
            price=myp;
        }
        else {

        // the catalogue price is scaled by the coin's quality grade
        switch (quality) {
            // Grade 0, grade 4 and any unknown value keep the full price; grades 1 to 3 lower it,
            // grades 5 and up raise it, and 7, 8 and 9 share the factor 4.
            case 0:
                price=Float.toString(Float.parseFloat(mprice)*sena);
                break;
            case 1:
                // 0.2 is a double literal, so this product is computed in double and cast back to
                // float; cases 6 to 9 use float literals and stay in float.
                price=Float.toString((float)(0.2*(Float.parseFloat(mprice)*sena)));
                break;
            case 2:
                price=Float.toString((float)(0.4*(Float.parseFloat(mprice)*sena)));
                break;
            case 3:
                price=Float.toString((float)(0.6*(Float.parseFloat(mprice)*sena)));
                break;
            case 4:
                price=Float.toString((Float.parseFloat(mprice)*sena));
                break;
            case 5:
                price=Float.toString((float)(2.5*(Float.parseFloat(mprice)*sena)));
                break;
            case 6:
                price=Float.toString(3.0f*(Float.parseFloat(mprice)*sena));
                break;
            case 7:
                price=Float.toString(4.0f*(Float.parseFloat(mprice)*sena));
                break;
            case 8:
                price=Float.toString(4.0f*(Float.parseFloat(mprice)*sena));
                break;
            case 9:
                price=Float.toString(4.0f*(Float.parseFloat(mprice)*sena));
                break;
            default:
                price=Float.toString((Float.parseFloat(mprice)*sena));
        }

        BigDecimal price2 = new BigDecimal(Float.parseFloat(price));
        price2=price2.setScale(scale,BigDecimal.ROUND_HALF_UP);
        price = price2 + "";
        }

        // The suffix is added to own prices too, so an own price "12" displays as "12$" in dollar
        // mode.
        if (b_pricerub==false){
            price=price+"$";
        }

        return price;
    }

    /**
     * Builds the value pre-filled in EditePrice: an own price if set, otherwise catalogue price ×
     * sena with no grade factor and no "$". It is rounded only in rouble mode, so in dollar mode
     * "10" comes out as Float.toString's "10.0", while rate 65 turns "10" into 650.0 and then
     * "650".
     */
    private String GetPriceEdite(String mprice,int quality,String myp){

        if (mprice.equals("")){return null;}

        String price = "";

        if (myp.equals("")==false)
        {
            price=myp;
        }
        else {
            price = Float.toString((Float.parseFloat(mprice)*sena));
            if (b_pricerub==true){
                BigDecimal price2 = new BigDecimal(Float.parseFloat(price));
                price2=price2.setScale(scale,BigDecimal.ROUND_HALF_UP);
                price = price2 + "";
            }
        }

        return price;
    }


    /**
     * Caches the row's child views in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolderMonet{
        TextView nmonet,nmon,mdvor,myear,pri;
        ImageView image,imageByi,iquality,icomment,ipen;
    }

    /**
     * Positions seen by this adapter are visible positions; every data access translates them with
     * listRazdel.get(position) into a row index of the parallel lists.
     */
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context){
            mLayoutInflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount(){
         return listRazdel.size();
        }

        @Override
        public Object getItem(int position){
            // Returns the visible position itself rather than any row data.
            return position;
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        /**
         * Name of the coin shown at a visible position, translated through listRazdel.
         */
        public String getString(int position){
            return namelist.get(listRazdel.get(position)).toString();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            final View view;
            final ViewHolderMonet holder;

            if (convertView==null){
                // Both layouts must contain every id looked up below, since the holder fields are
                // used without null checks.
                if (b_typelist) {
                    view = mLayoutInflater.inflate(R.layout.item_monet, null);
                }
                else{
                    view = mLayoutInflater.inflate(R.layout.item_monet2, null);
                }
                holder=new ViewHolderMonet();
                holder.ipen=(ImageView)view.findViewById(R.id.iconPensil);
                holder.image=(ImageView)view.findViewById(R.id.iconmonet);
                holder.imageByi=(ImageView)view.findViewById(R.id.iconbuy);
                holder.iquality=(ImageView)view.findViewById(R.id.iconQuality);
                holder.icomment=(ImageView)view.findViewById(R.id.comment);
                holder.nmonet=(TextView)view.findViewById(R.id.namemonet);
                holder.nmon=(TextView)view.findViewById(R.id.nmonet);
                holder.myear=(TextView)view.findViewById(R.id.myear);
                holder.mdvor=(TextView)view.findViewById(R.id.namedvor);
                holder.pri=(TextView)view.findViewById(R.id.price);

                view.setTag(holder);
            }
            else{
                view=convertView;
                holder=(ViewHolderMonet)view.getTag();
            }

            // The pencil is hidden for raritet 2 rows, whose price text is a fixed string rather
            // than a number.
            if ((raritet.get(listRazdel.get(position))!=2)&(b_priceedite))
            {
                holder.ipen.setVisibility(View.VISIBLE);
            }
            else{
                holder.ipen.setVisibility(View.GONE);
            }

            // Listeners are re-created on each bind because they capture position; the request
            // code is the row index, so the edited value lands in the matching slot of the
            // parallel lists.
            holder.ipen.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){

                    // Pre-fills the editor with the own price if one is set, otherwise with the
                    // converted catalogue price from GetPriceEdite.
                    String myprice=GetPriceEdite(price.get(listRazdel.get(position)).toString(),nquality.get(listRazdel.get(position)),s_myprice.get(listRazdel.get(position)).toString());

                    Intent intent = new Intent(MonetActivity.this,EditePrice.class);
                    intent.putExtra("an.osintsev.germany.edite", myprice);
                    // Title passed to the editors: name, year and mint joined by single spaces,
                    // with a trailing space when the mint is "".
                    String name=namelist.get(listRazdel.get(position)).toString()+" "+year.get(listRazdel.get(position)).toString()+" "+dvor.get(listRazdel.get(position)).toString();
                    intent.putExtra("an.osintsev.germany.name_monet",name);
                    MonetActivity.this.startActivityForResult(intent, listRazdel.get(position));
                }
            });

            if (showdollar)
            {
                holder.imageByi.setVisibility(View.VISIBLE);
            }
            else{
                holder.imageByi.setVisibility(View.INVISIBLE);
            }

            // Filled notepad when a comment has text, outline for both null and "".
            if (s_comment.get(listRazdel.get(position))!=null){
                if (s_comment.get(listRazdel.get(position)).equals("")==false)
                {
                    holder.icomment.setImageResource(R.drawable.notepad);
                }
                else
                {
                    holder.icomment.setImageResource(R.drawable.notepad_wb);
                }
            }
            else {
                holder.icomment.setImageResource(R.drawable.notepad_wb);
            }

            if (b_comment){
                holder.icomment.setVisibility(View.VISIBLE);

                holder.icomment.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){

                        String comment;
                        if (s_comment.get(listRazdel.get(position))!=null)
                        {
                            comment=s_comment.get(listRazdel.get(position));
                        }
                        else{comment="";}
                        Intent intent = new Intent(MonetActivity.this,AddCommentActivity.class);
                        intent.putExtra("an.osintsev.germany.comment", comment);

                        String name=namelist.get(listRazdel.get(position)).toString()+" "+year.get(listRazdel.get(position)).toString()+" "+dvor.get(listRazdel.get(position)).toString();
                        intent.putExtra("an.osintsev.germany.name_monet",name);
                        MonetActivity.this.startActivityForResult(intent, listRazdel.get(position));
                    }
                });
            }
            else {
                holder.icomment.setVisibility(View.INVISIBLE);
            }

            // Grade numbers 1 to 9 map to the same labels the export writes; 0 and any other value
            // show q_zero.
            switch (nquality.get(listRazdel.get(position))) {
                case 1:
                    holder.iquality.setImageResource(R.drawable.q_g);
                    break;
                case 2:
                    holder.iquality.setImageResource(R.drawable.q_vg);
                    break;
                case 3:
                    holder.iquality.setImageResource(R.drawable.q_f);
                    break;
                case 4:
                    holder.iquality.setImageResource(R.drawable.q_vf);
                    break;
                case 5:
                    holder.iquality.setImageResource(R.drawable.q_xf);
                    break;
                case 6:
                    holder.iquality.setImageResource(R.drawable.q_au);
                    break;
                case 7:
                    holder.iquality.setImageResource(R.drawable.q_unc);
                    break;
                case 8:
                    holder.iquality.setImageResource(R.drawable.q_bu);
                    break;
                case 9:
                    holder.iquality.setImageResource(R.drawable.q_proof);
                    break;
                default:
                    holder.iquality.setImageResource(R.drawable.q_zero);
                    break;
            }

            // Only coins with a count above 0 can be graded, which matches updatemonet_base
            // clearing the grade when the count drops to 0.
            if ((b_quality)&(nnmonet.get(listRazdel.get(position))>0)){
                holder.iquality.setVisibility(View.VISIBLE);

                holder.iquality.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){

                        Intent intent = new Intent(MonetActivity.this,AddQualityActivity.class);
                        intent.putExtra("an.osintsev.germany.quality", nquality.get(listRazdel.get(position)));
                        String name=namelist.get(listRazdel.get(position)).toString()+" "+year.get(listRazdel.get(position)).toString()+" "+dvor.get(listRazdel.get(position)).toString();
                        intent.putExtra("an.osintsev.germany.name_monet",name);
                        MonetActivity.this.startActivityForResult(intent, listRazdel.get(position));
                    }
                });
            }
            else {
                holder.iquality.setVisibility(View.INVISIBLE);
            }

            holder.image.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){

                    Intent intent = new Intent(MonetActivity.this,FullMonetActivity.class);
                    intent.putExtra("an.osintsev.germany.id_monet",idlist.get(listRazdel.get(position)));
                    intent.putExtra("an.osintsev.germany.id_general",id_general);
                    MonetActivity.this.startActivityForResult(intent, listRazdel.get(position));
                }
            });

            // Tapping a count of 0 sets it to 1 in memory at once and lets updatemonet_base store
            // it and refilter; any other count opens AddMonetActivity, whose reply arrives in the
            // RESULT_OK branch of onActivityResult.
            holder.nmon.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){

                    if (nnmonet.get(listRazdel.get(position))==0){
                        nnmonet.set(listRazdel.get(position), 1);
                        new updatemonet_base().execute(listRazdel.get(position));
                    }
                    else {
                        Intent intent = new Intent(MonetActivity.this, AddMonetActivity.class);
                        intent.putExtra("an.osintsev.germany.kol_monet", nnmonet.get(listRazdel.get(position)));
                        String name = namelist.get(listRazdel.get(position)).toString() + " " + year.get(listRazdel.get(position)).toString() + " " + dvor.get(listRazdel.get(position)).toString();
                        intent.putExtra("an.osintsev.germany.name_monet", name);
                        MonetActivity.this.startActivityForResult(intent, listRazdel.get(position));
                    }
                }
            });

            // Decodes the asset on the UI thread on every bind; see GetImageDrawable for what
            // happens when the asset is missing.
            holder.image.setImageDrawable(GetImageDrawable(listRazdel.get(position)));
            holder.nmonet.setText(namelist.get(listRazdel.get(position)).toString());
            holder.myear.setText(year.get(listRazdel.get(position)).toString());

            if (dvor.get(listRazdel.get(position))!=null){
                holder.mdvor.setText(dvor.get(listRazdel.get(position)));
            }
            else {
                holder.mdvor.setText("");
            }

            // The count is shown as text on the same view that acts as the count button.
            holder.nmon.setText(nnmonet.get(listRazdel.get(position)).toString());

            // The three tests cover every int, so a recycled row always gets its background reset:
            // 0 or below gives buttonedit2, exactly 1 buttonedit0, 2 and up buttonedit1.
            if (nnmonet.get(listRazdel.get(position))>1){
                holder.nmon.setBackgroundResource(R.drawable.buttonedit1);
            }

            if (nnmonet.get(listRazdel.get(position))<1){
                holder.nmon.setBackgroundResource(R.drawable.buttonedit2);
            }

            if (nnmonet.get(listRazdel.get(position))==1){
                holder.nmon.setBackgroundResource(R.drawable.buttonedit0);
            }

            // The search text is built from the row's current TextView contents unless the row has
            // its own auk entry, which then replaces it completely.
            holder.imageByi.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){

                    Intent intent = new Intent (Intent.ACTION_VIEW);

                    String s;
                    if (s_auk.get(listRazdel.get(position)).equals("")){
                        s=Country+" "+holder.nmonet.getText().toString()+" "+holder.myear.getText().toString()+" "+holder.mdvor.getText().toString();
                    }
                    else{
                        s=s_auk.get(listRazdel.get(position));
                    }

                    if (NAME.equals("name_ru")){
                        intent.setData(Uri.parse(getResources().getString(R.string.buyhttp)+s+"&partner=YOUR_PARTNER_ID"));
                    }
                    else{
                        intent.setData(Uri.parse(getResources().getString(R.string.buyhttp)+s));
                    }

                    startActivity (intent);
                }
            });

            // raritet 1 is always priced with GetPrice; 2 shows the fixed price_rar text and
            // colour; 3 uses GetPrice2; other values use GetPrice. For 3 and other values a price
            // that is null or "0" shows the nominal text instead.
            switch (raritet.get(listRazdel.get(position))){
                case 1:
                    holder.image.setBackgroundResource(R.drawable.image2);
                    holder.pri.setText(getResources().getString(R.string.price)+GetPrice(price.get(listRazdel.get(position)).toString(),nquality.get(listRazdel.get(position)),s_myprice.get(listRazdel.get(position)).toString()));
                    holder.pri.setTextColor(getResources().getColor(R.color.Black));
                    break;
                case 2:
                    holder.image.setBackgroundResource(R.drawable.image3);
                    holder.pri.setText(getResources().getString(R.string.price_rar));
                    holder.pri.setTextColor(getResources().getColor(R.color.raritet2));
                    break;
                case 3:
                    holder.image.setBackgroundResource(R.drawable.image4);
                    if (price.get(listRazdel.get(position))==null||price.get(listRazdel.get(position)).equals("0")){
                        holder.pri.setText(getResources().getString(R.string.price)+getResources().getString(R.string.nominal));
                    }
                    else {
                        holder.pri.setText(getResources().getString(R.string.price)+GetPrice2(price.get(listRazdel.get(position)),s_myprice.get(listRazdel.get(position))));
                    }
                    holder.pri.setTextColor(getResources().getColor(R.color.Black));
                    break;
                default:
                    holder.image.setBackgroundResource(R.drawable.image1);
                    if (price.get(listRazdel.get(position))==null||price.get(listRazdel.get(position)).equals("0")){
                        holder.pri.setText(getResources().getString(R.string.price)+getResources().getString(R.string.nominal));
                    }
                    else{
                        holder.pri.setText(getResources().getString(R.string.price)+GetPrice(price.get(listRazdel.get(position)).toString(),nquality.get(listRazdel.get(position)),s_myprice.get(listRazdel.get(position)).toString()));
                    }
                    holder.pri.setTextColor(getResources().getColor(R.color.Black));
            }

            // Green overrides the colours set above whenever an own price exists. s_myprice
            // entries are dereferenced without null checks here and in the price calls, so the
            // myprice column is expected to hold "" rather than NULL for rows without an own
            // price.
            if (!s_myprice.get(listRazdel.get(position)).equals("")){
                holder.pri.setTextColor(getResources().getColor(R.color.Green));
            }

            if (showprice)
            {
                holder.pri.setVisibility(View.VISIBLE);
            }
            else{
                holder.pri.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }

    /**
     * Null until create_base.onPostExecute creates it; the dialog and update tasks check for null
     * before refreshing.
     */
    private myAdapter mAdapter;

    /**
     * Loads the asset named by the row's pic_revers value plus ".gif". On any failure it shows a
     * toast and returns null, and the image view then shows no picture.
     */
    private Drawable GetImageDrawable(int posit){

            Drawable d = null;

            try {
                InputStream ims = getAssets().open(s_pic_revers.get(posit)+".gif");
                d = Drawable.createFromStream(ims, null);
                ims.close();
            } catch (Throwable ex) {

                Toast.makeText(MonetActivity.this, getResources().getString(R.string.errorimg) + ex.toString(), Toast.LENGTH_LONG).show();
            }

        return d;
    }

    /**
     * Shows a progress dialog, loads the rows and the title off the UI thread, then builds the
     * list on the UI thread.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;

        protected void onPreExecute() {
            // Indeterminate dialog; it stays up until onPostExecute dismisses it.
            WaitingDialog=ProgressDialog.show(MonetActivity.this,getResources().getString(R.string.mycollectionhead),getResources().getString(R.string.createbody),true);
        }

        protected void onPostExecute(Void unused) {

            // Must run before the adapter is attached so the first getCount already sees the
            // filtered rows.
            getCountRazdel();

            gridview= (ListView) findViewById(R.id.gvMonet);
            mAdapter = new myAdapter(MonetActivity.this);
            gridview.setAdapter(mAdapter);
            setTitle(nametilt);
            WaitingDialog.dismiss();
        }

        protected Void doInBackground(Void... unused) {

            // fillData and fillTilt run one after the other, each opening and closing its own
            // connection.
            fillData();
            fillTilt();
            return null;
        }
    }

    /**
     * Stores a coin's count in the value column; called from a background task. If execSQL throws,
     * setTransactionSuccessful is skipped and endTransaction rolls the change back, while the
     * SQLException is shown through the UI thread. The outer catch reports failures to open the
     * database, and CloseDB always runs.
     */
    private void SetCountMonet(int id_m,int col){

        try {

            if (path==0){
                dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME);
            }
            else {
                dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME,0);
            }
            database = dbOpenHelper.openDataBase();

            // Both values are ints, so concatenating them yields plain numerals in the statement.
            String sql="update monets set value="+Integer.toString(col)+" WHERE _id="+Integer.toString(id_m);

            try {
                database.beginTransaction();
                database.execSQL(sql);
                database.setTransactionSuccessful();
            }
            catch (SQLException e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MonetActivity.this,e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            finally {
                // Runs whether or not the update succeeded, pairing every beginTransaction with an
                // endTransaction before the database is closed.
                database.endTransaction();
            }
        }
        catch (final Throwable t){

            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MonetActivity.this,getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        finally {
            CloseDB();
        }
    }

    /**
     * Stores a grade number in the quality column using the same open, transaction, toast and
     * close sequence as SetCountMonet.
     */
    private void SetQualityMonet(int id_m,int quality){

        try {

        if (path==0){
            dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME);
        }
        else {
            dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME,0);
        }
        database = dbOpenHelper.openDataBase();

        String sql="update monets set quality="+Integer.toString(quality)+" WHERE _id="+Integer.toString(id_m);

        try {
            database.beginTransaction();
            database.execSQL(sql);
            database.setTransactionSuccessful();
        }
        catch (SQLException e){
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MonetActivity.this,e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        finally {
            database.endTransaction();
        }
        }
        catch (final Throwable t){

            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MonetActivity.this,getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }

    /**
     * Stores comment text; the text is bound to the ? placeholder, so quotes or any other
     * characters in it are stored as typed, while the int id is concatenated.
     */
    private void SetCommentMonet(int id_m,String msg){

        try {
        if (path==0){
            dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME);
        }
        else {
            dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME,0);
        }
        database = dbOpenHelper.openDataBase();

        String sql="update monets set coment=? WHERE _id="+Integer.toString(id_m);

        try {
            database.beginTransaction();
            database.execSQL(sql, new Object[]{msg});
            database.setTransactionSuccessful();
        }
        catch (SQLException e){
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MonetActivity.this,e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        finally {
            database.endTransaction();
        }
        }
        catch (final Throwable t){

            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MonetActivity.this,getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }

    /**
     * Stores the own price string in the myprice column, bound through ? as in SetCommentMonet.
     */
    private void SetMypriceMonet(int id_m,String msg){

        try {
        if (path==0){
            dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME);
        }
        else {
            dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME,0);
        }
        database = dbOpenHelper.openDataBase();

        String sql="update monets set myprice=? WHERE _id="+Integer.toString(id_m);

        try {
            database.beginTransaction();
            database.execSQL(sql, new Object[]{msg});
            database.setTransactionSuccessful();
        }
        catch (SQLException e){
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MonetActivity.this,e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        finally {
            database.endTransaction();
        }
        }
        catch (final Throwable t){

            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MonetActivity.this,getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }

    /**
     * Takes a row index and stores that row's count from nnmonet, which the caller has already
     * updated in memory.
     */
    private class updatemonet_base extends AsyncTask<Integer, Void, Void> {

        protected void onPostExecute(Void unused) {
            // Counts decide membership in filters 1 to 3, so listRazdel is rebuilt before
            // refreshing: with filter 1 (count 0), a row whose count becomes 1 disappears from the
            // list.
            if (mAdapter!=null) {
                getCountRazdel();
                mAdapter.notifyDataSetChanged();
            }
        }

        protected Void doInBackground(Integer... params) {
            SetCountMonet(idlist.get(params[0]),nnmonet.get(params[0]));
            // A count of 0 also clears the grade both in the database and in nquality, so the
            // quality icon and the export show no grade for coins no longer owned.
            if (nnmonet.get(params[0])==0){
              SetQualityMonet(idlist.get(params[0]),0);
              nquality.set(params[0],0);
            }
            return null;
        }
    }

    /**
     * Stores the grade already placed in nquality; grades do not affect any filter, so only a
     * redraw follows.
     */
    private class updatequality_base extends AsyncTask<Integer, Void, Void> {

        protected void onPostExecute(Void unused) {
            if (mAdapter!=null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        protected Void doInBackground(Integer... params) {

            SetQualityMonet(idlist.get(params[0]),nquality.get(params[0]));
            return null;
        }
    }

    /**
     * Stores the comment already placed in s_comment, then redraws so the notepad icon changes.
     */
    private class updatecomment_base extends AsyncTask<Integer, Void, Void> {

        protected void onPostExecute(Void unused) {
            if (mAdapter!=null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        protected Void doInBackground(Integer... params) {

            SetCommentMonet(idlist.get(params[0]),s_comment.get(params[0]));
            return null;
        }
    }

    /**
     * Stores the own price already placed in s_myprice, then redraws so the price text and its
     * green colour update.
     */
    private class updateprice_base extends AsyncTask<Integer, Void, Void> {

        protected void onPostExecute(Void unused) {
            if (mAdapter!=null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        protected Void doInBackground(Integer... params) {

            SetMypriceMonet(idlist.get(params[0]),s_myprice.get(params[0]));
            return null;
        }
    }

    // builds the list of shown rows: all, missing, owned, or duplicate coins
    private void getCountRazdel(){

        // Always cleared first; a TypeSelectMoney outside 0 to 3 leaves the list empty and no rows
        // are shown.
        listRazdel.clear();
        // Example: counts [0, 2, 1] give [0, 1, 2] for choice 0, [0] for choice 1, [1, 2] for
        // choice 2 and [1] for choice 3.
        switch (TypeSelectMoney) {
            case 0:
                for (int i = 0; i < nnmonet.size(); ++i) {
                    listRazdel.add(i);
                }
                break;
            case 1:
                for (int i = 0; i < nnmonet.size(); ++i) {
                    if (nnmonet.get(i) == 0) {
                        listRazdel.add(i);
                    }
                }
                break;
            case 2:
                for (int i = 0; i < nnmonet.size(); ++i) {
                    if (nnmonet.get(i) > 0) {
                        listRazdel.add(i);
                    }
                }
                break;
            case 3:
                for (int i = 0; i < nnmonet.size(); ++i) {
                    if (nnmonet.get(i) > 1) {
                        listRazdel.add(i);
                    }
                }
                break;
        }
    }

    /**
     * requestCode is the row index for the row editors and MyCode.SaveFile_REQUEST_CODE for the
     * export. The edit branches are chosen by resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The resultCode branches are tested independently, and the export branch is chosen by
        // requestCode, so one result can pass through more than one test.
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode==RESULT_OK){

            // An export also returns RESULT_OK; its intent carries no count extra, so getIntExtra
            // gives the -1 default and this branch does nothing.
            int kol=intent.getIntExtra("an.osintsev.germany.kol.monet",-1);
            if (kol!=-1) {
                nnmonet.set(requestCode, kol);
                new updatemonet_base().execute(requestCode);
            }
        }

        // resultCode 10 carries a grade; -1 means the extra was absent and nothing changes.
        if (resultCode==10){

            int quality=intent.getIntExtra("an.osintsev.germany.quality",-1);
            if (quality!=-1) {
                nquality.set(requestCode,quality);
                new updatequality_base().execute(requestCode);
            }
        }

        // The returned comment replaces the slot in memory first, and the task then stores that
        // slot's value.
        if (resultCode==13){

            String comment=intent.getStringExtra("an.osintsev.germany.comment");
            s_comment.set(requestCode,comment);
            new updatecomment_base().execute(requestCode);
        }

        // The returned own price replaces the slot in memory; an empty string makes the row fall
        // back to the catalogue price.
        if (resultCode==15){

            String edite=intent.getStringExtra("an.osintsev.germany.edite");
            s_myprice.set(requestCode,edite);
            new updateprice_base().execute(requestCode);
        }

        if (requestCode==MyCode.SaveFile_REQUEST_CODE){
            if (resultCode == RESULT_OK) {
                if (intent!=null){

                    File in=null;
                    try {

                        // The workbook is first written to the File that FileUtil.from returns for
                        // the chosen URI; its bytes are copied to the document afterwards.
                        in=FileUtil.from(this, intent.getData());

                        WritableWorkbook workbook = Workbook.createWorkbook(in);
                        WritableSheet sheet1=workbook.createSheet("Page1", 0);

                        Label head_name=new Label(0, 0, getResources().getString(R.string.name_monet));
                        // col advances only after addCell succeeds; the header row 0 holds name,
                        // mint, year, quality, count and comment in that order.
                        int col=0;
                        try {sheet1.addCell(head_name);
                            col++;
                        }catch (jxl.write.biff.RowsExceededException e){
                            Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        catch (jxl.write.WriteException e){
                            Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        Label head_dvor =new Label(col, 0, getResources().getString(R.string.dvor));
                        try {sheet1.addCell(head_dvor);
                            col++;
                        }catch (jxl.write.biff.RowsExceededException e){
                            Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        catch (jxl.write.WriteException e){
                            Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        Label head_year=new Label(col, 0, getResources().getString(R.string.year));
                        try {sheet1.addCell(head_year);
                            col++;
                        }catch (jxl.write.biff.RowsExceededException e){
                            Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        catch (jxl.write.WriteException e){
                            Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        Label head_quality=new Label(col, 0, getResources().getString(R.string.Quality));
                        try {sheet1.addCell(head_quality);
                            col++;
                        }catch (jxl.write.biff.RowsExceededException e){
                            Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        catch (jxl.write.WriteException e){
                            Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        Label head_count=new Label(col, 0, getResources().getString(R.string.Count));
                        try {sheet1.addCell(head_count);
                            col++;
                        }catch (jxl.write.biff.RowsExceededException e){
                            Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        catch (jxl.write.WriteException e){
                            Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        Label head_comment=new Label(col, 0, getResources().getString(R.string.Comment));
                        try {sheet1.addCell(head_comment);
                        }catch (jxl.write.biff.RowsExceededException e){
                            Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        catch (jxl.write.WriteException e){
                            Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        String getq, get_com, get_value;
                        // One sheet row per visible position, so the export follows the current
                        // filter and sort order; data starts at row 1, below the headers.
                        for (int i=0;i<listRazdel.size();i++) {

                            col=0;

                            Label lab_name=new Label(col, i+1, namelist.get(listRazdel.get(i)).toString());
                            try {sheet1.addCell(lab_name);
                                col++;
                            }catch (jxl.write.biff.RowsExceededException e){
                                Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (jxl.write.WriteException e){
                                Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            String dv="";
                            // A null mint is written as an empty cell text.
                            if (dvor.get(listRazdel.get(i))!=null)
                            { dv=dvor.get(listRazdel.get(i)); }
                            Label lab_dvor=new Label(col, i+1, dv);
                            try {sheet1.addCell(lab_dvor);
                                col++;
                            }catch (jxl.write.biff.RowsExceededException e){
                                Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (jxl.write.WriteException e){
                                Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            Label lab_year=new Label(col, i+1, year.get(listRazdel.get(i)).toString());
                            try {sheet1.addCell(lab_year);
                                col++;
                            }catch (jxl.write.biff.RowsExceededException e){
                                Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (jxl.write.WriteException e){
                                Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            // Same grade order as the icons in getView; 0 and unknown values give
                            // an empty label.
                            switch (nquality.get(listRazdel.get(i))) {
                                case 1:
                                    getq ="G" ;
                                    break;
                                case 2:
                                    getq ="VG" ;
                                    break;
                                case 3:
                                    getq ="F" ;
                                    break;
                                case 4:
                                    getq ="VF" ;
                                    break;
                                case 5:
                                    getq ="XF";
                                    break;
                                case 6:
                                    getq ="AU" ;
                                    break;
                                case 7:
                                    getq ="UNC" ;
                                    break;
                                case 8:
                                    getq ="BU" ;
                                    break;
                                case 9:
                                    getq ="Proof" ;
                                    break;
                                default:
                                    getq ="";
                            }

                            Label lab_quality=new Label(col, i+1, getq);
                            try {sheet1.addCell(lab_quality);
                                col++;
                            }catch (jxl.write.biff.RowsExceededException e){
                                Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (jxl.write.WriteException e){
                                Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            get_value=nnmonet.get(listRazdel.get(i)).toString();

                            Label lab_value=new Label(col, i+1, get_value);
                            try {sheet1.addCell(lab_value);
                                col++;
                            }catch (jxl.write.biff.RowsExceededException e){
                                Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (jxl.write.WriteException e){
                                Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            if (s_comment.get(listRazdel.get(i))!=null)
                            { get_com=s_comment.get(listRazdel.get(i)); }
                            else{
                                get_com="";
                            }

                            Label lab_comment=new Label(col, i+1,get_com );
                            try {
                                sheet1.addCell(lab_comment);
                            } catch (jxl.write.biff.RowsExceededException e) {
                                Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (jxl.write.WriteException e) {
                                Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }

                        // write produces the workbook data and close finishes the file; a
                        // WriteException on close is only reported.
                        workbook.write();
                        try {
                            workbook.close();
                        } catch (jxl.write.WriteException e){
                            Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                    } catch (IOException e) {
                        Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        // Any IOException while creating or writing the workbook stops here,
                        // before anything is copied to the document.
                        return;
                    }

                    // copy the temporary workbook file to the document chosen by the user
                    OutputStream out = null;
                    FileInputStream myInput=null;
                    try {

                        // The chosen URI is opened through the content resolver, and the temporary
                        // file is copied in 1024-byte chunks until read returns -1.
                        out = getContentResolver().openOutputStream(intent.getData());

                        myInput = new FileInputStream(in);
                        byte[] buffer = new byte[1024];
                        int length;

                        while ((length = myInput.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                        }

                        // Shown only after the whole file has been copied.
                        Toast.makeText(MonetActivity.this, getResources().getString(R.string.msg_excelsave), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        Toast.makeText(MonetActivity.this,"Error: "+e.toString(), Toast.LENGTH_LONG).show();
                    } finally {
                        // Both streams are closed whatever happened above; errors while closing
                        // are ignored.
                        try {
                            if (out!=null) out.close();
                            if (myInput!=null) myInput.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the connection, then its helper, and nulls both so a repeated call does nothing; each
     * database method calls it from its finally block.
     */
    public void CloseDB(){
        if (database != null) {
            database.close();
            database=null;
        }

        if (dbOpenHelper != null) {
            dbOpenHelper.close();
            dbOpenHelper=null;
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is returned with an empty intent on every back press.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
