/*
 * Carries an Account in a public field, assigned once by the constructor.
 */
package com.sohu.kuaizhan.community.event;

import com.sohu.kuaizhan.community.model.Account;

public class UpdatePersonInfoEvent {
    public Account account;
    public UpdatePersonInfoEvent(Account account) {
        super();
        this.account = account;
    }
}
