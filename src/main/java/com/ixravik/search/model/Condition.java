package com.ixravik.search.model;

import java.util.HashMap;

/**
 * 搜索结果的筛选条件：条件名到所选值
 */
public class Condition extends HashMap<String, String> {
}
