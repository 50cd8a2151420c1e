/*
 * Checks, through the given class loader, whether the message module class is present, and logs
 * the result. Nothing is kept or returned.
 */
package com.syverio.client.message.api;

import com.syverio.client.api.utils.XGLog;

/**
 * Finds the optional push-message module (com.syverio.message.impl.MessageApplicationHandler)
 * through the SDK's class loader.
 */
public class MessageHandler {
    public static final String MESSAGE_MODULE_CLASS = "com.syverio.message.impl.MessageApplicationHandler";
    private static final MessageHandler INSTANCE = new MessageHandler();

    public static MessageHandler getInstance() {
        return INSTANCE;
    }

    public void init(ClassLoader classLoader) {
        try {
            // loadClass only loads the class. It creates no instance and does not run its static
            // initializer.
            classLoader.loadClass(MESSAGE_MODULE_CLASS);
            XGLog.i("message module found: " + MESSAGE_MODULE_CLASS);
        } catch (ClassNotFoundException e) {
            XGLog.i("message module " + MESSAGE_MODULE_CLASS + " is not in this package");
        }
    }
}
