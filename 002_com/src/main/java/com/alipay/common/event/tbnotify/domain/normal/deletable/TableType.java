package com.alipay.common.event.tbnotify.domain.normal.deletable;

/**
 * Indicate which kind of table the target should persist
 * 
 * @ClassName: TableType 
 * @Description: which kind of table the target should persist 
 *
 */
public enum TableType {

    /**
     * Each constant needs a case in BaseDeletablePersistenceFacade.getTableName, or that method
     * throws.
     */
    NORMAL_END_HEADER,
    IGNORE_HEADER,
    DLQ_HEADER,
    EXPIRED;
}
