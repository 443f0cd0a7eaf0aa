/*
 * Copies a message field by field between the notify library's Message and this program's
 * MessageEntity. toMessage builds a bytes message or a string message, based on the entity's
 * concrete type. toEntity accepts only messages whose concrete type is bytes. It first turns
 * stream and object messages into bytes messages, and its result is always a deletable byte entity
 * set to the NORMAL header position.
 */
package com.alipay.common.event.tbnotify.domain;

import com.alipay.common.event.tbnotify.domain.normal.deletable.DeletableByteMessageEntity;
import com.taobao.notify.message.BytesMessage;
import com.taobao.notify.message.Message;
import com.taobao.notify.message.MessageAccessor;
import com.taobao.notify.message.MessageConverter;
import com.taobao.notify.message.ObjectMessage;
import com.taobao.notify.message.StreamMessage;
import com.taobao.notify.message.StringMessage;

public class MessageAndEntityConverter {

	public static final Message toMessage(final MessageEntity fromEntity) {
		Message result = null;
		// Every concrete type other than BytesMessage takes the string branch and reads its body
		// through toStringMessageEntity.
		if (fromEntity.getConcreteType() == Message.MessageClassType.BytesMessage) {
			result = new BytesMessage(fromEntity.getId());
			((BytesMessage)result).setBody(fromEntity.toByteMessageEntity().getBytesBody());
		} else {
			result = new StringMessage(fromEntity.getId());
			((StringMessage)result).setBody(fromEntity.toStringMessageEntity().getStringBody());
		}
		// The id goes both into the constructor and into setMessageId.
		result.setCommitted(fromEntity.isCommitted());
		result.setMessageId(fromEntity.getId());
		result.setGroupId(fromEntity.getGroupId());
		result.setTopic(fromEntity.getTopic());
		result.setMessageType(fromEntity.getMessageType());
		// Creation time, last delivery time, delivery count, flag, born time and user properties
		// are written through MessageAccessor, not through setters on the message.
		MessageAccessor.setGMTCreate(result, fromEntity.getGMTCreate());
		MessageAccessor.setGMTLastDelivery(result, fromEntity.getGMTLastDelivery());
		MessageAccessor.setDeliveryCount(result, fromEntity.getDeliveryCount());
		result.setTimeToLive(fromEntity.getTimeToLive());
		result.setDLQTime(fromEntity.getDlqTime());
		result.setSendOnceMessage(fromEntity.isSendOnceMessage());
		result.setPublisherHostName(fromEntity.getHostName());
		MessageAccessor.setFlag(result, fromEntity.getFlag());
		MessageAccessor.setBornTime(result, fromEntity.getBornTime());
		result.setPostTimeout(fromEntity.getPostTimeOut());
		MessageAccessor.setUserDefinedProperties(result, fromEntity.getUserDefinedProperties());
		result.setPriority(fromEntity.getPriority());
		result.setPostDelayTime(fromEntity.getPostDelayTime());
		return result;
	}
	
	public static final MessageEntity toEntity(Message fromMessage) {
		MessageEntity entity = null;
		// The check uses the concrete type from MessageAccessor, so stream and object messages
		// that report the bytes type get past it and are converted below.
		if (MessageAccessor.getConcreteType(fromMessage) == Message.MessageClassType.BytesMessage) {
			entity = new DeletableByteMessageEntity();
			// 流消息和对象消息先转换为字节消息
			if (fromMessage instanceof StreamMessage) {
				// fromMessage is reassigned, so the body copy and every header field below read
				// the converted bytes message.
				fromMessage = MessageConverter.toBytesMessage((StreamMessage)fromMessage);
			} else if (fromMessage instanceof ObjectMessage) {
				fromMessage = MessageConverter.toBytesMessage((ObjectMessage)fromMessage);
			}
		} else {
			// String messages, and any other type that is not bytes, end here with a
			// RuntimeException that names the expected type and the actual type.
			throw new RuntimeException("消息类型错误!期待的类型是:"
							+ Message.MessageClassType.BytesMessage + "而实际上是:"
							+ MessageAccessor.getConcreteType(fromMessage));
		}
		// entity was created as a DeletableByteMessageEntity, so this view of it matches what was
		// built.
		entity.toDeletableByteMessageEntity().setBytesBody(((BytesMessage)fromMessage).getBody());
		// Each new entity starts at NORMAL, whatever position the incoming message came from.
		entity.setHeaderPos(HeaderPos.NORMAL);
		entity.setCommitted(fromMessage.isCommitted());
		entity.setId(fromMessage.getMessageId());
		entity.setGroupId(fromMessage.getGroupId());
		entity.setTopic(fromMessage.getTopic());
		entity.setMessageType(fromMessage.getMessageType());
		entity.setGMTCreate(fromMessage.getGMTCreate());
		entity.setGMTLastDelivery(fromMessage.getGMTLastDelivery());
		// The getter is named getDeliverCount but supplies the delivery count.
		entity.setDeliveryCount(fromMessage.getDeliverCount());
		entity.setTimeToLive(fromMessage.getTimeToLive());
		entity.setDlqTime(fromMessage.getDLQTime());
		entity.setHostName(fromMessage.getPublisherHostName());
		entity.setFlag(fromMessage.getFlag());
		entity.setBornTime(fromMessage.getBornTime());
		entity.setPostTimeOut(fromMessage.getPostTimeout());
		// getProperties supplies the map that toMessage later writes back through
		// setUserDefinedProperties.
		entity.setUserDefinedProperties(fromMessage.getProperties());
		entity.setPriority(fromMessage.getPriority());
		entity.setPostDelayTime(fromMessage.getPostDelayTime());
		return entity;
	}
}
