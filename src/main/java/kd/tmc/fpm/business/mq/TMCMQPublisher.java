/*
 * Forwards a TMCMQSendDTO to MessageQueue.publish, passing the business type's enum name as the
 * message type.
 */
package kd.tmc.fpm.business.mq;

import kd.bos.stub.MessageQueue;

/**
 * 消息发布者：把消息发布到其主题的队列
 */
public class TMCMQPublisher {

    /**
     * 发布一条消息
     */
    public void sendMsg(TMCMQSendDTO sendDTO) {
        MessageQueue.publish(sendDTO.getAppId(), sendDTO.getTopicName(),
                sendDTO.getBusinessType().name(), sendDTO.getMsgContent());
    }
}
