/*
 * Has no fields or methods, so an instance carries nothing but its type.
 */
package com.brightcove.android;

public class ModalWebBrowserClosedEvent {
    
}
