/*
 * Base dialog with a title, an optional image, an optional content layout and confirm/cancel
 * buttons that forward to a ButtonListener. Content is inflated into a stub during onCreate, which
 * the platform runs on the first show, so subclasses can look up their content views only after
 * calling super.onCreate. A title set before or after creation is applied because show refreshes
 * the views again. The dialog ignores back presses and outside touches, so it closes only when the
 * listener dismisses it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.tools.R;

public class CommonDialog extends Dialog {
    private TextView titleView;
    private ImageView imageView;
    private Button negativeButton;
    private Button positiveButton;
    private String title;
    private String negativeText;
    private String positiveText;
    private View contentView;
    /**
     * A value of -1 or 0 means there is no extra content layout.
     */
    private int layoutId = -1;
    /**
     * -1 hides the image view.
     */
    private int imageRes = -1;
    /**
     * A null listener makes both buttons do nothing.
     */
    public ButtonListener listener;

    public interface ButtonListener {
        /**
         * 确认菜单按钮
         */
        void onConfirm();

        /**
         * 取消菜单按钮
         */
        void onCancel();
    }

    public CommonDialog(Context context, int resId) {
        super(context, R.style.custom_dialog);
        this.layoutId = resId;
    }

    public View getContentView() {
        return contentView;
    }

    public CommonDialog setListener(ButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public CommonDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, which looks up views in this layout.
        setContentView(R.layout.dialog_common_layout);
        setCanceledOnTouchOutside(false);
        initViews();
        refreshViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not dismiss itself here; the listener decides.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    private void initViews() {
        negativeButton = findViewById(R.id.negative);
        positiveButton = findViewById(R.id.positive);
        titleView = findViewById(R.id.title);
        imageView = findViewById(R.id.image);
        // Content inflates only for positive ids; otherwise getContentView stays null for
        // subclasses.
        if (layoutId > 0) {
            ViewStub viewStub = findViewById(R.id.content_panel);
            viewStub.setLayoutResource(layoutId);
            contentView = viewStub.inflate();
        }
    }

    private void refreshViews() {
        if (titleView != null) {
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        if (positiveButton != null) {
            // No method here assigns positiveText or negativeText, so the buttons fall back to
            // these default labels.
            positiveButton.setText(!TextUtils.isEmpty(positiveText) ? positiveText : "确定");
        }
        if (negativeButton != null) {
            negativeButton.setText(!TextUtils.isEmpty(negativeText) ? negativeText : "取消");
        }
        if (imageView != null) {
            if (imageRes != -1) {
                imageView.setImageResource(imageRes);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Reapplies the title and labels on every show, since setDialogTitle may be called after
        // the first creation.
        refreshViews();
    }

    @Override
    public void onBackPressed() {
        //点击返回键不做响应，点击空白区域也无法退出
    }
}
