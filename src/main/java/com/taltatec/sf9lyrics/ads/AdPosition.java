/*
 * An ad position enum whose only value is NONE.
 */
package com.taltatec.sf9lyrics.ads;

public enum AdPosition {
    NONE
}
