/*
 * Shows the details of one coin from a bundled SQLite catalog and, for a signed-in user, how many
 * people have, want or buy it. onCreate reads the coin ids and display settings, then starts
 * create_base, whose doInBackground runs fillData on a worker thread to fill listdata, the image
 * names, price and link. onPostExecute then loads both images from assets, shows or hides the link
 * button and binds myAdapter to listdata. The have, want and buy buttons open WantActivity or
 * WantBuyActivity with the coin's data, and a RESULT_OK from any of them re-runs HaveWantBuy to
 * refresh the counts from a Parse cloud function.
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

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FullMonetActivity extends Activity{

    /**
     * adres stays empty unless the row has an http value, and an empty adres keeps the link button
     * hidden; info_year holds the year, optionally followed by the mint mark.
     */
    private String info_year="", info_name="",adres="";
    private ImageView imagerevers,imageavers;
    private String str_revers="", str_avers="";
    /**
     * Flattened label/value pairs: even positions hold a label, odd positions hold its value, and
     * myAdapter shows each entry as its own row.
     */
    private ArrayList<String> listdata;
    private FirebaseAuth mAuth;
    /**
     * id_monet is the catalog row _id and becomes -1 when the extra is missing, in which case the
     * query matches no row and the list stays empty.
     */
    private int id_monet, id_general;
    /**
     * Read from the quality column and passed only to WantBuyActivity.
     */
    private int my_qulity;
    private int id_offset;
    /**
     * Either the catalog price scaled for the language, the marker -2, or a value derived from the
     * nominal column; it stays 0 when none of these applies, and it is passed to every activity
     * the buttons open.
     */
    private float price;
    private Button butFull, butHave, butWant,butBuy;
    private SharedPreferences sp,mSettings;
    boolean b_pricerub;
    String valuedollar;
    boolean b_dvor;
    boolean b_types;
    private String NAME;
    private myAdapter mAdapter;
    private ListView gridview;
    /**
     * path picks the ExternalDbOpenHelper constructor in fillData: 0 uses the two-argument form,
     * and any other value, including the default -1, uses the three-argument form.
     */
    private int path;
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    private final String DB_NAME = "germany.db";
    private String APP_PREFERENCES = "mysettings";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullinfo);

        Intent intent = getIntent();
        id_monet = intent.getIntExtra("an.osintsev.germany.id_monet", -1);
        id_general = intent.getIntExtra("an.osintsev.germany.id_general", -1);
        id_offset = MyCode.IDHelper.GERMANY;
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        // Read with default -1, so a missing setting takes the three-argument helper branch.
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // R.string.name holds the name of the title column for the current language, so comparing
        // it with "name_ru" also acts as the locale check; rubles apply only when the preference
        // is set and that check passes.
        b_pricerub = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false)&&getResources().getString(R.string.name).equals("name_ru");
        valuedollar = mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs));
        // Mint mark and mintage rows need both b_dvor and b_types; the year row needs only
        // b_types.
        b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_MINTMARK), true);
        b_types = sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPES), true);
        NAME=getResources().getString(R.string.name);
        butFull = (Button)findViewById(R.id.butfull);
        butHave = (Button)findViewById(R.id.buthave);
        butWant = (Button)findViewById(R.id.butwant);
        butBuy = (Button)findViewById(R.id.butbyimonet);
        gridview = (ListView) findViewById(R.id.GridMonet);
        imageavers = (ImageView)findViewById(R.id.iconavers);
        imagerevers = (ImageView)findViewById(R.id.iconrevers);

        // Any exception from the Firebase lookup is swallowed, so the details still load and the
        // buttons keep the state the layout gives them.
        try {
            mAuth = FirebaseAuth.getInstance();
            FirebaseUser user = mAuth.getCurrentUser();
            if (user!=null){
                // Counts are fetched only for a signed-in user; HaveWantBuy makes the buttons
                // visible when the reply arrives.
                HaveWantBuy();
            }
            else{
                butHave.setVisibility(View.INVISIBLE);
                butWant.setVisibility(View.INVISIBLE);
                butBuy.setVisibility(View.GONE);
            }
        } catch (Throwable t) {
        }

        // The database is read off the UI thread; the views are filled afterwards in
        // onPostExecute.
        new create_base().execute();
    }

    /**
     * Runs on the AsyncTask worker thread and writes only fields and listdata; the views are
     * filled in onPostExecute.
     */
    private void fillData(){ //pic_avers, pic_revers
        listdata = new ArrayList<String>();
        String sql = "";
        Cursor cursor = null;
        try {

            if(path == 0)
                dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME, 0);

            database = dbOpenHelper.openDataBase();

            // id_monet is an int, so the concatenated SQL holds only digits. If several rows
            // matched, each would append its rows to the list, and the last one's images, price
            // and link would win.
            sql = "select * from monets where _id="+id_monet+" ORDER BY _id ASC";
            cursor = database.rawQuery(sql,null);
            while(cursor.moveToNext()) {
                str_revers = cursor.getString(cursor.getColumnIndex("pic_revers"));
                str_avers = cursor.getString(cursor.getColumnIndex("pic_avers"));

                // The title column is chosen by the language's R.string.name value, so each locale
                // reads its own column.
                String name = cursor.getString(cursor.getColumnIndex(NAME));
                if(name != null){
                    String str= "";
                    listdata.add(getResources().getString(R.string.name_monet));
                    listdata.add(name+str);
                    info_name = name;
                }
                if (b_types){
                    String year = cursor.getString(cursor.getColumnIndex("year"));
                    if(year != null){
                        String str="";
                        listdata.add(getResources().getString(R.string.year));
                        listdata.add(year+str);
                        info_year = year;
                    }
                }

                if (b_dvor && b_types){
                    String dvor = cursor.getString(cursor.getColumnIndex("dvor"));
                    if(dvor != null && !dvor.equals("") ){
                        String str="";
                        listdata.add(getResources().getString(R.string.dvor));
                        listdata.add(dvor+str);
                        // For example, year "1990" and mint mark "A" give info_year "1990 A",
                        // which is later sent as the info_year extra.
                        info_year = info_year +" " + dvor;
                    }
                }
                if (b_dvor && b_types){
                    String tiraz = cursor.getString(cursor.getColumnIndex("tiraz"));
                    if(tiraz != null && !tiraz.equals("") ){
                        String str="";
                        listdata.add(getResources().getString(R.string.tiraz));
                        listdata.add(tiraz+str);
                    }
                }
                Integer quality = cursor.getInt(cursor.getColumnIndex("quality"));
                if(quality!=null){
                    my_qulity = quality.intValue();
                }
                else
                    my_qulity = 0;
                // The alloy column name also comes from resources, so each language reads its own
                // alloy column.
                String splav = cursor.getString(cursor.getColumnIndex(getResources().getString(R.string.namesplav)));
                if (splav!= null){
                    if (splav!= null && !splav.equals("")){
                        String str="";
                        listdata.add(getResources().getString(R.string.splav));
                        listdata.add(splav+str);
                    }
                }

                String massa = cursor.getString(cursor.getColumnIndex("massa"));
                if(massa != null && !massa.equals("")){
                    String str="";
                    listdata.add(getResources().getString(R.string.massa));
                    listdata.add(massa+str);
                }

                String diametr = cursor.getString(cursor.getColumnIndex("diametr"));
                if(diametr != null && !diametr.equals("")){
                    String str="";
                    listdata.add(getResources().getString(R.string.diametr));
                    listdata.add(diametr+str);
                }

                String tolshcina = cursor.getString(cursor.getColumnIndex("tolshcina"));
                if(tolshcina != null && !tolshcina.equals("")){
                    String str="";
                    listdata.add(getResources().getString(R.string.tolshcina));
                    listdata.add(tolshcina+str);
                }

                // The edge column name is localized in the same way as the alloy column.
                String edge = cursor.getString(cursor.getColumnIndex(getResources().getString(R.string.namegurt)));
                if(edge != null && !edge.equals("")){
                    String str="";
                    listdata.add(getResources().getString(R.string.edge));
                    listdata.add(edge+str);
                }

                String krauze = cursor.getString(cursor.getColumnIndex("krauze"));

                if(krauze != null && !krauze.equals("")){
                    listdata.add(getResources().getString(R.string.krauze));
                    // Shown with the prefix "KM# ", so a value 123 appears as "KM# 123".
                    listdata.add("KM# "+ krauze);
                }
                String kurt = cursor.getString(cursor.getColumnIndex("kurt"));

                if(kurt != null && !kurt.equals("") ){
                    listdata.add(getResources().getString(R.string.kurt));
                    listdata.add("# " + kurt);
                }

                String str_price="";
                str_price = cursor.getString(cursor.getColumnIndex("price"));
                // A stored "0" counts as no price. For English the stored value is used as is;
                // otherwise it is multiplied by R.integer.valuecurrnecy, so "2.5" with a factor of
                // 60 would give 150. The list row shows the raw string, not the scaled value.
                if(str_price != null && !str_price.equals("0")){
                    if(getResources().getString(R.string.name).equals("name_en")){
                        price = Float.parseFloat(str_price);
                    }
                    else{
                        price = Float.parseFloat(str_price)*getResources().getInteger(R.integer.valuecurrnecy);
                    }
                    if (!str_price.equals("")){
                        listdata.add(getResources().getString(R.string.pricevf));
                        listdata.add(str_price);
                    }
                }

                // The fallback applies only when price is still 0: raritet 2 stores -2, and
                // raritet 0 uses the nominal column, divided by the factor for English, so nominal
                // 10 with a factor of 5 gives 2.0.
                Integer raritet = cursor.getInt(cursor.getColumnIndex("raritet"));
                if(raritet != null && price==0) {
                    if(raritet==2) price = -2; //редко
                    if(raritet == 0) {
                        if(getResources().getString(R.string.name).equals("name_en")){
                            price = cursor.getFloat(cursor.getColumnIndex("nominal"))/getResources().getInteger(R.integer.valuecurrnecy);
                        }
                        else price = cursor.getFloat(cursor.getColumnIndex("nominal"));
                    }
                }

                String http = cursor.getString(cursor.getColumnIndex("http"));

                // onPostExecute, on the UI thread, sets the link button's visibility from whether
                // adres is empty; this worker thread must not touch the views.
                if(http != null){
                    // The link is the myhttp resource prefix followed by the row's http value; a
                    // null http leaves adres empty.
                    adres = getResources().getString(R.string.myhttp)+http;
                }
            }

            cursor.close();

        } catch (final Throwable t) {
            // On failure the cursor is closed and the error is toasted through runOnUiThread,
            // because this is the worker thread. The finally block closes the database, and
            // whatever listdata already holds is still shown.
            if (cursor != null) cursor.close();
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(FullMonetActivity.this, getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                    }
                });

            }catch (Throwable e){
                throw e;
            }finally {
                CloseDB();
            }
        }
        // Also reached after the catch block; CloseDB nulls its fields, so a second call does
        // nothing.
        CloseDB();

    }

    /**
     * Opens adres with ACTION_VIEW; butFull is made visible only when adres is non-empty.
     */
    public void onClick(View v){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(adres));
        startActivity(intent);
    }

    public void ClickWant(View box) {

        FirebaseUser user = mAuth.getCurrentUser();
        if (user!=null) {
            Intent intent = new Intent(this, WantActivity.class);
            // id_offset (MyCode.IDHelper.GERMANY) is added to the coin id for every remote call, so
            // id 15 is sent as 600015. ClickWant, ClickHave, ClickBuy and HaveWantBuy must all use
            // the same offset, or the counts shown would belong to another key.
            intent.putExtra("an.osintsev.germany.id_monet", id_monet + id_offset);
            intent.putExtra("an.osintsev.germany.type", 1); //тип записи 1-это хочу
            intent.putExtra("an.osintsev.germany.id_general", id_general);
            intent.putExtra("an.osintsev.germany.strrevers",str_revers);
            intent.putExtra("an.osintsev.germany.stravers",str_avers);
            intent.putExtra("an.osintsev.germany.info_year",(info_year.equals("")?"":info_year));
            intent.putExtra("an.osintsev.germany.info_name",info_name);
            intent.putExtra("an.osintsev.germany.price",price);

            // WantFullMonet_REQUEST_CODE, HaveFullMonet_REQUEST_CODE and BuyMonet_REQUEST_CODE are
            // matched in onActivityResult. RESULT_OK there refetches the counts.
            startActivityForResult(intent, MyCode.WantFullMonet_REQUEST_CODE);
        }
        else{
            Toast.makeText(this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same extras as ClickWant, but with record type 0 and its own request code.
     */
    public void ClickHave(View box) {

        FirebaseUser user = mAuth.getCurrentUser();
        if (user!=null) {
            Intent intent = new Intent(this, WantActivity.class);
            intent.putExtra("an.osintsev.germany.id_monet", id_monet + id_offset);
            intent.putExtra("an.osintsev.germany.type", 0);
            intent.putExtra("an.osintsev.germany.id_general", id_general);
            intent.putExtra("an.osintsev.germany.strrevers",str_revers);
            intent.putExtra("an.osintsev.germany.stravers",str_avers);
            intent.putExtra("an.osintsev.germany.info_year",(info_year.equals("")?"":info_year));
            intent.putExtra("an.osintsev.germany.info_name",info_name);
            intent.putExtra("an.osintsev.germany.price",price);


            startActivityForResult(intent, MyCode.HaveFullMonet_REQUEST_CODE);
        }
        else{
            Toast.makeText(this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens WantBuyActivity instead of WantActivity and also passes my_qulity; the type extra is
     * 0, as in ClickHave.
     */
    public void ClickBuy(View box) {

        FirebaseUser user = mAuth.getCurrentUser();
        if (user!=null) {
            Intent intent = new Intent(this, WantBuyActivity.class);
            intent.putExtra("an.osintsev.germany.id_monet", id_monet + id_offset);
            intent.putExtra("an.osintsev.germany.type", 0);
            intent.putExtra("an.osintsev.germany.id_general", id_general);
            intent.putExtra("an.osintsev.germany.strrevers",str_revers);
            intent.putExtra("an.osintsev.germany.stravers",str_avers);
            intent.putExtra("an.osintsev.germany.info_year",(info_year.equals("")?"":info_year));
            intent.putExtra("an.osintsev.germany.info_name",info_name);
            intent.putExtra("an.osintsev.germany.price",price);
            intent.putExtra("an.osintsev.germany.qulity",my_qulity);


            startActivityForResult(intent, MyCode.BuyMonet_REQUEST_CODE);
        }
        else{
            Toast.makeText(this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
        }
    }

    public void ClickClose(View v){

        finish();
    }

    /**
     * Null checks plus resetting each field to null let this run any number of times: at the end
     * of fillData, on its error path and again in onDestroy.
     */
    public void CloseDB(){

        if(database != null) {
            database.close();
            database = null;
        }
        if(dbOpenHelper != null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }

    @Override
    public void onDestroy() {

        CloseDB();
        super.onDestroy();
    }

    /**
     * Sends the offset coin id plus a key entry built by DeCode from string resources. The reply
     * map must hold the Integer keys want, have and buy; each count is appended to its button
     * label in brackets, for example "(3)". On an error reply nothing changes, so the buttons keep
     * their earlier text and visibility.
     */
    public void HaveWantBuy(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("idMonet", id_monet + id_offset);
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));

        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetCountWantHaveBuy), params, new FunctionCallback<HashMap>() {

            public void done(final HashMap list, ParseException e) {
                if (e != null ) {

                }
                else {
                    if (list != null) {
                        Integer want = (Integer) list.get("want");
                        Integer have = (Integer) list.get("have");
                        Integer buy = (Integer) list.get("buy");

                        butHave.setText(getResources().getString(R.string.bHaveMonet) + "(" + Long.toString(have.intValue())+")");
                        butHave.setVisibility(View.VISIBLE);
                        butWant.setText(getResources().getString(R.string.bWantMonet) + "(" + Long.toString(want.intValue())+")");
                        butWant.setVisibility(View.VISIBLE);
                        butBuy.setText(getResources().getString(R.string.bBuyMonet) + "(" + Long.toString(buy.intValue())+")");
                        butBuy.setVisibility(View.VISIBLE);

                    }
                }
            }
        });
    }

    /**
     * The three request codes are checked separately; only RESULT_OK triggers a refresh, and any
     * other result or code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MyCode.WantFullMonet_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                HaveWantBuy();
            }
        }
        if (requestCode == MyCode.HaveFullMonet_REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK) {
                HaveWantBuy();
            }
        }

        if (requestCode == MyCode.BuyMonet_REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK) {
                HaveWantBuy();
            }
        }
    }

    /**
     * Backed directly by the activity's listdata; getItem returns the position, while getString
     * returns the row text.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {

            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        public String getString(int position) {

            return listdata.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null) {
                // Reuses convertView when the list recycles a row, so only new rows are inflated.
                convertView = mLayoutInflater.inflate(R.layout.fullmonet_item, null);
            }
            TextView textView = (TextView)convertView.findViewById(R.id.StrText);
            textView.setText(listdata.get(position));
            // Odd positions, which are values, are white and even positions, which are labels, are
            // light gray, so row 0 is a gray label and row 1 its white value.
            convertView.setBackgroundColor((position & 1) == 1 ? Color.WHITE:Color.LTGRAY);

            return convertView;
        }
    }

    /**
     * doInBackground runs fillData on a worker thread; onPostExecute then runs on the UI thread
     * and is the only place that fills the image views, the link button and the list.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            try {
                // A null image name hides that view. A missing asset throws instead and jumps to
                // the catch block, so if the reverse fails the obverse is not loaded either.
                if (str_revers!=null){

                    InputStream is = getAssets().open(str_revers+".gif");
                    Drawable d = Drawable.createFromStream(is, null);
                    is.close();
                    imagerevers.setVisibility(View.VISIBLE);
                    imagerevers.setImageDrawable(d);

                }
                else{

                    imagerevers.setVisibility(View.GONE);
                }
                if (str_avers!=null) {

                    InputStream ia = getAssets().open(str_avers+".gif");
                    Drawable d = Drawable.createFromStream(ia, null);
                    ia.close();
                    imageavers.setVisibility(View.VISIBLE);
                    imageavers.setImageDrawable(d);

                }
                else{

                    imageavers.setVisibility(View.GONE);
                }
            }
            catch (final Throwable t){
                // onPostExecute already runs on the UI thread, so this Runnable runs right away;
                // the button and list setup below still runs after an image error.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(FullMonetActivity.this, getString(R.string.errorimg) + t.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            // no link for this coin: keep the button hidden
            if (adres.equals("")){

                butFull.setVisibility(View.GONE);
            }
            else butFull.setVisibility(View.VISIBLE);
            // The adapter is created only after fillData has finished, so getCount sees the
            // complete list.
            mAdapter = new myAdapter(FullMonetActivity.this);
            gridview.setAdapter(mAdapter);
        }

        @Override
        protected Void doInBackground(Void... params) {

            fillData();
            return null;
        }
    }
}
