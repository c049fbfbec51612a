/*
 * Contract for a controller that forwards a request to a named method of a named bean and writes
 * that method's return value as the response body.
 */
package org.springframework.service;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 服务中转控制器接口
 */
public interface ServiceTransit {
	
    /**
     * INTF_METHOD_NAME and types give the transit method's name and its parameter types in
     * declaration order, enough to look it up by reflection.
     */
    static final String INTF_METHOD_NAME = "transit";
    static final Class<?>[] types =  {String.class, String.class , HttpServletRequest.class ,Map.class};
    
    /**
     * 服务中转接口定制方法
     *
     * @param beanId:      服务bean id
     * @param methodName:  方法名称
     * @param params:      参数
     */
    @ResponseBody
    Object transit(@PathVariable String beanId, @PathVariable String methodName, HttpServletRequest request, Map<String, Object> params) throws Exception;

}
