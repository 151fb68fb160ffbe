/*
 * Holds one user's report fields with empty or zero defaults and no behavior.
 */
package an.osintsev.germany;

class ReportUser {
    String displayname="";
    int fullversion=0;
    int status=0;
    String img="";
    int strike=0;
    long ReportTime=0;
    String uID="";
    String city="";
    float zvezda=0;
    long report=0;
    double raiting=0;
}
