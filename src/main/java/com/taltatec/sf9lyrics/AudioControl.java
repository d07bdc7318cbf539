/*
 * Names the states a player can be in: preparing, stopped, playing, paused.
 */
package com.taltatec.sf9lyrics;

public class AudioControl {
    public enum PlaybackStatus { Preparing, Stopped, Playing, Paused }
}
