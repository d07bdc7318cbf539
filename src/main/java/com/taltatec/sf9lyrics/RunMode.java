/*
 * Four moments for running work: before or after showing, on close, or on close or failure.
 */
package com.taltatec.sf9lyrics;

public enum RunMode {
    RUN_BEFORE_SHOWING, RUN_AFTER_SHOWING, RUN_ON_CLOSED, RUN_ON_CLOSED_OR_FAILED
}
