/*
 * Shows the sign-in form in one font and sends the register button to the registration screen. On
 * login, the user ID is checked before the password, so with both fields empty only the user ID
 * prompt shows and only that field takes focus. When both are filled, they go into the private
 * preferences file and the home screen opens.
 */
package com.ecommerce.debraj.mazicmoney;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class LoginActivity extends AppCompatActivity {
    EditText userID, password;
    Button btn_login, btn_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // One typeface is loaded from the app's assets and set on all four views, so changing the
        // font file name here changes the whole form.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        userID = findViewById(R.id.userID);
        userID.setTypeface(font);

        password = findViewById(R.id.password);
        password.setTypeface(font);

        btn_login = findViewById(R.id.btn_login);
        btn_login.setTypeface(font);

        btn_register = findViewById(R.id.btn_register);
        btn_register.setTypeface(font);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, Registration.class));
            }
        });
    }

    public void login() {
        String userIDGet = userID.getText().toString();
        String passwordGet = password.getText().toString();

        // TextUtils.isEmpty treats only a zero-length string as empty, so a value made only of
        // spaces passes this check and is saved as typed.
        if (TextUtils.isEmpty(userIDGet)) {
            Toast.makeText(this, "Enter your User ID", Toast.LENGTH_SHORT).show();
            requestFocus(userID);
        } else if (TextUtils.isEmpty(passwordGet)) {
            Toast.makeText(this, "Enter your Password", Toast.LENGTH_SHORT).show();
            requestFocus(password);
        } else {
            // The wallet server checks these on each transfer.
            getSharedPreferences("ECommerce_App_", MODE_PRIVATE).edit()
                    .putString("ECommerce_App_uid", userIDGet)
                    .putString("ECommerce_App_password", passwordGet)
                    .apply();
            // This is reached only when both checks pass, so a failed check neither writes the
            // preferences nor starts an activity. Because apply updates the in-memory preferences
            // at once, a later read in the same process sees the values even before the disk write
            // ends.
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view really took focus, and
        // setSoftInputMode acts on the whole window, not on this one field.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
