/*
 * Keeps a stack of NodeFragment pages as the pages of a ViewPager that cannot be swiped; the last
 * page in mFragments is the current item. addFragment pushes a page, or reorders or unwinds the
 * stack according to the page class's launch-mode marker interface. removeFragment pops a page,
 * hands its result to the requesting page and resumes the page now on top. Every stack change is
 * followed by notifyDataSetChanged and setCurrentItem. The adapter then adds or removes the real
 * fragments in one FragmentManager transaction and commits it in finishUpdate. init must run
 * before any page is added, because it supplies the FragmentManager and the adapter.
 */
package com.nordafen.library.container;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 页面栈容器：每个页面占 ViewPager 的一页，栈顶页面是当前页；不响应滑动。
 */
public class FragmentContainer extends ViewPager {

    /**
     * 由宿主 Activity 实现，处理外部调起的 Intent。
     */
    public interface IntentControlerDelegater {
        void solveSchema(Intent intent);
    }

    /**
     * Page stack. Index 0 is the root, which removeFragment never removes; the last element is the
     * visible page.
     */
    private final ArrayList<NodeFragment> mFragments = new ArrayList<NodeFragment>();

    private FragmentManager mFragmentManager;

    /**
     * One transaction is shared by the instantiateItem and destroyItem calls of a single adapter
     * update. finishUpdate commits it and clears it.
     */
    private FragmentTransaction mCurTransaction;

    public FragmentContainer(Context context) {
        super(context);
    }

    public FragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(FragmentActivity activity) {
        mFragmentManager = activity.getSupportFragmentManager();
        // The adapter adds fragments by container.getId(), so the pager must have a real id.
        if (getId() == View.NO_ID)
            setId(View.generateViewId());
        setAdapter(new NodeAdapter());
    }

    public NodeFragment getLastFragment() {
        return mFragments.isEmpty() ? null : mFragments.get(mFragments.size() - 1);
    }

    /**
     * 打开页面。
     *
     * @param requestCode 不小于 0 时，页面关闭后把结果交给栈顶页面的 onFragmentResult
     * @param animate     切换时是否平滑滚动
     * @param replace     是否先关闭当前栈顶页面（根页面除外）
     */
    public void addFragment(Class<? extends NodeFragment> clazz, NodeFragmentBundle bundle, int requestCode,
                            boolean animate, boolean replace) {
        // The current top page becomes the requester, so a result from the new page goes to
        // whichever page was on top.
        addFragment(getLastFragment(), clazz, bundle, requestCode, animate, replace);
    }

    void addFragment(NodeFragment requester, Class<? extends NodeFragment> clazz, NodeFragmentBundle bundle,
                     int requestCode, boolean animate, boolean replace) {
        // replace only applies above the root. For example, [root, A] with replace removes A and
        // then pushes B, giving [root, B], while [root] alone just gains B.
        if (replace && mFragments.size() > 1) {
            removeFragment(getLastFragment(), false);
        }
        // Matches the exact class, so an instance of a subclass on the stack does not count as
        // already present.
        NodeFragment existing = findFragment(clazz);
        // Single-task: with [root, A, B, C] and A requested, A gets the bundle first, then C and B
        // are popped in turn, each exposing the page below. requestCode is not recorded on this
        // path.
        if (existing != null && LaunchMode.launchModeSingleTask.class.isAssignableFrom(clazz)) {
            // 先交参数：关掉上面的页面时本页恢复，恢复时已有参数
            existing.newNodeFragmentBundle(bundle);
            while (getLastFragment() != existing) {
                removeFragment(getLastFragment(), false);
            }
            existing.performNodeResume();
            return;
        }
        NodeFragment top = getLastFragment();
        // Single-instance: with [root, A, B] and A requested, B is stopped and A moves to the end,
        // giving [root, B, A]. If A is already on top, it only gets the bundle and a resume.
        if (existing != null && LaunchMode.launchModeSingleInstance.class.isAssignableFrom(clazz)) {
            if (existing != top) {
                top.performNodeStop();
                mFragments.remove(existing);
                mFragments.add(existing);
                getAdapter().notifyDataSetChanged();
                setCurrentItem(mFragments.size() - 1, animate);
            }
            existing.newNodeFragmentBundle(bundle);
            existing.performNodeResume();
            return;
        }
        NodeFragment fragment;
        try {
            // Needs a public no-argument constructor. Any failure is rethrown as
            // IllegalArgumentException naming the class.
            fragment = clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create page " + clazz.getName(), e);
        }
        fragment.mContainer = this;
        // The requester is kept only when a result is asked for (requestCode >= 0); removeFragment
        // delivers results only to a kept requester.
        fragment.mRequester = requestCode >= 0 ? requester : null;
        fragment.mRequestCode = requestCode;
        // Every new page gets a non-null argument bundle, even when none is passed.
        fragment.setNodeFragmentBundleArguments(bundle != null ? bundle : new NodeFragmentBundle());
        // The covered page is stopped, which pauses it first. The new page starts and resumes from
        // its own onStart and onResume once the transaction attaches it, because it is then the
        // top.
        if (top != null)
            top.performNodeStop();
        mFragments.add(fragment);
        getAdapter().notifyDataSetChanged();
        setCurrentItem(mFragments.size() - 1, animate);
    }

    /**
     * 关闭栈顶页面（返回键）。
     *
     * @param resultType 非空时作为该页面的结果类型
     * @return 只剩根页面、没有可关闭的页面时返回 false
     */
    public boolean removeLastFragment(NodeFragment.ResultType resultType, boolean animate) {
        // With only the root left, or an empty stack, nothing is closed.
        if (mFragments.size() <= 1)
            return false;
        NodeFragment last = getLastFragment();
        // Replaces the result type but keeps any result data set earlier.
        if (resultType != null)
            last.setResult(resultType, last.getResultData());
        removeFragment(last, animate);
        return true;
    }

    public void removeAllFragmentsWithoutRoot() {
        while (mFragments.size() > 1) {
            removeFragment(getLastFragment(), false);
        }
    }

    /**
     * 关闭页面：交回结果，再让露出的栈顶页面恢复。根页面不关闭。
     */
    void removeFragment(NodeFragment fragment, boolean animate) {
        // index 0 (the root) and -1 (a page not on this stack) are both ignored.
        int index = mFragments.indexOf(fragment);
        if (index <= 0)
            return;
        // Only removing the top page changes the visible page, so only then is the exposed page
        // resumed.
        boolean wasTop = index == mFragments.size() - 1;
        // The page is stopped while still on the stack, so onNodePause and onNodeStop run before
        // it leaves.
        fragment.performNodeStop();
        mFragments.remove(index);
        getAdapter().notifyDataSetChanged();
        setCurrentItem(mFragments.size() - 1, animate);
        NodeFragment requester = fragment.mRequester;
        // The result goes to a requester still on this stack, or to one with no container. It is
        // delivered before the exposed page resumes, so a requester that becomes the top sees
        // onFragmentResult before onNodeResume.
        if (requester != null && (requester.mContainer == null || mFragments.contains(requester))) {
            requester.onFragmentResult(fragment.getClass(), fragment.mRequestCode,
                    fragment.getResultType(), fragment.getResultData());
        }
        if (wasTop) {
            // index > 0 means the root is still there, so getLastFragment is not null.
            getLastFragment().performNodeResume();
            getLastFragment().onTurnPage();
        }
    }

    private NodeFragment findFragment(Class<? extends NodeFragment> clazz) {
        for (NodeFragment f : mFragments) {
            if (f.getClass() == clazz)
                return f;
        }
        return null;
    }

    /**
     * Touches are never intercepted or handled, so pages change only through setCurrentItem.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * 页面即栈中的 NodeFragment；被移出栈的页面在这里真正移除。
     */
    private class NodeAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NodeFragment fragment = mFragments.get(position);
            // Pages that are already added are just returned. Only new ones are added, into the
            // pager's own id.
            if (!fragment.isAdded()) {
                if (mCurTransaction == null)
                    mCurTransaction = mFragmentManager.beginTransaction();
                mCurTransaction.add(container.getId(), fragment);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A page still on the stack stays in the FragmentManager when the pager drops it. Only
            // popped pages are removed, so covered pages keep their fragments and state.
            if (mFragments.contains(object))
                return;
            if (mCurTransaction == null)
                mCurTransaction = mFragmentManager.beginTransaction();
            mCurTransaction.remove((Fragment) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (mCurTransaction != null) {
                // Runs the collected adds and removes synchronously; after the activity state is
                // saved it goes ahead instead of throwing.
                mCurTransaction.commitNowAllowingStateLoss();
                mCurTransaction = null;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }

        @Override
        public int getItemPosition(Object object) {
            int index = mFragments.indexOf(object);
            // POSITION_NONE makes ViewPager destroy a popped page's item; for other pages the
            // index is their new position after a reorder.
            return index < 0 ? POSITION_NONE : index;
        }
    }
}
