package com.alipay.common.event.tbnotify.domain.normal;

/**
 * A interface that the MessageEntity implements which can indicate a string message.
 * 
 * @ClassName: StringMessageEntity 
 * @Description: a interface which indicate the implement of the interface is a string message entity 
 *
 */
public interface StringMessageEntity {
    
    /**
     * Counterpart of ByteMessageEntity for entities whose body is held as a String.
     */
    public String getStringBody();
    
    public void setStringBody(String stringBody);

}
