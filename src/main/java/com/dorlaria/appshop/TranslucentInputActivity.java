/*
 * Collects one line of comment text in a window anchored at the bottom of the screen and returns
 * it to the caller through setResult. The layout is built in code: an edit field takes the spare
 * width beside a confirm button.
 */
package com.dorlaria.appshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlaria.R;

/**
 * Comment box over a translucent window at the bottom of the screen, with the keyboard shown.
 * Sending returns the text as result extra "comment".
 */
public class TranslucentInputActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anchors the window at the bottom, full width and only as tall as its content, and asks
        // for the keyboard to show on open.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        LinearLayout root = new LinearLayout(this);
        final EditText edtComment = new EditText(this);
        edtComment.setHint(R.string.comment_tip);
        Button btnSend = new Button(this);
        btnSend.setText(R.string.sure);
        root.addView(edtComment, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(btnSend);
        setContentView(root);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, so the field shows an error
                // and the activity stays open. Leaving without sending returns no "comment" extra.
                String comment = edtComment.getText().toString().trim();
                if (comment.length() == 0) {
                    edtComment.setError(getString(R.string.comment_is_required));
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("comment", comment));
                finish();
            }
        });
    }
}
