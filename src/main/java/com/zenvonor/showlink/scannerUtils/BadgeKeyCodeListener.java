/*
 * Callback interface that is handed one BadgeKeyInfo per call.
 */
package com.zenvonor.showlink.scannerUtils;

public interface BadgeKeyCodeListener {
    void doBadgeKeyDecode(BadgeKeyInfo info);
}
