// Stand-in for an unidentified library, known here only by its shortened names (w.a.a.*; not found
// among the libraries the app names): the look of the page indicator w.a.a.b draws on the app's guide
// pager. k(color) sets the colour of the current page's dot; the other dots are the same colour, fainter.
package w.a.a.d;

public class a {
    public int selectedColor = 0xFF000000;

    public a k(int color) {
        this.selectedColor = color;
        return this;
    }
}
