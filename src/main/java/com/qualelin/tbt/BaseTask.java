/*
 * Unit of work whose subclasses put their whole job in execute, which takes no input and returns
 * nothing.
 */
package com.qualelin.tbt;

/**
 * 在引擎的请求线程上执行的任务
 */
public abstract class BaseTask {

    public abstract void execute();
}
