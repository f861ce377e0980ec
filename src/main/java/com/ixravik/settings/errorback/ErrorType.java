/*
 * Enumerates feedback categories. Each constant carries a string-array resource id, a source page
 * number and a default type tag, and can override how a sub id maps to a detail panel and to a
 * tag. FEEDBACK is the only constant; it supplies its own getView, which accepts sub ids 0 to 4,
 * and its own tag table.
 */
package com.ixravik.settings.errorback;

import android.content.Context;

import com.nordafen.library.container.NodeFragmentBundle;
import com.ixravik.map.R;

public enum ErrorType {
    FEEDBACK(R.array.error_list_map_feedback, 9, "1000") {
        @Override
        public ErrorDetailView getView(Context context, int subId) {
            switch (subId) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    return new ErrorDetailNormal(context);
                default:
                    return null;
            }
        }

        @Override
        public String getTypeTag(int subId) {
            // Each sub id has a fixed tag. Unlisted ids, including the -1 the dialog uses when no
            // sub id was passed, fall to the default branch.
            switch (subId) {
                case 0:
                    return "7000";
                case 1:
                    return "2000";
                case 2:
                    return "1002";
                case 3:
                    return "1001";
                case 4:
                    return "0";
                default:
                    return "4005";
            }
        }
    };

    private int typeArrayId;
    /**
     * Stays -1 unless the constructor used takes a source page.
     */
    private int sourcePage = -1;
    private String typeTag;

    ErrorType(int typeArrayId) {
        this.typeArrayId = typeArrayId;
    }

    ErrorType(int typeArrayId, int sourcePage) {
        this.typeArrayId = typeArrayId;
        this.sourcePage = sourcePage;
    }

    ErrorType(int typeArrayId, int sourcePage, String typeTag) {
        this.typeArrayId = typeArrayId;
        this.sourcePage = sourcePage;
        this.typeTag = typeTag;
    }

    ErrorType(int typeArrayId, String typeTag) {
        this.typeArrayId = typeArrayId;
        this.typeTag = typeTag;
    }

    public int getTypeArrayId() {
        return typeArrayId;
    }

    public static final String USER_DES = "uDes";
    public static final String KEY_ERROR_TYPE = "error_type";
    public static final String KEY_TYPE_SUB_ID = "type_sub_id";
    public static final String KEY_TYPE_STRING = "type_string";
    public static final String KEY_SUB_TYPE = "subtype";
    public static final String KEY_POINTS = "points";

    public static final int ERROR_REPORT_COMMIT_REQUEST_CODE = 0x4010;


    /**
     * This default ignores subId and returns the constructor's tag, which is null when no tag was
     * given.
     */
    public String getTypeTag(int subId) {
        return typeTag;
    }

    public int getSourcePage() {
        return sourcePage;
    }

    public int getStepTitleId() {
        return R.string.issue_description;
    }

    /**
     * This default accepts only sub id 4; every other sub id returns null.
     */
    public ErrorDetailView getView(Context context, int subId) {
        switch (subId) {
            case 4:
                return new ErrorDetailNormal(context);
            default:
                return null;
        }
    }

    public void addProcessArgs(Context context, NodeFragmentBundle args, int subId) {

    }

    public int getStep1TitleId() {
        return R.string.error_report_new;
    }

}
