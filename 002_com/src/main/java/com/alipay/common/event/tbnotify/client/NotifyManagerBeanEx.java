package com.alipay.common.event.tbnotify.client;

import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.common.event.shared.InstanceIdWrapper;
import com.alipay.common.event.tbnotify.domain.MessageAndEntityConverter;
import com.alipay.common.event.tbnotify.domain.MessageEntity;
import com.alipay.common.event.tbnotify.jdbc.manager.PersistenceManager;
import com.taobao.notify.client.exception.NotifyClientCreateConnectionException;
import com.taobao.notify.message.Message;
import com.taobao.notify.message.PackagedMessage;
import com.taobao.notify.remotingclient.InnerSendResult;
import com.taobao.notify.remotingclient.NotifyManagerBean;
import com.taobao.notify.remotingclient.SendMessageCallback;
import com.taobao.notify.remotingclient.SendResult;
import com.taobao.notify.utils.UniqId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Spring bean that sends messages immediately, as half messages decided at transaction end, or
 * stored in the local transaction and sent after commit.
 */
public class NotifyManagerBeanEx extends NotifyManagerBean implements InitializingBean{

	
	@Override
	public void afterPropertiesSet() throws Exception {
		init();//call this to init the NotifyManagerBean.
	}

	/**
	 * Connect the NS if connect=true.
	 * @param connect
	 */
	protected void init(boolean connect) {

		// The group id must be set before connecting; an empty id stops start-up.
		if(StringUtil.isEmpty(this.getGroupId())){
			throw new IllegalStateException("The groupId is empty.");
			
		}
		
		// A default name is applied only when none was configured.
		if(StringUtil.isEmpty(super.getName())){
			super.setName("eventSendFacadeNotifyManager");
			super.setDescription("eventSendFacadeNotifyManager, adapter for UniformEvent");
			
		}
		
		if(connect){
			// NotifyManagerBean's default implementation will test the connect at startup of Spring container. If it failes , an exception with NotifyClientCreateConnectionException will be thrown here 
			// we just record the critical error log and will not terminate the Spring, because failure of Spring container will cause a lot of problem
			try {
				super.init();
			} catch (RuntimeException e) {
				// Only a NotifyClientCreateConnectionException caused by an IllegalStateException
				// is swallowed, and only when its message contains "Connect the ConfigServer "
				// past position 0. That case is logged as critical so the Spring container still
				// starts. Every other RuntimeException is rethrown.
				if( e instanceof NotifyClientCreateConnectionException && e.getCause() != null
						&& e.getCause() instanceof IllegalStateException ){
					// try to extract the error message
					String errorMsg =  e.getCause().getMessage();
					if( errorMsg != null && errorMsg.indexOf("Connect the ConfigServer ") > 0  ){
						// this is critical error
						MsgClientLoggerFactory.getRootLogger().error(
							"Failed to initialize the client of MsgBroker. groupId ["+this.getGroupId() + "] error [" + errorMsg+"]");
						// Clearing e marks the failure as handled, so the check below does not
						// rethrow it.
						e = null;
					}
										
				}
				if( e != null ){
					throw  e;
				}
			}
		}
		
	}

	
	@Override
	public void init() {
		init( true );
	}	

	/**
	 * Stores the messages sent in the local transaction mode
	 */
	protected PersistenceManager persistenceManager;
	
	
	public SendResult sendMessageTx(Message message)
	{
		 // In a transaction a half message is sent (false) and is decided after completion.
		 // Outside one, the message is sent committed straight away.
		 if (TransactionSynchronizationManager.isActualTransactionActive()) {
			InnerSendResult inResult = null;
			//send half message
			inResult = notifyManager.sendMessage(message,false);
			
			//register the transaction callback to make the message committed or rollback
			if (inResult.isSuccess()) {
				TransactionSynchronizationManager.registerSynchronization(new TBNotifyTransactionSynchronization(message,inResult));	
			}
			// A failed half send registers nothing, so no commit or rollback follows.
			return this.toSendResult(inResult);
		 }else {
			 //send message without half message.
			 return sendMessageNoTx(message);
		 }
	}
	
	
	//delegates to the parent implementation
      @Override
      public SendResult sendMessage(Message message, SendMessageCallback runner){
    	      return super.sendMessage(message,runner);
      }	   
  
	public SendResult sendMessageNoTx(Message message)
	{
		InnerSendResult inResult = notifyManager.sendMessage(message,true);
		return this.toSendResult(inResult);	
	
	}
	
	
	
	/**
	 * In a transaction nothing is sent here. Success with no message id only means the send is
	 * registered for after commit, so a later send failure is never reported to the caller.
	 */
	public SendResult sendMessage(Message message) {
		if (TransactionSynchronizationManager.isActualTransactionActive()) {
			 TransactionSynchronizationManager.registerSynchronization(new TBNotifyTransactionSynchronization(message,null));	
			 SendResult result = new SendResult();
			 result.setSuccess(true);
			 return result;
		}else {
			return  sendMessageNoTx(message);
		}	
		
	}
	
	/**
	 * before this method, sendMessageLocalTx() has stored the message.
	 * @param message
	 * @return
	 */
	private SendResult doSendMessageLocalTx( Message message  ){
		
		// Only called after the message is stored. Outside a transaction the stored message could
		// never be released.
		if (TransactionSynchronizationManager.isActualTransactionActive()) {
			TransactionSynchronizationManager.registerSynchronization(new TBNotifyTransactionSynchronization(message,null));	
			SendResult result = new SendResult();
			result.setSuccess(true);
			return result;
		}else {
			throw new RuntimeException("Local transaciton message is not in the transaction context.");
		}	
	
	}	
	
	
	/**
	 * convert InnerSendResult to SendResult
	 * 
	 * @param from
	 * @return
	 */
	private SendResult toSendResult(InnerSendResult from) {
		SendResult result = new SendResult();
		result.setSuccess(from.isSuccess());

		// No ids leaves the id unset. One id is used as is. Several are joined with "|", so ids a,
		// b and c give "a|b|c" once the trailing separator is deleted.
		if (from.getSendResultMessageInfoSize() == 1) {
			result.setMessageId(from.getMessageId(0));
		} else if (from.getSendResultMessageInfoSize() > 1) {
			StringBuilder messageIDBuilder = new StringBuilder();
			for (int i = 0; i < from.getSendResultMessageInfoSize(); i++) {
				messageIDBuilder.append(from.getMessageId(i)).append("|");
			}
			result.setMessageId(messageIDBuilder.deleteCharAt(messageIDBuilder.length() - 1).toString());
		}
		result.setErrorMessage(from.getErrorMessage());
		/* 设置MessageModel */
		result.setModel(from.getModel());
		result.setAcceptMessageHost(from.getAcceptMessageHost());

		return result;
	}
	
	/**
	 * Registered per message on the current transaction. With inResult it decides a half message;
	 * without it, it sends the message after commit.
	 */
	private final class TBNotifyTransactionSynchronization extends TransactionSynchronizationAdapter{
		
		/**
		 * The default Integer.MAX_VALUE runs this after other synchronizations. A TS_ORDER
		 * property overrides it, and an unparsable value keeps the default.
		 */
		private int order = Integer.MAX_VALUE;
		
		private Message message;
		
		private InnerSendResult inResult;
		
	public TBNotifyTransactionSynchronization(Message message,InnerSendResult inResult){	
			this.message = message;
			this.inResult = inResult;
			try{
				String tsOrderStr = message.getStringProperty(UniformEvent.TS_ORDER);
				if(StringUtil.isNotBlank(tsOrderStr))
				order = Integer.parseInt(tsOrderStr);
			}catch(Exception e){
				
			}
		}	   	  
	     
	      public int getOrder() {
	            return this.order;
	        }
	     @Override
		 public void afterCompletion(int status) {
				try {					
					if( MsgClientLoggerFactory.getRootLogger().isDebugEnabled() ){
						MsgClientLoggerFactory.getRootLogger().debug("TBNotifyTransactionSynchronization doing afterCompletion. tow-phase commit？: " + (this.inResult != null));
					}
						
					// A null inResult means nothing has reached the broker yet (sendMessage or the
					// local transaction path). The message is sent now, and only if the
					// transaction committed.
					if( this.inResult == null ){
						if (status == TransactionSynchronization.STATUS_COMMITTED  ) {		
							// Outside local transaction mode a failed send is lost, so it is
							// logged as an error. In local transaction mode the message is already
							// stored, so a failure is only a warning.
							if( ! "true".equals( message.getStringProperty( "^localTxMode$" ) ) ){
								SendResult result = NotifyManagerBeanEx.this.sendMessageNoTx( message );
								if( ! result.isSuccess() ){
									MsgClientLoggerFactory.getRootLogger().error(
										"Failed to send the Message after commit, error [" + result.getErrorMessage() + "] Message [" + message + "]");
								}
							}else{
								// when in local transaction mode, all the actions during the database transaction have done, including storing
								// So we need to send the message , if failed , the MsgBroker will find the message automatically and recover it
								try{
									NotifyManagerBeanEx.this.sendMessageNoTx( message );	
								}catch(Exception e){
									MsgClientLoggerFactory.getRootLogger().warn(
										"Failed to send message, which has already stored and automatically recovery by the MsgBroker. "
											+ "Message ["+message+"]",e);
								}
								
							}
						}
						else{
							MsgClientLoggerFactory.getRootLogger().warn(
									"Transaction status [" + status + "] cancel sending the Message, msgProps[ "+ message.getProperties()+ "]"  );
						}
						return;
					}
					
					byte[] serverData = null;
					boolean committed = false;
				      // A commit is sent only when the transaction committed and the half message
				      // was accepted. A rollback marks the result failed. Any other status returns
				      // without a decision and leaves the outcome to the broker's transaction
				      // callback.
				      if (status == TransactionSynchronization.STATUS_COMMITTED && this.inResult.isSuccess()) {
				    	  committed = true;
				    	  
				      }else if (status == TransactionSynchronization.STATUS_ROLLED_BACK) {
				    	  committed = false;
				    	  this.inResult.setErrorMessage("MsgBroker Client makes the message rollback");
				    	  this.inResult.setSuccess(false);
				    	  MsgClientLoggerFactory.getRootLogger().warn(
									 "MsgBroker Client makes the message rollback, msgId ["+message.getMessageIdString() + "]");
				    	
			    	  }else {
				    	  // system trouble,we can't identify its status and record a warning log. The transaction status will referent to the backend's transaction callback
			    		  MsgClientLoggerFactory.getRootLogger().warn("The transaction status is unknown, depending on the transaction callback, msgId ["+message.getMessageIdString() + "]");
				    	  return;
				      }
				      
					
					// fire the Message
					if (message instanceof PackagedMessage) {
						PackagedMessage packagedMessage = (PackagedMessage) message;
						Map<String, Message> messages = new HashMap<String, Message>();
						for (Message subMessage : packagedMessage.getMessageList()) {
							messages.put(UniqId.getInstance().bytes2string(subMessage.getMessageId()), subMessage);
						}
						for (int i = 0; i < this.inResult.getSendResultMessageInfoSize(); i++) {
							Message subMessage = messages.get(this.inResult.getMessageId(i));
							if (subMessage == null) {
								MsgClientLoggerFactory.getRootLogger().error(
										"send half message, the returned messageID is not in send message list, messageID: "
												+ this.inResult.getMessageId(i));
							} else {
								 serverData = inResult.getServerData(i);
							     this.inResult.getRemotingClient().sendOneWay(subMessage.getMessageId(), serverData, committed,-1);
							}
						}
					} else {
						 // A single message has exactly one entry, at index 0.
						 serverData = inResult.getServerData(0);
						 this.inResult.getRemotingClient().sendOneWay(message.getMessageId(), serverData, committed,-1);
					}
					
				} catch (Exception e) {
					// The transaction is already finished and nothing here can change its outcome,
					// so failures are only logged.
					MsgClientLoggerFactory.getRootLogger().error("Caught an exception when TBNotifyTransactionSynchronization doing afterCompletion, msgId ["+message.getMessageIdString()+ "]",e);
				} 	
			  }	
	}


	/**
	 * Find the GroupID in the message. If not, use the global 
	 * 
	 * @param message
	 * @return
	 */
	private String findgroupId( Message message ){
		// The message's own group id wins; a blank one falls back to the bean's group id.
		String group = message.getGroupId();
		if(StringUtil.isBlank(group)){
				group = this.getGroupId(); 
		   }
		return group;
	}	
	
	/**
	 * local transaction of Message
	 * 
	 * @param message
	 * @return
	 */
	public SendResult sendMessageLocalTx(Message message) {
		// outside a transaction the stored message could not be rolled back
		if (!TransactionSynchronizationManager.isActualTransactionActive()) {
			throw new RuntimeException("Local transaciton message is not in the transaction context.");
		}
		// An id is generated only when absent, so an id the caller already set is kept.
		if (null == message.getMessageId()) {
			// generate message id
			message.setMessageId(UniqId.getInstance().getUniqIDHash());
		}
		
		// set the not half message
		message.setCommitted(true);
		// set groupID
		message.setGroupId( this.getGroupId() );
		
		//  select server
		String selectedURL = super.getNSServerURL(message.getTopic(), this.getGroupId() );
		String serverTag = super.getServerTagOfURL(selectedURL);
		int i = 0;
		// Up to three more lookups, with no delay, while either the URL or its server tag is
		// missing; four attempts in all.
		while (i < 3 && (null == selectedURL || null == serverTag)) {
			selectedURL = super.getNSServerURL(message.getTopic(), this.getGroupId() );
			serverTag = super.getServerTagOfURL(selectedURL);
			i++;
		}
		// no select server selected
		if (null == selectedURL) {
			throw new RuntimeException("Failed to send message in the local transaction mode as getting the target connection failure.");
		}
		// target server selected but can't extracting serverTag, error occurred
		if (null == serverTag) {
			throw new RuntimeException(
				"Failed to send message in the local transaction mode as getting the serverTag failure. selectedURL ["+selectedURL+"]");
		}
		// set the selectedURL explicitly to make sure using the selected server
		message.setStringProperty( "selectedURL", selectedURL  );
		
		// store the Message
		MessageEntity messageEntity = MessageAndEntityConverter.toEntity(message);
		// 	set serverTag
		messageEntity.setServerTag(  super.getServerTagOfURL(selectedURL) );
		
		// The store runs inside the caller's transaction. Throwing makes it roll back together
		// with the business data.
		if( ! persistenceManager.add(messageEntity) ){
			// if failed to store the message, we can't go on. we make the data source to rollback the transaction
			throw new RuntimeException("Failed to store the Message in the local transaction mode." );
		}
		
		// register the callback to make the stored Message read and can be sent
		return doSendMessageLocalTx( message );
		
	}


	
    @Override
    public void setAppName(String appName) {
        super.setAppName(appName);
    }

    /**
     * 判断是否是共享模式
     * @return true:共享版本 false：独享版本
     */
    public boolean isSharedMode(){
        return (getAntVipConfig()!= null);
    }

    /**
     * 获取实例id
     * @return
     */
    public String getInstanceId() {
        // Empty string when not in shared mode.
        String instanceId = "";
        if(isSharedMode()){
            instanceId = this.getAntVipConfig().getInstanceId();
        }
        return instanceId;
    }


    /**
     * 设置组ID.
     * 在共享模式下,会对应实例ID.
     * @param groupId 消息组ID
     */
    @Override
    public void setGroupId(String groupId) {
        // Shared mode is checked when the setter runs, so the AntVip config must already be set
        // for the group id to be wrapped with the instance id.
        if (isSharedMode()) {
            groupId = InstanceIdWrapper.wrapInstanceId(getInstanceId(), groupId);
        }
        super.setGroupId(groupId);
    }

    /**
     * 设置发布的主题.
     * 在共享模式下,会主题前缀.
     * @param publishTopics
     */
    @Override
    public void setPublishTopics(List<String> publishTopics) {
        // Each topic is wrapped with the instance id in shared mode. The list passed in is left
        // unchanged.
        if (isSharedMode()) {
            List<String> sharedTopics = new ArrayList<String>(publishTopics.size());
            for(String topic : publishTopics) {
                sharedTopics.add(InstanceIdWrapper.wrapInstanceId(getInstanceId(), topic));
            }
            publishTopics = sharedTopics;
        }
        super.setPublishTopics(publishTopics);
    }
}
