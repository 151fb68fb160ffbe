/*
 * Unlocks the full version through an activation code tied to a per-user ID. onCreate loads the
 * stored ID from the "mysettings" preferences; when none is stored it launches a Google account
 * picker with request 11001. onActivityResult then stores the account name, or a short code built
 * from the device serial and ANDROID_ID when no name comes back. The OK button runs buybuy, which
 * compares a non-empty entry with a code derived from the ID through md, md5 and GetCode and, on a
 * match, sets the "typemozg" flag to true; the activity closes in either case.
 */
package an.osintsev.germany;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BuyActivity extends Activity {

	/**
	 * The preference key names are final instance fields, so they must be assigned here in the
	 * constructor.
	 */
	public BuyActivity(){
    APP_PREFERENCES = "mysettings";
		APP_PREFERENCES_TYPEMOZG = "typemozg";
		APP_PREFERENCES_MYID = "myid";
		setid = "";
	}
	
	private SharedPreferences mSettings;
	private final String APP_PREFERENCES;
	private final String APP_PREFERENCES_TYPEMOZG;
	private final String APP_PREFERENCES_MYID;
	private String setid;
	
	private static final String text = "	Способы оплаты: Сбербанк, WebMoney, Монета, Яндекс.Деньги, PayPal, QIWI(доступно из любого терминала), оплата телефона.\n"+
	                 "	Стоимость полной версии: 100 рублей.\n"+
                   "	1. Отправить ваш ID (если несколько устройств, то список, максимум 3 устройства на одну покупку) на почту:\n"+ 
	                 "	 shop@mail.example (можно выслать скриншот на котором виден ID), в письме указать название программы и способ оплаты.\n"+
                   "	2. Получить платежные реквизиты по выбранному способу, оплатить.\n"+
                   "	3. После оплаты (в течении суток) вам будет выслан код активации для вашего устройства.\n"+
                   "	4. Ввести полученный код в поле 'Код активации'.";

	private static final String textnew = "	Если у вас нет возможности перейти на полную версию через Google Play, Вы можете сделать это через код активации.\n"+
	                                      "	Подробную инструкцию можно получить написав на почту:\n"+
                                        "	 shop@mail.example , в письме указать название программы и ваш ID (который указан на этой странице сверху синим цветом).";
	
	private TextView TID;
	TextView t_buy;
	        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		// Keeps the soft keyboard closed when the screen opens, even though it holds the code
		// field.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);	
		setid = mSettings.getString(APP_PREFERENCES_MYID, "");
		
		TID = (TextView)findViewById(R.id.textID);
		e_code = (EditText)findViewById(R.id.e_KOD); 
		t_buy = (TextView)findViewById(R.id.textBuy);
		
		t_buy.setText(textnew);
		
		Linkify.addLinks(t_buy,Linkify.EMAIL_ADDRESSES);
		
    if (setid.equals("")){
    	
  		// If building or starting the picker throws, the fallback ID is made and saved at once, so
  		// a stored ID exists before the user leaves.
  		try {
  			Intent iAccountPicker = AccountPicker.newChooseAccountIntent(null,null,
  		  new String[] {"com.google"}, true, null, null, null, null);
  			startActivityForResult(iAccountPicker, 11001);
  		} catch (Exception e) {
  			// md5 yields 32 hex characters and GetCode8 keeps indices 0, 4, …, 28, giving an
  			// 8-character ID.
  			my_id = GetCode8(md5(GetID()+GetID4()));
  			SharedPreferences.Editor editor = mSettings.edit();
  			editor.putString(APP_PREFERENCES_MYID, my_id);
				editor.commit();
				TID.setText("Ваш ID: "+my_id);
  		}
    	
  		
    }
    else{
    	my_id = setid;
    	TID.setText("Ваш ID: "+my_id);
    }
    
		// When the picker was launched, my_id is not set yet here; onActivityResult rewrites this
		// text once the pick returns.
		TID.setText("Ваш ID: "+my_id);
	}

	/**
	 * Lets the user pick an account again; the result overwrites the stored ID in
	 * onActivityResult.
	 */
	public void button_Click_id(View v) {
  	try{  		
  		Intent iAccountPicker = AccountPicker.newChooseAccountIntent(null,null,
      new String[] {"com.google"}, true, null, null, null, null);
  		startActivityForResult(iAccountPicker, 11001);
  	}catch(Exception e){  		
  		Toast.makeText(this, "Выбор аккаунта не возможен!", Toast.LENGTH_LONG).show();
  		my_id = GetCode8(md5(GetID()+GetID4()));
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString(APP_PREFERENCES_MYID, my_id);
			editor.commit();
  		TID.setText("Ваш ID: "+my_id);  		
  	}	
	}
	
	protected void onActivityResult(int requestCode,int resultCode, Intent data){
		
		if (requestCode == 11001){
		   // A cancelled pick or missing data falls through to the device-derived ID.
		   if ((resultCode == RESULT_OK) && (data != null)){
			   String AN = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				 
				 if (AN == null){
					  my_id = GetCode8(md5(GetID()+GetID4()));				  
				} else {
					  my_id = MyCode.Lower(AN);
				}
				 
			} else {
				my_id = GetCode8(md5(GetID()+GetID4()));
			}
			 
			// Every stored ID, picked or derived, passes through MyCode.Lower before being saved.
			my_id = MyCode.Lower(my_id);
      SharedPreferences.Editor editor = mSettings.edit();
			editor.putString(APP_PREFERENCES_MYID, my_id);
			editor.commit();
		 
			TID.setText("Ваш ID: "+my_id);
		}
	}
	
	/**
	 * Reads the ro.serialno system property through reflection; any failure is ignored, and a null
	 * or empty result becomes "emulator".
	 */
	public String GetID(){
		 String serial = null;
		 try {
		   Class<?> c = Class.forName("android.os.SystemProperties");
		   Method get = c.getMethod("get", String.class);
		
		   serial = (String) get.invoke(c, "ro.serialno");
		 }
		 catch (Exception ignored) {
		
		 }	
		
		 if (TextUtils.isEmpty(serial)){
			 serial = "emulator";
		 }
		
		 return serial;
	}
	
	/**
	 * Sums each Build string's length mod 10 over 13 fields, so the result is 0 to 117; for
	 * example, a BRAND of length 6 adds 6. Any exception leaves an empty string.
	 */
	public String GetID3(){
		String ttt = "";
		try{
			ttt = Integer.toString(Build.BOARD.length()%10+ Build.BRAND.length()%10+
				   Build.CPU_ABI.length()%10+ Build.DEVICE.length()%10+
				   Build.DISPLAY.length()%10+ Build.HOST.length()%10+
				   Build.ID.length()%10+ Build.MANUFACTURER.length()%10+
				   Build.MODEL.length()%10+ Build.PRODUCT.length()%10+
				   Build.TAGS.length()%10+ Build.TYPE.length()%10+
				   Build.USER.length()%10); 	
		}catch (Exception ignored) {}
		
		return ttt;
	}

  public String GetID4(){
		String m_szDevIDShort = "";
		try{
			// Any exception leaves the empty string, so the ID still builds from the serial alone.
			m_szDevIDShort = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Exception ignored) {}
			
		return m_szDevIDShort;
  }	
  
	
	public void button_Click(View v) {
		switch (v.getId()) {
		case R.id.buy_ok:
      buybuy();
			break;
		case R.id.buy_cancel:
			finish();
			break;
		}
	}

	EditText e_code;
	
	private String my_code, my_id;
	private String true_code = "";
	
  /**
   * An empty entry skips the check and shows no message, but the activity still closes.
   */
  public void buybuy(){
	  String my = e_code.getText().toString();
	  if (!my.equals("")){
	  	checkcode(); 
	  }
	  finish();
  }
	  
  public void buytrue(){
  // commit writes synchronously, so the flag is stored before the toast and before buybuy finishes
  // the activity.
  SharedPreferences.Editor editor = mSettings.edit();
	editor.putBoolean(APP_PREFERENCES_TYPEMOZG, true);
	editor.commit();
	
  Toast.makeText(this, "Вы перешли на полную версию!", Toast.LENGTH_LONG).show();
	    
  }
  
  public void buyfalse(){
		Toast.makeText(this, "Неверный код", Toast.LENGTH_LONG).show();
	    
  }
  
  public void checkcode(){
  	my_code = e_code.getText().toString();
  	// The expected code is 7 characters: md rotates the ID, md5 gives 32 hex digits, and GetCode
  	// keeps indices 0, 5, …, 30.
  	true_code = GetCode(md5(md(my_id)));
  	
  	// The entry goes through MyCode.Lower and trim before the exact comparison.
  	if (MyCode.Lower(my_code).trim().equals(true_code)) buytrue(); else buyfalse();
  }
  
  private String md(String st) {
  	 int i = 0;
  	 String my_s = "";
  	 // Rotates left by 13 mod length; for "abc", 13 % 3 is 1, giving "bca". An empty string skips
  	 // the loop, so the modulus never divides by zero.
  	 for (i = 0; i < st.length(); i++) my_s = my_s + st.charAt((i+13)%st.length()); 
  	 return my_s;
  }
  
	/**
	 * Returns lowercase hex of the MD5 of the platform-default bytes, two digits per byte with the
	 * high nibble first, or null if MD5 is unavailable.
	 */
	private String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(s.getBytes());
			byte[] digestBytes = digest.digest();
			int digestLength = digestBytes.length;
			StringBuilder stringBuilder = new StringBuilder(digestLength << 1);
			for (int i = 0; i < digestLength; ++i) {
				// Masking before the shift keeps each digit in 0–15 even for negative bytes; for
				// example, 0xF3 gives "f" then "3".
				stringBuilder.append(Character.forDigit((digestBytes[i] & 0xf0) >> 4, 16));
				stringBuilder.append(Character.forDigit(digestBytes[i] & 0x0f, 16));
			}
			return stringBuilder.toString();
		} catch (NoSuchAlgorithmException e) {
		  e.printStackTrace();
		}
		return null;
	}

  /**
   * Keeps characters at indices divisible by 5; with a 32-character input that is 7 characters.
   */
  private String GetCode(String st){
  	String st2 = "";
  	int i;
  	for (i = 0; i < st.length(); i++){
  		 if (i%5 == 0){
  			 st2 = st2+st.charAt(i); 
  	   }
  	}
  	 
  	return st2;
  }

  /**
   * Keeps characters at indices divisible by 4; with a 32-character input that is 8 characters.
   */
  private String GetCode8(String st){
  	String st2 = "";
  	int i;
  	for (i = 0; i < st.length(); i++){
  		 if (i%4 == 0){
  			 st2 = st2+st.charAt(i); 
  	   }
  	}
  	 
  	return st2;
  }

}
