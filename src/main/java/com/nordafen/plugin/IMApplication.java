/*
 * Subclasses supply the debug flag, the plugin-file check and the three callbacks that onCreate
 * and plugin loading report to.
 */
package com.nordafen.plugin;

import android.app.Application;

import com.nordafen.plugin.core.ctx.Module;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 插件宿主的 Application。创建时向 {@link IMPluginManager} 登记自己，
 * 然后通知宿主初始化完成、模块加载完成（宿主不携带插件模块，列表为空）。
 */
public abstract class IMApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the callbacks run, so onHostInitialised can already reach this
        // instance through IMPluginManager.getApplication.
        IMPluginManager.attach(this);
        onHostInitialised();
        // Always an empty list here, so onModulesLoaded receives no modules.
        onModulesLoaded(Collections.<Module>emptyList());
    }

    public abstract boolean isDebug();

    public abstract void onHostInitialised();

    /**
     * 加载插件文件前校验，返回 false 的文件不加载。
     */
    public abstract boolean verifyPluginFile(File file);

    public abstract void onModulesLoaded(List<Module> modules);

    public abstract void onPluginsLoadError(Throwable e, boolean interrupt);
}
