/*
 * Wraps one decoded JSON value of a token's payload and gives it back as text only when it is a
 * string.
 */
package com.midatec.omni.jwt;

/**
 * One claim of a JWT's payload.
 */
public class Claim {
    private final Object value;

    Claim(Object value) {
        this.value = value;
    }

    /**
     * The claim's text, or null when the claim is not a string.
     */
    public String asString() {
        return value instanceof String ? (String) value : null;
    }
}
