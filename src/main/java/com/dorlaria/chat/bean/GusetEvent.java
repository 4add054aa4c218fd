package com.dorlaria.chat.bean;

/**
 * Posted when a guest confirms the dialog asking them to sign in for an action guests cannot do.
 */
public class GusetEvent {
}
