/*
 * Carries a single message string in a public field.
 */
package com.sohu.kuaizhan.community.event;

public class testEvent {
    public String msg;
    
    public testEvent(String msg) {
        this.msg = msg;
    }
}
