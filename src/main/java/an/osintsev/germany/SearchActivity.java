/*
 * Shows the coins matched by a search and lets the user change a coin's count, grade and comment.
 * The search's WHERE and ORDER BY tail is appended to a fixed join of monets, subgeneral and
 * general. An AsyncTask reads the rows into Monet objects, and the adapter draws each with a count
 * badge and a grade icon. When AddActivity returns, the same task updates the coin first and then
 * reloads the list. Each database access opens the file and closes it again.
 */
package an.osintsev.germany;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Lists the coins selected by the WHERE ... ORDER BY fragment that FindActivity passes in
 * "an.osintsev.germany.sql_query". A tap opens AddActivity; its result is written to the coin and
 * the list is read again.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * The same file name that ExternalDbOpenHelper copies from the assets.
     */
    private final String DB_NAME="germany.db";
    private static final String APP_PREFERENCES = "mysettings";

    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * 0 selects the database in the app's databases folder; any other value, including -1 when
     * unset, selects the external files folder.
     */
    private int path=-1;
    /**
     * Column with the coin's name in the current language; onCreate replaces it with the name
     * resource.
     */
    private String NAME="name_en";
    /**
     * Appended unchanged after the joins, so it needs its own leading space.
     */
    private String Query="";
    /**
     * Whether grade icons may show at all; read from the default preferences.
     */
    boolean b_quality=true;

    /**
     * One coin found. The list is built anew in the background and swapped in on the UI thread.
     */
    static class Monet {
        int id, id_general, value, quality;
        String name, year, dvor, comment;
    }
    /**
     * Replaced as a whole in onPostExecute; the adapter and the click listener read it only on the
     * UI thread.
     */
    private ArrayList<Monet> monets=new ArrayList<Monet>();

    private myAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.search);

        SharedPreferences mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        b_quality=sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);
        NAME = getResources().getString(R.string.name);
        Query = getIntent().getStringExtra("an.osintsev.germany.sql_query");

        ListView gridview = (ListView) findViewById(R.id.listSearch);
        mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes monets directly, because getItem and getItemId only echo
                // the position back.
                Monet m = monets.get(position);
                Intent intent = new Intent(SearchActivity.this, AddActivity.class);
                intent.putExtra("an.osintsev.germany.kol_monet", m.value);
                // the coin's _id goes both ways: back with the result, and to FullMonetActivity
                intent.putExtra("an.osintsev.germany.id_monet", m.id);
                intent.putExtra("an.osintsev.germany.id", m.id);
                intent.putExtra("an.osintsev.germany.idgenral", m.id_general);
                intent.putExtra("an.osintsev.germany.quality", m.quality);
                intent.putExtra("an.osintsev.germany.comment", m.comment);
                intent.putExtra("an.osintsev.germany.name_monet", m.name+" "+m.year+" "+m.dvor);
                // 11030 is matched again in onActivityResult.
                startActivityForResult(intent, 11030);
            }
        });

        // First load: with no params, the task only reads the list.
        new create_base().execute();
    }

    private void OpenDB(){
        if (path==0){
            dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME);
        }
        else {
            dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME,0);
        }
        // Opens read-write without copying from the assets, so the file must already exist at the
        // chosen place.
        database = dbOpenHelper.openDataBase();
    }

    /**
     * Reads the coins found. Runs on the background thread.
     */
    private ArrayList<Monet> fillData(){
        ArrayList<Monet> list = new ArrayList<Monet>();
        try {
            OpenDB();
            // The columns in order are id, name, year, mint, count, grade, comment and general id;
            // the cursor indexes below follow this order.
            String sql="select monets._id,monets."+NAME+",monets.year,monets.dvor,monets.value,monets.quality,monets.coment,general._id from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id"+Query;
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Monet m = new Monet();
                m.id = cursor.getInt(0);
                // NULL text columns become empty strings, so neither the rows nor the title built
                // on click show "null".
                m.name = cursor.isNull(1) ? "" : cursor.getString(1);
                m.year = cursor.isNull(2) ? "" : cursor.getString(2);
                m.dvor = cursor.isNull(3) ? "" : cursor.getString(3);
                m.value = cursor.getInt(4);
                m.quality = cursor.getInt(5);
                m.comment = cursor.isNull(6) ? "" : cursor.getString(6);
                m.id_general = cursor.getInt(7);
                list.add(m);
            }
            cursor.close();
        } catch (Throwable t) {
            showError(t);
        } finally {
            // The database is closed after each read, so no connection outlives the background
            // call.
            CloseDB();
        }
        return list;
    }

    /**
     * Writes count, grade and comment of the coin with this _id.
     */
    private void SetMonet(int id_m, int kol, int quality, String comment){
        try {
            OpenDB();
            // Bound arguments let a comment with quotes pass without breaking the statement.
            database.execSQL("update monets set value=?, quality=?, coment=? WHERE _id=?",
                    new Object[]{kol, quality, comment, id_m});
        } catch (Throwable t) {
            showError(t);
        } finally {
            CloseDB();
        }
    }

    /**
     * Shows the error in a long toast on the UI thread; the database work runs in the background.
     */
    private void showError(final Throwable t) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(SearchActivity.this, getString(R.string.str_error) + t.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Closes and clears both handles; a second call does nothing because both are then null.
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

    /**
     * Reads the list in the background and shows it; with params (id, count, grade, comment) it
     * first writes them to that coin.
     */
    private class create_base extends AsyncTask<Object, Void, ArrayList<Monet>> {

        /**
         * Runs on the UI thread, so the list swap and the adapter notice happen together before
         * the next layout.
         */
        protected void onPostExecute(ArrayList<Monet> list) {
            monets = list;
            mAdapter.notifyDataSetChanged();
        }

        protected ArrayList<Monet> doInBackground(Object... params) {
            // Four params mean an update from AddActivity: id, count, grade and comment. Writing
            // in the same task puts the update before the reload.
            if (params.length == 4) {
                SetMonet((Integer) params[0], (Integer) params[1], (Integer) params[2], (String) params[3]);
            }
            return fillData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Writes and reloads only when the result carries both a coin id and a count; the grade
        // defaults to 0 and the comment may be null.
        if (requestCode == 11030 && resultCode == RESULT_OK && data != null) {
            int id_m = data.getIntExtra("an.osintsev.germany.id_monet", -1);
            int kol = data.getIntExtra("an.osintsev.germany.kol.monet", -1);
            if (id_m != -1 && kol != -1) {
                new create_base().execute(id_m, kol,
                        data.getIntExtra("an.osintsev.germany.quality", 0),
                        data.getStringExtra("an.osintsev.germany.comment"));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads monets directly, so it always draws the list that onPostExecute set last.
     */
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context){
            mLayoutInflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount(){
            return monets.size();
        }

        @Override
        public Object getItem(int position){
            return position;
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View view = convertView;
            if (view == null) {
                // Inflated without a parent, so the layout params of the XML root are not applied.
                view = mLayoutInflater.inflate(R.layout.search_item, null);
            }
            Monet m = monets.get(position);
            ((TextView) view.findViewById(R.id.namemonet)).setText(m.name);
            ((TextView) view.findViewById(R.id.myear)).setText(m.year);
            ((TextView) view.findViewById(R.id.namedvor)).setText(m.dvor);
            TextView nmon = (TextView) view.findViewById(R.id.nmonet);
            nmon.setText(Integer.toString(m.value));
            // Every count takes exactly one badge, which also resets recycled rows: buttonedit2
            // for 0, buttonedit0 for 1, buttonedit1 for more. For example, value 3 gives
            // buttonedit1.
            if (m.value > 1)
                nmon.setBackgroundResource(R.drawable.buttonedit1);
            if (m.value < 1)
                nmon.setBackgroundResource(R.drawable.buttonedit2);
            if (m.value == 1)
                nmon.setBackgroundResource(R.drawable.buttonedit0);

            // as in MonetActivity: a grade shows only for a coin that is owned
            ImageView iquality = (ImageView) view.findViewById(R.id.iconQuality);
            // Grades 1 to 9 map to icons from q_g up to q_proof; 0 or any other value shows
            // q_zero.
            switch (m.quality) {
                case 1: iquality.setImageResource(R.drawable.q_g); break;
                case 2: iquality.setImageResource(R.drawable.q_vg); break;
                case 3: iquality.setImageResource(R.drawable.q_f); break;
                case 4: iquality.setImageResource(R.drawable.q_vf); break;
                case 5: iquality.setImageResource(R.drawable.q_xf); break;
                case 6: iquality.setImageResource(R.drawable.q_au); break;
                case 7: iquality.setImageResource(R.drawable.q_unc); break;
                case 8: iquality.setImageResource(R.drawable.q_bu); break;
                case 9: iquality.setImageResource(R.drawable.q_proof); break;
                default: iquality.setImageResource(R.drawable.q_zero); break;
            }
            // INVISIBLE rather than GONE keeps every row the same size; a coin with value 0 never
            // shows its grade.
            iquality.setVisibility((b_quality && m.value > 0) ? View.VISIBLE : View.INVISIBLE);
            return view;
        }
    }
}
