package com.bridelor.core.db.ormlite;

public class DBTools {

    /**
     * Always throws: an unchecked exception whose message reads like
     * "ReceiverPhoneDAO.getByPhoneNumber(phoneNumber=123): cause message", with e kept as the
     * cause. A Class given as the object is named itself, so static code can pass Foo.class.
     */
    public static void rethrowMethodException(Object object, String method, Throwable e, String params) {
        StringBuilder msg = new StringBuilder();
        if (object == null)
            msg.append("null");
        else
            msg.append(object instanceof Class ? ((Class<?>) object).getSimpleName() : object.getClass().getSimpleName());
        msg.append(".").append(method).append("(");
        if (params != null)
            msg.append(params);
        msg.append(")");
        if (e != null && e.getMessage() != null)
            msg.append(": ").append(e.getMessage());
        throw new RuntimeException(msg.toString(), e);
    }//rethrowMethodException
}//class DBTools
