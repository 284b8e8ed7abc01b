/*
 * Holds one process-wide flag, showShowMessage, which starts true and becomes true again when
 * clearInstance drops the instance and getInstance rebuilds it.
 */
package com.zenvonor.showlink.managers;

public class DialogConstantsManager {
    private static DialogConstantsManager sInstance;

    public boolean showShowMessage = true;

    public static DialogConstantsManager getInstance() {
        if (sInstance == null){
            sInstance = new DialogConstantsManager();

            sInstance.showShowMessage = true;
        }
        return sInstance;
    }

    public static void clearInstance() {
        sInstance = null;
    }
}
