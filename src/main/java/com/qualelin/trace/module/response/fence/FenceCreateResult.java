/*
 * Holds the fence-creation response, which is the fields inherited from Result plus the new
 * fence's identifier as a String.
 */
package com.qualelin.trace.module.response.fence;

import com.qualelin.trace.module.response.Result;

/**
  * 请求创建围栏接口最外层返回字符串所对应实体类。
  *
  */
public class FenceCreateResult extends Result {
    private String fence_id;

    public String getFence_id() {
        return fence_id;
    }

    public void setFence_id(String fence_id) {
        this.fence_id = fence_id;
    }

}
