/*
 * Converts UniformEvent objects to and from BytesMessage. On the way out, the event's id,
 * transaction id, String-valued properties and multi-tenant uid become message string properties,
 * which must total no more than 3K characters. The whole event is then serialized with type 4 into
 * a body of at most 64K. On the way in, only BytesMessages carrying the serialization-type
 * property are deserialized, and message properties the event lacks are copied back onto it. The
 * constructor is private, so callers share the single instance returned by instance().
 */
package com.alipay.common.event.tbnotify.client;

import com.alipay.common.event.IllegalLengthException;
import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.taobao.notify.extend.MessageConverter;
import com.taobao.notify.message.BytesMessage;
import com.taobao.notify.message.Message;
import com.taobao.notify.utils.UniqId;
import com.taobao.remoting.serialize.SerializationUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * each UniformEvent will be converted to a BytesMessage
 *  
 */
public class UniformEventMessageConverter implements MessageConverter<UniformEvent> {
	
	/**
	 * serialization type
	 */
	private final byte serializationType = 4;
	
	/**
	 * property key holding the serialization type of the body
	 */
	protected final static String UE_MSG_SERIALIZE_TYPE_KEY = "^UEMsG_Serial$";
	
	/**
	 * UniformEvent Message ID KEY
	 */
	public final static String UE_MSG_ID_KEY = "^eventId$";
	
	/**
	 * UniformEvent Transaction ID KEY
	 */
	public final static String UE_MSG_TX_ID_KEY = "^txId$";
	
	/**
	 * max length for all user-defined properties
	 *  
	 */
	private  int MAX_LENGTH_PROPS  =  3 * 1024; // 3K
	
	/**
	 * max size of the message body
	 *  
	 */
	private  int MAX_SIZE_BODY  =  64 * 1024 ; // 64K
	
	
	private UniformEventMessageConverter() {
	}
	
	/**
	 * convert the normal message to UniformEvent
	 * @param message the message to be caught
	 * @return the caught UniformEvent, if return null, means the message is not a normal one.
	 * Throw exception if serialization type not supported when converting
	 */
	public UniformEvent fromMessage(Message message) {
		try{
			// Returns null instead of throwing for non-bytes messages or messages without the
			// serialization marker, so callers can tell messages this converter did not produce.
			if (!(message instanceof BytesMessage))
				return null;
			if (!message.propertyExists(UE_MSG_SERIALIZE_TYPE_KEY))
				return null;
			// The type comes from the message rather than the converter's constant, so a body
			// written with another serialization type still decodes if the serialization library
			// supports it.
			byte seType = message.getByteProperty(UE_MSG_SERIALIZE_TYPE_KEY);
			UniformEvent uEvent = null;
			uEvent = (UniformEvent) com.taobao.remoting.serialize.SerializationUtil.getDefaultSerialization().deserialize(seType,
				((BytesMessage) message).getBody(), 0);
			recoverProperties(uEvent,message);
			return uEvent;
		}catch(Throwable e){
			// Every Throwable, including a ClassCastException when the body is not a UniformEvent,
			// is logged with the message id and rethrown wrapped in a RuntimeException.
			MsgClientLoggerFactory.getRootLogger().error(
				"Canght an exception when converting the Message to UniformEvent, message id [" + UniqId.getInstance().bytes2string(message.getMessageId()) + "]",	e);
			throw new RuntimeException(e);
		}
	
	}
	
    /**
     * convert the normal message to UniformEvent
     * @param message the message to be caught
     * @return the caught UniformEvent, if return null, means the message is not a normal one.
     * Throw exception if serialization type not supported when converting
     */
    public UniformEvent fromMessage(Message message,ClassLoader clazzLoader) {
        try{
            if (!(message instanceof BytesMessage))
                return null;
            if (!message.propertyExists(UE_MSG_SERIALIZE_TYPE_KEY))
                return null;
            byte seType = message.getByteProperty(UE_MSG_SERIALIZE_TYPE_KEY);
            UniformEvent uEvent = null;
            // Differs from the one-argument overload only in using the serializer for the given
            // class loader, so payload classes visible only to that loader can be resolved.
            uEvent = (UniformEvent)com.taobao.remoting.serialize.SerializationUtil.getSerializationByClassLoader(clazzLoader)
                .deserialize(seType,((BytesMessage) message).getBody(), 0);
            recoverProperties(uEvent,message);
            return uEvent;
        }catch(Throwable e){
            MsgClientLoggerFactory.getRootLogger().error(
                    "Canght an exception when converting the Message to UniformEvent, message id [" + UniqId.getInstance().bytes2string(message.getMessageId()) + "]", e);
            throw new RuntimeException(e);
        }

    }	
	
	/**
	 * Copies only keys the event does not already have, so values restored from the body win. For
	 * example, if both hold key "a", the event keeps its own value.
	 */
	private void recoverProperties(UniformEvent event,Message message){
		if(event == null)
			return;
		Properties eventProps = event.getProperties();
		Map<String,String> properties = message.getProperties();
		
		for(Map.Entry<String,String> entry:properties.entrySet()){
			if(!eventProps.containsKey(entry.getKey())){
                     event.setProperty(entry.getKey(), entry.getValue());
			}
		}
		
	}
	
	
	/**
	 * convert the UniformEvent to Message
	 * @param event
	 * @return
	 */
	public Message toMessage(UniformEvent event) {
		BytesMessage msg = new BytesMessage();
		// This marker is what fromMessage checks for, so it is set before anything that can throw.
		msg.setByteProperty(UE_MSG_SERIALIZE_TYPE_KEY, serializationType);
		               
		try {
			setStringProperpties(event,msg);
			// The check runs before serialization, so an oversized property set fails without
			// building the body. The multi-tenant uid is added inside setStringProperpties, so it
			// counts toward the limit.
			checkPropertiesLength( msg );
			ClassLoader appClassLoader = null;
			Object business = event.getEventPayload();
			// A null payload, or one whose class reports a null loader, falls back to the thread
			// context class loader.
			if (business == null) {
				appClassLoader = Thread.currentThread().getContextClassLoader();
			} else {
				appClassLoader = event.getEventPayload().getClass().getClassLoader();
				if( appClassLoader == null  ) {
					appClassLoader = Thread.currentThread().getContextClassLoader();
				}
			}
			// The whole event, properties included, goes into the body, so String properties
			// travel both here and as message properties.
			msg.setBody(com.taobao.remoting.serialize.SerializationUtil.getSerializationByClassLoader(appClassLoader).serialize(serializationType, event));
			checkBodySize(msg);
			
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		msg.setTopic(event.getTopic());
		msg.setMessageType(event.getEventCode());
		msg.setPriority(event.getPriority());
		msg.setSendOnceMessage(event.isSendOnceMessage());
		return msg;
	}
	
	private void checkPropertiesLength( BytesMessage msg ) {
		Map<String,String> props = msg.getProperties();
		// Counts characters, not bytes. For example, key "^eventId$" (9) with a 36-character id
		// adds 45 toward the 3072 limit.
		int length = 0;
		for(Map.Entry<String,String> prop:props.entrySet()){
			length += prop.getKey().length(); 
			length += prop.getValue().length(); 
		}
		
		// The comparison is strict, so exactly 3072 characters passes.
		if( length > this.MAX_LENGTH_PROPS ) {
			throw new IllegalLengthException("The length of user-defined properties exceeds the max limit ["+this.MAX_LENGTH_PROPS +"], the length is ["+length+"]" );
		}
		
	}
	
	private void checkBodySize( BytesMessage msg ) {
		// A null body is skipped, and a body of exactly 65536 bytes passes.
		if( msg.getBody() != null && msg.getBody().length > this.MAX_SIZE_BODY ) {
			throw new IllegalLengthException("The length of message body exceeds the max limit ["+this.MAX_SIZE_BODY +"], the length is ["+msg.getBody().length+"]" );
		}
	}
	
	/**
	 * set up properties of strings
	 */
	void setStringProperpties(UniformEvent event,Message msg){	
		// With a null event the message keeps only the serialization-type property.
		if (event == null)
			return;
			if (event.getId() != null) {
				msg.setStringProperty(UE_MSG_ID_KEY, event.getId());
			}			
			if (event.getTxId() != null) {
				msg.setStringProperty(UE_MSG_TX_ID_KEY, event.getTxId());		
		     }
			
			Properties props = event.getProperties();
			if (props == null) {
				return;
			}
			 Iterator<Map.Entry<Object, Object>> itr = props.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry<Object, Object> prop = itr.next();
				// Non-String values are not copied to message properties, though they still travel
				// inside the serialized body.
				if (prop.getValue() instanceof String) {
					msg.setStringProperty(prop.getKey().toString(), prop.getValue().toString());
				}
			}
			
			//设置多租uid信息
			String multiTenantUid=event.convertMultiTenantUidMapToString();
			// A blank uid string adds no property.
			if(StringUtils.isNotBlank(multiTenantUid)){
				msg.setStringProperty(UniformEvent.MULTI_TENANT_ZONE_UID, multiTenantUid);
			}
			
	} 
	
	
	/**
	 * Created eagerly when the class loads and shared by all callers.
	 */
	private static final UniformEventMessageConverter instance = new UniformEventMessageConverter();
	
	public static UniformEventMessageConverter instance(){
		return instance ;
	}

}
