/*
 * Stand-in for Luban (top.zibin.luban), which no registry serves: only the members this app
 * calls, written from its callers.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
