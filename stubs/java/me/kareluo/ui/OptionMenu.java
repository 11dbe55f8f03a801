// Stand-in for OptionMenuView (me.kareluo.ui, not served here): one menu entry.
package me.kareluo.ui;

public class OptionMenu {
    private final int id;
    private final CharSequence title;

    public OptionMenu(int id, CharSequence title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }
}
