// Stand-in for the HMS task API (Huawei push SDK, a device push service; not served).
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
