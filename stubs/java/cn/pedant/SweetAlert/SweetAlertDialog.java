// Stand-in for cn.pedant's SweetAlertDialog: the served 1.3 lacks setTextTypeface, setConfirmButtonBackground
// and setTextColor, which the app calls. A plain dialog: title, content and an OK button that closes it.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {
    public static final int ERROR_TYPE = 1;
    public static final int WARNING_TYPE = 3;

    final TextView txtTitle, txtContent;
    final Button btnConfirm;

    /**
     * Unlike the library, which shows an animated icon for each alert type, this stub draws no
     * icon: the type only makes the title red for ERROR_TYPE or orange otherwise.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(40, 40, 40, 40);
        txtTitle = new TextView(context);
        txtTitle.setTextSize(22);
        txtTitle.setTextColor(alertType == ERROR_TYPE ? Color.RED : Color.rgb(238, 111, 52));
        txtContent = new TextView(context);
        btnConfirm = new Button(context);
        btnConfirm.setText("OK");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(txtTitle);
        layout.addView(txtContent);
        layout.addView(btnConfirm);
        setContentView(layout);
    }

    public SweetAlertDialog setTitleText(String text) {
        txtTitle.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        txtContent.setText(text);
        return this;
    }

    public SweetAlertDialog setTextTypeface(Typeface typeface) {
        txtTitle.setTypeface(typeface);
        txtContent.setTypeface(typeface);
        btnConfirm.setTypeface(typeface);
        return this;
    }

    public SweetAlertDialog setConfirmButtonBackground(String color) {
        btnConfirm.setBackgroundColor(Color.parseColor(color));
        return this;
    }

    public SweetAlertDialog setTextColor(String color) {
        txtContent.setTextColor(Color.parseColor(color));
        return this;
    }
}
