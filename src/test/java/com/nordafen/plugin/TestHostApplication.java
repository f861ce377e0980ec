package com.nordafen.plugin;

import com.nordafen.plugin.core.ctx.Module;

import java.io.File;
import java.util.List;

/** A plugin host for tests that need IMPluginManager.getApplication() while MapApplication is not in the build. */
public class TestHostApplication extends IMApplication {

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public void onHostInitialised() {
    }

    @Override
    public boolean verifyPluginFile(File file) {
        return true;
    }

    @Override
    public void onModulesLoaded(List<Module> modules) {
    }

    @Override
    public void onPluginsLoadError(Throwable e, boolean interrupt) {
    }
}
