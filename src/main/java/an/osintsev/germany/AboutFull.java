/*
 * Shows a fixed, hard-coded Russian feature list for the full version in the shared aboutfull
 * layout, with a literal title rather than a string resource.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutFull extends Activity {
    TextView t_full;
    /**
     * The first item is indented by a tab, and each item starts with a dash and ends with a
     * newline, so the TextView shows one item per line.
     */
    private static final String text = "\tПреимущества полной версии:\n"
            + "- Отсутствие рекламы.\n"
            + "- Доступен раздел Третий Рейх.\n"
            + "- Доступен раздел Веймарская республика.\n"
            + "- Доступен раздел Вольный город Данциг.\n"
            + "- Доступен раздел Германские колонии.\n"
            + "- Доступны все сводные таблицы.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutfull);
        setTitle("О полной версии");
        t_full = (TextView)findViewById(R.id.textFULL);
        t_full.setText(text);
    }
}
