/*
 * Shows a list with one row per entry of the ListSetType string array, each row with its text and,
 * for the first two rows, an icon. Tapping a row ends the screen with RESULT_OK and returns the
 * row's position in the "an.osintsev.germany.position" extra. Taps are debounced through the
 * static MyCode.button_pressed timestamp, which is shared with any other code that reads or writes
 * it.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class ChoseType extends Activity {

    //----------------------  Общие переменные ---------------------- //
    private boolean save_intent = false;

    //---------------------- ListView  ---------------------- //
    private ListView gridview;
    private myAdapter mAdapter;

    //----------------------------5: При нажатии на список  ----------------------------//
    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {

            // A tap counts only if more than 500 ms have passed since the stored time. Example:
            // with a stored time of 10000, a tap at 10300 is ignored and a tap at 10600 is
            // accepted and becomes the new stored time.
            if(MyCode.button_pressed+500 < System.currentTimeMillis())  { MyCode.button_pressed = System.currentTimeMillis(); // не чаще 1-го раза в пол-секунды

                // Ложим результат на выход
                Intent intent = new Intent();
                // The caller gets a 0-based position, which matches the index into ListSetType.
                intent.putExtra("an.osintsev.germany.position", position);
                setResult(RESULT_OK, intent);
                finish();

            }
        }
    };

    //////////////////////////////////////////////////////////////
    /// ОБРАБОТКА экрана
    //////////////////////////////////////////////////////////////
    //---------------------- OnCreate ----------------------//
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        //-------------------------- Связываем с дизайном --------------------------//
        setContentView(R.layout.book_edit);
        setTitle(getResources().getString(R.string.choose_connection));

	    gridview = (ListView) findViewById(R.id.gvMain);

        //-------------------------- адаптер ListView  --------------------------//
        mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);

        gridview.setOnItemClickListener(gridviewOnItemClickListener);

    }

/////////////////////////////////////////////////////////////////////////////////////////
    /////    Класс myAdapter
    /////////////////////////////////////////////////////////////////////////////////////////
    public class myAdapter extends BaseAdapter
    {
        private LayoutInflater mLayoutInflater;

        //---------- Количество разделов ----------//
        public int getCountRazdel()
        {
            Resources res = getResources();
            String[] dataType = res.getStringArray(R.array.ListSetType);

            return dataType.length;
        }

        public myAdapter(Context context) {
            this.mLayoutInflater = LayoutInflater.from(context);

        }

        /////Количество строк
        @Override
        public int getCount() {
            return getCountRazdel();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed as an Integer, rather than the row's text.
            return position;
        }

        /**
         * This method hides the activity's getString(int) inside the adapter. The position must
         * lie between 0 and the array length minus one, or the array access throws.
         */
        public String getString(int position) {
            Resources res = getResources();
            String[] dataType = res.getStringArray(R.array.ListSetType);

            return dataType[position];
        }

        // ID элемента
        @Override
        public long getItemId(int position) {
            return position;
        }

        //////////////////////// Создаем вид одной строки /////////////////////////////////////////
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //////////////////// раздел
            {
                // A recycled row view is reused when one is offered. A new row is inflated without
                // a parent only when none is offered.
                if (convertView == null) {
                    convertView = this.mLayoutInflater.inflate(R.layout.type_item, null);
                }
                TextView qtext = (TextView) convertView.findViewById(R.id.qtext);
                Resources res = getResources();
                String[] dataType = res.getStringArray(R.array.ListSetType);

                qtext.setText(dataType[position]);

                // 2. Картинка
                ImageView qicon = (ImageView) convertView.findViewById(R.id.qicon);
                // Only positions 0 and 1 set an icon. Any later row keeps the layout's default
                // image, or whatever image a recycled view last had.
                switch (position) {
                    case 0: qicon.setImageResource(R.drawable.type_google); break;
                    case 1: qicon.setImageResource(R.drawable.type_tel); break;
                }

                return convertView;
            }
        }
    }
}
