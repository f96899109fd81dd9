/*
 * Consent held as text is mapped back to a constant through fromString.
 */
package com.privotec.ttplugins.ttpcore.enums;

/**
 * The user's consent: unknown yet, NE, PA or UA (under age).
 */
public enum ConsentType {
    UNKNOWN,
    NE,
    PA,
    UA;

    /**
     * The constant of that name; UNKNOWN for any other text, null included.
     */
    public static ConsentType fromString(String name) {
        for (ConsentType type : values()) {
            // The match is exact and case-sensitive, so "pa" gives UNKNOWN, not PA.
            if (type.name().equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
