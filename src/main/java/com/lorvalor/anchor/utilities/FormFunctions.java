package com.lorvalor.anchor.utilities;

import android.widget.EditText;

/**
 * Checks on form fields.
 */
public class FormFunctions {

    /**
     * True only when every field holds text other than whitespace.
     */
    public boolean hasValue(EditText... fields) {
        for (EditText field : fields) {
            if (field.getText().toString().trim().length() == 0) return false;
        }
        return true;
    }
}
