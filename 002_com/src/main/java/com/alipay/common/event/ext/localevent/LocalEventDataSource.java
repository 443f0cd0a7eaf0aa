/*
 * Describes one local event store: its database kind, an identifier, the JDBC DataSource, a
 * business id and the schema name where events are kept, which defaults to
 * local_event_bytes_normal. The type can be set directly or parsed from text through the nested
 * enum. The store code calls isValid before it builds a DAO. toString prints only the type and id,
 * so log lines show neither the DataSource object nor the schema.
 */
package com.alipay.common.event.ext.localevent;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

/**
 * 本地事件数据源
 * 
 *
 */
public class LocalEventDataSource {

    /** Default schema name */
    private static final String  DEFAULT_LOCAL_EVENT_SCHEMA_NAME = "local_event_bytes_normal";
    private LocalEventDataSourceTypeEnum dataSourceType;
    private String                       dataSourceId;
    private DataSource                   dataSource;
    private String                       businessId              = "";
    private String                       localEventSchemaName    = DEFAULT_LOCAL_EVENT_SCHEMA_NAME;

    public LocalEventDataSourceTypeEnum getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(LocalEventDataSourceTypeEnum dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    /**
     * Parses the text case-insensitively through getByType, so "MySQL" becomes MYSQL; blank or
     * unknown text throws IllegalArgumentException before the field is assigned, leaving the old
     * type in place.
     */
    public void setDataSourceType(String dataSourceType) {
        this.dataSourceType = LocalEventDataSourceTypeEnum.getByType(dataSourceType);
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getLocalEventSchemaName() {
        return localEventSchemaName;
    }

    public void setLocalEventSchemaName(String localEventSchemaName) {
        this.localEventSchemaName = localEventSchemaName;
    }

    /**
     * True only when the id and schema name are non-blank, a type is set and the DataSource is
     * non-null (instanceof yields false for null); businessId is not checked.
     * LocalEventStoreAbstract.store throws a RuntimeException when this returns false.
     */
    public boolean isValid() {
        return StringUtils.isNotBlank(dataSourceId) && dataSourceType != null
               && dataSource instanceof DataSource
               && StringUtils.isNotBlank(localEventSchemaName);
    }

    /**
     * Supported database kinds, each tied to the lower-case text that getByType matches against.
     */
    public static enum LocalEventDataSourceTypeEnum {

                                                     MYSQL("mysql"),
                                                     ORACLE("oracle"),
                                                     OCEANBASE("oceanbase");

        private String type;

        LocalEventDataSourceTypeEnum(String type) {
            this.type = type;
        }

        public boolean isMYSQL() {
            return MYSQL == this;
        }

        public boolean isORACLE() {
            return ORACLE == this;
        }

        public boolean isOCEANBASE() {
            return OCEANBASE == this;
        }

        /**
         * Scans values() in order, ignoring case, so "ORACLE" and "oracle" both return ORACLE.
         * Blank input is rejected first, and text matching no constant also throws
         * IllegalArgumentException instead of returning null.
         */
        public static LocalEventDataSourceTypeEnum getByType(String type) {
            if (StringUtils.isBlank(type)) {
                throw new IllegalArgumentException(
                    "The type value is blank when creating LocalEventDataSourceTypeEnum instance.");
            }

            for (LocalEventDataSourceTypeEnum v : LocalEventDataSourceTypeEnum.values()) {
                if (v.type.equalsIgnoreCase(type)) {
                    return v;
                }
            }

            throw new IllegalArgumentException(String.format(
                "The localEventDataSourceTypeEnum of [%s] cannot be resolved.", type));
        }
    }

    @Override
    public String toString() {
        return String.format("[LocalEventDataSource[dataSourceType=%s,dataSourceId=%s]]",
            dataSourceType, dataSourceId);
    }
}
