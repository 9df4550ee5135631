/*
 * Reports manifest text that cannot be parsed or lacks required parts; as a KatamaException,
 * handlers of that type catch it too.
 */
package com.brightcove.android;

public class ManifestParsingException extends KatamaException {
    private static final long serialVersionUID = 1L;
    
    public ManifestParsingException(){}
    public ManifestParsingException(final String pMessage) {
        super(pMessage);
    }
    
    public ManifestParsingException(final String pMessage, final Throwable pThrowable) {
        super(pMessage, pThrowable);
    }
}
