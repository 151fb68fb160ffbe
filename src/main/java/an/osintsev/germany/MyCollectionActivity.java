/*
 * Builds a statistics screen for a coin collection from a SQLite catalogue. onCreate reads filter
 * and section preferences, then loops over the enabled sections. For each one it calls fillstat,
 * which overwrites the shared typeCount, itemCount and totalValue fields, and formats them into
 * the text summary before the next call. The same loop builds whereClause, so fillallmonet,
 * fillprice and fillraritet can only run after the loop has closed it. Each fill method opens its
 * own helper and database and releases both through CloseDB in finally.
 */
package an.osintsev.germany;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

public class MyCollectionActivity extends Activity {

    /**
     * Database file name that every fill method passes to ExternalDbOpenHelper.
     */
    private final String DB_NAME= "germany.db";
    /**
     * Private preferences file holding the base path and the exchange-rate string, separate from
     * the default preferences held in sp.
     */
    private final String APP_PREFERENCES = "mysettings";
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    
    SharedPreferences sp;
    private SharedPreferences mSettings;
    
    private TextView nmonet;
    private TextView nprice;
    private TextView rmonet;
    private TextView stat;
    String text;
    /**
     * These three counters are overwritten by each fillstat call and read by onCreate right after
     * it, so their values belong to the most recent section only.
     */
    int typeCount=0;
    int itemCount=0;
    int totalValue=0;
    boolean b_pricerub=false;
    boolean b_check=false;
    boolean b_dvor=true;
    boolean b_coinset=true;
    boolean b_types=true;
    private String whereClause;
    String currencySign="";
    String rateValue="65";
    /**
     * Multiplier applied to catalogue prices; it stays 1 unless rouble pricing is enabled and the
     * stored rate parses.
     */
    float rate=1;
    /**
     * Number of decimal places used when the total price is displayed.
     */
    int scale=1;
    /**
     * 0 selects the two-argument ExternalDbOpenHelper constructor; any other value, including the
     * default -1, selects the three-argument one.
     */
    private int path=-1;
    /**
     * Index order must match both the razdel_style string array and the section-to-id mapping used
     * in onCreate and fillstat.
     */
    final boolean[] sectionEnabled = new boolean[9];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycollection);
      
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        b_check= sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWCHECK), false);
        b_dvor= sp.getBoolean(getString(R.string.APP_PREFERENCES_MINTMARK), true);
        b_coinset= sp.getBoolean(getString(R.string.APP_PREFERENCES_SETCOINS), true);
        b_types= sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPES), true);
       
        nmonet = (TextView)findViewById(R.id.textAllMonetColection);
        nprice = (TextView)findViewById(R.id.textAllPrice);
        rmonet = (TextView)findViewById(R.id.textRaritetMonet);
        
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        
        // The rate is read from the private preferences, but the switch that enables it comes from
        // the default preferences.
        rateValue = mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs));
        b_pricerub = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false);
        // Any parse failure, such as a non-numeric string, falls back to a rate of 1 so prices
        // stay unconverted.
        if (b_pricerub){
            try {
                rate = Float.parseFloat(rateValue);
    		    }
    		    catch(Throwable T) {
    		        rate=1;       
            }
        }
        // Decimal places follow the size of the rate: rate 1 gives 2 places, rate 30 keeps 1, and
        // rate 65 gives 0.
        if (rate<=1){scale=2;}
        if (rate>50){scale=0;}
        sectionEnabled[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_FRG), true);
        sectionEnabled[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GDR), true);
        sectionEnabled[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_OCCUPATION), true);
        sectionEnabled[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_ThirdReich), true);
        sectionEnabled[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_WEIMAR), true);
        sectionEnabled[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_IMPERIA), true);
        sectionEnabled[6] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GermanStates), true);
        sectionEnabled[7] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GermanStatesGold), true);
        sectionEnabled[8] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Danzig), true);
        
        
    	// The dollar sign is shown only when prices are not converted; converted totals carry no
    	// sign.
    	if (!b_pricerub){currencySign="$";}else{currencySign="";}

    	stat = (TextView)findViewById(R.id.textstat);
    	text="\t"+getResources().getString(R.string.fullstat)+"\n\n";
      
    	// Build a filter over all enabled sections; "-1" is a placeholder so each section can be appended with " or "
    	whereClause="(general._id=-1";
    	// Maps the section index to catalogue ids: 0–3 map to themselves, 4 covers ids 4 to 6, and
    	// 5–8 map to index+2. For example, index 6 gives general._id=8. fillstat recomputes the
    	// same mapping.
    	for(int i = 0; i < sectionEnabled.length; i++) {
      	  if (sectionEnabled[i]){
      		  whereClause+=" or ";
      		  if (i<4){whereClause+="general._id="+ Integer.toString(i);}
      		  if (i==4){whereClause+="(general._id>=4 and general._id<=6)";}
      		  if (i==5){whereClause+="general._id=7";}
      		  if (i==6){whereClause+="general._id=8";}
      		  if (i==7){whereClause+="general._id=9";}
      		  if (i==8){whereClause+="general._id=10";}
      		  // fillstat must run before the next line, which reads the counters it has just set.
      		  fillstat(i);
      		  // Each line reads "- section total(rows) / types", using the section title at the
      		  // same index.
      		  text+="- "+getResources().getStringArray(R.array.razdel_style)[i]+"  "+Integer.toString(totalValue)+"("+Integer.toString(itemCount)+") / "+Integer.toString(typeCount)+"\n";
      	  }
        }
    	// If no section is enabled, the clause keeps only the placeholder condition.
    	whereClause+=")";

    	// These three calls depend on whereClause being complete, so they must stay after the
    	// loop.
    	fillallmonet();
        fillprice();
        fillraritet();
      
        stat.setText(text);
}

    public void onClick(View v) {
    	finish();

    }

    
    /**
     * Computes the counters for one section, with n_section using the same indexing as
     * sectionEnabled.
     */
    private void fillstat(int n_section){
    	String sec="";
		String quer="";
		String pokaz="";
		String myshowdvor="";
		String mycoinset="";
    	try{
        if (path==0){dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
          }   else {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);} 
    	database =  dbOpenHelper.openDataBase();
    	
    	
    	// Each disabled preference narrows the rows: only pokaz=1 when unchecked coins are hidden,
    	// only show=1 when mint marks are hidden, and only raritet<3 when sets are excluded.
    	if (!b_check){pokaz=" and pokaz=1 ";}
        if (!b_dvor){myshowdvor=" and show=1";}
        if (!b_coinset){mycoinset=" and raritet<3";}
        
        if (n_section<4){sec="general._id="+ Integer.toString(n_section);}
		if (n_section==4){sec="(general._id>=4 and general._id<=6)";}
		if (n_section>=5){sec="general._id="+ Integer.toString(n_section+2);}
    	// With b_types, every matching row counts. Otherwise rows are grouped by krauze and
    	// typeCount is the number of groups. The grouped queries apply only the pokaz filter.
    	if (b_types){
		quer="select count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where "+sec+myshowdvor+pokaz+mycoinset;
        Cursor cursor = database.rawQuery(quer, null);
        // The count query yields a single row, so the loop assigns it once.
        while(cursor.moveToNext()){typeCount = cursor.getInt(0);}
        cursor.close();
        } else{
	        quer="select monets._id from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where "+sec+pokaz+"  GROUP BY monets.krauze having min(monets.price)";
	        Cursor cursor = database.rawQuery(quer, null);
	        typeCount = cursor.getCount();
	        cursor.close();
        }
        
		if (b_types){
		// totalValue sums the value column and itemCount counts rows with value>0. For example,
		// rows with values 2, 1 and 0 give 3 and 2.
		quer="select sum(monets.value),count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where "+sec+" and monets.value>0"+myshowdvor+pokaz+mycoinset;
        Cursor cursor = database.rawQuery(quer, null);
       
        while(cursor.moveToNext()){
        	totalValue = cursor.getInt(0);
        	itemCount = cursor.getInt(1);
         }
          cursor.close();
        } else {
        	// Grouped mode: itemCount is the number of krauze groups that contain a row with
        	// value>0.
        	quer="select monets._id from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where monets.value>0 and "+sec+pokaz+"  GROUP BY monets.krauze having min(monets.price)";
	        Cursor cursor = database.rawQuery(quer, null);
	        itemCount = cursor.getCount();
	        cursor.close();
	        
	        quer="select monets.value from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where monets.value>0 and "+sec+pokaz+"  GROUP BY monets.krauze having min(monets.price)";
	        cursor = database.rawQuery(quer, null);
	        // Reset is needed because the field still holds the previous section's total.
	        totalValue=0;
	        while(cursor.moveToNext()){
	        	totalValue = totalValue +cursor.getInt(0);
	         }
	        cursor.close();        	
        }

       } catch(Throwable t) {
			 // Any failure is reported as a toast, and the counters keep whatever values they
			 // already had.
			 Toast.makeText(this, 				
			  getString(R.string.errdb)+	t.toString(), 			
			  Toast.LENGTH_LONG).show(); 
							  
		 }
			
            finally {
        	// Runs on success and on failure, so each call leaves no open database behind.
        	CloseDB();
        }

  }
    /**
     * Totals the value column across all enabled sections using whereClause, without the pokaz,
     * show or raritet filters that fillstat applies.
     */
    private void fillallmonet(){
    	String quer="";
     	try{
     	if (path==0){dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
         }   else {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);} 
	 	database =  dbOpenHelper.openDataBase();
	 	int value=0;
	 	int c_value=0;
	 	if (b_types){
		quer="select sum(monets.value),count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where "+whereClause+" and monets.value>0";
	    Cursor cursor = database.rawQuery(quer, null);
	 
	    while(cursor.moveToNext()){
	    	value = cursor.getInt(0);
	    	c_value = cursor.getInt(1);
	     }
	      cursor.close();
	      } else {
	         quer="select monets._id from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where monets.value>0 and "+whereClause+"  GROUP BY monets.krauze having min(monets.price)";
	        Cursor cursor = database.rawQuery(quer, null);
	        c_value = cursor.getCount();
	        cursor.close();
	        
	        quer="select monets.value from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where monets.value>0 and "+whereClause+"  GROUP BY monets.krauze having min(monets.price)";
	        cursor = database.rawQuery(quer, null);
	        value=0;
	        while(cursor.moveToNext()){
	        	value = value +cursor.getInt(0);
	         }
	        cursor.close();        	
	      }
	     // Shown as "label: total(rows)", the same shape as the per-section figures.
	     nmonet.setText(getResources().getString(R.string.monetcollection)+": "+Integer.toString(value)+"("+Integer.toString(c_value)+")");
	     
        } catch(Throwable t) {
			 Toast.makeText(this, 				
			  getString(R.string.errdb)+	t.toString(), 			
			  Toast.LENGTH_LONG).show(); 
							  
		 }
			
          finally {
        	CloseDB();
          }
     	 
    }
    /**
     * Sums the value column of raritet=2 rows across the enabled sections and hides the label when
     * that sum is 0.
     */
    private void fillraritet(){
      	String quer="";
      	try{
      	if (path==0){dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
          }   else {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);} 
 	 	database =  dbOpenHelper.openDataBase();
 	 	
    	quer="select sum(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where "+whereClause+" and monets.raritet=2";
        Cursor cursor = database.rawQuery(quer, null);
        int value=0;
        while(cursor.moveToNext()){value = cursor.getInt(0);}
        cursor.close();
        rmonet.setText(getResources().getString(R.string.rarmonet)+": "+Integer.toString(value));
        if (value==0){rmonet.setVisibility(View.GONE);}else{rmonet.setVisibility(View.VISIBLE);}
     
         } catch(Throwable t) {
			 Toast.makeText(this, 				
			  getString(R.string.errdb)+	t.toString(), 			
			  Toast.LENGTH_LONG).show(); 
							  
		 }
			
         finally {
        	CloseDB();
         }
      }
  
    
    /**
     * Estimates the collection's worth from rows with value>0, excluding raritet=2 rows, which
     * fillraritet reports separately. Appending "and" directly to whereClause works because the
     * clause ends with ")".
     */
    private void fillprice(){
    	 Cursor cursor=null;
    	 String q="";
      	 try{
      	 if (path==0){dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
          }   else {dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);} 
       	 database =  dbOpenHelper.openDataBase();
         double itobb=0;
         
		 if (b_types){q="select monets.nominal,monets.price,monets.value,monets.id_subgeneral,monets.quality,monets._id,monets.myprice,monets.raritet from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where "+whereClause+"and monets.raritet!=2 and monets.value>0";
			     cursor = database.rawQuery(q, null);
		 } else{ q="select monets.nominal,monets.price,monets.value,monets.id_subgeneral,monets.quality,monets._id,monets.myprice,monets.raritet from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where "+whereClause+"and monets.raritet!=2 and monets.value>0  GROUP BY monets.krauze having min(monets.price)";
				cursor = database.rawQuery(q, null);	
		 }
         
         // The user's own price takes precedence over the catalogue price
         while(cursor.moveToNext()){
       	     // A non-empty myprice is used as is, without the exchange rate or quality multiplier.
       	     // Otherwise a catalogue price of "0" or an empty one contributes nothing.
       	     if (!cursor.getString(6).equals("")){
       	    	 // value acts as a quantity: value 3 with myprice "2.5" adds 7.5.
       	    	 itobb = itobb+(cursor.getInt(2))*(Float.parseFloat(cursor.getString(6)));             		
       	     } else{
       	         if (!cursor.getString(1).equals("0")&&!cursor.getString(1).equals("")){
       	        	 // Example: price "10", quality 3 and rate 1 make GetPrice return "6.0", and
       	        	 // value 2 then adds 12.
       	        	 itobb = itobb+(cursor.getInt(2))*(Float.parseFloat(GetPrice(cursor.getString(1),cursor.getInt(4),cursor.getInt(7))));
       	        }
       	     }
         }
          
        cursor.close();
        // The double total is rounded half-up to scale places; for example, 12.345 with scale 2
        // shows as 12.35.
        nprice.setText(getResources().getString(R.string.statprice)+": "+ new BigDecimal(itobb).setScale(scale, BigDecimal.ROUND_HALF_UP)+" "+currencySign);
        
    } catch(Throwable t) {
		 Toast.makeText(this, 				
		  getString(R.string.errdb)+	t.toString(), 			
		  Toast.LENGTH_LONG).show(); 
						  
	 }		
    finally {
      // Closing here also covers the case where parsing throws inside the loop and the close above
      // is skipped.
      if (cursor!=null) cursor.close();
      CloseDB();
    }
     
  }

   // Price adjusted by the exchange rate and a multiplier for the coin's quality grade
   private String GetPrice(String price, int qua, int raritet) {
    	if (price.equals("")) {
			return null;
		}
      	
        String rez="";
		if (raritet!=3){
			switch (qua){
			      case 1: 
				  // The double literal widens the product, so it is cast back to float before
				  // formatting.
				  rez=Float.toString((float)(Float.parseFloat(price)*rate*0.2));
				  break;
			      case 2: 
				  rez=Float.toString((float)(Float.parseFloat(price)*rate*0.4));
				  break;
			      case 3: 
				  rez=Float.toString((float)(Float.parseFloat(price)*rate*0.6));
				  break;
			      case 4: 
				  rez=Float.toString(Float.parseFloat(price)*rate);
				  break;
			      case 5: 
				  rez=Float.toString((float)(Float.parseFloat(price)*rate*2.5));
				  break;
			      case 6: 
				  rez=Float.toString(Float.parseFloat(price)*rate*3f);
				  break;
			      case 7: 
				  rez=Float.toString(Float.parseFloat(price)*rate*4f);
				  break;
			      case 8: 
				  rez=Float.toString(Float.parseFloat(price)*rate*4f);
				  break;
			      case 9: 
				  rez=Float.toString(Float.parseFloat(price)*rate*4f);
				  break;
			      default:  				   
			    	  rez=Float.toString(Float.parseFloat(price)*rate);
					break;
				}
		} else{
				rez=Float.toString(Float.parseFloat(price)*rate);
			}
		
		return  rez;
    }
    /**
     * Setting both fields to null makes repeated calls harmless and makes the next fill method
     * build a fresh helper.
     */
    public void CloseDB(){
        if(database != null){
        	database.close();
        	database = null;
         	}
         if(dbOpenHelper != null){
        	dbOpenHelper.close();
        	dbOpenHelper = null;
         	}
    }
    

}
