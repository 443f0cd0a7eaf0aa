/*
 * Checks two parts of the message persistence code. MessageEntity equality is compared on entities
 * that differ only in host name or in one user-defined property. EntityMetaInfoHolder builds
 * column metadata from @Table entity classes: a byte array field gets the blob converter, a
 * deletable message entity has a key column, and a class with two @Key fields is refused.
 */
package com.alipay.common.event.tbnotify.domain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alipay.common.event.tbnotify.domain.normal.deletable.DeletableByteMessageEntity;
import com.alipay.common.event.tbnotify.persistent.Entity;
import com.alipay.common.event.tbnotify.persistent.EntityMetaInfoHolder;
import com.alipay.common.event.tbnotify.persistent.annotation.Key;
import com.alipay.common.event.tbnotify.persistent.annotation.Table;
import com.alipay.common.event.tbnotify.persistent.converter.Blob2ByteArrayConverter;

import org.junit.Test;

public class MessageEntityTest {

    /**
     * Group, topic, type and payload are fixed, so only the host and the "p" property vary between
     * calls.
     */
    private static MessageEntity entity(String hostName, String property) {
        MessageEntity entity = new MessageEntity(new byte[] { 1, 2 });
        entity.setGroupId("G");
        entity.setTopic("T");
        entity.setMessageType("M");
        entity.setHostName(hostName);
        entity.getUserDefinedProperties().put("p", property);
        return entity;
    }

    @Test
    public void equalsSeesHostAndPropertiesWithoutFailedTargets() {
        assertTrue(entity("h", "1").equals(entity("h", "1")));
        assertFalse(entity("h", "1").equals(entity("other", "1")));
        assertFalse(entity("h", "1").equals(entity("h", "2")));
    }

    @Table
    public static class Bytes extends Entity {
        private byte[] data;

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }
    }

    @Table
    public static class TwoKeys extends Entity {
        @Key
        private String a;
        @Key
        private String b;

        public String getA() {
            return a;
        }

        public void setA(String a) {
            this.a = a;
        }

        public String getB() {
            return b;
        }

        public void setB(String b) {
            this.b = b;
        }
    }

    @Test
    public void metaInfoKeepsTheBlobConverterAndRefusesTwoKeys() {
        EntityMetaInfoHolder holder = new EntityMetaInfoHolder();
        // The column is looked up by the field name "data".
        assertTrue(holder.getMetaInfo(Bytes.class).getColumnInfo("data").getConverter() instanceof Blob2ByteArrayConverter);
        assertTrue(holder.getMetaInfo(DeletableByteMessageEntity.class).getKeyColumnInfo() != null);
        try {
            // Two keys throw, while one key or none is accepted, so a mapped entity may hold at
            // most one @Key field.
            holder.getMetaInfo(TwoKeys.class);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
