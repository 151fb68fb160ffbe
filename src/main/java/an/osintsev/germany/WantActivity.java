/*
 * Shows which users have, or want, one coin, and lets the current user add or remove their own
 * entry. onCreate takes the coin's id, section, year, name, price and reverse-image asset from the
 * intent extras; type 0 selects the have list and any other value the want list. It closes at once
 * when no Firebase user is signed in. displayMonets fetches entries from a Parse cloud function
 * into DisplayMonet_list and sets status when the user's own UID is among them. status then picks
 * the add or delete function for the floating button, and a successful call reloads through
 * displayMonets.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WantActivity extends Activity {

	/**
	 * Defaults to 0, but onCreate overwrites it with -1 when the extra is missing, and -1 selects
	 * the want functions.
	 */
	private int type = 0;
	private int id_monet;
	private int id_general;
	private float price = 0;
	private String info_year = "";
	private String info_name = "";
	private String str_revers = "";
	private String str_avers = "";

	/**
	 * True when the last successful load found the current user's UID in the list; it chooses
	 * delete over add and the minus icon over the plus icon.
	 */
	private boolean status = false;

	EditText input;
	ImageView fab;
	TextView t_year;
	TextView t_name;
	ImageView imagerevers;
	TextView t_razdel;

	private FirebaseAuth mAuth;

	private myAdapter mAdapter;
	private ListView Myview;
	/**
	 * Filled only by the success callback in displayMonets, cleared on each such load, and read by
	 * the adapter in reverse order.
	 */
	private ArrayList<DisplayMonet> DisplayMonet_list = new ArrayList<DisplayMonet>();



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.want_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		id_monet = getIntent().getIntExtra("an.osintsev.germany.id_monet", -1);
		id_general = getIntent().getIntExtra("an.osintsev.germany.id_general", -1);
		type = getIntent().getIntExtra("an.osintsev.germany.type", -1);

		imagerevers = findViewById(R.id.iconrevers);
		str_revers = getIntent().getStringExtra("an.osintsev.germany.strrevers");
		str_avers = getIntent().getStringExtra("an.osintsev.germany.stravers");
		info_year = getIntent().getStringExtra("an.osintsev.germany.info_year");
		t_year = findViewById(R.id.info_year);
		t_year.setText(info_year);
		info_name = getIntent().getStringExtra("an.osintsev.germany.info_name");
		price = getIntent().getFloatExtra("an.osintsev.germany.price", 0);
		t_name = findViewById(R.id.info_name);
		t_name.setText(info_name);
		input = findViewById(R.id.input);
		input.setVisibility(View.INVISIBLE);
		t_razdel = findViewById(R.id.info_razdel);
		// Guards the lookup: a missing extra gives -1 and an empty section label, and that label
		// text is later sent as the Razdel parameter.
		if (id_general >= 0 &&
				id_general < getResources().getStringArray(R.array.razdel).length) {
			t_razdel.setText(getResources().getStringArray(R.array.razdel)[id_general]);
		} else {
			t_razdel.setText("");
		}

		try {
			if (str_revers != null) {
				// The asset name is the extra plus ".gif"; a missing file throws into the catch,
				// which shows a toast instead of an image.
				InputStream source_r = getAssets().open(str_revers + ".gif");
				Drawable draw = Drawable.createFromStream(source_r, null);
				source_r.close();
				imagerevers.setVisibility(View.VISIBLE);
				imagerevers.setImageDrawable(draw);
			} else {
				imagerevers.setVisibility(View.GONE);
			}
		} catch (final Throwable t) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(WantActivity.this, getString(R.string.msg_no_foto_revers_but) + t.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}

		if (type == 0) {
			setTitle(getResources().getString(R.string.bHaveMonet));
		} else {
			setTitle(getResources().getString(R.string.bWantMonet));
		}

		mAuth = FirebaseAuth.getInstance();
		// Without a signed-in user the activity finishes, but the code below still wires the
		// button; it stays invisible because only a successful load in displayMonets shows it.
		if (mAuth.getCurrentUser() == null) {
			finish();
		} else {
			try{
				// A ParseException here is ignored, so the list still loads even if this call
				// fails.
				MyCode.UpdateOnline(mAuth.getCurrentUser().getUid(),this);
			}catch(ParseException t){

			}

			// Находим наш list
			Myview = findViewById(R.id.list_of_want);
			mAdapter = new myAdapter(this);
			Myview.setAdapter(mAdapter);
			displayMonets();
		}

		fab = findViewById(R.id.fab);
		fab.setImageResource(R.drawable.bfloat);
		// Hidden until the first load finishes, so the user cannot add or remove before status is
		// known.
		fab.setVisibility(View.INVISIBLE);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks within 1000 ms of the time stored in MyCode.button_pressed are dropped: a
				// press at t records t, and a second press at t+800 ms fails the test t+1000 <
				// t+800 and does nothing.
				if (MyCode.button_pressed + 1000 < System.currentTimeMillis()) {
					// Hidden until the reload after the call succeeds, or shown again after the
					// call's error, to retry.
					fab.setVisibility(View.INVISIBLE);
					MyCode.button_pressed = System.currentTimeMillis();

					if (!status) {
						String funcName;

						if (type == 0) {
							funcName = getResources().getString(R.string.AddHave);
						} else {
							funcName = getResources().getString(R.string.AddWant);
						}
						// Besides the coin details and UID, the map carries one more entry whose
						// key is the MyKey string and whose value DeCode computes from three
						// string resources; the delete and get calls build the same entry.
						HashMap<String,Object> paramsMap = new HashMap<>();
						paramsMap.put("idMonet", id_monet);
						paramsMap.put("NameMonet", info_name);
						paramsMap.put("Pic", str_revers);
						paramsMap.put("Price",price);
						paramsMap.put("Razdel",t_razdel.getText().toString());
						paramsMap.put("YearMint",info_year);
						paramsMap.put("UID",mAuth.getCurrentUser().getUid());
						paramsMap.put(getResources().getString(R.string.MyKey),
								DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(
										getString(R.string.TrueKey),
										getString(R.string.default_web_client_id).substring(4,14))));
						ParseCloud.callFunctionInBackground(funcName,paramsMap, new FunctionCallback<java.util.List<ParseObject>>() {
							@Override
							public void done(java.util.List<ParseObject> object, ParseException e) {
								// On failure the button is shown again so the press can be
								// retried; on success the reload sets the icon, and RESULT_OK lets
								// the caller see that a change was made.
								if (e != null) {
									// Display the error
									MyCode.alert(e.getMessage(), WantActivity.this);
									fab.setVisibility(View.VISIBLE);
								} else {
									displayMonets();
									setResult(RESULT_OK);
								}
							}
						});
					} else {// удалить сообщение
						String funcName;

						if (type == 0) {
							funcName = getResources().getString(R.string.DelHave);
						} else {
							funcName = getResources().getString(R.string.DelWant);
						}
						// Deletion identifies the entry by coin id and UID only.
						HashMap<String,Object> paramsMap = new HashMap<>();
						paramsMap.put("idMonet", id_monet);
						paramsMap.put("UID",mAuth.getCurrentUser().getUid());
						paramsMap.put(getResources().getString(R.string.MyKey),
								DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(
										getString(R.string.TrueKey),
										getString(R.string.default_web_client_id).substring(4,14))));
						ParseCloud.callFunctionInBackground(funcName,paramsMap, new FunctionCallback<java.util.List<ParseObject>>() {
							@Override
							public void done(java.util.List<ParseObject> object, ParseException e) {
								if (e != null) {
									// Display the error
									MyCode.alert(e.getMessage(), WantActivity.this);
									fab.setVisibility(View.VISIBLE);
								} else {
										displayMonets();
										setResult(RESULT_OK);
									
								}
							}
						});
					}
				}
			}
		});
	}


	/**
	 * Fetches the entries for id_monet with the get function matching type, under a non-cancelable
	 * spinner that is dismissed on any outcome. Nothing happens without a signed-in user.
	 */
	private void displayMonets() {
		final String funcName;

		if (type == 0) {
			funcName = getResources().getString(R.string.GetHaveMonet);
		} else {
			funcName = getResources().getString(R.string.GetWantMonet);
		}
		if (mAuth.getCurrentUser() != null) {
			// Показать диалоговое окно ожидания
			final ProgressDialog WaitingDialog = new ProgressDialog(this, R.style.MyAlertDialog);
			WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
			WaitingDialog.setCancelable(false);
			WaitingDialog.show();

			HashMap<String,Object> paramsMap = new HashMap<>();
			paramsMap.put("idMonet", id_monet);
			paramsMap.put(getResources().getString(R.string.MyKey),
					DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(
							getString(R.string.TrueKey),
							getString(R.string.default_web_client_id).substring(4,14))));
			ParseCloud.callFunctionInBackground(funcName,paramsMap, new FunctionCallback<java.util.List<ParseObject>>() {
				@Override
				public void done(java.util.List<ParseObject> array, ParseException e) {
					if ((WaitingDialog != null) && WaitingDialog.isShowing()) {
						WaitingDialog.dismiss();
					}
					if (e != null) {
						// Display the error
						MyCode.alert(e.getMessage(), WantActivity.this);
						// A failed load hides the button and leaves the list and status from the
						// previous load untouched.
						fab.setVisibility(View.INVISIBLE);
					} else {
						// A null array with no error changes nothing, leaving the button in its
						// prior state.
						if (array != null) {
							DisplayMonet_list.clear();
							// Reset before the loop so that, after the user's own entry is
							// deleted, the reload flips the button back to add.
							status = false;
							for (ParseObject c : array) {
								// Entries without a Certified_TO object are skipped entirely, so
								// they neither show nor count toward status.
								if (c.getParseObject("Certified_TO") != null) {//валидный пользователь
									final DisplayMonet Monet = new DisplayMonet();
									Monet.messageUser = c.getParseObject("Certified_TO")
											.getString("displayname");
									// Missing strings become empty, so getView can call equals on
									// messageFoto and setText on the others without null checks.
									if (Monet.messageUser == null) Monet.messageUser = "";
									Monet.messageCountry = c.getParseObject("Certified_TO")
											.getString("city");
									if (Monet.messageCountry == null) Monet.messageCountry = "";
									Monet.messageFoto = c.getParseObject("Certified_TO")
											.getString("img");
									if (Monet.messageFoto == null) Monet.messageFoto = "";

									Monet.messageUid = c.getString(getResources().getString(R.string.UID));

									if (Monet.messageUid.equals(mAuth.getCurrentUser().getUid())) {
										status = true;
									}

									final Date messagedate = c.getDate(getResources().getString(R.string.Time));

									// A missing time is stored as 0, which the adapter formats as
									// the epoch instant.
									if (messagedate == null) {
										Monet.messageTime = 0;
									} else {
										Monet.messageTime = messagedate.getTime();
									}
									DisplayMonet_list.add(Monet);
								}
							}

							fab.setVisibility(View.VISIBLE);
							if (status) {
								fab.setImageResource(R.drawable.bminus);
							} else {
								fab.setImageResource(R.drawable.bfloat);
							}

							if (mAdapter != null) mAdapter.notifyDataSetChanged();
						}

					}
				}
			});


		}
	}

	static class ViewHolderWant {
		TextView messageText;
		TextView messageUser;
		TextView messageTime;
		ImageView image;
		LinearLayout liner;
	}


	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;


		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return DisplayMonet_list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls to findViewById() on each row.


			ViewHolderWant holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the
			// convertView supplied by ListView is null.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.wanthave, null);

				// Creates a ViewHolder and store references to the children
				// views
				// we want to bind data to.
				holder = new ViewHolderWant();
				holder.messageText = (TextView) convertView
						.findViewById(R.id.message_text);
				holder.messageUser = (TextView) convertView
						.findViewById(R.id.message_user);
				holder.messageTime = (TextView) convertView
						.findViewById(R.id.message_time);
				holder.image = (ImageView) convertView.findViewById(R.id.fotouser);
				holder.liner = (LinearLayout) convertView.findViewById(R.id.line);
				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolderWant) convertView.getTag();
			}
			// Rows are shown last-first: with 5 entries, row 0 shows item 4 and row 4 shows item
			// 0. Using the reversed index everywhere below keeps the highlight, photo and text on
			// one entry.
			position = getCount() - position - 1;
			// The user's own entry gets the blue background; every other row is set to white
			// explicitly, because a recycled view may still be blue. This line requires a
			// signed-in user.
			if (mAuth.getCurrentUser().getUid().equals(
					DisplayMonet_list.get(position).messageUid)) {
				holder.liner.setBackgroundColor(getResources().getColor(R.color.Blue));
			} else {
				holder.liner.setBackgroundColor(getResources().getColor(R.color.White));
			}
			// An empty photo URL shows the default picture directly; a URL that fails to load
			// falls back to the same picture through error().
			if (!DisplayMonet_list.get(position).messageFoto.equals("")) {
				Picasso.get().load(DisplayMonet_list.get(position).messageFoto)
						.fit()
						.error(R.drawable.deffoto)
						.transform(new CircularTransformation(0))
						.into(holder.image);
			} else {
				holder.image.setImageResource(R.drawable.deffoto);
			}

			// The message_user view shows the city, and the message_text view shows the display
			// name.
			holder.messageUser.setText(
					DisplayMonet_list.get(position).messageCountry);

			holder.messageText.setText(
					DisplayMonet_list.get(position).messageUser);

			
			// kk is the 1–24 hour field, so midnight prints as 24.
			holder.messageTime.setText(DateFormat.format("dd-MM-yyyy (kk:mm:ss)",
					DisplayMonet_list.get(position).messageTime));

			return convertView;
		}

	}

}
