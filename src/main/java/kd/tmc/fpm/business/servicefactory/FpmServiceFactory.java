/*
 * Static registry mapping a service interface to one shared instance. It is filled once in the
 * static block, and getBizService looks up an exact Class key.
 */
package kd.tmc.fpm.business.servicefactory;

import java.util.HashMap;
import java.util.Map;

import kd.tmc.fpm.business.service.dimension.ICustomDimSeqService;
import kd.tmc.fpm.business.service.dimension.impl.CustomDimSeqServiceImpl;

/**
 * 业务服务工厂：按接口取其实现（无状态，共用一个实例）。
 */
public class FpmServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>(4);

    static {
        // ICustomDimSeqService is the only registration. The map is written only during class
        // initialization and is read afterwards.
        SERVICES.put(ICustomDimSeqService.class, new CustomDimSeqServiceImpl());
    }

    private FpmServiceFactory() {
    }

    /**
     * 接口的实现；没有登记的接口抛出 IllegalArgumentException。
     */
    public static Object getBizService(Class<?> serviceClass) {
        // The lookup needs the exact interface Class, because an implementation class or a
        // subinterface is a different key. Callers must cast the returned Object themselves.
        Object service = SERVICES.get(serviceClass);
        if (service == null) {
            throw new IllegalArgumentException("no business service for " + serviceClass.getName());
        }
        return service;
    }
}
