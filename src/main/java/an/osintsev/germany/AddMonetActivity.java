/*
 * Asks for a number of coins of the coin named in the title and returns that number when OK is
 * pressed. The count in kol_monet starts from the kol_monet extra. The plus and minus buttons,
 * typed digits and the Enter key change it, while the text watcher keeps it in step with the
 * field. Each change recolours the field for counts below, equal to or above one.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class AddMonetActivity extends Activity implements TextWatcher {
    EditText nmon;
    /**
     * Starts at -1 when the caller sends no count; returned under the kol.monet key.
     */
    private int kol_monet;
    private String nametilt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addmonet);
        nmon = (EditText)findViewById(R.id.kolmonet);
        nmon.setKeyListener(DigitsKeyListener.getInstance());
        // The watcher is attached before the initial setText, so that call already parses the
        // starting count and colours the field.
        nmon.addTextChangedListener(this);
        //definition
        kol_monet = getIntent().getIntExtra("an.osintsev.germany.kol_monet", -1);
        nametilt =  getIntent().getStringExtra("an.osintsev.germany.name_monet");
        //title
        setTitle(nametilt);
        nmon.setText(Integer.toString(kol_monet));
        nmon.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter matches only on key down, the O key on any action; the event is consumed
                // even when the field is empty.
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
                            // Parse failures, e.g. more digits than an int holds, only raise a
                            // toast; kol_monet keeps its last value.
                            Toast.makeText(AddMonetActivity.this, getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG).show();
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
        // Exactly one colour test matches any count: 0 or -1 gives buttonedit2, 1 gives
        // buttonedit0, 4 gives buttonedit1.
        if (kol_monet > 1)
            nmon.setBackgroundResource(R.drawable.buttonedit1);
        if (kol_monet < 1)
            nmon.setBackgroundResource(R.drawable.buttonedit2);
        if (kol_monet == 1)
            nmon.setBackgroundResource(R.drawable.buttonedit0);

        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper bound, and setText fires afterTextChanged, which reparses the
                // same value.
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
                // The minus button stops at zero; only a typed or passed-in value can be below
                // one.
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
     * Cancel finishes with no result, so the caller sees RESULT_CANCELED; OK returns the count
     * under kol.monet with RESULT_OK.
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
                intent.putExtra("an.osintsev.germany.kol.monet", kol_monet);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    //Слушаем изменения в поле ввода
    public void afterTextChanged(Editable arg0) {
        // An empty field means zero and gets the below-one colour, so pressing OK after clearing
        // the field returns 0.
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
                Toast.makeText(AddMonetActivity.this, getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG).show();
            }
        else {
            kol_monet = 0;
            nmon.setBackgroundResource(R.drawable.buttonedit2);
        }
    }

    /**
     * Required by TextWatcher along with beforeTextChanged; nothing happens before or during a
     * change.
     */
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    public void beforeTextChanged(CharSequence arg0, int arg1,
                                  int arg2, int arg3) {
    }

}
