/*
 * Holds a theme name, a flag value and have/all counts; the constructor takes have before all.
 */
package inc.numisoft.zlotowki;

public class Theme {
    String  name;
    int     flag;
    int     all, have;

    public Theme(String tName, int tFlag, int tHave, int tAll) {
        name = tName;
        flag = tFlag;
        all = tAll;
        have = tHave;
    }
}
