/*
 * Like TableErrorToastOne: when run, shows a long toast of the errordb text followed by the
 * error's description.
 */
package an.osintsev.germany;

import android.widget.Toast;

class TableErrorToastTwo implements Runnable {
    final TableActivity tableActivity;
    final Throwable error;

    TableErrorToastTwo(TableActivity tableActivity, Throwable error) {
        this.tableActivity = tableActivity;
        this.error = error;
    }

    @Override
    public void run() {
        Toast.makeText(tableActivity, tableActivity.getString(R.string.errordb) + error.toString(), Toast.LENGTH_LONG).show();
    }
}
