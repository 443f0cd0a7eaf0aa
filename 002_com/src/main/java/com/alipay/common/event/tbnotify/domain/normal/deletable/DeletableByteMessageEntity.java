/*
 * Holds a message whose body is a byte array, stored as a blob column after the base
 * normal-message fields, and defines how it is copied, hashed and compared. Both constructors set
 * the header position to NORMAL. equals builds on the superclass check, then compares the bodies
 * and the next deliver times.
 */
package com.alipay.common.event.tbnotify.domain.normal.deletable;

import com.alipay.common.event.tbnotify.domain.HeaderPos;
import com.alipay.common.event.tbnotify.domain.MessageEntity;
import com.alipay.common.event.tbnotify.domain.MessageEntityDuplicateUtils;
import com.alipay.common.event.tbnotify.domain.normal.BaseNormalMessageEntity;
import com.alipay.common.event.tbnotify.domain.normal.ByteMessageEntity;
import com.alipay.common.event.tbnotify.persistent.ColumnType;
import com.alipay.common.event.tbnotify.persistent.annotation.Column;
import com.alipay.common.event.tbnotify.persistent.annotation.Table;
import com.alipay.common.event.tbnotify.persistent.converter.Blob2ByteArrayConverter;
import com.alipay.common.event.tbnotify.persistent.util.MessageIdComparator;
import com.taobao.notify.message.Message;

import java.util.Arrays;

/**
 * Represents deletable byte message
 * 
 * @ClassName: DeletableByteMessageEntity 
 * @Description: deletable byte message 
 *
 */
@Table(keyComparator=MessageIdComparator.class)
public class DeletableByteMessageEntity extends BaseNormalMessageEntity implements ByteMessageEntity {
    
    private static final long serialVersionUID = 8433165875484257594L;
    
    //byte message body bytes
    @Column(converter=Blob2ByteArrayConverter.class,type=ColumnType.Blob,index=100)
    private byte[] bytesBody;
    
    /**
     * The default construct of DeletableByteMessageEntity 
     */
    public DeletableByteMessageEntity(){
        //normal header position
        this.setHeaderPos(HeaderPos.NORMAL);
    }
    
    /**
     * Initial with the specified message id
     * @param msgId
     */
    public DeletableByteMessageEntity(byte[] msgId){
        super(msgId);
        //normal header position
        this.setHeaderPos(HeaderPos.NORMAL);
    }

    /**
     * Return body bytes
     * 
     * @return
     */
    public byte[] getBytesBody() {
        return bytesBody;
    }

    /**
     * Set body bytes
     * 
     * @param bytesBody
     */
    public void setBytesBody(byte[] bytesBody) {
        this.bytesBody = bytesBody;
    }
    
    /**
     * duplicate
     */
    public DeletableByteMessageEntity duplicate() {
        return MessageEntityDuplicateUtils.duplicateByteMessageEntity(this);
    }

    /**
     * Compares only the bodies. The same reference is equal at once, and differing concrete types
     * are unequal. Only the BytesMessage type can compare equal, by element-wise array comparison;
     * any other type returns false even when both sides match.
     */
    public boolean bodyEquals(MessageEntity other){
        if (this == other)
            return true;
        if (getConcreteType() != other.getConcreteType())
            return false;
        if(getConcreteType() == Message.MessageClassType.BytesMessage){
            // Arrays.equals treats two null bodies as equal, and a null body against a non-null
            // body as unequal.
            if (!Arrays.equals(this.getBytesBody(),other.toByteMessageEntity().getBytesBody()))
                return false;
        }else{
            return false;
        }
    
        return true;
    }
    
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // The body counts by content through Arrays.hashCode, so entities with equal byte contents
        // hash alike; a null body adds 0.
        result = prime * result + Arrays.hashCode(bytesBody);
        return result;
    }
    
    public boolean equals(Object obj) {
        //only equals when it is another byteMessageEntity
        if(!(obj instanceof DeletableByteMessageEntity)){
            return false;
        }
        boolean r = super.equals(obj);
        
        DeletableByteMessageEntity o = (DeletableByteMessageEntity)obj;
        
        // Because of &&, bodyEquals only runs when the superclass check passed.
        r = r && (bodyEquals(o));
        
        //the next deliver times must be the same
        r = r && ((this.getNextDeliverTime() - o.getNextDeliverTime() < 0.0001)&&(this.getNextDeliverTime() - o.getNextDeliverTime() > -0.0001));
        
        // The deliver-time test above works on whole milliseconds, so it holds only when the
        // difference is 0; for example, 16000 against 16001 gives -1 and fails.
        return r;
        
    }
    
}
