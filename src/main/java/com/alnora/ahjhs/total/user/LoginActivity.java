/*
 * Lets a user log in with a phone number and a password. The login button's listener checks that
 * both fields are filled. It then runs ConnectServerObject.login inside a ServerCall built on this
 * activity. ServerConnectionReturn handles the returned IOStatusObject. A success status stores
 * the user parsed from the raw response and closes the screen with RESULT_OK. Any other status
 * shows a message and leaves the screen open for another try.
 */
package com.alnora.ahjhs.total.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.R;
import com.alnora.ahjhs.total.MyActivity;
import com.alnora.ahjhs.total.model.UserObject;
import com.alnora.ahjhs.total.network.ConnectServerObject;
import com.alnora.ahjhs.total.network.IOStatusObject;
import com.alnora.ahjhs.total.network.ServerCall;
import com.alnora.ahjhs.total.network.ServerConnectionReturn;
import com.google.gson.Gson;

/**
 * Login screen, started for a result: phone number and password are checked by the server (its
 * first login registers the number). On success it saves the UserObject with
 * MyApp.getInstance().saveUserObject and finishes with RESULT_OK.
 */
public class LoginActivity extends MyActivity implements ServerConnectionReturn {

    /** u_type of a login by phone number. */
    public static final int U_TYPE_PHONE = 1;

    private EditText et_phone, et_pw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.txt_login);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pw = (EditText) findViewById(R.id.et_pw);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is trimmed but the password is not, so spaces typed in a
                // password are sent as they are.
                final String phone = et_phone.getText().toString().trim();
                final String pw = et_pw.getText().toString();
                // A blank field stops here with a message, so no request is made.
                if (phone.isEmpty() || pw.isEmpty()) {
                    Toast.makeText(LoginActivity.this, R.string.txt_login_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // phone and pw are final locals so that call() can read them; call() only builds
                // the request.
                new ServerCall(LoginActivity.this) {
                    @Override
                    protected IOStatusObject call() {
                        return ConnectServerObject.login(U_TYPE_PHONE, phone, pw);
                    }
                }.execute();
            }
        });
    }

    @Override
    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
        if (ioStatusObject.getStatus() == IOStatusObject.STATUS_SUCCESS) {
            // The raw response text is parsed by Gson into a UserObject before it is saved.
            MyApp.getInstance().saveUserObject(new Gson().fromJson(ioStatusObject.getRaw(), UserObject.class));
            setResult(RESULT_OK);
            finish();
        } else {
            // Status 403 means a wrong number or password. Every other failing status, such as
            // 500, shows the general connection error.
            Toast.makeText(this, ioStatusObject.getStatus() == 403 ? R.string.txt_login_wrong : R.string.server_connect_error,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
