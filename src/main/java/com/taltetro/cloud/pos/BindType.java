package com.taltetro.cloud.pos;

/**
 * Constants which indicate user bind type .
 *
 */
public interface BindType {
    /**
     * bind with phone number.
     */
    String phone = "M";
    /**
     * bind with email.
     */
    String email = "E";
    /**
     * bind with qq.
     */
    String qq = "Q";
}
