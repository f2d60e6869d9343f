/*
 * Holds a year label with have and all counts; the constructor takes have before all.
 */
package inc.numisoft.zlotowki;

public class Year {
    String  year;
    int     all;
    int     have;

    public Year(String tYear, int tHave, int tAll) {
        year = tYear;
        all = tAll;
        have = tHave;
    }
}
