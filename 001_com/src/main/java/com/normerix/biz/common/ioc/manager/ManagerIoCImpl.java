/*
 * Handles one request by finding its action through actionMapper, using either the action name on
 * the request or a name derived from the request class. It then has the subclass build a context,
 * runs the action's controller on it, and returns the result that the actions left in the context.
 * When the lookup finds nothing, or the controller throws an Exception, it returns the subclass
 * default result built with GENERIC_FAILURE instead. setActionMapper must be called before
 * processInternal.
 */
package com.normerix.biz.common.ioc.manager;

import com.alibaba.biz.command.result.ResultCode;
import com.alibaba.common.lang.StringUtil;
import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;
import com.normerix.biz.common.ioc.action.BaseActionContext;
import com.normerix.biz.common.ioc.action.ControllerBindingAction;
import com.normerix.biz.common.ioc.mapper.ActionMapper;
import com.normerix.biz.common.ioc.request.ActionRequest;
import com.normerix.biz.common.ioc.result.ActionResult;

/**
 * IoC 形式Manager实现类.
 * <p>
 * 使用Action机制规范流程处理，子类需要实现以下方法： 
 * <li>createActionContext - 返回强类型的ActionContext实现，以供真正的Action链使用
 * <li>getDefaultResult - 返回强类型的ActionResult，以供找不到Action或处理过程中出现不可预期的异常时使用 
 * 提示：为了方便找到正确的Action，一般强烈建议在ActionRequest上添加action属性，用以明确指定Action对应的Id，方便代码阅读；
 * 未指定时按请求类名（去掉Request后缀、加上Action后缀）查找
 * </p>
 * <p>
 * 注意，Action在处理意外或错误时，必须要给ActionContext指定的Result设置明确的ResultCode
 * </p>
 * <p>
 * 本类提供的一个最主要方法processInternal（），用于作为提供给具体的Manager的方法使用.
 * 注意，所有对processInternal直接调用的方法，一定要确保总会向ActionContext添加ActionResult，否则会返回null，可能导致空指针异常！
 * </p>
  * 
 */
public abstract class ManagerIoCImpl {
    private static final Logger logger = LoggerFactory.getLogger(ManagerIoCImpl.class);

    private ActionMapper actionMapper;

    /**
     * request must be non-null. The returned result is whatever the actions stored, and it is null
     * if none stored one.
     */
    protected ActionResult processInternal(ActionRequest request) {
        ControllerBindingAction action = null;

        // Example: a request of class PayRequest with a blank action is looked up by class.
        // BeanFactoryActionMapper strips Request, appends Action and lowercases the first letter,
        // giving the bean name payAction.
        if (StringUtil.isNotBlank(request.getAction())) {
            // The mapped action must implement ControllerBindingAction. The cast happens outside
            // the try block below, so a ClassCastException leaves processInternal instead of
            // becoming a default result.
            action = (ControllerBindingAction) actionMapper.getActionByName(request.getAction());
        } else {
            action = (ControllerBindingAction) actionMapper.getActionByClass(request.getClass(), "Action", "Request");
        }

        if (action == null) {
            // 为了逻辑简洁，请求必须具备明确的Action的Id或规则明确
            logger.error("Can't find action for request " + request);
            return getDefaultResult(ResultCode.GENERIC_FAILURE);
        }

        // 根据具体服务请求构造ActionContext及其子类，并在此赋值
        BaseActionContext context = createActionContext(request);
        // Set after createActionContext returns, so these two values replace anything the subclass
        // put there. The main action is also what BaseActionContext returns for every name lookup.
        context.setActionRequest(request);
        context.setMainAction(action);

        try {
            // The controller runs the whole chain, including transactions. Any Exception it
            // throws, such as the IllegalStateException for an inconsistent rollback, becomes a
            // GENERIC_FAILURE default result here.
            action.getController().execute(context);
        } catch (Exception e) {
            // 一般来说，Action自己在内部已经处理了各种异常，这里出现的异常多半是系统预期外的异常，而且是不可恢复的问题
            logger.error("Exception happened when processing request " + request, e);

            return getDefaultResult(ResultCode.GENERIC_FAILURE);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Processing finished with context " + context);
        }

        return context.getActionResult();
    }

    /**
     * 子类需要实现的方法，强类型返回，一定要可以进行强制类型转换
     * 
     * @param request
     *            当前请求
     * @return 用于Action处理的上下文
     * @see com.normerix.biz.common.ioc.action.BaseActionContext
     */
    protected abstract BaseActionContext createActionContext(ActionRequest request);

    /**
     * 子类需要实现的方法，强类型返回，一定要可以进行强制类型转换
     * 
     * @param resultCode
     *            结果码
     * @return 默认的处理结果
     */
    protected abstract ActionResult getDefaultResult(ResultCode resultCode);

    public void setActionMapper(ActionMapper actionMapper) {
        this.actionMapper = actionMapper;
    }
}
