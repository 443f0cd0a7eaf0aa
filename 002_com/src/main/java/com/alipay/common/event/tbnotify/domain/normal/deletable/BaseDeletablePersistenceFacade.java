package com.alipay.common.event.tbnotify.domain.normal.deletable;

/**
 * IGNORE_HEADER, DLQ_HEADER and EXPIRED all resolve to the same exception table. Only
 * NORMAL_END_HEADER uses the normal table.
 */
public class BaseDeletablePersistenceFacade {
    
    //normal table name
    protected static final String BYTES_NORMAL_TABLE_NAME = "notify_bytes_msg_normal";
    
    //exception headers table name
    protected static final String BYTES_DLQ_HEADER_TABLE_NAME = "notify_bytes_msg_exception";
    
    //ignore headers table name
    protected static final String BYTES_IGNORE_TABLE_NAME = "notify_bytes_msg_exception";
    
    //expired headers table name
    protected static final String BYTES_EXPIRED_TABLE_NAME = "notify_bytes_msg_exception";
    
    /**
     * Get table name match the specified table type
     * 
     * @param tableType
     * @return
     */
    public static String getTableName(TableType tableType) {
        // A null tableType throws NullPointerException here, before any case is checked.
        switch(tableType){
            case NORMAL_END_HEADER:
                return BYTES_NORMAL_TABLE_NAME;
            case IGNORE_HEADER:
                return BYTES_IGNORE_TABLE_NAME;
            case DLQ_HEADER:
                return BYTES_DLQ_HEADER_TABLE_NAME;
            case EXPIRED:
                return BYTES_EXPIRED_TABLE_NAME;
            default:
                // Each new TableType constant needs a case above, or it ends up here.
                throw new IllegalArgumentException("wrong table type");
        }
        
    }
}
