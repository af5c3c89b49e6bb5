package com.syvetia.icomp.core.event.util;

import com.syvetia.icomp.core.event.RequestEvent;
import com.syvetia.icomp.core.util.ExceptionHandler;
import com.syvetia.icomp.core.util.Logger;

import java.lang.reflect.Method;
import java.util.List;

/**
 * This class invocate methods in objects from a {@link RequestEvent}.
 */
public final class MethodInvocatorFromRequestEvent {

    /** This class contains only static methods so it may not be constructed. */
    private MethodInvocatorFromRequestEvent() {
    }

    public static void multiInvoke(RequestEvent pEvent,
            List<Object> pObjects, ExceptionHandler pExceptionHandler) {
        // The list is copied into an array; a null list throws NullPointerException.
        multiInvoke(pEvent, pObjects.toArray(), pExceptionHandler);
    }

    /**
     * Calls the method in each object if there is any.
     * <p>If the method does not exists in an object then the object
     * does nothing. It also does nothing if there is an error at
     * calling it. To handle this exceptional cases, an exception
     * handler can be used.
     * <p>The class uses the passed event to extract the parameters
     * and then search for a method with those parameters and the
     * operation name. If an exceptional cases occur then the
     * exception handler is executed.
     * @param pEvent the event
     * @param pObjects the objects
     * @param pExceptionHandler the exception handler, or <code>null</code>
     */
    public static void multiInvoke(RequestEvent pEvent,
            Object[] pObjects, ExceptionHandler pExceptionHandler) {
        // The parameter types are computed once and shared by all objects.
        Class<?>[] parameterTypes = getParameterTypes(pEvent);
        for (Object object : pObjects) {
            callWithParameterTypes(pEvent, object,
                    pExceptionHandler, parameterTypes);
        }
    }

    /**
     * Calls the method in one object if there is one.
     * @param pEvent the event
     * @param pObject the object
     * @param pExceptionHandler the exception handler, or <code>null</code>
     * @see #multiInvoke(RequestEvent, Object[], ExceptionHandler)
     */
    public static void invoke(RequestEvent pEvent,
            Object pObject, ExceptionHandler pExceptionHandler) {
        Class<?>[] parameterTypes = getParameterTypes(pEvent);
        callWithParameterTypes(pEvent, pObject,
                pExceptionHandler, parameterTypes);
    }

    /** Gets the parameter types of the event. */
    private static Class<?>[] getParameterTypes(RequestEvent pEvent) {
        Object[] parameters = pEvent.getParameters();
        Class<?>[] parameterTypes = new Class<?>[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            // Uses the runtime class of each argument, so getMethod needs an exact signature
            // match. A method declared with int or Object for an Integer argument is not found. A
            // null parameter throws NullPointerException here, before the exception handler is
            // involved.
            parameterTypes[i] = parameters[i].getClass();
        }
        return parameterTypes;
    }

    /** Invocates the method. */
    private static void callWithParameterTypes(RequestEvent pEvent,
            Object pObject, ExceptionHandler pExceptionHandler,
            Class<?>[] pParameterTypes) {
        try {
            Class<?> objectType = pObject.getClass();
            // getMethod finds public methods only, including inherited ones.
            Method method = objectType.getMethod(
                    pEvent.getOperation(), pParameterTypes);
            method.invoke(pObject, pEvent.getParameters());
        } catch (Exception e) {
            // Covers a missing method, an access failure and an exception thrown by the target
            // itself, which arrives wrapped. Without a handler the failure is dropped, and
            // multiInvoke carries on with the next object.
            if (pExceptionHandler != null) {
                pExceptionHandler.execute(
                        "Exception inside MethodInvocatorFromRequestEvent", e);
            }
        }
    }

    //////////////////////////////// MISC //////////////////////////
    /** The category logger class to use. */
    protected static final Logger LOGGER = Logger.getLogger();
}
