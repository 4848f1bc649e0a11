/*
 * Shows a foldable list of option rows built from a config item's children, each with a selected
 * or unselected icon. Clicking a clickable row opens a text-input dialog for type 1 items and an
 * on/off switch dialog for any other type. On confirm the new value is written back to the item,
 * persisted through ConfigStore only when it changed, and the row icon is redrawn. The static
 * helpers let the nested listener classes reach the fold view's context, pair builder and
 * selection check. refresh swaps in a new model and rebuilds the rows, while fold changes are
 * recorded on the model.
 */
package app.config.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.tools.R;
import com.bytedance.tools.ui.view.FoldSpinnerView;

import app.dialog.CommonDialog;
import app.dialog.SwitchDialog;
import app.dialog.TextInputDialog;

import app.tools.core.model.ConfigItem;
import app.tools.core.data.ConfigStore;

import java.util.ArrayList;
import java.util.List;

public class OptionFoldView extends FoldSpinnerView {

    private Context context;
    /**
     * Parent item whose children become the rows; replaced by refresh.
     */
    private ConfigItem model;

    public OptionFoldView(Context context, String title, ConfigItem model, boolean isFold) {
        super(context, title, isFold);
        this.model = model;
        this.context = context;
        buildItems();
    }


    /**
     * One listener per clickable row; it keeps the row view so the row's icon can be updated after
     * the dialog confirms.
     */
    class OptionClickListener implements View.OnClickListener {
        private final OptionFoldView foldView;
        private final ConfigItem item;
        private final View view;

        public OptionClickListener(OptionFoldView foldView, ConfigItem item, View view) {
            this.foldView = foldView;
            this.item = item;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            CommonDialog dialog;
            if (item.getType() == 1) { //输入框
                // The item's id, not its type, selects which labelled fields the text dialog gets;
                // an id with no matching case yields no fields.
                dialog = new TextInputDialog(getItemContext(foldView));
                ((TextInputDialog) dialog).setItems(createPairs(foldView, item.getId(), item.getValue()));
            } else { //开关项
                // The switch starts on only when the stored value is exactly "1".
                dialog = new SwitchDialog(getItemContext(foldView));
                ((SwitchDialog) dialog).setChecked("1".equals(item.getValue()));

            }
            // Captured before the dialog opens so onConfirm can tell whether the value changed.
            final String oldValue = item.getValue();
            dialog.setDialogTitle(item.getTitle());
            dialog.setListener(new OptionDialogListener(this, dialog, oldValue));
            dialog.show();
        }

        /**
         * Dismisses the dialog on either button, since CommonDialog leaves closing to its
         * listener.
         */
        class OptionDialogListener implements CommonDialog.ButtonListener {

            private final OptionClickListener clickListener;
            private final CommonDialog dialog;
            private final String oldValue;

            OptionDialogListener(OptionClickListener clickListener, CommonDialog dialog, String oldValue) {
                this.clickListener = clickListener;
                this.dialog = dialog;
                this.oldValue = oldValue;

            }

            @Override
            public void onConfirm() {
                if (dialog instanceof SwitchDialog) {
                    // Values are stored as strings, the switch as "1" or "0".
                    clickListener.item.setValue(((SwitchDialog) dialog).isChecked() ? "1" : "0");
                } else if (dialog instanceof TextInputDialog) {
                    clickListener.item.setValue(((TextInputDialog) dialog).collectValues());
                }

                // Unchanged values are neither saved nor redrawn; for example, confirming a switch
                // left at "1" skips the save.
                if (!clickListener.item.getValue().equals(oldValue)) {
                    ConfigStore.save(getItemContext(clickListener.foldView), clickListener.item.getId(), clickListener.item.getValue());
                    if (isSelectedItem(clickListener.foldView, clickListener.item)) {
                        ((ImageView) clickListener.view.findViewById(R.id.tt_item_select_img)).setImageResource(R.drawable.item_select);
                    } else {
                        ((ImageView) clickListener.view.findViewById(R.id.tt_item_select_img)).setImageResource(R.drawable.item_unselect);
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        }


    }

    /**
     * Adds one row per child in list order, then has the fold base class apply the current fold
     * state to the new rows.
     */
    private void buildItems() {
        for (int i = 0; i < model.getChildren().size(); i++) {
            final ConfigItem item = model.getChildren().get(i);
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_text_item_image, this, false);
            TextView title = itemView.findViewById(R.id.item_title);
            title.setText(item.getTitle());

            if (isSelected(item)) {
                ((ImageView) itemView.findViewById(R.id.tt_item_select_img)).setImageResource(R.drawable.item_select);
            } else {
                ((ImageView) itemView.findViewById(R.id.tt_item_select_img)).setImageResource(R.drawable.item_unselect);
            }
            if (item.isClickable()) {
                itemView.setOnClickListener(new OptionClickListener(this, item, itemView));
            } else {
                // Non-clickable rows get no listener, so tapping them does nothing.
                itemView.setOnClickListener(null);
            }
            addView(itemView);
        }
        updateFoldState();
    }

    public static Context getItemContext(OptionFoldView foldView) {
        return foldView.context;
    }


    /**
     * Maps an id to labelled fields prefilled from the stored value. For 8 the value is split on
     * commas: "39.9,116.4" gives Latitude "39.9" and Longitude "116.4", "39.9" leaves Longitude
     * empty, and an empty value leaves both empty. Ids 10, 18 and 13 each give one field holding
     * the whole value.
     */
    private List<Pair<String, String>> buildPairs(int type, String value) {
        List<Pair<String, String>> items = new ArrayList<>();
        switch (type) {
            case 10:
                items.add(new Pair<String, String>("IMEI", value));
                break;
            case 8:
                String latitude = "";
                String longitude = "";
                if (!TextUtils.isEmpty(value)) {
                    String[] split = value.split(",");
                    if (split != null) {
                        if (split.length > 0) {
                            latitude = split[0];
                        }
                        if (split.length > 1) {
                            longitude = split[1];
                        }
                    }
                }
                items.add(new Pair<String, String>("Latitude", latitude));
                items.add(new Pair<String, String>("Longitude", longitude));
                break;
            case 18:
                items.add(new Pair<String, String>("MAC", value));
                break;
            case 13:
                items.add(new Pair<String, String>("OAID", value));
                break;
            default:
                break;
        }

        return items;

    }

    public static List createPairs(OptionFoldView foldView, int type, String value) {
        return foldView.buildPairs(type, value);
    }

    /**
     * Type 0 is selected when the value is "1". Type 1 is selected when any comma-separated part
     * is non-empty and not the text "null": "null,null" and "," give false, while ",5" gives true.
     * Other types are never selected.
     */
    private boolean isSelected(ConfigItem item) {
        if (item.getType() == 0) {
            return "1".equals(item.getValue());
        } else if (item.getType() == 1) {
            String[] data = item.getValue() != null ? item.getValue().split(",") : null;
            if (data == null || data.length == 0) {
                return false;
            }
            for (String x : data) {
                if (!"null".equals(x) && !TextUtils.isEmpty(x)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSelectedItem(OptionFoldView foldView, ConfigItem item) {
        return foldView.isSelected(item);
    }

    @Override
    public void onFoldChanged(boolean isFold) {
        // Stores the fold state on the model so a later refresh with that model can restore it.
        this.model.setFolded(isFold);
    }


    public void refresh(String title, ConfigItem item, boolean isFold) {
        this.model = item;
        setIsFold(isFold);
        setTitleText(title);
        // Keeps the first child and removes the rest from the end backwards, so the remaining
        // indexes stay valid during removal.
        for (int i = getChildCount() - 1; i >= 1; i--) {
            removeView(getChildAt(i));
        }
        buildItems();
    }

}
