/*
 * Edits one coin's collection entry: the count, a quality grade and a comment, all received as
 * intent extras and handed back to the caller as the activity result when OK is pressed. The plus
 * and minus buttons, typed digits, the Enter key and the text watcher all update the count in
 * kol_monet. Each update recolours the field by whether the count is below, equal to or above one.
 * Quality is chosen on a separate screen started for a result, and the comment travels with its
 * line breaks encoded as the marker (%*).
 */
package an.osintsev.germany;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class AddActivity extends Activity implements TextWatcher {
    EditText nmon;
    /**
     * Current count, -1 when the caller sends none; kept in step with the edit field and returned
     * under the kol.monet key.
     */
    private int kol_monet;
    /**
     * Filled from the id_monet extra and returned unchanged under that same key on OK.
     */
    private int id;
    /**
     * Filled from the id extra and used only, together with id_general, to open the details screen
     * in info_Click.
     */
    private int id_monet;
    private int id_general;
    ImageView iquality;
    TextView t_comment,t_name,t_q;
    private String text_comment;
    private SharedPreferences sp;
    private String nametilt;
    /**
     * Read from preferences, default true; when false the quality icon and its label are hidden
     * and quality is passed back untouched.
     */
    boolean b_quality=true;
    /**
     * Grades 1 to 9 each pick an icon; any other value, including the -1 default, shows q_zero.
     */
    private int quality;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add);
        // Keeps the soft keyboard closed when the screen opens, even though it holds an edit
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        nmon = (EditText)findViewById(R.id.kolmonet);
        iquality = (ImageView)findViewById(R.id.iconQuality);
        t_comment = (TextView)findViewById(R.id.e_comment);
        t_name = (TextView)findViewById(R.id.textName);
        t_q=(TextView)findViewById(R.id.textQ);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        b_quality=sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);
        //definition
        kol_monet = getIntent().getIntExtra("an.osintsev.germany.kol_monet", -1);
        id = getIntent().getIntExtra("an.osintsev.germany.id_monet", -1);
        id_monet = getIntent().getIntExtra("an.osintsev.germany.id", -1);
        id_general = getIntent().getIntExtra("an.osintsev.germany.idgenral", -1);
        quality =  getIntent().getIntExtra("an.osintsev.germany.quality", -1);
        text_comment = getIntent().getStringExtra("an.osintsev.germany.comment");
        nametilt =  getIntent().getStringExtra("an.osintsev.germany.name_monet");
        t_name.setText(nametilt);
        // Stored comments mark line breaks with (%*), so "old(%*)rare" displays on two lines; OK
        // reverses this on the way out.
        t_comment.setText(text_comment.replace("(%*)", "\n"));
        if(b_quality){
            // Worked mapping: quality 3 shows q_f, 9 shows q_proof, and 0 or -1 falls to the
            // default and shows q_zero.
            switch (quality) {
                case 1:
                    iquality.setImageResource(R.drawable.q_g);
                    break;
                case 2:
                    iquality.setImageResource(R.drawable.q_vg);
                    break;
                case 3:
                    iquality.setImageResource(R.drawable.q_f);
                    break;
                case 4:
                    iquality.setImageResource(R.drawable.q_vf);
                    break;
                case 5:
                    iquality.setImageResource(R.drawable.q_xf);
                    break;
                case 6:
                    iquality.setImageResource(R.drawable.q_au);
                    break;
                case 7:
                    iquality.setImageResource(R.drawable.q_unc);
                    break;
                case 8:
                    iquality.setImageResource(R.drawable.q_bu);
                    break;
                case 9:
                    iquality.setImageResource(R.drawable.q_proof);
                    break;
                default:
                    iquality.setImageResource(R.drawable.q_zero);
                    break;
            }
            iquality.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddActivity.this,AddQualityActivity.class);
                    intent.putExtra("an.osintsev.germany.quality", quality);
                    intent.putExtra("an.osintsev.germany.name_monet", nametilt);
                    // The chosen grade comes back through onActivityResult under
                    // REQUEST_CODE_SET_QUALITY.
                    startActivityForResult(intent, MyCode.REQUEST_CODE_SET_QUALITY);
                }
            });
        }
        else{
            iquality.setVisibility(View.GONE);
            t_q.setVisibility(View.GONE);
        }
        // edittext
        nmon.setKeyListener(DigitsKeyListener.getInstance());
        // The watcher is attached before the initial setText, so setting the starting count
        // already runs afterTextChanged, which parses it and colours the field.
        nmon.addTextChangedListener(this);
        nmon.setText(Integer.toString(kol_monet));
        nmon.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter counts only on key down, while the O key matches on any action. Either way
                // the event is consumed by returning true, even when the field is empty.
                if (((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) || (keyCode == KeyEvent.KEYCODE_O)) {
                    if (!nmon.getText().toString().equals(""))
                        try {
                            kol_monet = Integer.parseInt(nmon.getText().toString());
                            if (kol_monet > 1)
                                nmon.setBackgroundResource(R.drawable.buttonedit1);
                            if (kol_monet < 1)
                                nmon.setBackgroundResource(R.drawable.buttonedit2);
                            if (kol_monet == 1)
                                nmon.setBackgroundResource(R.drawable.buttonedit0);
                        } catch (Throwable e) {
                            Toast.makeText(AddActivity.this, getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG).show();
                        }
                    return true;
                }
                else {
                    return false;
                }
            }
        });
        ImageView left_button = (ImageView)findViewById(R.id.left);
        ImageView right_button = (ImageView)findViewById(R.id.right);
        // Exactly one of the three tests matches any count, e.g. 0 or -1 gives buttonedit2, 1
        // gives buttonedit0 and 5 gives buttonedit1.
        if (kol_monet > 1)
            nmon.setBackgroundResource(R.drawable.buttonedit1);
        if (kol_monet < 1)
            nmon.setBackgroundResource(R.drawable.buttonedit2);
        if (kol_monet == 1)
            nmon.setBackgroundResource(R.drawable.buttonedit0);

        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper bound. setText here also fires afterTextChanged, which
                // reparses the same number and sets the same colour again.
                kol_monet++;
                nmon.setText(Integer.toString(kol_monet));
                if (kol_monet > 1)
                    nmon.setBackgroundResource(R.drawable.buttonedit1);
                if (kol_monet < 1)
                    nmon.setBackgroundResource(R.drawable.buttonedit2);
                if (kol_monet == 1)
                    nmon.setBackgroundResource(R.drawable.buttonedit0);
            }
        });
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard stops the minus button at zero; only a typed or passed-in value can
                // still be below one.
                if (kol_monet > 0) {
                    kol_monet--;
                    nmon.setText(Integer.toString(kol_monet));
                    if (kol_monet > 1)
                        nmon.setBackgroundResource(R.drawable.buttonedit1);
                    if (kol_monet < 1)
                        nmon.setBackgroundResource(R.drawable.buttonedit2);
                    if (kol_monet == 1)
                        nmon.setBackgroundResource(R.drawable.buttonedit0);
                }
            }
        });
    }


    /**
     * Handles the cancel and OK views. Cancel finishes without setting a result, so the caller
     * sees RESULT_CANCELED. OK returns id, the count, quality and the re-encoded comment with
     * RESULT_OK.
     */
    public void button_Click(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            // кнопка отмены
            case R.id.cancel:
                finish();
                break;
            // кнопка OK
            case R.id.ok:
                intent.putExtra("an.osintsev.germany.id_monet", id);
                // The count goes back under kol.monet, a different key from the kol_monet extra
                // read in onCreate, so the caller must read this one.
                intent.putExtra("an.osintsev.germany.kol.monet", kol_monet);
                intent.putExtra("an.osintsev.germany.quality", quality);
                // Line breaks become the (%*) marker again, so a comment typed on two lines as "a"
                // and "b" returns as "a(%*)b".
                intent.putExtra("an.osintsev.germany.comment", t_comment.getText().toString().replace("\n", "(%*)"));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    //Слушаем изменения в поле ввода
    public void afterTextChanged(Editable arg0) {
        // Runs on every change, including setText from the buttons. An empty field counts as zero
        // and gets the below-one colour, so clearing it and pressing OK returns 0.
        if (!nmon.getText().toString().equals(""))
            try {
                kol_monet = Integer.parseInt(nmon.getText().toString());
                if (kol_monet > 1)
                    nmon.setBackgroundResource(R.drawable.buttonedit1);
                if (kol_monet < 1)
                    nmon.setBackgroundResource(R.drawable.buttonedit2);
                if (kol_monet == 1)
                    nmon.setBackgroundResource(R.drawable.buttonedit0);
            } catch (Throwable e) {
                Toast.makeText(AddActivity.this, getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG).show();
            }
        else {
            kol_monet = 0;
            nmon.setBackgroundResource(R.drawable.buttonedit2);
        }
    }

    /**
     * This and beforeTextChanged exist only to satisfy TextWatcher; nothing happens before or
     * during a change.
     */
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    public void beforeTextChanged(CharSequence arg0, int arg1,
                                  int arg2, int arg3) {
    }
    /**
     * Opens the full description for this coin using id_monet and id_general; no result is
     * expected back.
     */
    public void info_Click(View view) {
        Intent intent = new Intent(AddActivity.this,FullMonetActivity.class);
        intent.putExtra("an.osintsev.germany.id_monet", id_monet);
        intent.putExtra("an.osintsev.germany.id_general", id_general);
        startActivity(intent);
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Определяем код
        switch (requestCode) {
            // Only this request is handled, and a grade is taken only when the picker returns
            // result code 10 with non-null data.
            case MyCode.REQUEST_CODE_SET_QUALITY:
                if (resultCode == 10) {
                    if (data != null) {
                        quality = data.getIntExtra("an.osintsev.germany.quality", -1);
                        // A missing extra reads as -1 and leaves the icon unchanged; quality
                        // itself already holds the returned value.
                        if (quality != -1) {
                            // Same mapping as in onCreate: 1 to 9 pick their icons, any other
                            // grade shows q_zero.
                            switch (quality) {
                                case 1:
                                    iquality.setImageResource(R.drawable.q_g);
                                    break;
                                case 2:
                                    iquality.setImageResource(R.drawable.q_vg);
                                    break;
                                case 3:
                                    iquality.setImageResource(R.drawable.q_f);
                                    break;
                                case 4:
                                    iquality.setImageResource(R.drawable.q_vf);
                                    break;
                                case 5:
                                    iquality.setImageResource(R.drawable.q_xf);
                                    break;
                                case 6:
                                    iquality.setImageResource(R.drawable.q_au);
                                    break;
                                case 7:
                                    iquality.setImageResource(R.drawable.q_unc);
                                    break;
                                case 8:
                                    iquality.setImageResource(R.drawable.q_bu);
                                    break;
                                case 9:
                                    iquality.setImageResource(R.drawable.q_proof);
                                    break;
                                default:
                                    iquality.setImageResource(R.drawable.q_zero);
                                    break;
                            }
                        }
                    }
                }
                break;
        }
    }
}
