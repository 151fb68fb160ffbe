/*
 * Lets the signed-in user post or withdraw a request to buy one coin, and lists every buy request
 * stored for that coin. onCreate fills the header from Intent extras and coin images from assets,
 * then checks the subscription through a cloud function; that callback calls displayMonets, which
 * fetches the requests for id_monet into DisplayMonet_list and calls ShowUI. The fields status and
 * podpiska hold the state shared by these steps. status is true when one of the fetched entries
 * carries the current user's UID, and it decides whether the fab sends AddBuy or DelBuy. After
 * either call succeeds, the list is fetched again and the adapter redraws it newest first.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class WantBuyActivity extends Activity {

    ImageView imageavers;
    ImageView imagerevers;
    ImageView imagequlity;

    TextView t_year;
    TextView t_name;
    TextView t_razdel;
    TextView t_price;

    private FirebaseAuth mAuth;
    EditText input;
    EditText inputcomment;
    ImageView fab;

    /**
     * Quality grade from 1 to 9, each mapped to its own badge drawable; 0 or any other value shows
     * q_zero in the header. It is sent as "Qulity" when a request is added and can be changed
     * through AddQualityActivity.
     */
    private int qulity = 0;

    private int id_monet;
    private int id_general;
    /**
     * Suggested price from the Intent, used only to prefill the price field, truncated to a whole
     * number.
     */
    private float price = 0f;
    private String info_year = "";
    private String info_name = "";
    private String str_revers = "";
    private String str_avers = "";

    /**
     * True while the fetched list holds an entry whose UID equals the signed-in user's;
     * displayMonets recomputes it on every fetch, and it switches the fab between adding and
     * deleting.
     */
    private boolean status = false;
    /**
     * Subscription flag returned by the CheckSubscriptionsSeller function; adding a request is
     * refused while it is false.
     */
    private boolean podpiska = false;

    private ListView Myview;
    private myAdapter mAdapter;

    /**
     * Rows built from the last successful fetch, in server order; myAdapter reads this list
     * directly and shows it reversed.
     */
    private ArrayList<DisplayMonet> DisplayMonet_list = new ArrayList<DisplayMonet>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wantbuy_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // Both ids fall back to -1 when the extra is missing; -1 leaves the section title empty
        // through the bounds check below.
        id_monet = getIntent().getIntExtra("an.osintsev.germany.id_monet", -1);
        id_general = getIntent().getIntExtra("an.osintsev.germany.id_general", -1);

        qulity = getIntent().getIntExtra("an.osintsev.germany.qulity", 0);

        imageavers = (ImageView) findViewById(R.id.iconavers);
        imagerevers = (ImageView) findViewById(R.id.iconrevers);

        imagequlity = (ImageView) findViewById(R.id.iconQuality);
        // The badge stays hidden until ShowUI enters add mode, even though its image is chosen
        // here.
        imagequlity.setVisibility(View.INVISIBLE);
        switch (qulity) {
            case 1:
                imagequlity.setImageResource(R.drawable.q_g);
                break;
            case 2:
                imagequlity.setImageResource(R.drawable.q_vg);
                break;
            case 3:
                imagequlity.setImageResource(R.drawable.q_f);
                break;
            case 4:
                imagequlity.setImageResource(R.drawable.q_vf);
                break;
            case 5:
                imagequlity.setImageResource(R.drawable.q_xf);
                break;
            case 6:
                imagequlity.setImageResource(R.drawable.q_au);
                break;
            case 7:
                imagequlity.setImageResource(R.drawable.q_unc);
                break;
            case 8:
                imagequlity.setImageResource(R.drawable.q_bu);
                break;
            case 9:
                imagequlity.setImageResource(R.drawable.q_proof);
                break;
            default:
                imagequlity.setImageResource(R.drawable.q_zero);
                break;
        }

        str_revers = getIntent().getStringExtra("an.osintsev.germany.strrevers");
        str_avers = getIntent().getStringExtra("an.osintsev.germany.stravers");

        info_year = getIntent().getStringExtra("an.osintsev.germany.info_year");
        t_year = (TextView) findViewById(R.id.info_year);
        t_year.setText(info_year);

        info_name = getIntent().getStringExtra("an.osintsev.germany.info_name");
        price = getIntent().getFloatExtra("an.osintsev.germany.price", 0f);

        t_name = (TextView) findViewById(R.id.info_name);
        t_name.setText(info_name);

        t_price = (TextView) findViewById(R.id.text_price);
        t_price.setVisibility(View.INVISIBLE);

        input = (EditText) findViewById(R.id.input);
        inputcomment = (EditText) findViewById(R.id.inputcomment);

        input.setVisibility(View.INVISIBLE);
        inputcomment.setVisibility(View.GONE);

        //работа с названием подраздела
        t_razdel = (TextView) findViewById(R.id.info_razdel);
        // Bounds check so that a missing (-1) or out-of-range index yields an empty title instead
        // of an ArrayIndexOutOfBoundsException.
        if (id_general >= 0 && id_general < getResources().getStringArray(R.array.razdel).length) {
            t_razdel.setText(getResources().getStringArray(R.array.razdel)[id_general]);
        } else {
            t_razdel.setText("");
        }

        // Each side is loaded as the asset named by its extra plus ".gif". A null extra hides that
        // view. If opening the reverse throws, the obverse is never tried, because both share this
        // one try.
        try {
            if (str_revers != null) {
                InputStream ims = getAssets().open(str_revers + ".gif");
                Drawable d = Drawable.createFromStream(ims, null);
                ims.close();
                imagerevers.setVisibility(View.VISIBLE);
                imagerevers.setImageDrawable(d);
            } else {
                imagerevers.setVisibility(View.GONE);
            }
            if (str_avers != null) {
                InputStream ims = getAssets().open(str_avers + ".gif");
                Drawable d = Drawable.createFromStream(ims, null);
                ims.close();
                imageavers.setVisibility(View.VISIBLE);
                imageavers.setImageDrawable(d);
            } else {
                imageavers.setVisibility(View.GONE);
            }

        } catch (final Throwable e) {
            // The caught error is posted as a long toast with the msgError prefix; the rest of
            // onCreate still runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WantBuyActivity.this, getResources().getString(R.string.msgError) + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        this.setTitle(getResources().getString(R.string.bBuyMonet));
        mAuth = FirebaseAuth.getInstance();
        // Without a signed-in user the screen closes. finish() does not return, so the input text
        // and fab setup below still run, but no adapter or server calls are made.
        if (mAuth.getCurrentUser() == null) {
            WantBuyActivity.this.finish();
        }else{
            try {
                // A ParseException from the online update is swallowed, so the screen loads
                // anyway.
                MyCode.UpdateOnline(mAuth.getCurrentUser().getUid(),this);

            } catch (ParseException e) {
            }

            Myview = (ListView) findViewById(R.id.list_of_buy);
            mAdapter=new myAdapter(this);
            Myview.setAdapter(mAdapter);
            // Starts the chain: the subscription check must finish before the list is fetched,
            // because podpiska has to be known before the fab is first shown.
            GiveSubscription();
        }
        // The cast truncates, so a price of 12.7 appears as "12".
        input.setText(Integer.toString((int) price));
        fab = (ImageView) findViewById(R.id.fab);
        fab.setImageResource(R.drawable.bfloat);
        // Stays hidden until a fetch succeeds, so no request can be sent before status is known.
        fab.setVisibility(View.INVISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are throttled through the static MyCode.button_pressed timestamp: after a
                // click at 5000 ms, further clicks are ignored until the clock passes 6000 ms.
                if ((MyCode.button_pressed + 1000) < System.currentTimeMillis()) {
                    MyCode.button_pressed = System.currentTimeMillis();
                    // The fab is hidden while a request runs; ShowUI, after a successful list fetch,
                    // shows it again, and so does every step that ends without one, to retry.
                    fab.setVisibility(View.INVISIBLE);
                    if (!status) {
                        // An empty price field sends nothing; the fab is just shown again.
                        if (!input.getText().toString().equals("")) {
                            if (podpiska) {
                                try {
                                    // parseInt throws on text that is not an int, such as "12.5"
                                    // or a value past Integer.MAX_VALUE. The catch below then
                                    // shows msg_moneta and restores the fab.
                                    Integer nprice = Integer.parseInt(input.getText().toString());
                                    final HashMap<String, Object> params = new HashMap<>();
                                    params.put("idMonet", id_monet);
                                    params.put("NameMonet", info_name);
                                    params.put("Pic", str_revers);
                                    params.put("Razdel", t_razdel.getText().toString());
                                    params.put("YearMint", info_year);
                                    params.put("UID", mAuth.getCurrentUser().getUid());
                                    params.put("Comment", inputcomment.getText().toString().trim());
                                    params.put("Price", nprice);
                                    params.put("Qulity", qulity);
                                    // Every cloud call here also sends one extra entry, whose name
                                    // comes from the MyKey resource and whose value is built by
                                    // DeCode from string resources and characters 4 to 13 of
                                    // default_web_client_id.
                                    params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
                                            DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
                                    // On failure the server message is shown and the fab restored.
                                    // On success the list is fetched again, which sets status to
                                    // true and switches the fab to remove mode.
                                    ParseCloud.callFunctionInBackground(getResources().getString(R.string.AddBuy), params, new FunctionCallback<List<ParseObject>>() {
                                        public void done(List<ParseObject> list, ParseException e) {
                                            if (e != null) {
                                                MyCode.alert(e.getMessage(),WantBuyActivity.this);
                                                fab.setVisibility(View.VISIBLE);
                                            } else {
                                                displayMonets();
                                                setResult(RESULT_OK);
                                            }
                                        }
                                    });
                                    // RESULT_OK is set as soon as the request is dispatched,
                                    // before its outcome is known, and set again in the success
                                    // callback.
                                    setResult(RESULT_OK);
                                } catch (Throwable e) {
                                    Toast.makeText(WantBuyActivity.this, getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG).show();
                                    fab.setVisibility(View.VISIBLE);
                                }
                            } else {
                                MyCode.alert(getResources().getString(R.string.msgpodpiska),WantBuyActivity.this);
                                fab.setVisibility(View.VISIBLE);
                            }

                        } else fab.setVisibility(View.VISIBLE);
                    } else {
                        // Removal mode sends only the coin id and UID, so the server is left to
                        // find the user's entry for this coin.
                        final HashMap<String, Object> params = new HashMap<>();
                        params.put("idMonet", id_monet);
                        params.put("UID", mAuth.getCurrentUser().getUid());
                        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
                                DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
                        ParseCloud.callFunctionInBackground(getResources().getString(R.string.DelBuy), params, new FunctionCallback<List<
                                ParseObject>>() {
                            public void done(List<ParseObject> list, ParseException e) {
                                if (e != null) {
                                    MyCode.alert(e.getMessage(),WantBuyActivity.this);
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
     * Applies the status set by displayMonets. In remove mode the fab shows bminus and the price,
     * comment and badge controls are hidden. In add mode they are shown with the bfloat icon. The
     * status assignments only restate the value already held.
     */
    private void ShowUI() {

        fab.setVisibility(View.VISIBLE);
        if (status) {
            fab.setImageResource(R.drawable.bminus);
            input.setVisibility(View.INVISIBLE);
            inputcomment.setVisibility(View.GONE);
            t_price.setVisibility(View.INVISIBLE);
            imagequlity.setVisibility(View.INVISIBLE);
            status = true;
        } else {
            fab.setImageResource(R.drawable.bfloat);
            input.setVisibility(View.VISIBLE);
            inputcomment.setVisibility(View.VISIBLE);
            t_price.setVisibility(View.VISIBLE);
            imagequlity.setVisibility(View.VISIBLE);
            status = false;
        }

    }

    /**
     * Asks the CheckSubscriptionsSeller function whether this UID has a subscription. On success
     * it stores the answer and loads the list. On error it only shows an alert, so displayMonets
     * is not reached and the fab, hidden since onCreate, stays hidden.
     */
    private void GiveSubscription() {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("UID", mAuth.getCurrentUser().getUid());
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
                DeCode.GetKey(getString(R.string.TrueKey),
                        getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.CheckSubscriptionsSeller), params, new FunctionCallback<Boolean>() {
            public void done(Boolean result, ParseException e) {
                if (e != null) {
                    MyCode.alert(e.getMessage(),WantBuyActivity.this);
                } else {
                    // Unboxing the Boolean result into the primitive field.
                    podpiska = result;
                    displayMonets();
                }
            }
        });

    }

    /**
     * Fetches every buy request for id_monet from GetBuyMonet behind a blocking spinner. Nothing
     * happens when no user is signed in.
     */
    private void displayMonets() {
        if (mAuth.getCurrentUser() != null) {
            //отображение окна с ожиданием


            final ProgressDialog WaitingDialog = new ProgressDialog(this, R.style.MyAlertDialog);

            WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
            // The spinner cannot be dismissed by the user; only the callback below closes it.
            WaitingDialog.setCancelable(false);
            WaitingDialog.show();

            final HashMap<String, Object> params = new HashMap<>();
            params.put("idMonet", id_monet);

            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
                    DeCode.GetKey(getString(R.string.TrueKey),
                            getString(R.string.default_web_client_id).substring(4, 14))));
            ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetBuyMonet), params, new FunctionCallback<List<ParseObject>>() {
                public void done(List<ParseObject> result, ParseException e) {

                    // Closed before the result is looked at, so an error or a null result does not
                    // leave the screen blocked.
                    if (WaitingDialog != null && WaitingDialog.isShowing()) {


                        WaitingDialog.dismiss();
                    }


                    if (e != null) {
                        MyCode.alert(e.getMessage(),WantBuyActivity.this);
                        // After a failed fetch the fab is hidden, so no add or remove can be
                        // attempted on a stale status.
                        fab.setVisibility(View.INVISIBLE);
                    } else {
                        // A null result changes nothing: the old rows, status and visibility stay
                        // as they were.
                        if (result != null) {
                            // The list and status are reset before rebuilding, so an entry the
                            // user deleted no longer leaves status true.
                            DisplayMonet_list.clear();
                            status = false;
                            for (ParseObject ob : result) {
                                // Entries without a Certified_TO object are skipped entirely. They
                                // neither appear in the list nor count toward status.
                                if(ob.getParseObject("Certified_TO")!=null) {
                                    DisplayMonet mm = new DisplayMonet();
                                    // Missing name, city and photo become "" so that getView can
                                    // call equals on them without null checks.
                                    mm.messageUser = ob.getParseObject("Certified_TO").getString("displayname");
                                    if (mm.messageUser == null) {
                                        mm.messageUser = "";
                                    }
                                    mm.messageCountry = ob.getParseObject("Certified_TO").getString("city");
                                    if (mm.messageCountry == null) {
                                        mm.messageCountry = "";
                                    }
                                    mm.messageFoto = ob.getParseObject("Certified_TO").getString("img");
                                    if (mm.messageFoto == null) {
                                        mm.messageFoto = "";
                                    }
                                    mm.messageUid = ob.getString(getResources().getString(R.string.UID));
                                    // One matching entry is enough to put the screen in remove
                                    // mode.
                                    if (mm.messageUid.equals(mAuth.getCurrentUser().getUid())) {
                                        status = true;
                                    }
                                    // A missing timestamp is stored as 0, which getView formats as
                                    // the epoch date.
                                    Date dd = ob.getDate(WantBuyActivity.this.getResources().getString(R.string.Time));
                                    if (dd == null) {
                                        mm.messageTime = 0;
                                    } else {
                                        mm.messageTime = dd.getTime();
                                    }

                                    // getInt reads a missing field as 0.
                                    Integer entry_qulity=ob.getInt("Qulity");
                                    if (entry_qulity == null) {
                                        mm.Qulity = 0;
                                    } else {
                                        mm.Qulity = entry_qulity;
                                    }

                                    mm.messageComment = ob.getString("Comment");
                                    if (mm.messageComment == null) {
                                        mm.messageComment = "";
                                    }

                                    // As with Qulity, getInt yields 0 for a missing field, and
                                    // that 0 is shown as the price.
                                    Integer entry_price=ob.getInt("Price");
                                    if (entry_price == null) {
                                        mm.messagePrice = 0;
                                    } else {
                                        mm.messagePrice = entry_price;
                                    }

                                    DisplayMonet_list.add(mm);
                                }
                            }
                            // Runs after the loop so that status reflects the whole result before
                            // the controls are switched.
                            ShowUI();
                            if (mAdapter != null) mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }


    }

    /**
     * Opens AddQualityActivity with the current grade and the coin name so the user can pick a new
     * grade.
     */
    public void ClickQulity(View view) {
        Intent myIntent = new Intent(this, AddQualityActivity.class);
        myIntent.putExtra("an.osintsev.germany.quality", qulity);
        myIntent.putExtra("an.osintsev.germany.name_monet", info_name);
        // SetQulity_REQUEST_CODE is matched in onActivityResult.
        this.startActivityForResult(myIntent, MyCode.SetQulity_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new grade is accepted only when the picker returns result code 10 for the SetQulity
        // request, and the badge is redrawn from it. A missing extra gives 0, which shows q_zero.
        if (resultCode == 10) {
            if (requestCode == MyCode.SetQulity_REQUEST_CODE) {
                if (data != null) {
                    qulity = data.getIntExtra("an.osintsev.germany.quality", 0);
                    switch (qulity) {
                        case 1:
                            imagequlity.setImageResource(R.drawable.q_g);
                            break;
                        case 2:
                            imagequlity.setImageResource(R.drawable.q_vg);
                            break;
                        case 3:
                            imagequlity.setImageResource(R.drawable.q_f);
                            break;
                        case 4:
                            imagequlity.setImageResource(R.drawable.q_vf);
                            break;
                        case 5:
                            imagequlity.setImageResource(R.drawable.q_xf);
                            break;
                        case 6:
                            imagequlity.setImageResource(R.drawable.q_au);
                            break;
                        case 7:
                            imagequlity.setImageResource(R.drawable.q_unc);
                            break;
                        case 8:
                            imagequlity.setImageResource(R.drawable.q_bu);
                            break;
                        case 9:
                            imagequlity.setImageResource(R.drawable.q_proof);
                            break;
                        default:
                            imagequlity.setImageResource(R.drawable.q_zero);
                            break;
                    }

                }
            }
        }
        // When request code 11030 comes back, with any result code, the subscription is checked
        // again and, on success, the list is reloaded.
        if (requestCode == 11030) {
            GiveSubscription();
        }

    }






    /**
     * Caches the row views found once per inflated row, so that recycled rows skip findViewById.
     */
    static class ViewHolderBuy {
        ImageView image;
        TextView messageText;
        TextView messageUser;
        TextView messageTime;
        TextView messagePrice;
        TextView messageComment;
        RelativeLayout liner;
    }

    /**
     * Builds rows straight from the outer DisplayMonet_list, so notifyDataSetChanged must follow
     * any change to that list.
     */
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
            // Returns the position itself, not the row data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderBuy holder;
            if (convertView == null) {
                // Inflated with a null parent, so layout params from the row's root are not
                // applied.
                convertView = mLayoutInflater.inflate(R.layout.wantbuy, null);
                holder = new ViewHolderBuy();
                holder.messageText = (TextView) convertView
                        .findViewById(R.id.message_text);
                holder.messageUser = (TextView) convertView
                        .findViewById(R.id.message_user);
                holder.messageTime = (TextView) convertView
                        .findViewById(R.id.message_time);
                holder.messagePrice = (TextView) convertView
                        .findViewById(R.id.info_price);
                holder.messageComment = (TextView) convertView
                        .findViewById(R.id.message_comment);
                holder.image = (ImageView) convertView.findViewById(R.id.fotouser);
                holder.liner=(RelativeLayout)convertView.findViewById(R.id.main);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderBuy) convertView.getTag();
            }
            // Reverses the order: with 3 entries, position 0 shows index 2, the last one received,
            // and position 2 shows index 0.
            int i=getCount()-position-1;

            // The current user's own request is tinted Blue and every other row White. Both
            // branches set a colour, so a recycled row never keeps the wrong one.
            if(mAuth.getCurrentUser().getUid().equals(DisplayMonet_list.get(i).messageUid))
            {
                holder.liner.setBackgroundColor(getResources().getColor(R.color.Blue));
            }else{
                holder.liner.setBackgroundColor(getResources().getColor(R.color.White));
            }
            // A non-empty photo URL is loaded by Picasso, fitted and cropped circular, with
            // deffoto on error. An empty one shows deffoto directly, which also clears a recycled
            // row's old photo.
            if (!DisplayMonet_list.get(i).messageFoto.equals("")) {
                Picasso.get().load(DisplayMonet_list.get(i).messageFoto)
                        .fit()
                        .error(R.drawable.deffoto)
                        .transform(new CircularTransformation(0))
                                .into(holder.image);

            }else {
                holder.image.setImageResource(R.drawable.deffoto);
            }
            // The user view shows the city, and the text view shows the display name.
            holder.messageUser.setText(DisplayMonet_list.get(i).messageCountry);
            holder.messageText.setText(DisplayMonet_list.get(i).messageUser);
            // An empty comment hides its view. A non-empty one is shown, and web URLs in it become
            // clickable links.
            if(DisplayMonet_list.get(i).messageComment.equals(""))
                holder.messageComment.setVisibility(View.GONE);
            else{
                holder.messageComment.setVisibility(View.VISIBLE);
                holder.messageComment.setText(DisplayMonet_list.get(i).messageComment);
                Linkify.addLinks(holder.messageComment,Linkify.WEB_URLS);

            }
            // The price is cast to int, dropping any fraction.
            holder.messagePrice.setText(getResources().getString(R.string.str_price)+" "+Integer.toString((int)DisplayMonet_list.get(i).messagePrice));
            // The time is formatted as day-month-year with a 24-hour clock, where "kk" gives hours
            // 01 to 24.
            holder.messageTime.setText(android.text.format.DateFormat.format("dd-MM-yyyy (kk:mm:ss)", DisplayMonet_list.get(i).messageTime));
            // Looked up on every call rather than held in ViewHolderBuy.
            ImageView quality_image = (ImageView) convertView.findViewById(R.id.iQuality);
            quality_image.setVisibility(View.VISIBLE);
            switch (DisplayMonet_list.get(i).Qulity) {
                case 1:
                    quality_image.setImageResource(R.drawable.q_g);
                    break;
                case 2:
                    quality_image.setImageResource(R.drawable.q_vg);
                    break;
                case 3:
                    quality_image.setImageResource(R.drawable.q_f);
                    break;
                case 4:
                    quality_image.setImageResource(R.drawable.q_vf);
                    break;
                case 5:
                    quality_image.setImageResource(R.drawable.q_xf);
                    break;
                case 6:
                    quality_image.setImageResource(R.drawable.q_au);
                    break;
                case 7:
                    quality_image.setImageResource(R.drawable.q_unc);
                    break;
                case 8:
                    quality_image.setImageResource(R.drawable.q_bu);
                    break;
                case 9:
                    quality_image.setImageResource(R.drawable.q_proof);
                    break;
                // In the list, a grade of 0 or out of range hides the badge, where the header
                // would show q_zero instead. The badge is made visible again above, so recycled
                // rows reset correctly.
                default:
                    quality_image.setVisibility(View.INVISIBLE);

                    break;
            }
            return convertView;
        }
    }
}
