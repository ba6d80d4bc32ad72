/*
 * Opens, watches and closes a messaging session for the stored user through SessionManager, keyed
 * by that user's id, with SigFactory supplying signatures on open. Every method does nothing when
 * no account is stored. The static sessionManager is what closeSession and isSessionOpened
 * consult, so they see only sessions reached through this class.
 */
package com.sohu.kuaizhan.community.network;

import com.avos.avoscloud.SessionManager;
import com.sohu.kuaizhan.community.util.SigFactory;

import java.util.ArrayList;
import java.util.List;

public class IMNetwork {
    private static SessionManager sessionManager;

    public static void openSession(){
        // Opens the session with an empty peer list.
        List<String> ids = new ArrayList<>();
        openSession(ids);
    }


    public static void openSession(final List<String>peerIds) {
        // getAccount reads storage on each call, so the account is read twice here.
        if (AccountNetwork.getAccount()!=null) {
            sessionManager = SessionManager.getInstance(AccountNetwork.getAccount().getUserId());
            sessionManager.setSignatureFactory(new SigFactory());
            sessionManager.open(peerIds);
        }
    }

    public static void watchPeerIds(final List<String>peerIds) {

        if (AccountNetwork.getAccount()!=null) {
            sessionManager = SessionManager.getInstance(AccountNetwork.getAccount().getUserId());
            // Replaces the shared field as well, so a later closeSession closes this user's
            // session.
            sessionManager.watchPeers(peerIds);
        }
    }

    public static void closeSession(){
        if (sessionManager!=null) {
            sessionManager.close();
        }
    }

    public static boolean isSessionOpened(){
        boolean isOpen;
        // Reports false until openSession or watchPeerIds has run with a stored account.
        if (sessionManager==null){
            isOpen = false;
        }else{
            isOpen = sessionManager.isOpen();
        }
        return isOpen;
    }

    private static List<String> getUsers() {
        List<String> list= new ArrayList<>();

        return list;
    }

}
