/*
 * Copies message entity state field by field from a source into a target created by the caller,
 * with variants for normal entities and deletable byte entities. The id, failed-target and body
 * arrays get fresh copies, user properties are copied into the target's own map, and header
 * position and attachment objects are shared by reference. Transient post timestamps and post
 * delay time are not carried over.
 */
package com.alipay.common.event.tbnotify.domain;

import com.alipay.common.event.tbnotify.domain.normal.BaseNormalMessageEntity;
import com.alipay.common.event.tbnotify.domain.normal.deletable.DeletableByteMessageEntity;

public class MessageEntityDuplicateUtils {

    public static <T extends BaseNormalMessageEntity> T duplicateNormalMessageEntity(BaseNormalMessageEntity source, T entity) {
        duplicateMessageEntity(source, entity);
        entity.setNextDeliverTime(source.getNextDeliverTime());
        return entity;
    }
    
    public static void duplicateMessageEntity(MessageEntity source,
            MessageEntity entity) {
        // The source id must be non-null, because its length sizes the copy; the copy keeps the
        // duplicate's id from changing with the source.
        byte[] msgId = new byte[source.getId().length];
        System.arraycopy(source.getId(), 0, msgId, 0, msgId.length);
        entity.setId(msgId);
        
        entity.setGroupId(source.getGroupId());        
        
        // A null failed-target array leaves the target's own value unchanged.
        if (source.getFailedTargets() != null) {
            String[] targets = new String[source.getFailedTargets().length];
            System.arraycopy(source.getFailedTargets(), 0, targets, 0, targets.length);
            entity.setFailedTargets(targets);
        }
        
        entity.setCommitted(source.isCommitted());
        // HeaderPos is shared, not copied, which keeps the reference comparison in equals true
        // between source and duplicate.
        entity.setHeaderPos(source.getHeaderPos());
        entity.setTopic(source.getTopic());
        entity.setMessageType(source.getMessageType());
        
        entity.setFlag(source.getFlag());
        entity.setGMTCreate(source.getGMTCreate());
        entity.setGMTLastDelivery(source.getGMTLastDelivery());
        entity.setDeliveryCount(source.getDeliveryCount());
        entity.setTimeToLive(source.getTimeToLive());
        entity.setDlqTime(source.getDlqTime());
        entity.setHostName(source.getHostName());
        entity.setAttachment(source.getAttachment());
        entity.setServerTag(source.getServerTag());
        entity.setBornTime(source.getBornTime());
        entity.setPostTimeOut(source.getPostTimeOut());
        entity.putAllUserDefinedProperties(source.getUserDefinedProperties());
        entity.setContextData(source.getContextData());
        entity.setTableIndex(source.getTableIndex());
        // setPriority enforces the 1 to 10 range, so copying a source whose priority lies outside
        // it throws.
        entity.setPriority(source.getPriority());
    }
    
    public static DeletableByteMessageEntity duplicateByteMessageEntity(DeletableByteMessageEntity source) {
        // Base fields and next delivery time are copied first, then the byte body.
        DeletableByteMessageEntity entity = duplicateNormalMessageEntity(source, new DeletableByteMessageEntity());
        duplicateBytesBody(source, entity);
        return entity;
    }

    public static void duplicateBytesBody(DeletableByteMessageEntity source,
            DeletableByteMessageEntity entity) {
        // A null body is skipped, leaving the target's body untouched.
        if (source.getBytesBody() != null) {
            byte[] bytesBody = new byte[source.getBytesBody().length];
            System.arraycopy(source.getBytesBody(), 0, bytesBody, 0,
                    source.getBytesBody().length);
            entity.setBytesBody(bytesBody);
        }
    }
    
}
