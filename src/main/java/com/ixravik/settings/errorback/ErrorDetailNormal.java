/*
 * Free-text description panel for the error feedback form. It inflates a layout with one EditText,
 * fills its text and hint from the bundle in setArgs, and reports every edit to the host through
 * notifyChange. getDescription wraps the typed text in a JSON object under ErrorType.USER_DES.
 * hasContent and isCommitEnabled both pass only when the text has a non-blank character.
 */
package com.ixravik.settings.errorback;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.nordafen.library.container.NodeFragmentBundle;
import com.ixravik.map.R;

import org.json.JSONObject;

import unnamed.ErrorLogger;

public class ErrorDetailNormal extends ErrorDetailView implements TextWatcher {
    private final EditText descriptionView;

    public ErrorDetailNormal(Context context) {
        super(context);
        inflate(context, R.layout.setting_error_detail_normal, this);
        descriptionView = (EditText) findViewById(R.id.description);
        descriptionView.addTextChangedListener(this);
    }

    @Override
    public void setArgs(NodeFragmentBundle args) {
        this.bundle = args;
        // Both keys are optional; a missing or empty value leaves the layout's own text or hint in
        // place.
        String description = bundle.getString("pre_user_des");
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
        }

        String hint = bundle.getString("hint");
        if (!TextUtils.isEmpty(hint)) {
            descriptionView.setHint(hint);
        }
    }

    @Override
    public JSONObject getDescription() {
        // The stored text is untrimmed, unlike the check in hasContent.
        String content = descriptionView.getText().toString();
        JSONObject obj = new JSONObject();
        try {
            obj.put(ErrorType.USER_DES, content);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return obj;
    }

    @Override
    public boolean hasContent() {
        return descriptionView.getText().toString().trim().length() > 0;
    }

    @Override
    public boolean isCommitEnabled() {
        return hasContent();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        notifyChange();
    }

}
