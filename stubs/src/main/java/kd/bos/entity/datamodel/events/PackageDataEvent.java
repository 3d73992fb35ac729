/*
 * 平台的替身（stand-in）：列表组装一行显示数据的事件（只有列表插件的空实现覆盖它）。
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class PackageDataEvent extends EventObject {

    public PackageDataEvent(Object source) {
        super(source);
    }
}
