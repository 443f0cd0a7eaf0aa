package com.alipay.common.event.tbnotify.domain.normal;

/**
 * A interface that the MessageEntity implements which can indicate a bytes message.
 * 
 * @ClassName: ByteMessageEntity 
 * @Description: a interface which indicate the implement of the interface is a bytes message entity
 *
 */
public interface ByteMessageEntity {
    /**
     * bodyEquals compares the bodies of bytes messages by content through this getter.
     */
    public byte[] getBytesBody();
    
    public void setBytesBody(byte[] bytesBody);
}
