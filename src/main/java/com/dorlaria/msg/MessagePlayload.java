package com.dorlaria.msg;

/**
 * A received push message as handed to PushMessageDispatcher.onReceiveMessage, which only uses it
 * as the trigger to sync messages.
 */
public class MessagePlayload {
}
