/*
 * Base class for the Retrofit service holders; its error handler returns every RetrofitError
 * unchanged, so failure callbacks receive the original error.
 */
package com.sohu.kuaizhan.community.network;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class BaseNetwork {
    public static class BaseErrorHandler implements ErrorHandler {

        @Override
        public Throwable handleError(RetrofitError cause) {
            if (cause.isNetworkError() || cause.getCause() != null) {
            }
            return cause;
        }
    }

}
