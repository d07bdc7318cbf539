package com.taltatec.sf9lyrics;

/** The largest bitmap a canvas takes; 2048 until a hardware canvas reports its own. */
public class TextureLimits {
    public static int maxWidth = 2048;
    public static int maxHeight = 2048;
}
