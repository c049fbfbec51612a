/*
 * Handles POST requests to /ServiceTransit/{beanId}/{methodName}, where the path gives a bean name
 * and a method name and the request parameters arrive as a map. The bean is fetched from the
 * application context through SpringContextHolder. A new ServiceMethodHanderAdapter is built for
 * this one call, and its result is returned as the response body.
 */
package org.springframework.service;

import com.al.validation.annotation.Validated;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.SpringContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 服务中转控制器
 */
@Controller
public class ServiceTransitController implements ServiceTransit {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 服务中转接口
     *
     * @param beanId
     * @param methodName
     * @param request
     * @param params
     * @throws Exception
     */
    @RequestMapping(value = "/ServiceTransit/{beanId}/{methodName}",method=RequestMethod.POST)
    @ResponseBody
    public Object transit(@PathVariable String beanId, @PathVariable String methodName,
    		HttpServletRequest request, @RequestParam
    		@Validated(path="/ServiceTransit/{}")Map<String, Object> params) throws Exception {
        // Assert.notNull throws IllegalArgumentException with the given message on null, so a
        // missing input or unknown bean stops the request before any method lookup.
        Assert.notNull(beanId,"中转服务[beanId]不能为空,请查询beanId是否正确!");
        Assert.notNull(methodName,"中转服务接口方法[methodName]不能为空,请查询methodName是否正确!");
        Object service = SpringContextHolder.getBean(beanId);
        Assert.notNull(service,new StringBuilder("所提供的服务[ ").append(beanId).append("]没有存在,请核实!").toString());
        ServiceMethodHanderAdapter serviceMethodHanderAdapter = new ServiceMethodHanderAdapter(service, methodName, params, request);
        // Errors from method lookup, argument binding or the called method propagate from here to
        // the caller of transit.
        Object result = serviceMethodHanderAdapter.invoke();
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("call service '").append(beanId).append(".").append(methodName).append("' return {}").toString(), result);
        }
        return result;
    }
}
