/*
 * A page that adds its own lifecycle (node start, resume, pause and stop) on top of the Fragment
 * lifecycle, so that only the top page of its container counts as in front. Fragment callbacks
 * forward to the perform methods. mNodeStarted and mNodeResumed make each node callback fire once
 * per change, even when both the container and the framework trigger it. Navigation calls go to
 * mContainer or else the host activity's container; the container sets mContainer, mRequester and
 * mRequestCode when it pushes the page. The view comes from onNodeCreateView or the PageInject
 * layout, and then its Action clicks are bound.
 */
package com.nordafen.library.container;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.library.container.action.Action;
import com.nordafen.library.container.annotation.ViewInjector;

/**
 * 页面栈中的一个页面。页面由 {@link FragmentContainer} 压栈、出栈，
 * 栈顶页面收到 onNodeStart/onNodeResume，被覆盖或关闭时收到 onNodePause/onNodeStop。
 * 不在容器中的页面（如子页面）随 Fragment 自身的生命周期收到这些回调。
 */
public class NodeFragment extends Fragment {

    /**
     * 返回键的处理方式：TYPE_NORMAL 关闭当前页面，TYPE_IGNORE 不做处理，TYPE_FINISH 退出应用。
     */
    public enum ON_BACK_TYPE {
        TYPE_NORMAL, TYPE_IGNORE, TYPE_FINISH
    }

    public enum ResultType {
        OK, CANCEL
    }

    protected Activity mBaseActivity;

    private NodeFragmentBundle mNodeFragmentBundle;

    // 以下由 FragmentContainer 设置
    FragmentContainer mContainer;
    NodeFragment mRequester;
    int mRequestCode = -1;

    /**
     * A page closed without setResult reports CANCEL with null data.
     */
    private ResultType mResultType = ResultType.CANCEL;
    private NodeFragmentBundle mResultData;

    private boolean mNodeCreated;
    private boolean mNodeStarted;
    private boolean mNodeResumed;
    /**
     * Starts true, because a page counts as paused until its first node resume.
     */
    private boolean mPaused = true;

    // 还没有视图时（如冷启动时刚压栈）收到的参数，页面恢复前再交给它
    private NodeFragmentBundle mPendingBundle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mBaseActivity stays null when the context is not an Activity.
        if (context instanceof Activity)
            mBaseActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNodeCreated = true;
        onNodeCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onNodeCreateView(inflater, container, savedInstanceState);
        // PageInject is used only when onNodeCreateView returns null. If there is neither, the
        // page has no view and inject does nothing.
        Action.PageInject page = getClass().getAnnotation(Action.PageInject.class);
        if (view == null && page != null) {
            view = inflater.inflate(page.value(), container, false);
        }
        ViewInjector.inject(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A page covered by another does not start or resume when the activity does. Pages without
        // a container always follow the activity.
        if (isTopNode())
            performNodeStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isTopNode())
            performNodeResume();
    }

    @Override
    public void onPause() {
        // Runs for every page, including covered ones; there the guards in performNodePause and
        // performNodeStop make it a no-op.
        performNodePause();
        super.onPause();
    }

    @Override
    public void onStop() {
        performNodeStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        onNodeDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cleared before onNodeDestroy, so isActive already returns false inside it.
        mNodeCreated = false;
        onNodeDestroy();
        super.onDestroy();
    }

    // ---- 页面回调，子类按需覆盖 ----

    public void onNodeCreate(Bundle savedInstanceState) {
    }

    protected View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onNodeStart() {
    }

    protected void onNodeResume() {
    }

    public void onNodePause() {
    }

    public void onNodeStop() {
    }

    public void onNodeDestroyView() {
    }

    public void onNodeDestroy() {
    }

    /**
     * 页面已在栈中（单例启动模式）时收到新的参数。
     */
    protected void onNewNodeFragmentBundle(NodeFragmentBundle bundle) {
        // A null bundle keeps the current arguments.
        if (bundle != null)
            mNodeFragmentBundle = bundle;
    }

    /**
     * 以 startFragmentForResult 打开的页面关闭时回调。
     */
    public void onFragmentResult(Class<? extends NodeFragment> fromClass, int requestCode, ResultType resultType,
                                 NodeFragmentBundle data) {
    }

    public ON_BACK_TYPE onBackPressed() {
        return ON_BACK_TYPE.TYPE_NORMAL;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * 上层页面关闭、容器翻回本页时回调。
     */
    public void onTurnPage() {
    }

    // ---- 页面操作 ----

    public void startFragment(Class<? extends NodeFragment> clazz) {
        // requestCode -1 means no result is sent back.
        startFragmentForResult(clazz, null, -1);
    }

    public void startFragment(Class<? extends NodeFragment> clazz, NodeFragmentBundle bundle) {
        startFragmentForResult(clazz, bundle, -1);
    }

    public void startFragmentForResult(Class<? extends NodeFragment> clazz, int requestCode) {
        startFragmentForResult(clazz, null, requestCode);
    }

    public void startFragmentForResult(Class<? extends NodeFragment> clazz, NodeFragmentBundle bundle, int requestCode) {
        FragmentContainer container = findContainer();
        // Without a container, navigation does nothing. That happens when mContainer is unset and
        // the activity is not a FragmentContainerDelegater.
        if (container != null)
            container.addFragment(this, clazz, bundle, requestCode, true, false);
    }

    /**
     * 关闭本页并打开新页面（根页面不关闭）
     */
    public void replaceFragment(Class<? extends NodeFragment> clazz, NodeFragmentBundle bundle) {
        FragmentContainer container = findContainer();
        if (container != null)
            container.addFragment(this, clazz, bundle, -1, true, true);
    }

    public void finishFragment() {
        FragmentContainer container = findContainer();
        // Closing a page that is not on top removes it without changing the visible page. The root
        // is never closed.
        if (container != null)
            container.removeFragment(this, true);
    }

    public void finishAllFragmentsWithoutRoot() {
        FragmentContainer container = findContainer();
        if (container != null)
            container.removeAllFragmentsWithoutRoot();
    }

    public void setResult(ResultType resultType) {
        mResultType = resultType;
    }

    public void setResult(ResultType resultType, NodeFragmentBundle data) {
        mResultType = resultType;
        mResultData = data;
    }

    ResultType getResultType() {
        return mResultType;
    }

    NodeFragmentBundle getResultData() {
        return mResultData;
    }

    public NodeFragmentBundle getNodeFragmentArguments() {
        return mNodeFragmentBundle;
    }

    public void setNodeFragmentBundleArguments(NodeFragmentBundle bundle) {
        mNodeFragmentBundle = bundle;
    }

    /**
     * 页面已创建、尚未销毁，且没有被移除。
     */
    public boolean isActive() {
        return mNodeCreated && isAdded() && !isRemoving();
    }

    /**
     * 页面不在前台（未恢复或已被覆盖）。
     */
    public boolean isPaused() {
        return mPaused;
    }

    public void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(runnable);
    }

    /**
     * 重新执行 fragment 的 onNodeResume（父页面恢复时转给子页面）；已恢复的页面不再恢复。
     */
    public void invokePerformResume(NodeFragment fragment) {
        // Skips a page that is already resumed. Unlike performNodeResume, it neither checks
        // isResumed nor calls onNodeStart.
        if (fragment.mNodeResumed)
            return;
        fragment.mNodeResumed = true;
        fragment.mPaused = false;
        fragment.onNodeResume();
    }

    // ---- 由容器驱动 ----

    void performNodeStart() {
        if (!mNodeStarted) {
            mNodeStarted = true;
            onNodeStart();
        }
    }

    void performNodeResume() {
        // isResumed blocks the node resume until the fragment itself is resumed; onResume then
        // retries. Calling performNodeStart first means onNodeStart always comes before
        // onNodeResume.
        if (!mNodeResumed && isResumed()) {
            performNodeStart();
            mNodeResumed = true;
            mPaused = false;
            // The field is cleared before delivery, so a pending bundle is handed over once, and
            // always before onNodeResume.
            if (mPendingBundle != null) {
                NodeFragmentBundle bundle = mPendingBundle;
                mPendingBundle = null;
                onNewNodeFragmentBundle(bundle);
            }
            onNodeResume();
        }
    }

    void newNodeFragmentBundle(NodeFragmentBundle bundle) {
        // With no view yet, the bundle waits for the next node resume. A second call before then
        // replaces the waiting bundle.
        if (getView() == null)
            mPendingBundle = bundle;
        else
            onNewNodeFragmentBundle(bundle);
    }

    void performNodePause() {
        if (mNodeResumed) {
            mNodeResumed = false;
            mPaused = true;
            onNodePause();
        }
    }

    void performNodeStop() {
        // Stopping always pauses first, so onNodePause always comes before onNodeStop.
        performNodePause();
        if (mNodeStarted) {
            mNodeStarted = false;
            onNodeStop();
        }
    }

    private boolean isTopNode() {
        // A page with no container counts as the top, so it follows the plain Fragment lifecycle.
        return mContainer == null || mContainer.getLastFragment() == this;
    }

    private FragmentContainer findContainer() {
        if (mContainer != null)
            return mContainer;
        Activity activity = getActivity();
        if (activity instanceof FragmentContainerDelegater)
            return ((FragmentContainerDelegater) activity).getFragmentContainer();
        return null;
    }
}
