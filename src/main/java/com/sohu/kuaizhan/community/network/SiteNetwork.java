/*
 * Lazily creates a shared Retrofit service for site requests; the interface declares no endpoints.
 */
package com.sohu.kuaizhan.community.network;

import com.sohu.kuaizhan.community.util.NetworkUtils;

public class SiteNetwork extends BaseNetwork {

    /**
     * Public, unlike the other services' instances, so code can read or replace it without going
     * through the synchronized getter.
     */
    public static SiteService instance;

    public synchronized static SiteService getInstance() {
        if(instance == null) {
            instance = NetworkUtils.getService(SiteService.class, new BaseErrorHandler());
        }
        return instance;
    }

    public interface SiteService {

    }
}
