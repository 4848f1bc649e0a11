/*
 * Base row for a radio-style option list: a title, a radio button and an expandable panel that
 * shows only while the row is checked. The constructor inflates the row and calls bind, which
 * subclasses override to add their own content to the panel. Tapping anywhere on the row checks
 * both its button and its id in the shared radio group, so each subclass must give the row a
 * distinct id. Subclasses report validity, the resulting config and an image mode.
 */
package app.config.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bytedance.tools.R;

import app.tools.core.model.RitConfig;

import java.util.List;

public abstract class RadioBarItem extends LinearLayout {


    private TextView titleView;
    private RadioButton radioButton;

    public LinearLayout expandView;

    private RadioGroup radioGroup;

    public RitConfig configModel;

    public List<RitConfig> items;

    public RadioBarItem(Context context, RadioGroup radioGroup, RitConfig configModel, List<RitConfig> items) {
        super(context);
        LinearLayout.inflate(context, R.layout.radio_bar_item, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // bind is overridable, so a subclass version runs here before the subclass's own
        // constructor body and field initializers.
        bind(radioGroup, configModel, items);
    }


    public void bind(RadioGroup radioGroup, RitConfig configModel, List<RitConfig> items) {
        this.radioGroup = radioGroup;
        titleView = findViewById(R.id.radio_bar_title);
        radioButton = findViewById(R.id.radio_bar_button);
        expandView = findViewById(R.id.radio_bar_expand);
        // The panel starts hidden until setChecked(true) is called.
        expandView.setVisibility(GONE);
        this.configModel = configModel;
        this.items = items;

        // Checks the group by this view's id, which identifies the row only once a subclass has
        // called setId.
        setOnClickListener(v -> {
            getRadioButton(RadioBarItem.this).setChecked(true);
            getRadioGroup(RadioBarItem.this).check(RadioBarItem.this.getId());
        });
    }

    public void setChecked(boolean isChecked) {
        // Keeps panel visibility in step with the button, so only the checked row shows its extra
        // inputs.
        expandView.setVisibility(isChecked ? VISIBLE : GONE);
        radioButton.setChecked(isChecked);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public abstract boolean isInvalid();

    public abstract RitConfig getConfigModel();

    public abstract String getImageMode();


    public static RadioButton getRadioButton(RadioBarItem item) {
        return item.radioButton;
    }

    public static RadioGroup getRadioGroup(RadioBarItem item) {
        return item.radioGroup;
    }

}
