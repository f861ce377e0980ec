/*
 * Base panel for the detail area of the error report form: a full-width vertical LinearLayout
 * whose defaults accept any input. Subclasses override setArgs, getDescription and the content
 * checks, and call notifyChange so the registered ChangeListener can re-evaluate submission.
 * getTitle prefers a title string from the bundle over a fixed resource.
 */
package com.ixravik.settings.errorback;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nordafen.library.container.NodeFragmentBundle;
import com.ixravik.map.R;

import org.json.JSONObject;

public class ErrorDetailView extends LinearLayout {

    protected ChangeListener callback;
    protected NodeFragmentBundle bundle;

    public ErrorDetailView(Context context) {
        this(context, R.color.white);
    }

    public ErrorDetailView(Context context, int backgroundResId) {
        super(context);
        setBackgroundColor(context.getResources().getColor(backgroundResId));
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setArgs(NodeFragmentBundle args) {
    }

    /**
     * These defaults return true, so a panel with no input of its own does not block submission.
     */
    public boolean canSubmit() {
        return true;
    }

    public void setCallback(ChangeListener callback) {
        this.callback = callback;
    }

    public void notifyChange() {
        if (this.callback != null) {
            this.callback.onChange();
        }
    }

    public String getTitle() {
        // bundle stays null unless a subclass's setArgs stores it; the base setArgs does not, and
        // the fixed resource title is used instead.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString(ErrorType.KEY_TYPE_STRING))) {
            return bundle.getString(ErrorType.KEY_TYPE_STRING);
        }
        return getContext().getResources().getString(R.string.issue_description);
    }

    public JSONObject getDescription() {
        return null;
    }

    public interface ChangeListener {
        void onChange();
    }

    public boolean hasContent() {
        return true;
    }

    public boolean isCommitEnabled() {
        return true;
    }
}
