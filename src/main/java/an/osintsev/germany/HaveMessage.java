/*
 * Holds one coin message as a plain data object: the coin's numeric id, its name, year and mint,
 * section, picture address, the sender's email, a comment, a price and a creation time. Callers
 * either fill it through the full constructor or create it empty and set each field through the
 * matching setter.
 */
package an.osintsev.germany;

import java.util.Date;

public class HaveMessage
{

    private int idmonet;
    private long messageTime;
    private String messageNameMonet;
    private String messageYearMint;
    private String messageRazdel;
    private String messagePic;
    private String messageEmail;
    private String messageComment;
    private float messagePrice;

    /**
     * Empty instance for filling through setters: the string fields stay null and the id and time
     * stay 0 until set.
     */
    public HaveMessage(){
        messagePrice = 0;
    }

    public HaveMessage(int IDmonet, String nameMonet, String yearMint, String razdel, String urlpic, String comment, float Price, String Email)
    {
        idmonet = IDmonet;
        messageNameMonet = nameMonet;
        messageYearMint = yearMint;
        messageRazdel = razdel;
        messagePic = urlpic;
        messageComment = comment;
        messagePrice = Price;
        // The time is stamped at construction in milliseconds since the epoch, so two objects
        // built one second apart differ by about 1000.
        messageTime = new Date().getTime();
        messageEmail = Email;
    }

    public String getmessageNameMonet() {
        return messageNameMonet;
    }
    public void setmessageNameMonet(String NameMonet) {
        messageNameMonet = NameMonet;
    }

    public String getMessageYearMint() {
        return messageYearMint;
    }
    public void setmessageYearMint(String YearMint) {
        messageYearMint = YearMint;
    }

    public String getmessageRazdel() {
        return messageRazdel;
    }
    public void setmessageRazdel(String Razdel) {
        messageRazdel = Razdel;
    }

    public void setmessagePic(String buff) {
        messagePic = buff;
    }
    public String getmessagePic() { return messagePic; }

    public long getMessageTime() { return messageTime; }
    /**
     * Overrides the construction stamp as given, with no check on its value.
     */
    public void setMessageTime(long time) { messageTime = time; }

    public String getmessageEmail() {
        return messageEmail;
    }
    public void setmessageEmail(String Email) {
        messageEmail = Email;
    }

    public int getidMonet() { return idmonet; }
    public void setidMonet(int IDm) { idmonet = IDm; }

    public float getmessagePrice() { return messagePrice; }
    public void setmessagePrice(float Price) { messagePrice = Price; }

    public String getmessageComment() {
        return messageComment;
    }
    public void setmessageComment(String Comment) {
        messageComment = Comment;
    }

}
