package com.alipay.common.event.tbnotify.domain.normal;

import com.alipay.common.event.tbnotify.domain.MessageEntity;
import com.alipay.common.event.tbnotify.persistent.annotation.Column;
import com.alipay.common.event.tbnotify.persistent.annotation.Table;
import com.alipay.common.event.tbnotify.persistent.util.MessageIdComparator;

/**
 * Represents a base implement of the {@link MessageEntity} class for normal messages.<br>
 * This base implement holds the common additional field {@link #getNextDeliverTime() nextDeliverTime}, which is
 * persisted together with the message.
 * 
 * @ClassName: BaseNormalMessageEntity 
 * @Description: base message entity of normal messages. 
 *
 */
@Table(keyComparator=MessageIdComparator.class)
public class BaseNormalMessageEntity extends MessageEntity {
    
    /**
     * Changing this value stops instances serialized with the current value from deserializing.
     */
    static final long serialVersionUID = 430493040939143147L;
    
    
    //the next time (epoch milliseconds) the message may be delivered
    @Column(index=50)
    private long nextDeliverTime;
    
    /**
     * The no-arg constructor leaves nextDeliverTime at 0. AbstractJDBCPersistenceManager.add sets
     * it before the entity is saved.
     */
    public BaseNormalMessageEntity(){
    }
    
    /**
     * A constructor with specify message id
     * 
     * @param msgId
     */
    public BaseNormalMessageEntity(byte[] msgId){
        super(msgId);
    }
    
    /**
     * Get the next deliver time
     * 
     * @return
     */
    public long getNextDeliverTime() {
        return nextDeliverTime;
    }
    
    /**
     * Set the next deliver time
     * 
     * @param nextDeliverTime
     */
    public void setNextDeliverTime(long nextDeliverTime) {
        // There is no range check, so any long, including a time already past, is stored as given.
        this.nextDeliverTime = nextDeliverTime;
    }
    
    

}
