/*
 * Writes dimension members into one cube per system. process makes two passes over the batch. The
 * first builds an id-to-number map. The second builds one flat map per member, with its parent
 * given by number, and groups these maps by system number. Each group then goes to
 * Cube.saveMembers once. afterProcess and handlerException only log.
 */
package kd.tmc.fpm.business.opservice.shrek;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.stub.Cube;

/**
 * 维度成员同步到多维数据库：每个体系一个cube，编码为体系编码
 */
public class ShrekMemberSyncService {

    private static final Log logger = LogFactory.getLog(ShrekMemberSyncService.class);

    /**
     * 把成员（编码、名称、维度类型、上级编码）写入其体系的cube
     */
    public void process(DynamicObject[] members) {
        // This first pass is needed because the parent is sent by number, and a parent may come
        // later in the array than its child.
        Map<Long, String> numbers = new HashMap<>(members.length);
        for (DynamicObject member : members) {
            numbers.put(member.getLong("id"), member.getString("number"));
        }
        // A LinkedHashMap keeps the systems in first-seen order, so saveMembers is called in batch
        // order.
        Map<String, List<Map<String, Object>>> cubeMembers = new LinkedHashMap<>(4);
        for (DynamicObject member : members) {
            Map<String, Object> cubeMember = new LinkedHashMap<>(8);
            cubeMember.put("number", member.getString("number"));
            cubeMember.put("name", member.getString("name"));
            cubeMember.put("dimtype", member.getString("dimtype"));
            // Only members in this batch can be found. If member 2 has parent.id 1, it gets parent
            // "A" only when member 1, numbered "A", is in the same array; otherwise the parent is
            // null.
            cubeMember.put("parent", numbers.get(member.getLong("parent.id")));
            cubeMembers.computeIfAbsent(member.getString("bodysystem.number"), k -> new ArrayList<>()).add(cubeMember);
        }
        // There is one save per system. If one save throws, the systems before it are already
        // saved and the systems after it are skipped.
        cubeMembers.forEach(Cube::saveMembers);
    }

    /**
     * 同步完成后记录
     */
    public void afterProcess(DynamicObject[] members) {
        logger.info(String.format("synchronized %d members to cube", members.length));
    }

    /**
     * 同步失败时记录失败的成员；已保存的成员不受影响
     */
    public void handlerException(DynamicObject[] members) {
        // Lists the failed members' numbers joined by commas, for example "A,B,C".
        logger.error(String.format("failed to synchronize members to cube: %s", Arrays.stream(members)
                .map(member -> member.getString("number")).collect(Collectors.joining(","))));
    }
}
