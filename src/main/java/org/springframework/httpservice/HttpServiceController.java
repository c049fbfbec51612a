/*
 * Maps POST /HttpService/{serviceName}/{method}, e.g. /HttpService/greeterImpl/greet, to one pass
 * through its three collaborators, in the order gainer, service, writer. All three are set by
 * setters and must be set before the first request arrives.
 */
package org.springframework.httpservice;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * HTTP服务入口: 读取请求数据, 交给IHttpService处理, 并写回结果
 */
@Controller
public class HttpServiceController {
	private IHttpService httpService;
	private HandlerParameterGainer handlerParameterGainer;
	private HandlerResultWriter handlerResultWriter;

	@RequestMapping(value = "/HttpService/{serviceName}/{method}", method = RequestMethod.POST)
	public void handle(@PathVariable String serviceName, @PathVariable String method, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// One facade wraps this request for both the gainer and the service, so attributes that
		// one stage sets are visible to the next.
		RequestFacade requestFacade = new RequestFacade(request);
		Object data = handlerParameterGainer.gainParameter(request, requestFacade);
		Object result = httpService.handleService(serviceName, method, data, requestFacade);
		handlerResultWriter.write(result, request, response);
	}

	public void setHttpService(IHttpService httpService) {
		this.httpService = httpService;
	}

	public void setHandlerParameterGainer(HandlerParameterGainer handlerParameterGainer) {
		this.handlerParameterGainer = handlerParameterGainer;
	}

	public void setHandlerResultWriter(HandlerResultWriter handlerResultWriter) {
		this.handlerResultWriter = handlerResultWriter;
	}
}
