/*
 * Lets a page reach the container through its host activity when its own mContainer is not set.
 */
package com.nordafen.library.container;

/**
 * 持有页面容器的 Activity 实现此接口。
 */
public interface FragmentContainerDelegater {

    void initFragmentContainer();

    FragmentContainer getFragmentContainer();
}
