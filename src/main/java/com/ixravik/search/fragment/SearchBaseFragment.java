/*
 * Serves as the base for the search screens: it sets the window's soft-input mode before the node
 * is created and otherwise leaves view creation to MapNodeFragment. The mode is set before
 * super.onNodeCreate, so the window already has it when the base class runs. Subclasses share
 * FILE_SAVE_PATH, the "search_nearby" path under the application's files directory, and a
 * SuggestionAdapter field that is filled elsewhere.
 */
package com.ixravik.search.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixravik.map.MapApplication;
import com.ixravik.map.fragment.MapNodeFragment;

import unnamed.SuggestionAdapter;

public abstract class SearchBaseFragment extends MapNodeFragment {


    public final String FILE_SAVE_PATH = MapApplication.getApplication().getFilesDir().getAbsolutePath() + "/" + "search_nearby";
    public SuggestionAdapter hisAdapter;

    @Override
    public void onNodeCreate(Bundle bundle) {
        // API 11 及以上使用 ADJUST_NOTHING，否则使用 ADJUST_PAN
        if(Build.VERSION.SDK_INT >= 11) {
            setSoftInputAdjustNothing();
        }else {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        super.onNodeCreate(bundle);
    }
    
    /**
     * Split into its own method under TargetApi(11), because SOFT_INPUT_ADJUST_NOTHING exists only
     * from API 11; onNodeCreate calls it only after checking SDK_INT.
     */
    @TargetApi(11)
    private void setSoftInputAdjustNothing() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }
    
    @Nullable
    @Override
    public View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onNodeCreateView(inflater, container, savedInstanceState);
    }
}
