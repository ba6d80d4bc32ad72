/*
 * Launches the app through Launcher and asserts that the first screen shown is LoginActivity_, the
 * sign-in screen expected when no token is present.
 */
package com.sohu.kuaizhan.community;

import com.sohu.kuaizhan.community.activity.LoginActivity_;

import org.junit.Test;

import standin.Launcher;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppCase {

    @Test
    public void startWithoutTokenOpensSignIn() throws Exception {
        assertEquals(LoginActivity_.class, Launcher.launch().getClass());
    }
}
