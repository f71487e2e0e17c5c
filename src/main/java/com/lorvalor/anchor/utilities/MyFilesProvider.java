/*
 * Adds nothing to FileProvider; all its behavior is inherited.
 */
package com.lorvalor.anchor.utilities;

import android.support.v4.content.FileProvider;

public class MyFilesProvider extends FileProvider {

}
