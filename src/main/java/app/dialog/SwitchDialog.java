/*
 * On/off dialog whose switch is a two-button radio group in the content layout. setChecked stores
 * the desired state, each show applies it to the group, and isChecked reads the live group.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.bytedance.tools.R;

public class SwitchDialog extends CommonDialog {

    private RadioGroup radioGroup;

    private boolean checked = false;

    public SwitchDialog(Context context) {
        super(context, R.layout.dialog_content_radio_switch_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after the base onCreate has inflated the content layout that holds the group.
        findRadioGroup();
    }

    @Override
    public void show() {
        // The first show creates the dialog, so the group is found before the check below.
        super.show();

        if (radioGroup != null) {
            if (checked) {
                radioGroup.check(R.id.open);
            } else {
                radioGroup.check(R.id.close);
            }
        }
    }


    private void findRadioGroup() {
        radioGroup = findViewById(R.id.radio_group);

    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    public boolean isChecked() {
        // Returns false if the dialog was never shown.
        return radioGroup != null && radioGroup.getCheckedRadioButtonId() == R.id.open;
    }
}
