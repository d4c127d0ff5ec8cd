/*
 * Reports loading the eis nodes: the node list, a separate no-local-data case, or the exception.
 */
package com.net.eyou.contactdata.business.callback;

import com.net.eyou.contactdata.model.eis.EISNode;

import java.util.List;

/** 加载 eis 结构数据的结果 */
public interface LoadEISContactCallbak {
    void loadEISContactSuccess(List<EISNode> eisNodes);

    void loadEISContactNoLocalData();

    void loadEISContactFail(Exception e);
}
