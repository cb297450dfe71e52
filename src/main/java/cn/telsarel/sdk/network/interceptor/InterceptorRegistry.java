/*
 * Holds one shared, lazily built map of two request interceptors, a ParamInterceptor and an
 * AidInterceptor, each keyed by the name that the redirect package's Class.getName returns for its
 * class.
 */
package cn.telsarel.sdk.network.interceptor;

import cn.telsarel.sdk.network.Interceptor;

import java.util.HashMap;

public class InterceptorRegistry {
    private HashMap<String,Interceptor>interceptors;
    private static InterceptorRegistry instance;
    private InterceptorRegistry(){
        interceptors=new HashMap<>();
        interceptors.put(com.calbetra.agileplugin.redirect.Class.getName(ParamInterceptor.class),new ParamInterceptor());
        interceptors.put(com.calbetra.agileplugin.redirect.Class.getName(AidInterceptor.class),new AidInterceptor());
    }
    public static synchronized InterceptorRegistry getInstance(){
        if(instance==null)
            instance=new InterceptorRegistry();
        return instance;
    }
    /**
     * Returns the live map, so a change made by one caller is seen by all later callers; HashMap
     * also gives no fixed order between the two entries.
     */
    public HashMap<String,Interceptor> getInterceptors(){
        if(this.interceptors==null)
            return new HashMap<String ,Interceptor>();
        return this.interceptors;
    }
}
