package an.osintsev.germany;

// это структура, нечего путать с классом HaveMessage
class HaveUser
{
    int idMonet;
    String NameMonet;
    String YearMint;
    String Razdel;
    String Pic;
    /**
     * Strings start empty, not null; idMonet starts at 0.
     */
    HaveUser()
    {
        idMonet = 0;
        NameMonet = "";
        Pic = "";
        Razdel = "";
        YearMint = "";
    }

}
