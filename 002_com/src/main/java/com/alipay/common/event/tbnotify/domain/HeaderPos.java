/*
 * Lists where a message header sits: normal, dead-letter, ignore or expired, each in a plain form
 * and a string form. Each value converts to a one-byte code and back, and to a display name.
 * parseByte(p.toByte()) returns p for every value.
 */
package com.alipay.common.event.tbnotify.domain;

public enum HeaderPos {

	NORMAL,
	DLQ,
	IGNORE,
	EXPIRED,
	NORMAL_STR,
	DLQ_STR,
	IGNORE_STR,
	EXPIRED_STR;

	/**
	 * Only the two normal positions return true; the six others fall through to false.
	 */
	public boolean isNormal() {
		switch (this) {
			case NORMAL: return true;
			case NORMAL_STR: return true;
		}
		return false;
	}

	@Override
	public String toString() {
        // Overrides the default enum name, so toString and name() differ, e.g. DLQ prints as
        // "Dlq"; Enum.valueOf needs name(), not this text.
        switch (this) {
            case NORMAL : return "Normal";
            case NORMAL_STR : return "NormalString";
            case DLQ : return "Dlq";
            case IGNORE : return "Ignore";
            case EXPIRED : return "Expired";
            case DLQ_STR: return "DldString";
            case IGNORE_STR: return "IgnoreString";
            case EXPIRED_STR: return "ExpiredString";
            default: throw new IllegalArgumentException(
                    "Wrong argument: 现在只支持FRONT, BACK, DLQ, IGNORE及其String版本");
        }
    }

    /**
     * The codes are not ordinal + 1: EXPIRED has ordinal 3 but code 7. Reordering the constants
     * changes ordinal() but leaves these codes as they are.
     */
    public byte toByte() {
        switch (this) {
	        case NORMAL : return (byte) 1;
            case NORMAL_STR : return (byte) 4;
            case DLQ : return (byte) 2;
            case IGNORE : return (byte) 3;
            case EXPIRED : return (byte) 7;
            case DLQ_STR: return (byte) 5;
            case IGNORE_STR: return (byte) 6;
            case EXPIRED_STR: return (byte) 8; 
            default : throw new IllegalArgumentException("Wrong argument: 现在只支持FRONT, BACK, DLQ, IGNORE及其String版本");
        }
    }

	/**
	 * Accepts only 1 to 8; any other byte, including 0 or a negative value, throws
	 * IllegalArgumentException.
	 */
	public static HeaderPos parseByte(final byte type) {
		switch (type) {
			case 1 : return NORMAL;
			case 2 : return DLQ;
			case 3 : return IGNORE;
			case 4 : return NORMAL_STR;
			case 5 : return DLQ_STR;
			case 6 : return IGNORE_STR;
			case 7 : return EXPIRED;
			case 8 : return EXPIRED_STR;
			default: throw new IllegalArgumentException("Wrong argument: 1--FRONT, 2--BACK, 3--DLQ, 4--IGNORE, 5--FRONT_STR, 6--BACK_STR, 7--DLQ_STR, 8--IGNORE_STR");
		}
	}
}
