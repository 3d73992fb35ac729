/*
 * Models a dimension in two roles. A main dimension keeps a list of members and finds one by
 * subclass and id. A detail dimension records its DimensionType, its member source and, for
 * base-data members, the base-data entity key.
 */
package kd.tmc.fpm.business.domain.model.dimension;

import java.util.ArrayList;
import java.util.List;

import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.MemberType;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;

/**
 * 维度：主维度持有其成员；明细维度说明其类型和成员取值来源
 */
public class Dimension {

    /**
     * 明细维度类型，主维度为空
     */
    private DimensionType detailDimType;

    /**
     * 成员类型
     */
    private MemberType memberType;

    /**
     * 成员类型为基础资料时，基础资料的实体标识
     */
    private String baseDataType;

    /**
     * 维度下的全部成员
     */
    private List<DimMember> members = new ArrayList<>();

    public DimensionType getDetailDimType() {
        return detailDimType;
    }

    public void setDetailDimType(DimensionType detailDimType) {
        this.detailDimType = detailDimType;
    }

    public MemberType getMemberType() {
        return memberType;
    }

    public void setMemberType(MemberType memberType) {
        this.memberType = memberType;
    }

    public String getBaseDataType() {
        return baseDataType;
    }

    public void setBaseDataType(String baseDataType) {
        this.baseDataType = baseDataType;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show up in lookups;
     * setting null makes getDimMemberByDimId throw when it streams the list.
     */
    public void setMembers(List<DimMember> members) {
        this.members = members;
    }

    /**
     * 按成员id取给定类型的成员，找不到时返回null
     */
    public <T extends DimMember> T getDimMemberByDimId(Class<T> memberClass, Long memberId) {
        // The isInstance test runs before the id comparison, so a member of another subclass with
        // the same id is skipped. The comparison calls equals on the member's id, so a null
        // memberId finds nothing and yields null.
        return members.stream()
                .filter(member -> memberClass.isInstance(member) && member.getId().equals(memberId))
                .map(memberClass::cast)
                .findFirst().orElse(null);
    }
}
