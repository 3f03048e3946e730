/*
 * Debug page that shows whatever DebugTools.debugData holds, so that field must be set before the
 * page opens. Text is shown as is and other objects as pretty JSON. In read mode a Copy button
 * copies it; in edit mode an editable field and a Save button return the text as the "data" extra
 * with RESULT_OK.
 */
package com.syvemex.truspertips.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.GsonBuilder;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Shows DebugTools.debugData as JSON. With the "edit" argument the JSON can be changed and
 * "Save" returns it to the caller as the "data" extra with RESULT_OK.
 */
public class DebugDataFragment extends DebugToolBaseFragment {

    private EditText dataView;

    @Override
    protected void createButtons() {
        Object data = DebugTools.debugData;
        String json;
        // Strings are shown unchanged, because serializing them would wrap them in JSON quotes.
        if (data instanceof CharSequence) {
            json = data.toString();
        } else {
            try {
                json = new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(data);
            } catch (Exception e) {
                // Any failure to serialize, such as a type Gson cannot handle, falls back to the
                // object's string form.
                json = String.valueOf(data);
            }
        }
        Bundle arguments = getArguments();
        boolean edit = arguments != null && arguments.getBoolean("edit", false);
        if (edit) {
            dataView = createEditText(json);
            createButton("Save", view -> {
                Intent intent = new Intent().putExtra("data", dataView.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finishInstantly();
            });
        } else {
            final String text = json;
            createButton("Copy", view -> {
                TrusperUtils.copy(text, getContext());
                TrusperUtils.showToast("Copied");
            });
            createTextView(json).setTextIsSelectable(true);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The title names the class of the shown object, or says null when nothing was handed
        // over.
        setTitle(DebugTools.debugData == null ? "Debug Data (null)" : "Debug Data: " + DebugTools.debugData.getClass().getSimpleName());
    }
}
