/*
 * Plain bean holding the four values TMCMQPublisher.sendMsg passes on: app id, topic, business
 * type and content. All start null, and sendMsg needs businessType set because it calls name() on
 * it.
 */
package kd.tmc.fpm.business.mq;

import kd.tmc.fpm.common.enums.MQBusinessTypeEnum;

/**
 * 发送到消息队列的一条消息
 */
public class TMCMQSendDTO {

    /**
     * 发送消息的应用
     */
    private String appId;
    /**
     * 业务类型，消费方按它分派处理
     */
    private MQBusinessTypeEnum businessType;
    /**
     * 消息内容
     */
    private Object msgContent;
    /**
     * 队列主题
     */
    private String topicName;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public MQBusinessTypeEnum getBusinessType() {
        return businessType;
    }

    public void setBusinessType(MQBusinessTypeEnum businessType) {
        this.businessType = businessType;
    }

    /**
     * Typed as Object and handed to the queue as given, so its form is whatever the consumer for
     * the business type expects.
     */
    public Object getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(Object msgContent) {
        this.msgContent = msgContent;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}
