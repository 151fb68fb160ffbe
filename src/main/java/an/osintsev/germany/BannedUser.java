/*
 * Plain holder for a banned user's name, city, adres and link, all starting empty.
 */
package an.osintsev.germany;

class BannedUser {
	String name, city, adres, link;
	BannedUser(){ 
	  name = "";
	  city = "";
	  adres = "";
	  link = "";
  }
}
