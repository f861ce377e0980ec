/*
 * Annotations kept at runtime for reflection. Action ties a method to clicks on the view whose id
 * is value, and PageInject gives a page class its layout resource.
 */
package com.nordafen.library.container.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击绑定：页面创建视图后，把 id 为 value 的视图的点击交给被注解的方法。
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Action {

    String name() default "";

    int value();

    /**
     * 页面的名字与布局；onNodeCreateView 不返回视图时使用该布局。
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @interface PageInject {

        String name() default "";

        int value();
    }
}
