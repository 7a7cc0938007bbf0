package com.alnora.ahjhs.total.user;

import android.os.Bundle;

import com.alnora.ahjhs.total.MyActivity;

/**
 * Login screen, started for a result. On success it saves the UserObject with
 * MyApp.getInstance().saveUserObject and finishes with RESULT_OK.
 */
public class LoginActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GAP login form (phone or email, password), server login, MyApp.saveUserObject(user), setResult(RESULT_OK) and finish
    }
}
