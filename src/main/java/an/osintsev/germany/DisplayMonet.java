/*
 * Plain mutable holder of one message's fields, with strings defaulting to empty and numbers to
 * zero.
 */
package an.osintsev.germany;

class DisplayMonet {
    String messageCountry = "";
    String messageUser = "";
    String messageEmail = "";
    String messageFoto = "";
    String messageComment = "";
    long messageTime = 0;
    float messagePrice=0;
    String messageUid= "";
    int Qulity=0;
}
