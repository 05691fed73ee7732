package me.brilano.dto.constants;

/***
 * Enum for fields type after parsing. If the field is almost 8 bit, it's clear to which
 * base of information it belongs
 */
public enum HruFieldType {
    /**
     * There are only two kinds: coil-based fields and register-based fields.
     */
    COIL, REGISTER;
}
