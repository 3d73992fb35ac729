/*
 * Builds a member tree in which each node owns its direct children and can flatten its subtree in
 * depth-first pre-order.
 */
package kd.tmc.fpm.business.domain.model.dimension.member;

import java.util.ArrayList;
import java.util.List;

/**
 * 维度成员，持有其直接下级成员
 */
public class DimMember {

    private final Long id;

    private final List<DimMember> children = new ArrayList<>();

    public DimMember(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    /**
     * 挂接一个直接下级成员
     */
    public void addChild(DimMember child) {
        children.add(child);
    }

    /**
     * 全部下级成员（逐层深入，上级在前）
     */
    public List<DimMember> getAllChildMember() {
        // Each child is added before its own descendants. For A with children B (which holds C)
        // and D, A's result is B, C, D; a leaf gives an empty list.
        List<DimMember> result = new ArrayList<>();
        for (DimMember child : children) {
            result.add(child);
            result.addAll(child.getAllChildMember());
        }
        return result;
    }
}
