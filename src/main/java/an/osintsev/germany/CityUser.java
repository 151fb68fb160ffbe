/*
 * Plain holder for one user's display name, version and status flags, image, strike count, report
 * time, uID and city, defaulting to zero or empty.
 */
package an.osintsev.germany;

class CityUser {
   String displayname;
   int fullversion, status;
   String img;
   int strike;
   long ReportTime;
   String uID, city;
   CityUser(){ 
     displayname = "";
     fullversion = 0;
     status = 0;
     img = "";
     strike = 0;
     ReportTime = 0;
     uID = "";
     city = "";
  }
}
