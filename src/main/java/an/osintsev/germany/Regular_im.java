/*
 * Shows a grid of three images, and tapping one opens Colection with the id at the same index.
 * onCreate enables the action bar home arrow, reads a stored flag, and sizes the grid columns from
 * a density value in resources. The adapter draws each cell from the image array.
 */
package an.osintsev.germany;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class Regular_im extends AppCompatActivity {
    private GridView gridview;
    private myAdapter mAdapter;
    /**
     * These three arrays are parallel by index: position i uses mThumbIds[i], mID[i] and mstr[i].
     * getCount uses mID.length, so all three must keep the same length.
     */
    private Integer[] mThumbIds = {
                R.drawable.reich,
                R.drawable.rent,
                R.drawable.mark
    };
    private Integer[] mID={4, 5, 6};
    private String[] mstr={"Рейхсмарка","Рентенмарка","Марка"};
    private SharedPreferences mSettings;
    private final String APP_PREFERENCES="mysettings";
    private final String APP_PREFERENCES_TYPEMOZG="typemozg";
    boolean mozg=false;
    /**
     * Divisor for the column width, parsed from the cdpi string resource.
     */
    float dpi=1.f;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // включаем кнопку назад
        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        // включаем стрелку "домой"
        bar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.regular);
        mSettings = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        // Defaults to false when no value is stored.
        mozg=mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false); // получили состояние мозга
        // заголовок
        setTitle(getResources().getString(R.string.weimar));
        dpi=Float.parseFloat(getResources().getString(R.string.cdpi));
        gridview =(GridView)findViewById(R.id.gvMainRegular);

        mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);
        adjustGridView();

        // присвоим обработчик на щелчек по элементу
        gridview.setOnItemClickListener(gridviewOnItemClickListener);
    }
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                // The home arrow behaves like back, which finishes this activity.
                case android.R.id.home:
                    onBackPressed();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }

    private void adjustGridView() {

            gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridview.setNumColumns(GridView.AUTO_FIT);
            // The column width is 170 divided by dpi, so a dpi of 2 gives 85 pixels; AUTO_FIT then
            // fits as many columns as the width allows and stretches them.
            gridview.setColumnWidth((int)(170.0f/dpi));
            gridview.setVerticalSpacing(10);
            gridview.setHorizontalSpacing(10);
    }

    private AdapterView.OnItemClickListener gridviewOnItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long id) {
            Intent intent = new Intent(Regular_im.this, Colection.class);
            // Position 0, 1 or 2 sends id 4, 5 or 6 respectively.
            intent.putExtra("an.osintsev.germany.id_general", mID[position]);
            startActivity(intent);
        }
    };
    @Override
    public void onBackPressed() {
        // Closes this screen directly and returns to the previous activity.
        finish();
    }
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            super();
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mID.length ;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the caption for a position from mstr.
         */
        public String getString(int position) {
            return mstr[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = mLayoutInflater.inflate(R.layout.general_colection, null);
            }
            // The background and image are set on every call because a recycled view may come from
            // another position.
            v.setBackgroundResource(R.drawable.grid2);

            // найдем View-компонент
            ImageView iv = (ImageView) v.findViewById(R.id.icon);

            iv.setImageResource(mThumbIds[position]);

            return v;
        }
    }

}
