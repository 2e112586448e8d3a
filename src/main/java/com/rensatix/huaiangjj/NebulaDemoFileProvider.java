/*
 * A FileProvider subclass that adds no behavior of its own.
 */
package com.rensatix.huaiangjj;

import android.support.v4.content.FileProvider;

public class NebulaDemoFileProvider extends FileProvider {
}
