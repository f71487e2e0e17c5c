/*
 * Shows an untitled dialog with one text field, prefilled from the static SubmitData.marketIntel.
 * On save it writes the trimmed text back to that field and closes. Blank input keeps the dialog
 * open and shows a toast. Because the field is static, saved text is still there the next time the
 * dialog is built.
 */
package com.lorvalor.anchor.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvalor.anchor.R;
import com.lorvalor.anchor.SubmitData;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.FormFunctions;

/**
 * Dialog for the market intelligence text that SubmitData sends with its next report.
 */
public class marketIntelDialog extends Dialog implements View.OnClickListener {
    AppCompatActivity appCompatActivity;
    EditText intel;

    public marketIntelDialog(AppCompatActivity a) {
        super(a);
        this.appCompatActivity = a;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, because Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.market_intel_dialog);
        intel = (EditText) findViewById(R.id.intel);
        // Reopening the dialog shows the last saved text, so the user edits it instead of starting
        // over.
        intel.setText(SubmitData.marketIntel);
        findViewById(R.id.save).setOnClickListener(this);
    }

    /**
     * Only the save button has this listener. Input made only of whitespace counts as empty under
     * FormFunctions.hasValue.
     */
    @Override
    public void onClick(View v) {
        if (new FormFunctions().hasValue(intel)) {
            SubmitData.marketIntel = intel.getText().toString().trim();
            dismiss();
        } else {
            Toast.makeText(appCompatActivity, ConstantValues.FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
        }
    }
}
