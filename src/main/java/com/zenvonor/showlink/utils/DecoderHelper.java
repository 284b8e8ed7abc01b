/*
 * Turns scanned text into a Lead and sends other kinds of scan to listener callbacks. The static
 * decodeBadgeLead reads a badge key string. Each character after the key's header names which Lead
 * attribute the next field of the scan fills. It splits the scan on a delimiter chosen by the key
 * and fills the Lead in key order; vCard scans are parsed whole instead. An instance holds an
 * OnDecoderListener; decodeInfo sorts each scan by its first character and calls the matching
 * listener method, and scanFlag further maps '{' scans by a numeric code. Any failure while
 * decoding a badge surfaces as one ShowLinkException carrying the raw content and key.
 */
package com.zenvonor.showlink.utils;

import android.util.Log;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.exception.ShowLinkException;
import com.zenvonor.showlink.managers.BadgeDelimiterManager;
import com.zenvonor.showlink.managers.OnDecoderListener;
import com.zenvonor.showlink.scannerUtils.BadgeKeyInfo;

import ezvcard.Ezvcard;
import ezvcard.VCard;

public class DecoderHelper {

    private static String TAG = "DecoderHelper";

    /**
     * Field keys: each letter after the key's header takes the next split field and stores it in
     * the Lead attribute of the matching case in decodeBadgeLead. Characters with no case there,
     * such as I, O, T or Z, still take a field but store nothing.
     */
    private static final char KEY_A = 'A';
    private static final char KEY_B = 'B';
    private static final char KEY_C = 'C';
    private static final char KEY_D = 'D';
    private static final char KEY_E = 'E';
    private static final char KEY_F = 'F';
    private static final char KEY_G = 'G';
    private static final char KEY_H = 'H';
    private static final char KEY_J = 'J';
    private static final char KEY_K = 'K';
    private static final char KEY_L = 'L';
    private static final char KEY_M = 'M';
    private static final char KEY_N = 'N';
    private static final char KEY_P = 'P';
    private static final char KEY_Q = 'Q';
    private static final char KEY_R = 'R';
    private static final char KEY_S = 'S';
    private static final char KEY_U = 'U';
    private static final char KEY_V = 'V';
    private static final char KEY_W = 'W';
    private static final char KEY_X = 'X';
    private static final char KEY_Y = 'Y';

    /**
     * Inside a key these skip 1, 2 or 3 fields without storing anything. As the key's first
     * character, '1' and '2' instead choose the header layout.
     */
    private static final char KEY_1 = '1';
    private static final char KEY_2 = '2';
    private static final char KEY_3 = '3';

    /**
     * Codes that scanFlag matches against a '{' scan once the brace is dropped and whitespace
     * trimmed, so "{97" turns test mode on and "{98" turns it off.
     */
    private static final String BADGE_DATA_ID_CODE = "99";
    private static final String LOG_OUT_CODE = "93";
    private static final String SEND_DATABASE_CODE = "94";
    private static final String SUMMARY_LEADS_CODE = "95";
    private static final String RESEND_LEADS_CODE = "96";
    private static final String TEST_MODE_ON_CODE = "97";
    private static final String TEST_MODE_OFF_CODE = "98";

    /**
     * Checked in the same switch as the two-digit codes, so "{1" and "{2" raise the follow-up and
     * hot-lead callbacks.
     */
    private static final String FOLLOW_UP_ID_CODE = "1";
    private static final String HOT_LEAD_ID_CODE = "2";

    /**
     * Receives every callback from decodeInfo and scanFlag; the static decodeBadgeLead does not
     * touch it.
     */
    private OnDecoderListener mListener;

    public DecoderHelper(OnDecoderListener listener){
        this.mListener = listener;
    }

    /**
     * && binds tighter than ||, so this is true when the show has no prefix or the scan starts
     * with it. With prefix "AB", "AB123" passes and "XAB123" fails.
     */
    private static boolean isValidBadgePrefix(String preFix, String scanContent) {
        return preFix.length() > 0 && scanContent.startsWith(preFix) || preFix.length() == 0;
    }

    /**
     * Always throws, and serves as the single failure exit; the raw content and key go into the
     * error message resource.
     */
    private static void invalidQRCode(BadgeKeyInfo badgeKeyInfo, String badgeKey) throws ShowLinkException {
        throw new ShowLinkException(R.string.error_decoding_badge_content, badgeKeyInfo.content, badgeKey);
    }

    /**
     * Every exception raised inside, including those from the prefix and bounds checks, is caught
     * below and rethrown as a new ShowLinkException. Callers therefore only see that one type.
     */
    public static Lead decodeBadgeLead(BadgeKeyInfo badgeKeyInfo, String badgeKey, BasicShow show) throws ShowLinkException {

        Lead lead = new Lead();

        try {
            if (!isValidBadgePrefix(show.getBadgePrefix(), badgeKeyInfo.content)) {
                invalidQRCode(badgeKeyInfo,badgeKey);
            }

            char nextKey = 0;
            int fieldKeysStart = 0;
            char limiter;
            // Header layout. A key starting with '1' has its delimiter character at index 1 and
            // field keys from index 2. One starting with '2' has it at index 2 and field keys from
            // index 3, so index 1 is never read here. Any other start uses delimiter char 0 and
            // field keys from index 0. Example: key "1xAB3P" with fields f0..f5 sets first name
            // from f0 and last name from f1, skips f2 to f4, and takes the email from f5.
            switch (badgeKey.charAt(0)) {
                default:
                    limiter = 0;
                    break;
                case KEY_1:
                    limiter = badgeKey.charAt(1);
                    fieldKeysStart = 2;
                    break;
                case KEY_2:
                    limiter = badgeKey.charAt(2);
                    fieldKeysStart = 3;
                    break;
            }

            // Maps the delimiter character to the separator string. If the lookup gives null,
            // split below throws, which ends in the invalid-code exception. The vCard branch
            // returns before this value is used.
            String limiterStr = BadgeDelimiterManager.getInstance().getBadgeLimiter().get(String.valueOf(limiter));

            //Assign basic lead data, such as scanned content, device type, etc.
            lead.setBadgeKey(badgeKey);
            // These values are set ahead of the vCard return, so vCard leads carry the key,
            // timestamps, device code, raw content, its MD5 and battery level too.
            lead.updateLastScanTimeStamp();
            lead.updateEditTimeStamp();
            lead.setDeviceType(badgeKeyInfo.deviceType.getCode());
            lead.setRawScanData(badgeKeyInfo.content);
            lead.setRawScanDataHash(Util.md5(lead.getRawScanData()));
            lead.setScannerBatteryLevel(badgeKeyInfo.scannerBatteryLevel);

            // Delimiter character 'V' means the whole content is a vCard. Only the first card is
            // copied and the field keys are ignored. Inside the loop below, 'V' instead sets the
            // reference field.
            if (limiter == KEY_V) {
                VCard vcard = Ezvcard.parse(badgeKeyInfo.content).first();
                return lead.copyData(vcard);
            }

            // split treats limiterStr as a regular expression, so separators with regex
            // metacharacters need escaping in the map. Limit -1 keeps trailing empty fields, so
            // positions stay aligned with the key.
            String[] scanContent = badgeKeyInfo.content.split(limiterStr, -1);

            int contentIndex = 0;

            Log.v("Lead Decode", "Scaned Content:" + badgeKeyInfo.content);
            Log.v("Lead Decode", "Badge Key:" + badgeKey);
            Log.v("Lead Decode", "Scaned Content Length:" + scanContent.length + " Badge Key:" + badgeKey.length());

            // contentIndex is the only cursor into scanContent and moves on every key, so key
            // order must match field order in the scan.
            for (int i = fieldKeysStart;  i < badgeKey.length(); i++) {
                nextKey = badgeKey.charAt(i);
                switch (nextKey) {
                    default:
                        Log.v("Lead Decode", "Scaned Content Length:" + scanContent.length + " iContent:" + contentIndex);
                        // Up to two data keys past the last field are tolerated and store nothing;
                        // later ones fail. With 3 fields, indices 3 and 4 pass silently and index
                        // 5 throws. Skip keys move the index without this check.
                        if(contentIndex > (scanContent.length + 1)){
                            invalidQRCode(badgeKeyInfo,badgeKey);
                            break;
                        }
                        if(contentIndex < scanContent.length){
                            String item = scanContent[contentIndex];
                            switch (nextKey) {
                                default:
                                    break;
                                case KEY_A:
                                    lead.setFirstName(item);
                                    break;
                                case KEY_B:
                                    lead.setLastName(item);
                                    break;
                                case KEY_C:
                                    lead.setRegistrationId(item);
                                    break;
                                case KEY_D:
                                    lead.setTitle(item);
                                    break;
                                case KEY_E:
                                    lead.setCompany(item);
                                    break;
                                case KEY_F:
                                    lead.setAddress1(item);
                                    break;
                                case KEY_G:
                                    lead.setAddress2(item);
                                    break;
                                case KEY_H:
                                    lead.setCity(item);
                                    break;
                                case KEY_J:
                                    lead.setState(item);
                                    break;
                                case KEY_K:
                                    lead.setZip(item);
                                    break;
                                case KEY_L:
                                    lead.setCountry(item);
                                    break;
                                case KEY_M:
                                    lead.setPhone(item);
                                    break;
                                case KEY_N:
                                    lead.setFax(item);
                                    break;
                                case KEY_P:
                                    lead.setEmail(item);
                                    break;
                                case KEY_Q:
                                    lead.setWeb(item);
                                    break;
                                case KEY_R:
                                    lead.setSageNum(item);
                                    break;
                                case KEY_S:
                                    lead.setAsiNum(item);
                                    break;
                                case KEY_U:
                                    lead.setOtherId(item);
                                    break;
                                case KEY_V:
                                    lead.setReference(item);
                                    break;
                                case KEY_W:
                                    lead.setBadgeType(item);
                                    break;
                                case KEY_X:
                                    lead.setSuffix(item);
                                    break;
                                case KEY_Y:
                                    lead.setPpaiNum(item);
                                    break;
                            }
                        }
                        // Advances even when the field was absent or the key unknown, so each data
                        // key accounts for exactly one position.
                        contentIndex++;
                        break;
                    // Skip keys: advance the content index by 1, 2 or 3 fields
                    case KEY_1:
                        contentIndex++;
                        break;
                    case KEY_2:
                        contentIndex += 2;
                        break;
                    case KEY_3:
                        contentIndex += 3;
                        break;
                }
            }
        }catch (Exception e){
            // Whatever was thrown, including the exception from invalidQRCode, is logged and
            // replaced by a new one built from the same content and key.
            Log.v("Lead Decode", "Scaned Content Length:" + e.getMessage());
            Log.d(TAG,e.toString());
            invalidQRCode(badgeKeyInfo,badgeKey);
        }

        // Reached only for non-vCard keys; attributes with no key stay at the Lead's defaults.
        return lead;

    }

    /**
     * Called only from decodeInfo for '{' scans, so content has at least one character. Unmatched
     * codes are ignored and raise no callback.
     */
    private void scanFlag(String content){

        String scanFlag = content.substring(1, content.length()).trim();

        switch (scanFlag){
            case BADGE_DATA_ID_CODE:
                mListener.onBadgeDataSupportCode();
                break;
            case LOG_OUT_CODE:
                mListener.onLogoutSupportCode();
                break;
            case FOLLOW_UP_ID_CODE:
                mListener.onFollowUpSupportCode();
                break;
            case HOT_LEAD_ID_CODE:
                mListener.onHotLeadSupportCode();
                break;
            case SEND_DATABASE_CODE:
                mListener.onSendDatabaseSupportCode();
                break;
            case SUMMARY_LEADS_CODE:
                mListener.onSummaryLeadsSupportCode();
                break;
            case RESEND_LEADS_CODE:
                mListener.onResendLeadsSupportCode();
                break;
            case TEST_MODE_ON_CODE:
                mListener.onTestModeSupportCode(true);
                break;
            case TEST_MODE_OFF_CODE:
                mListener.onTestModeSupportCode(false);
                break;
            default:
                break;
        }
    }

    /**
     * The first character picks the route: '>', ']', '}' and '[' go to their own callbacks, '{'
     * goes through scanFlag, and anything else is treated as a badge scan. Content must be
     * non-empty; otherwise charAt(0) throws and nothing here catches it.
     */
    public void decodeInfo(BadgeKeyInfo info){

        switch (info.content.charAt(0)){
            case '>':
                mListener.onNumberDecoderCode(info);
                break;
            case ']':
                mListener.onSalesPersonDecoderCode(info);
                break;
            case '{':
                scanFlag(info.content);
                break;
            case '}':
                mListener.onItemDecoderCode(info);
                break;
            case '[':
                mListener.onQuantityDecoderCode(info);
                break;
            default:
                mListener.onScanLeadEvent(info);
                break;
        }
    }
}
