// Stand-in for ConfigStore of Pangle's ad test tools (their core classes, imported by the app's copies of
// the tool screens as app.tools.core.*, are not served here): keeps the value of each tool setting by its
// id, in the app's private preferences.
package app.tools.core.data;

import android.content.Context;

public class ConfigStore {
    private static final String PREFS = "tt_tools_config";

    public static void save(Context context, int id, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(String.valueOf(id), value)
                .apply();
    }
}
