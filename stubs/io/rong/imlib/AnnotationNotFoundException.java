// Stand-in for RongCloud IMLib 2.x's AnnotationNotFoundException: a message type without @MessageTag.
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {
    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
