/*
 * Shows a list of quality grades read from the ListQuality string array, each row with an icon,
 * and returns the tapped row's index to the caller. onCreate takes the title from the launching
 * intent, binds the inner adapter to the list view and installs the click listener. The listener
 * puts the position into the "an.osintsev.germany.quality" extra, sets result code 10 and closes
 * the activity. The adapter re-reads the string array for every count and row, so the array's
 * length alone decides how many rows appear.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class AddQualityActivity extends Activity {

	private ListView gridview;
	private myAdapter mAdapter;
	private String nametilt;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_main);

		Intent intent = getIntent();
		nametilt = intent.getStringExtra("an.osintsev.germany.name_monet");
		setTitle(nametilt);

		gridview = (ListView) findViewById(R.id.gvMain);
		mAdapter = new myAdapter(this);
		gridview.setAdapter(mAdapter);

		gridview.setOnItemClickListener(gridviewOnItemClickListener);

	}

	/**
	 * Callers get result code 10, not RESULT_OK, so they must compare against 10 to pick up the
	 * chosen index.
	 */
	private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (position >= 0){
			  Intent intent = new Intent();
			  intent.putExtra("an.osintsev.germany.quality", position);
			  setResult(10, intent);
			  finish();
			}
	  }
	};

	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public int getCountRazdel(){
			return getResources().getStringArray(R.array.ListQuality).length;
	  }
	  
		public myAdapter(Context context){
			mLayoutInflater = LayoutInflater.from(context);
	  }

		public int getCount(){
			return getCountRazdel();
	  }

		/**
		 * The item is just the boxed position; callers map it to a grade through the same index.
		 */
		public Object getItem(int position){
			return position;
	  }

	  /**
	   * Throws ArrayIndexOutOfBoundsException for a pos outside the array, since it indexes the
	   * resource array directly.
	   */
	  public String getString(int pos){
	  	return getResources().getStringArray(R.array.ListQuality)[pos];
	  }

		public View getView(int position, View convertView, ViewGroup parent){
		  // Recycled rows are reused as they are; only the text and icon are reset below.
		  if (convertView == null){
			  convertView = mLayoutInflater.inflate(R.layout.quality_item, null);
		  }

		  TextView name = (TextView) convertView.findViewById(R.id.qtext);
		  name.setText(getResources().getStringArray(R.array.ListQuality)[position]);

		  ImageView img = (ImageView) convertView.findViewById(R.id.qicon);
		  // Rows 1 to 9 each get their own icon in array order; row 0 and any index above 9 fall
		  // to q_zero, so a longer array shows q_zero from row 10 on.
		  switch(position){
		    case 1: {  img.setImageResource(R.drawable.q_g); break; }
		    case 2: {  img.setImageResource(R.drawable.q_vg); break; }
		    case 3: {  img.setImageResource(R.drawable.q_f); break; }
		    case 4: {  img.setImageResource(R.drawable.q_vf); break; }
		    case 5: {  img.setImageResource(R.drawable.q_xf); break; }
		    case 6: {  img.setImageResource(R.drawable.q_au); break; }
		    case 7: {  img.setImageResource(R.drawable.q_unc); break; }
		    case 8: {  img.setImageResource(R.drawable.q_bu); break; }
		    case 9: {  img.setImageResource(R.drawable.q_proof); break; }
		    default: {  img.setImageResource(R.drawable.q_zero); break; }
		  }
			return convertView;
	  }

		public long getItemId(int position){
			return position;
	  }
  }

}
