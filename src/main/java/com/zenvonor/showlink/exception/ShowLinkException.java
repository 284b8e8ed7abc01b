package com.zenvonor.showlink.exception;

import com.zenvonor.showlink.scannerUtils.ScannerSettingsApplication;

/**
 * An expected failure whose message is a string resource formatted with the given arguments.
 */
public class ShowLinkException extends Exception {

    public ShowLinkException(int messageRes, Object... args) {
        super(ScannerSettingsApplication.getAppContext().getString(messageRes, args));
    }
}
