/*
 * Builds a " where … ORDER BY …" clause for a coin search from the user's choices and starts
 * SearchActivity with it as an extra. onCreate reads preferences into the mBool section flags and
 * fills the section spinner only with enabled sections. It records each shown item's section index
 * in idRazdel so a spinner position can be mapped back. button_Click reads spinner positions and
 * text fields, appends conditions on general, monets and subgeneral columns, and adds the sort
 * order. It relies on the views, lists and flags that onCreate sets up.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

public class FindActivity extends Activity {

	Spinner sRazdel;
	Spinner sValue;
	Spinner sNominal;
	EditText eYear;
	EditText eComment;
	String Query;
	boolean b_dvor = true;// показывать отметки монетных дворов
	boolean b_coinset = true;// показывать монеты из наборов
	boolean b_check = false;// показывать все подразделы, а не только отмеченные

	private SharedPreferences mSettings;
	private String APP_PREFERENCES = "mysettings";
	private String APP_PREFERENCES_TYPEMOZG = "typemozg";
	boolean mozg = false;
	boolean mozg2 = false;
	private ArrayList<String> listRazdel; // названия разделов для отображения в списке
	/**
	 * Parallel to listRazdel but without the leading "any" item, so list position p corresponds to
	 * idRazdel index p-1.
	 */
	private ArrayList<Integer> idRazdel; // номера разделов, соответствующие пунктам списка
	/**
	 * One flag per section index 0-9 in razdel_style order; a true flag means the section is
	 * offered in the spinner and included when "any" is chosen.
	 */
	final boolean[] mBool = new boolean[10];

    SharedPreferences sp;
	
	/**
	 * Stays -1 when the intent carries no such extra; the value 2 turns on mozg.
	 */
	int reklama = -1;
	
	// номиналы, соответствующие пунктам spinNominal
	String[] nValueInt= { "1", "2", "4", "5", "10", "20", "25", "50", "100", "200", "300", "500", "1000", "2000",
            "20000", "50000" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find);

		// При загрузке сразу клавиатура не ВЫВОДИТСЯ!!!
		this.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		sRazdel = (Spinner) findViewById(R.id.spinRazdel);
		sValue = (Spinner) findViewById(R.id.spinValue);
		sNominal = (Spinner) findViewById(R.id.spinNominal);
		eYear = (EditText) findViewById(R.id.editYear);
		eComment = (EditText) findViewById(R.id.editComment);
		listRazdel = new ArrayList<String>();// создаем массив для списка Spinner
		idRazdel = new ArrayList<Integer>();

        // sp holds the search and display settings, while mSettings is a separate private file
        // that only supplies the typemozg flag.
        sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        reklama = getIntent().getIntExtra("an.osintsev.germany.reklama",
                -1);
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        mozg2 = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);

        // reklama == 2 sets mozg, which unlocks sections 3 and 4, but not mozg2, which alone gates
        // sections 8 and 9.
        mozg = mozg2 || reklama == 2;

		b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_MINTMARK), true);
		b_coinset = sp.getBoolean(getString(R.string.APP_PREFERENCES_SETCOINS), true);
		b_check = sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWCHECK),
				false);

		mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_FRG), true);
		mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GDR), true);
        mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_OCCUPATION), true);
		// Sections 3 and 4 need their preference plus either mozg or the namegurt resource equal
		// to "gurt_ge".
		mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_ThirdReich), true)&& (mozg || getResources().getString(R.string.namegurt).equals("gurt_ge"));
		mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_WEIMAR), true)&& (mozg || getResources().getString(R.string.namegurt).equals("gurt_ge"));
		mBool[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_IMPERIA), true);
		mBool[6] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GermanStates), true);
		mBool[7] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GermanStatesGold), true);
		mBool[8] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Danzig), true) && mozg2;
		mBool[9] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Colonies), true) && mozg2;


		// The "any" entry takes position 0, which button_Click treats as "all enabled sections".
		listRazdel.add(getResources().getString(R.string.any));
		for (int i = 0; i < mBool.length; i++) {
			if (mBool[i]){
				// Example: with only sections 0, 2 and 5 enabled, idRazdel is [0, 2, 5] and the
				// list has four items; position 3 maps to idRazdel[2] = 5.
				idRazdel.add(i);
				listRazdel.add(getResources().getStringArray(R.array.razdel_style)[i]);
			}
		}

// создаем адаптер для списка разделов
		ArrayAdapter<String> adapterRazdel = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listRazdel);

		//Layout  выбора для списка
		adapterRazdel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


// создаем адаптер
		ArrayAdapter<CharSequence> adapterValue = ArrayAdapter.createFromResource(
				this, R.array.monet_style, android.R.layout.simple_spinner_item);

//Layout  выбора для списка
		adapterValue.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);



// создаем адаптер
		ArrayAdapter<CharSequence> adapterNominal = ArrayAdapter
				.createFromResource(this, R.array.nominal_style,
						android.R.layout.simple_spinner_item);
// Вид спиннера при выборе (когда нажали на него)
		adapterNominal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

// вставляем адаптер в spinner
		sRazdel.setAdapter(adapterRazdel);
		sValue.setAdapter(adapterValue);
		sNominal.setAdapter(adapterNominal);


		Query = "";// строка-запрос
	}

	public void button_Click(View v) {

		// Reset on every click so clauses from an earlier search do not pile up.
		Query = " where ";// инициализация строки
		if (sRazdel.getSelectedItemPosition() <= 0) {
			// The -1 seed lets each enabled section be appended with a plain " or ", and keeps the
			// bracket non-empty when no section is enabled.
			Query = Query + "(general._id=-1";// по любому(-1)
			for (int i = 0; i < mBool.length; i++) {
				if (mBool[i]) {

					Query = Query+" or ";
                    // Section index to general._id: 0-3 keep their number, 4 covers ids 4-6, and 5
                    // and above shift by two, so index 7 becomes id 9.
                    if (i<4){
						Query = Query + "general._id=" + Integer.toString(i);
					} else{
						if (i==4)// раздел 4 объединяет записи 4-6
							Query+="general._id=4 or general._id=5 or general._id=6";
                        if (i>=5){
                            Query = Query + "general._id=" + Integer.toString(i + 2);
                        }

					 }
				}
			}

			Query = Query + ")";
		} else if (idRazdel.get(sRazdel.getSelectedItemPosition() - 1) < 4) {
			Query = Query + "general._id="
					+ Integer.toString(idRazdel.get(sRazdel.getSelectedItemPosition() - 1));
		}else {
            // Same mapping for a single section: 4 becomes the range 4-6, and 5 through 9 become
            // ids 7 through 11.
            if (idRazdel.get(sRazdel.getSelectedItemPosition() - 1) == 4)
                Query += "(general._id>=4 and general._id<=6)";
            if (idRazdel.get(sRazdel.getSelectedItemPosition() - 1) == 5)
                Query+="general._id=7";
            if (idRazdel.get(sRazdel.getSelectedItemPosition() - 1) == 6)
                Query+="general._id=8";
            if (idRazdel.get(sRazdel.getSelectedItemPosition() - 1) == 7)
                Query+="general._id=9";
            if (idRazdel.get(sRazdel.getSelectedItemPosition() - 1) == 8)
                Query+="general._id=10";
            if (idRazdel.get(sRazdel.getSelectedItemPosition() - 1) == 9)
                Query+="general._id=11";

        }

		// аналогично выбираем номиналы
		if (sNominal.getSelectedItemPosition() > 0) {
			// Position 0 means any nominal; position p picks nValueInt[p-1], so the array must
			// follow nominal_style after its first item, e.g. position 3 gives monets.nominal=4.
			Query = Query + " and ";
			Query = Query
					+ "monets.nominal="
					+ nValueInt[sNominal.getSelectedItemPosition() - 1];
		}
		// аналогично выбираем отбор по значению value
		if (sValue.getSelectedItemPosition() > 0) {
			Query = Query + " and ";
			// Positions 1, 2 and 3 select value equal to 0, above 0 and above 1.
			switch (sValue.getSelectedItemPosition()) {
			case 1: {
				Query=Query+"monets.value=0"; break;
			}
			case 2: {
				Query=Query+"monets.value>0"; break;
			}
			case 3: {
				Query=Query+"monets.value>1"; break;
			}
			default: break;
			}

		}
		// достаем значение года
		if (!eYear.getText().toString().equals("")) {
			// The year is compared as a text literal; each single quote is doubled so a typed
			// apostrophe stays inside the literal.
			Query = Query + " and monets.year='" + eYear.getText().toString().replace("'", "''")
					+ "' ";
		}

		// поле комментарий
		if (!eComment.getText().toString().equals("")) {
			// Matches the comment text anywhere in monets.coment, with quotes doubled as for the
			// year.
			Query = Query + " and (monets.coment LIKE '%"
					+ eComment.getText().toString().replace("'", "''") + "%') ";
		}

		// достаем значение отметки двора
		if (!b_dvor) {
			// With mint marks turned off, only rows whose show equals 1 are kept.
			Query = Query + " and monets.show=1 ";
		}

		// достаем значение привязанности к набору
		if (!b_coinset) {
			// With set coins turned off, only rows whose raritet is below 3 are kept.
			Query = Query + " and monets.raritet<3 ";
		}

		// иначе только отмеченные подразделы
		if (!b_check) {
			// Unless all subsections are shown, only subsections with pokaz equal to 1 are
			// searched.
			Query = Query + " and subgeneral.pokaz=1 ";
		}

		// Сортировка монет
        int tsap= Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY),"0"));


		// The sort preference is stored as a string index (default "0"), parsed and used to pick
		// the ORDER BY text from NameSortFull.
		Query = Query + " ORDER BY "
				+ getResources().getStringArray(R.array.NameSortFull)
						[tsap];

		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("an.osintsev.germany.sql_query", Query);
		startActivity(intent);

	}
}
