/*
 * Plain holder for one item's saved count, id, quality, comment and price, defaulting to zero or
 * empty.
 */
package an.osintsev.germany;

class Backup{
	Integer my_count, my_id, my_quality;
	String my_comment, my_price;
	Backup(){
		my_count = 0;
		my_quality = 0;
		my_id = 0;
		my_comment = "";
		my_price = "";
	} 
}
