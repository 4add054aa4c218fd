/*
 * Builds a dialog from the check-in arguments and title passed to the constructor. onCreate
 * inflates the layout and fills the title, an address line (address name and distance limit) and a
 * time line (start and end) from formatted string resources. It also makes the close view dismiss
 * the dialog.
 */
package com.dorlaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.chat.bean.CheckInArguments;

/**
 * Tells the user about an activity check-in pushed by the server: the activity title, the place,
 * the allowed distance and the check-in time window.
 */
public class CheckInDialog extends Dialog {

    private final CheckInArguments arguments;
    private final String title;

    public CheckInDialog(Context context, CheckInArguments arguments, String title) {
        super(context);
        this.arguments = arguments;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookups below find views only after the content view is set, so they must follow
        // this call.
        setContentView(R.layout.dialog_check_in);
        ((TextView) findViewById(R.id.check_in_title)).setText(title);
        ((TextView) findViewById(R.id.check_in_address)).setText(
                getContext().getString(R.string.check_in_address, arguments.addressName, arguments.addressLimit));
        ((TextView) findViewById(R.id.check_in_time)).setText(
                getContext().getString(R.string.check_in_time, arguments.signStart, arguments.signEnd));
        // The close view only dismisses; no result is passed back to the caller.
        findViewById(R.id.check_in_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
