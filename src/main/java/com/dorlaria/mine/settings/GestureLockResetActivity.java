/*
 * Lets the user get past a forgotten gesture by typing the account password, which is checked
 * through request 16. A click sends the user code, the trimmed password and a fresh stamp through
 * VPClient and shows a mask; validateSuccess or validateFail then hides it. Only a reply with this
 * screen's stamp and Success true finishes with RESULT_OK, on which GestureSettingActivity turns
 * the lock off and clears the pattern.
 */
package com.dorlaria.mine.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class GestureLockResetActivity extends BaseActivity {

    EditText etPwd;
    Button btnReset;
    /**
     * Set on each click; validateSuccess compares it with the stamp sent back in the reply and
     * ignores replies to other requests.
     */
    private String stamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_reset);

        createCenterTitle(getString(R.string.res16));

        etPwd = (EditText) findViewById(R.id.et_pwd);
        btnReset = (Button) findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = etPwd.getText().toString().trim();
                // An empty or all-space entry never reaches the server.
                if (TextUtils.isEmpty(pwd)) {
                    toast(getString(R.string.res17));
                    return;
                }

                MpUsers mpUsers = VPClient.getInstance().getCurrentUser();
                // Built from the class simple name, a number from 0 to 99 and the current millis,
                // e.g. the name, then 42, then the millis; each click replaces the last stamp, so
                // replies to older clicks are dropped.
                stamp = GestureLockResetActivity.class.getSimpleName() + (int) (Math.random() * 100) + System.currentTimeMillis();
                // The arguments are flattened key/value pairs, with the activity passed as
                // context.
                VPClient.sendRequest(16, new Object[]{"userCode", mpUsers.userCode, "pwd", pwd, "stamp", stamp, "context", GestureLockResetActivity.this});
                showMask();
            }
        });


    }

    @Override
    protected void registerRequestHandler() {
        // Ties request 16 to the two handler methods below by their names, so renaming either
        // method means changing these strings too.
        requestCompleteListener.put(16, "validateSuccess");
        requestErrorListener.put(16, "validateFail");
    }

    public void validateSuccess(HashMap<String, Object> data) {
        String stamp = (String) data.get("stamp");
        // A reply with a different stamp returns before hideMask, so the mask for the current
        // request stays up.
        if (!this.stamp.equalsIgnoreCase(stamp))
            return;
        hideMask();
        // A wrong password also replies here, with Success false: it must not reset the gesture.
        if (!Boolean.TRUE.equals(data.get("Success"))) {
            toast(getString(R.string.res18));
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    public void validateFail(RequestErrorEvent event) {
        hideMask();
        // Connection and execution failures get the no-network text; any other error shows the
        // same tip as a wrong password.
        if (event != null && (event.exception instanceof NoConnectionError || event.exception instanceof ExecutionException)) {
            event.errMsg = getString(R.string.request_nonetwork);
            Toast.makeText(this, event.errMsg, Toast.LENGTH_SHORT).show();
        } else
            toast(getString(R.string.res18));
    }
}
