/*
 * Password recovery screen. Tapping recover checks connectivity, then checks that the email field
 * has a value, then starts forgotPasswordAsync with the trimmed email. Tapping goBack opens Login.
 */
package com.lorvalor.anchor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalor.anchor.asynctasks.forgotPasswordAsync;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.FormFunctions;
import com.lorvalor.anchor.utilities.NetworkTools;

public class ForgotPassword extends AppCompatActivity implements View.OnClickListener{
    TextView recover, goBack;
    EditText email;
    FormFunctions formFunctions;
    NetworkTools networkTools;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        goBack = (TextView) findViewById(R.id.goBack);
        recover = (TextView) findViewById(R.id.recover);
        email = (EditText) findViewById(R.id.email);
        // Unlike other screens, which use the shared Symatech.networkTools, this screen keeps its
        // own NetworkTools built on this activity.
        networkTools = new NetworkTools(ForgotPassword.this);
        formFunctions = new FormFunctions();
        goBack.setOnClickListener(this);
        recover.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.goBack:
                startActivity(new Intent(ForgotPassword.this, Login.class));
                break;
            case R.id.recover:
                // Connectivity is checked before the field, so offline users see the internet
                // error even when the email is empty.
                if (networkTools.checkConnectivity()) {
                    if (formFunctions.hasValue(email)) {
                            // The email is trimmed before it is sent, so surrounding spaces are
                            // dropped.
                            new forgotPasswordAsync(email.getText().toString().trim(),
                                    ForgotPassword.this).execute();
                    } else {
                        Toast.makeText(ForgotPassword.this, ConstantValues.FILL_IN_ALL_FIELDS_ERROR,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForgotPassword.this, ConstantValues.ERROR_INTERNET,
                            Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }
}
