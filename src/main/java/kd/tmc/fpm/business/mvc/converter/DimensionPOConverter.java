/*
 * Turns stored dimension records into Dimension domain objects. The main path builds one DimMember
 * per member record and then links each member to its parent through an id map, so the records may
 * arrive in any order. The detail path copies three coded fields onto a new Dimension.
 */
package kd.tmc.fpm.business.mvc.converter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fpm.business.domain.enums.DimensionType;
import kd.tmc.fpm.business.domain.enums.ITypeEnum;
import kd.tmc.fpm.business.domain.enums.MemberType;
import kd.tmc.fpm.business.domain.model.dimension.Dimension;
import kd.tmc.fpm.business.domain.model.dimension.member.DimMember;

/**
 * 维度存储对象（fpm_dimension、成员、明细维度）到领域对象的转换
 */
public class DimensionPOConverter {

    /**
     * 主维度：由维度记录（fpm_dimension）和其成员记录构造，成员按parent挂接成树
     */
    public static Dimension convertToMainDimension(DynamicObject mainDimension, List<DynamicObject> members) {
        // A LinkedHashMap keeps the input order, so the member list set below is flat and holds
        // every member in the order given, parents and children alike, not only the roots.
        Map<Long, DimMember> memberMap = new LinkedHashMap<>(members.size());
        members.forEach(member -> memberMap.put(member.getLong("id"), new DimMember(member.getLong("id"))));
        for (DynamicObject member : members) {
            // A parent id that is not among the given records, such as a top-level member's, finds
            // nothing here; that member stays unattached but still appears in the flat list.
            DimMember parent = memberMap.get(member.getLong("parent.id"));
            if (parent != null) {
                parent.addChild(memberMap.get(member.getLong("id")));
            }
        }
        Dimension dimension = new Dimension();
        dimension.setMembers(new ArrayList<>(memberMap.values()));
        return dimension;
    }

    /**
     * 明细维度：由明细维度记录（fpm_detaildim）构造
     */
    public static Dimension convertToDetailDimension(DynamicObject detailDim) {
        Dimension dimension = new Dimension();
        // The detaildimtype text is looked up by number among the DimensionType constants.
        dimension.setDetailDimType((DimensionType) ITypeEnum.getByNumber(detailDim.getString("detaildimtype"),
                DimensionType.class));
        dimension.setMemberType(MemberType.getByNumber(detailDim.getString("membertype")));
        dimension.setBaseDataType(detailDim.getString("basedatatype"));
        return dimension;
    }
}
