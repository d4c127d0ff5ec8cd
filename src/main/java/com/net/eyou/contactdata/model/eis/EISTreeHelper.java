/*
 * Rebuilds parent links in place on the given nodes and returns them flattened in tree order. One
 * pass indexes departments, a second attaches each node to its parent or marks it a root, and a
 * recursive walk emits each root followed by its subtree.
 */
package com.net.eyou.contactdata.model.eis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把 ContactRepository.getEISNodes 读出的平铺节点（成员在前、部门在后）连成树。
 */
public class EISTreeHelper {

    /**
     * 每个节点挂到 departmentId 等于它 parentId 的部门下（成员的 parentId 是所在部门），
     * 找不到上级的节点是根。返回按树先序排列的全部节点：根、其子节点、孙节点……
     * 同一上级下的子节点保持原来的顺序。null 返回 null。
     */
    public static List<EISNode> sortEISNodes(List<EISNode> nodes) {
        if (nodes == null) {
            return null;
        }
        // Departments are keyed by departmentId, and a later node with the same id replaces an
        // earlier one. Their child lists are reset here, so calling this method again does not add
        // children twice.
        Map<String, EISNode> departments = new HashMap<>();
        for (EISNode node : nodes) {
            if (node.isParent() && node.getDepartmentId() != null) {
                departments.put(node.getDepartmentId(), node);
                node.setChildNodes(new ArrayList<EISNode>());
            }
        }
        List<EISNode> roots = new ArrayList<>();
        for (EISNode node : nodes) {
            EISNode parent = departments.get(node.getParentId());
            // The parent != node check keeps a department whose parentId equals its own id from
            // becoming its own child, which would make addWithChildren recurse forever.
            if (parent != null && parent != node) {
                node.setParent(parent);
                parent.getChildNodes().add(node);
            } else {
                node.setParent(null);
                roots.add(node);
            }
        }
        // For example, input [member m (parent d1), d1 (no parent), d2 (parent d1)] gives roots
        // [d1] and output d1, m, d2. m comes before d2 because it came first in the input.
        List<EISNode> sorted = new ArrayList<>();
        for (EISNode root : roots) {
            addWithChildren(root, sorted);
        }
        return sorted;
    }

    private static void addWithChildren(EISNode node, List<EISNode> out) {
        out.add(node);
        for (EISNode child : node.getChildNodes()) {
            addWithChildren(child, out);
        }
    }
}
