/*
 * Runnable for the UI thread that shows a long toast of the errordb text plus the error's
 * description on the given TableActivity.
 */
package an.osintsev.germany;

import android.widget.Toast;

class TableErrorToastOne implements Runnable {
    final TableActivity tableActivity;
    final Throwable error;

    TableErrorToastOne(TableActivity tableActivity, Throwable error) {
        this.tableActivity = tableActivity;
        this.error = error;
    }

    @Override
    public void run() {
        Toast.makeText(tableActivity, tableActivity.getString(R.string.errordb) + error.toString(), Toast.LENGTH_LONG).show();
    }
}
