package com.nordafen.plugin.core.ctx;

/**
 * 宿主加载的插件模块。
 */
public class Module {
}
