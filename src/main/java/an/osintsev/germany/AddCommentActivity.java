/*
 * Edits a coin's comment in a text field titled with the coin name. The (%*) line-break marker is
 * decoded on entry and re-encoded when OK returns the text with result code 13; cancel finishes
 * without a result.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class AddCommentActivity extends Activity {
    TextView t_comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        t_comment = (TextView) findViewById(R.id.e_comment);
        String text_comment = getIntent().getStringExtra("an.osintsev.germany.comment");
        String nametilt =  getIntent().getStringExtra("an.osintsev.germany.name_monet");
        t_comment.setText(text_comment.replace("(%*)", "\n"));
        setTitle(nametilt);
    }

    public void button_Click(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            // кнопка отмены
            case R.id.com_cancel:
                finish();
                break;
            // кнопка OK
            case R.id.com_ok:
                intent.putExtra("an.osintsev.germany.comment", t_comment.getText().toString().replace("\n", "(%*)"));
                // 13 is a custom result code rather than RESULT_OK, so the caller has to check for
                // 13 to accept the new comment.
                setResult(13, intent);
                finish();
                break;
        }
    }

}
