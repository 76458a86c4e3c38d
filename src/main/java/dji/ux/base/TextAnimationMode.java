/*
 * Selects whether text is shown plainly or with animation.
 */
package dji.ux.base;

public enum TextAnimationMode {
    PLAIN,
    ANIMATED
}
