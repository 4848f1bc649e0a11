/*
 * Dialog that shows one labelled text field per label/value pair and joins the edited values into
 * one comma-separated string. Pairs must be given through setItems before the first show, because
 * rows are added only once, in onCreate. collectValues reads the fields in the order they were
 * added.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.tools.R;

import java.util.ArrayList;
import java.util.List;

public class TextInputDialog extends CommonDialog {

    private List<Pair<String, String>> items;

    private List<TextView> inputViews = new ArrayList<>();

    public TextInputDialog(Context context) {
        super(context, R.layout.dialog_content_value_edit_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base class inflates the content layout, which must be a LinearLayout for
        // any rows to appear.
        addInputRows();
    }

    @Override
    public void show() {
        super.show();
    }


    private void addInputRows() {
        if (items != null && !items.isEmpty()) {
            View content = getContentView();
            if (content instanceof LinearLayout) {
                for (Pair<String, String> item : items) {
                    View childView = createInputRow(item.first, item.second);
                    LinearLayout llyt = (LinearLayout) content;
                    llyt.addView(childView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    private View createInputRow(String label, String value) {
        // Inflated without a parent; addInputRows supplies the layout params when it adds the row.
        View childView = LayoutInflater.from(getContext()).inflate(R.layout.layout_input, null);
        TextView lb = childView.findViewById(R.id.label);
        lb.setText(label + ":");
        EditText textView = childView.findViewById(R.id.value);
        // A null value shows as an empty field.
        textView.setText(value == null ? "" : value);
        // Kept in row order so collectValues returns values in the same order as the pairs.
        inputViews.add(textView);
        return childView;
    }


    public void setItems(List<Pair<String, String>> items) {
        this.items = items;
    }

    public String collectValues() {
        StringBuilder sb = new StringBuilder();
        for (TextView inputView : inputViews) {
            // Each value is trimmed before joining, so rows "39.9 " and "116.4" give "39.9,116.4";
            // with no rows the result is empty.
            sb.append(inputView.getText() != null ? inputView.getText().toString().trim() : "").append(",");
        }
        // Drop the trailing separator, if any
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }

}
