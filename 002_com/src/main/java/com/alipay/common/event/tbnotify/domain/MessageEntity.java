/*
 * Holds one notify message's metadata as a persisted entity whose annotated fields map to table
 * columns, some through converters, while @Ignore fields such as header position, table index and
 * priority are left out of that mapping. The flag integer packs type, charset and send-once state,
 * which FlagTranslator decodes on demand. equals compares the id and most other fields, while
 * hashCode hashes only the id, so equal entities always share a hash. toString renders a
 * multi-line dump and can resolve target group details from a supplied map. duplicate copies the
 * base fields through MessageEntityDuplicateUtils.
 */
package com.alipay.common.event.tbnotify.domain;

import com.alipay.common.event.tbnotify.domain.normal.BaseNormalMessageEntity;
import com.alipay.common.event.tbnotify.domain.normal.ByteMessageEntity;
import com.alipay.common.event.tbnotify.domain.normal.StringMessageEntity;
import com.alipay.common.event.tbnotify.domain.normal.deletable.DeletableByteMessageEntity;
import com.alipay.common.event.tbnotify.persistent.ColumnType;
import com.alipay.common.event.tbnotify.persistent.Entity;
import com.alipay.common.event.tbnotify.persistent.annotation.Column;
import com.alipay.common.event.tbnotify.persistent.annotation.Ignore;
import com.alipay.common.event.tbnotify.persistent.annotation.Key;
import com.alipay.common.event.tbnotify.persistent.annotation.Table;
import com.alipay.common.event.tbnotify.persistent.converter.ByteArray2StringConverter;
import com.alipay.common.event.tbnotify.persistent.converter.String2ArrayConverter;
import com.alipay.common.event.tbnotify.persistent.converter.String2BooleanConverter;
import com.alipay.common.event.tbnotify.persistent.converter.String2MapConverter;
import com.alipay.common.event.tbnotify.persistent.converter.Timestamp2LongConverter;
import com.alipay.common.event.tbnotify.persistent.util.EntityIndexAttachment;
import com.alipay.common.event.tbnotify.persistent.util.MessageIdComparator;
import com.taobao.notify.common.config.ConfigFactory;
import com.taobao.notify.message.Message;
import com.taobao.notify.tools.FlagTranslator;
import com.taobao.notify.utils.HashAlgorithm;
import com.taobao.notify.utils.UniqId;
import com.taobao.notify.utils.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * tbnotify的消息实体类
 */
@Table(keyComparator = MessageIdComparator.class)
public class MessageEntity extends Entity {

    static final long         serialVersionUID = 5395824958924058204L;
    /** 消息组ID */
    @Column(index = 13)
    private String            groupId;
    /** 消息是否已提交 */
    @Column(type = ColumnType.String, converter = String2BooleanConverter.class, index = 17)
    private boolean           committed;
    /** 在持久化文件中的消息header位置信息 */
    @Ignore
    private HeaderPos         pos;
    /** 推送失败的目标组 */
    @Column(type = ColumnType.String, converter = String2ArrayConverter.class, columnName = "FAILED_TARGET", index = 23)
    private String[]          failedTargets;
    /** 消息ID */
    @Key
    @Column(type = ColumnType.String, converter = ByteArray2StringConverter.class, index = 10)
    private byte[]            messageId;
    /** 消息的topic */
    @Column(index = 11)
    private String            topic;
    /** 消息的类型，用于做订阅的过滤 */
    @Column(index = 12)
    private String            messageType;
    /** 消息的标志位 */
    @Column(index = 21)
    private int               flag;
    /** 消息的生产时间 */
    @Column(type = ColumnType.TimeStamp, converter = Timestamp2LongConverter.class, columnName = "gmt_create", index = 16)
    private long              GMTCreate;
    /** 消息的最新投递时间 */

    @Column(type = ColumnType.TimeStamp, converter = Timestamp2LongConverter.class, columnName = "gmt_last_delivery", index = 24)
    private long              GMTLastDelivery;
    /** 消息的投递次数 */
    @Column(index = 14)
    private short             deliveryCount;
    /** 消息的生命周期 */
    @Column(index = 18)
    private int               timeToLive;

    /**
     * Stored in its own column, compared in equals, printed as DLQTime and copied by duplicate.
     */
    @Column(index = 25)
    private int               dlqTime;
    /** 消息发送者的主机名 */
    @Column(index = 19)
    private String            hostName;
    /**
     * Printed with the same date formatting as GMTCreate and compared in equals, but not in
     * fullEquals.
     */
    @Column(index = 15)
    private long              bornTime;
    /**
     * Starts at -1 until a caller sets a value; equals compares it directly.
     */
    @Column(index = 20)
    private int               postTimeOut      = -1;
    /** 用户自定义上下文数据 */
    @Column(index = 27)
    private String            contextData;
    /** 服务器标记 */
    @Column(index = 26)
    private String            serverTag;
    /** 消息的用户定义属性，用于做订阅的过滤 */
    @Column(type = ColumnType.String, converter = String2MapConverter.class, index = 22)
    protected Map<String, String>       userDefinedProperties                   = new HashMap<String, String>();
    /** 索引附件 */
    @Ignore
    private transient EntityIndexAttachment      attachment       = new EntityIndexAttachment();
    
    /**消息提交成功的时间*/
    @Ignore
    private transient long              postCommittedTimestamp;
    /** 消息所在的索引表的ID编号，该数据不会持久化到db中 */
    @Ignore
    protected int                       tableIndex                              = -1;

    /**
     * The initial value comes from the message priority config when the object is built, so it
     * skips the 1 to 10 range check that setPriority applies.
     */
    @Ignore
    private int               priority         = ConfigFactory.getMessagePriorityConfig().getDefaultPriority();

    /**
     * Transient and ignored, so it is not compared in equals and not copied by duplicate.
     */
    @Ignore
    private transient long              postDelayTime;
    /** 索引表的ID编号 */
    public int getTableIndex() {
        return tableIndex;
    }
    /** 替换所有用户定义属性 */
    public void putAllUserDefinedProperties(Map<String, String> userDefined) {
        // Clearing and refilling keeps the same map instance, so a map obtained earlier from
        // getUserDefinedProperties sees the new contents. Unlike setUserDefinedProperties, a null
        // argument is not guarded here.
        this.userDefinedProperties.clear();
        this.userDefinedProperties.putAll(userDefined);
    }
    /** 设置索引表的ID编号 */
    public void setTableIndex(int tableIndex) {
        this.tableIndex = tableIndex;
    }

    /**
     * Stores the given array itself as the message id without copying it, so later changes to that
     * array show through.
     */
    public MessageEntity(byte[] id) {
        super();
        setId(id);
    }

    /**
     * 获取消息ID
     * 
     * @return 消息ID
     */
    public byte[] getMessageId() {
        return this.messageId;
    }

    /**
     * 设置消息ID
     * 
     * @param messageId
     *            消息ID
     */
    public void setMessageId(byte[] messageId) {
        this.messageId = messageId;
    }

    /**
     * 获取服务器节点标记
     * 
     * @return 服务器节点标记
     */
    public String getServerTag() {
        return serverTag;
    }

    /**
     * 设置服务器节点标记
     * 
     * @param serverTag 服务器节点标记
     */
    public void setServerTag(String serverTag) {
        this.serverTag = serverTag;
    }
    
    /**
     * 复制当前的tbnotify的消息实体类.
     * 
     * @return 新复制的tbnotify的消息实体类
     */
    @Override
    public MessageEntity duplicate() {
        // Always builds a plain MessageEntity, so fields declared only in subclasses are not
        // carried over by this method.
        MessageEntity entity = new MessageEntity();
        MessageEntityDuplicateUtils.duplicateMessageEntity(this, entity);
        return entity;
    }

    /**
     * 获取推送失败的订阅者列表
     * 
     * @return 推送失败的订阅者
     */
    public String[] getFailedTargets() {
        return failedTargets;
    }

    /**
     * 设置推送失败的订阅者
     * 
     * @param failedTargets
     *            推送失败的订阅者
     */
    public void setFailedTargets(String[] failedTargets) {
        this.failedTargets = failedTargets;
    }

    public boolean isCommitted() {
        return committed;
    }

    public void setCommitted(boolean committed) {
        this.committed = committed;
    }

    /**
     * 获取HeaderPos的位置信息.
     * 
     * @return HeaderPos的位置信息
     */
    public HeaderPos getHeaderPos() {
        return pos;
    }

    /**
     * 设置HeaderPos的位置信息.
     * 
     * @param pos
     *            HeaderPos的位置信息
     */
    public void setHeaderPos(HeaderPos pos) {
        this.pos = pos;
    }

    public byte[] getId() {
        return messageId;
    }

    public void setId(byte[] id) {
        this.messageId = id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public Map<String, String> getUserDefinedProperties() {
        return userDefinedProperties;
    }

    public void setUserDefinedProperties(Map<String, String> userDefinedProperties) {
        // Passing null leaves the map empty rather than null, so the null branches in equals never
        // see a null map from this setter.
        this.userDefinedProperties.clear();
        if (userDefinedProperties != null) {
            this.userDefinedProperties.putAll(userDefinedProperties);
        }
    }

    public long getGMTCreate() {
        return GMTCreate;
    }

    public void setGMTCreate(long gMTCreate) {
        GMTCreate = gMTCreate;
    }

    public long getGMTLastDelivery() {
        return GMTLastDelivery;
    }

    public void setGMTLastDelivery(long gMTLastDelivery) {
        GMTLastDelivery = gMTLastDelivery;
    }

    public short getDeliveryCount() {
        return deliveryCount;
    }

    public void setDeliveryCount(short deliveryCount) {
        this.deliveryCount = deliveryCount;
    }

    public int getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(int timeToLive) {
        this.timeToLive = timeToLive;
    }

    public int getDlqTime() {
        return dlqTime;
    }

    public void setDlqTime(int dlqTime) {
        this.dlqTime = dlqTime;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String publisherHostName) {
        this.hostName = publisherHostName;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        // Bounds are inclusive: 1 and 10 are accepted, while 0 or 11 throw and leave the old
        // priority in place.
        if (priority < 1 || priority > 10) {
            throw new IllegalArgumentException("消息优先级的取值必须是1 - 10之间.");
        }
        this.priority = priority;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isSendOnceMessage() {
        return FlagTranslator.isSendOnceMessage(flag);
    }

    @Ignore
    public Message.MessageClassType getConcreteType() {
        return FlagTranslator.getConcreteType(flag);
    }

    public void setConcreteType(Message.MessageClassType type) {
        // Replaces flag with the value FlagTranslator derives from the current flag and the new
        // type.
        this.flag = FlagTranslator.setBackConcreteType(flag, type);
    }

    public Message.MessageClassType getOriginType() {
        return FlagTranslator.getOriginType(flag);
    }

    public Message.Charset getCharset() {
        return FlagTranslator.getCharset(flag);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public EntityIndexAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(EntityIndexAttachment attachment) {
        this.attachment = attachment;
    }

    public String getContextData() {
        return contextData;
    }

    public void setContextData(String contextData) {
        this.contextData = contextData;
    }

    public String toString() {
        // Passing null selects the branch that prints an empty SucceededTargets list and
        // space-separated failed targets.
        return this.toString(null);
    }

    public String toString(Map<String, String> groupIdInfoMap) {
        // Without an id there is nothing to identify the message, so the whole dump is null
        // instead of a string.
        if (this.getId() == null) {
            return null;
        }
        StringBuilder propsBuffer = new StringBuilder();
        // Each user-defined property becomes one "key,value" line, appended later under
        // UserDefinedProperties.
        for (Map.Entry<String, String> entry : userDefinedProperties.entrySet()) {
            propsBuffer.append(entry.getKey()).append(",").append(entry.getValue()).append("\n");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("GroupId: ").append(this.getGroupId()).append("\n").append("MessageId: ")
                .append(UniqId.getInstance().bytes2string(this.getId())).append("\n").append("Topic: ")
                .append(this.getTopic()).append("\n").append("MessageType: ").append(this.getMessageType())
                .append("\n").append("Committed: ").append(this.isCommitted()).append("\n").append("HeaderPos: ")
                .append(this.getHeaderPos()).append("\n").append("TableIndex: ").append(this.getTableIndex())
                .append("\n").append("Priority: ").append(this.getPriority()).append("\n");

        // A null or empty map gives no way to tell which targets succeeded, so that list stays
        // empty and failed targets print without group details.
        if (null == groupIdInfoMap || 0 == groupIdInfoMap.size()) {
            sb.append("SucceededTargets: [");
            sb.append("]").append("\n");
            sb.append("FailedTargets: [");
            if (null != this.getFailedTargets()) {
                for (String target : this.getFailedTargets()) {
                    sb.append(target).append(" ");
                }
            }
            sb.append("]").append("\n");
        } else {
            // Failed targets are written before succeeded ones, and both use the map to add group
            // details.
            appendFailTargetGroupIds(sb, this.getFailedTargets(), groupIdInfoMap);
            appendSucceededTargetGroupIds(sb, this.getFailedTargets(), groupIdInfoMap);
        }

        sb.append("GMTCreate: ").append(Util.formatDate(this.getGMTCreate(), "yy-M-d HH:mm:ss.S")).append("\n");
        sb.append("GMTLastDelivery: ").append(Util.formatDate(this.getGMTLastDelivery(), "yy-M-d HH:mm:ss.S\n"));
        sb.append("DeliveryCount: ").append(this.getDeliveryCount()).append("\n").append("TimeToLive: ")
        .append(this.getTimeToLive()).append("\n").append("DLQTime: ").append(this.getDlqTime()).append("\n")
        .append("SendOnceMessage: ").append(this.isSendOnceMessage()).append("\n").append("HostName: ")
        .append(this.getHostName()).append("\n").append("UserDefinedProperties: ")
        .append(propsBuffer.toString()).append("\n");
        sb.append("attachment: ").append(this.getAttachment()).append("\n");
        sb.append("bornTime: ").append(Util.formatDate(this.getBornTime(), "yy-M-d HH:mm:ss.S")).append("\n");
        sb.append("postTimeOut: ").append(this.getPostTimeOut()).append("\n");
        sb.append("flag: ").append(this.getFlag()).append("\n");
        sb.append("ContextData: ").append(this.getContextData()).append("\n");
        return sb.toString();
    }

    private void appendSucceededTargetGroupIds(final StringBuilder sb, String[] failedTargets,
            Map<String, String> groupIdInfoMap) {
        // Works on a copy so that removing failed keys leaves the caller's map untouched. Example:
        // map {A=x, B=y} with failed [A] leaves only B, printed as a tab, then "1:By"; entries are
        // not separated by newlines.
        Map<String, String> succeededMap = new HashMap<String, String>(groupIdInfoMap);
        if (null != failedTargets) {
            for (String key : failedTargets) {
                succeededMap.remove(key);
            }
        }
        sb.append("SucceededTargets");
        sb.append(": \n[\n");
        if (succeededMap.size() > 0) {
            int count = 1;
            for (Map.Entry<String, String> entry : succeededMap.entrySet()) {
                sb.append("\t").append(count++).append(":").append(entry.getKey()).append(entry.getValue());
            }
        }
        sb.append("]\n");
    }

    private void appendFailTargetGroupIds(final StringBuilder sb, String[] failedTargets,
            Map<String, String> groupIdInfoMap) {
        sb.append("FailedTargets");
        sb.append(": \n[\n");
        // Numbering starts at 1 in array order, and a target with no entry in the map is printed
        // by name alone.
        if (null != failedTargets) {
            int count = 1;
            for (String key : failedTargets) {
                sb.append("\t").append(count++).append(":").append(key);
                String value = groupIdInfoMap.get(key);
                if (null != value) {
                    sb.append(value);
                }
            }
        }
        sb.append("]\n");
    }

    public boolean fullEquals(Object o){
        // Adds the two timestamp fields that equals leaves out; the cast below is safe because
        // equals only returns true for MessageEntity instances.
        boolean isEquals = this.equals(o);

        if (isEquals) {
            MessageEntity entity = (MessageEntity) o;
            isEquals = isEquals && this.getGMTCreate() == entity.getGMTCreate();
            isEquals = isEquals && this.getGMTLastDelivery()==entity.getGMTLastDelivery();
        }
        return isEquals;
    }
    
    public boolean equals(Object o) {
        if (o instanceof MessageEntity) {
            MessageEntity entity = (MessageEntity) o;
            boolean isEquals = true;

            // Two null host names count as equal; exactly one null makes the entities unequal at
            // once.
            if (this.getHostName() == null && entity.getHostName() == null) {
                isEquals = true;

            } else {
                if (this.getHostName() == null || entity.getHostName() == null) {
                    return false;
                } else {
                    isEquals = isEquals && (this.getHostName().equals(entity.getHostName()));
                }
            }

            // After setUserDefinedProperties the map is never null, but a subclass may replace the
            // protected field, so both null cases are still handled.
            if (this.getUserDefinedProperties() == null && entity.getUserDefinedProperties() == null) {
                // both absent: nothing to compare
            } else {
                if (this.getUserDefinedProperties() == null || entity.getUserDefinedProperties() == null) {
                    return false;
                } else {
                    isEquals = isEquals && (equalsUserDefinedProperties(entity.getUserDefinedProperties()));
                }
            }

            // Null and empty arrays are treated alike when both sides have no targets. If one side
            // has targets and the other is null, the result is false; otherwise the arrays are
            // compared element by element in order.
            if (ArrayUtils.isEmpty(this.getFailedTargets()) && ArrayUtils.isEmpty(entity.getFailedTargets())) {
                // both empty: nothing to compare
            } else {
                if (this.getFailedTargets() == null || entity.getFailedTargets() == null) {
                    return false;
                } else {
                    isEquals = isEquals && (Arrays.equals(this.getFailedTargets(), entity.getFailedTargets()));
                }
            }
            isEquals = isEquals && Arrays.equals(this.getId(), entity.getId());
            isEquals = isEquals && StringUtils.equals(this.getGroupId(), entity.getGroupId());
            isEquals = isEquals && StringUtils.equals(this.getTopic(), entity.getTopic());
            isEquals = isEquals && StringUtils.equals(this.getMessageType(), entity.getMessageType());
            // HeaderPos is compared by reference, so two equal-looking positions held in separate
            // objects make the entities unequal.
            isEquals = isEquals && this.getHeaderPos() == entity.getHeaderPos();
            isEquals = isEquals && this.getTableIndex() == entity.getTableIndex();
            isEquals = isEquals && this.isCommitted() == entity.isCommitted();
            isEquals = isEquals && this.getPriority() == entity.getPriority();
            isEquals = isEquals && this.getDeliveryCount() == entity.getDeliveryCount();
            isEquals = isEquals && this.getTimeToLive() == entity.getTimeToLive();
            isEquals = isEquals && this.getDlqTime() == entity.getDlqTime();
            isEquals = isEquals && this.isSendOnceMessage()== entity.isSendOnceMessage();
            isEquals = isEquals && bornTime == entity.getBornTime();
            isEquals = isEquals && postTimeOut == entity.getPostTimeOut();
            isEquals = isEquals && flag == entity.getFlag();
            // Only runs when this side is a normal message entity; the other side must then be one
            // too, and the next delivery times must match.
            if (this instanceof BaseNormalMessageEntity) {
                if (!(o instanceof BaseNormalMessageEntity)) {
                    return false;
                }
                BaseNormalMessageEntity me = (BaseNormalMessageEntity) this;
                isEquals = isEquals
                        && me.getNextDeliverTime() == ((BaseNormalMessageEntity) o).getNextDeliverTime();
            }
            return isEquals;
        }
        return false;
    }

    private boolean equalsUserDefinedProperties(Map<String, String> properties) {
        // The size check plus the lookup of every incoming key proves both maps hold the same
        // pairs. Example: {a=1} against {a=1, b=2} fails on size, and {a=1} against {b=1} fails
        // because this map has no b.
        if (properties.size() != this.userDefinedProperties.size()) {
            return false;
        }
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String value = this.userDefinedProperties.get(entry.getKey());
            // A key missing on this side, or present with a null value, makes the maps unequal.
            if (null == value) {
                return false;
            } else {
                if (!value.equals(entry.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    public int hashCode() {
        // Hashes only the id; any two entities that pass equals have equal ids and so equal
        // hashes.
        return HashAlgorithm.DEFAULT_HASH.hash(this.getId());
    }

    public long getBornTime() {
        return bornTime;
    }

    public void setBornTime(long bornTime) {
        this.bornTime = bornTime;
    }

    public int getPostTimeOut() {
        return this.postTimeOut;
    }

    public void setPostTimeOut(int postTimeout) {
        this.postTimeOut = postTimeout;
    }
    
    public long getPostCommittedTimestamp() {
        return postCommittedTimestamp;
    }
    
    public void setPostCommittedTimestamp(long postCommitedTimestamp) {
        this.postCommittedTimestamp = postCommitedTimestamp;
    }
    public MessageEntity() {
        super();
    }
    
    /**
     * These converters only cast, so calling one on an entity of another runtime type throws
     * ClassCastException.
     */
    public ByteMessageEntity toByteMessageEntity() {
        return (ByteMessageEntity)this;
    }
    
    public StringMessageEntity toStringMessageEntity() {
        return (StringMessageEntity)this;
    }
    
    public BaseNormalMessageEntity toNormalMessageEntity() {
        return (BaseNormalMessageEntity)this;
    }
    
    public DeletableByteMessageEntity toDeletableByteMessageEntity() {
        return (DeletableByteMessageEntity)this;
    }

    public long getPostDelayTime() {
        return postDelayTime;
    }

    public void setPostDelayTime(long postDelayTime) {
        this.postDelayTime = postDelayTime;
    }

    /**
     * 判断2 个消息的message body是否相等
     */
    public boolean bodyEquals(MessageEntity messageEntity){
        if(this == messageEntity){
            return true;
        }
        Message.MessageClassType messageClassType1 =  this.getConcreteType();
        Message.MessageClassType messageClassType2 =  messageEntity.getConcreteType();

        // Entities of different concrete types are never body-equal; the same instance is always
        // body-equal.
        if(messageClassType1 != messageClassType2){
            return false;
        }

        return true;
    }
}
