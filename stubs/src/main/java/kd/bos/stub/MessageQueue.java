/*
 * 平台的替身（stand-in）：消息队列。发布的消息留在内存里并打印一行（[mq] ...），供脚本和测试读取；没有消费者。
 */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MessageQueue {

    private static final List<Map<String, Object>> MESSAGES = new ArrayList<>();

    private MessageQueue() {
    }

    /**
     * 发布一条消息
     */
    public static synchronized void publish(String appId, String topic, String businessType, Object content) {
        Map<String, Object> message = new LinkedHashMap<>(8);
        message.put("appId", appId);
        message.put("topic", topic);
        message.put("businessType", businessType);
        message.put("content", content);
        MESSAGES.add(message);
        Screen.show("mq", topic + " " + appId + " " + businessType + " " + content);
    }

    /**
     * 已发布的消息（appId、topic、businessType、content）
     */
    public static synchronized List<Map<String, Object>> messages() {
        return new ArrayList<>(MESSAGES);
    }

    public static synchronized void clear() {
        MESSAGES.clear();
    }
}
