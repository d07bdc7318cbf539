package com.taltatec.sf9lyrics;

import android.support.v4.content.FileProvider;

/**
 * This class is used as a wrapper for the {@link android.support.v4.content.FileProvider} class from the Support
 * Library. FileProvider allows to share files between applications using a content:// scheme instead of file://.
 */
public class FileProviderWrapper extends FileProvider {
}
