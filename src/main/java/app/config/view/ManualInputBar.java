/*
 * Lets the user type an aid and cid pair by hand as one choice in a radio group of config options.
 * The superclass constructor calls bind, which inflates the two input fields into the expandable
 * panel and prefills them from the given config. The fixed id set afterwards is what the row's
 * click handler passes to the radio group. isInvalid, getConfigModel and clearInputs each look up
 * the same two fields again on every call.
 */
package app.config.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.bytedance.tools.R;

import app.tools.core.model.RitConfig;

import java.util.List;

public class ManualInputBar extends RadioBarItem {

    /**
     * Used as this row's view id, so the radio group can check this row.
     */
    private final int itemId = 66666699;

    public ManualInputBar(Context context, RadioGroup radioGroup, RitConfig configModel, List<RitConfig> items) {
        super(context, radioGroup, configModel, items);
        setTitle("手动输入");
        setId(itemId);
    }


    @Override
    public void bind(RadioGroup radioGroup, RitConfig configModel, List<RitConfig> items) {
        super.bind(radioGroup, configModel, items);
        // Runs during the superclass constructor, so the fields exist before the constructor body
        // sets the title and id.
        LinearLayout.inflate(getContext(), R.layout.layout_rit_preview_input, expandView);

        EditText aidEt = findViewById(R.id.rit_detail_et_aid);
        EditText cidEt = findViewById(R.id.rit_detail_et_cid);

        if (configModel != null) {
            aidEt.setText(configModel.getAid());
            cidEt.setText(configModel.getCid());
        }
    }

    @Override
    public boolean isInvalid() {
        EditText aidEt = findViewById(R.id.rit_detail_et_aid);
        EditText cidEt = findViewById(R.id.rit_detail_et_cid);

        String aid = aidEt.getText().toString();
        String cid = cidEt.getText().toString();
        // Valid only when both fields hold exactly 16 characters after trimming; for example, 15
        // characters or an empty field makes the row invalid.
        return TextUtils.isEmpty(aid) || TextUtils.isEmpty(cid) || TextUtils.getTrimmedLength(aid) != 16 || TextUtils.getTrimmedLength(cid) != 16;
    }

    public void clearInputs() {
        EditText aidEt = findViewById(R.id.rit_detail_et_aid);
        EditText cidEt = findViewById(R.id.rit_detail_et_cid);
        aidEt.getEditableText().clear();
        cidEt.getEditableText().clear();
    }

    @Override
    public RitConfig getConfigModel() {
        EditText aidEt = findViewById(R.id.rit_detail_et_aid);
        EditText cidEt = findViewById(R.id.rit_detail_et_cid);

        // Builds a new config from the raw field text and replaces the stored one.
        configModel = new RitConfig(aidEt.getText().toString(), cidEt.getText().toString());
        return configModel;
    }

    @Override
    public String getImageMode() {
        // Manual entry has no image mode, so it reports an empty string.
        return "";
    }
}
