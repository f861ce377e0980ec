package com.nordafen.library.container;

/**
 * 页面启动模式，页面类实现其中的标记接口即可。
 */
public class LaunchMode {

    /**
     * 栈中已有该页面时，关闭它之上的页面，并把新参数交给它。
     */
    public interface launchModeSingleTask {
    }

    /**
     * 栈中已有该页面时，把它移到栈顶，并把新参数交给它。
     */
    public interface launchModeSingleInstance {
    }
}
