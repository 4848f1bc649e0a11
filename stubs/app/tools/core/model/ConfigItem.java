// Stand-in for ConfigItem of Pangle's ad test tools (their core classes, imported by the app's copies of
// the tool screens as app.tools.core.*, are not served here): one setting of the tool. A group holds its
// settings as children and remembers whether it is folded; a setting has an id, a title, a type (0 switch,
// value "1" on; 1 text input, values joined by commas), its value, and whether it can be edited.
package app.tools.core.model;

import java.util.ArrayList;
import java.util.List;

public class ConfigItem {
    private final int id;
    private final String title;
    private final int type;
    private final boolean clickable;
    private final List<ConfigItem> children = new ArrayList<>();
    private String value;
    private boolean folded;

    public ConfigItem(int id, String title, int type, String value, boolean clickable) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.value = value;
        this.clickable = clickable;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isClickable() {
        return clickable;
    }

    public List<ConfigItem> getChildren() {
        return children;
    }

    public void setFolded(boolean folded) {
        this.folded = folded;
    }
}
