/*
 * 共享库 kd.tmc.fbp 的替身（stand-in）：资金类列表插件的基类，托管方式同列表插件，另给出选中行的主键。
 */
package kd.tmc.fbp.formplugin.list;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class AbstractTmcListPlugin extends AbstractListPlugin {

    /**
     * 选中行的主键（按 Long），依选中的顺序
     */
    protected List<Long> getSelectedIdList() {
        return getSelectedRows().stream().map(r -> Long.valueOf(String.valueOf(r.getPrimaryKeyValue())))
                .collect(Collectors.toList());
    }
}
