package net.garrimex.core.util.luban;

import java.io.File;

/**
 * The stages of one compression, called on the main thread.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
