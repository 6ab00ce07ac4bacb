package com.zalvovan.uiview;

import java.util.Map;

/**
 * Told what became of a terms dialog shown by {@link TermsOfService#show(TermsListener)}.
 */
public interface TermsListener {
    /** The dialog is shown. */
    void onOpened();

    /**
     * The player closed the dialog: resultCode 0 after agreeing and the agreements were sent,
     * the send's error result code when they were not, and 1 with a null agreementMap after
     * Cancel. agreementMap holds each shown terms code and whether it is agreed.
     */
    void onClosed(int resultCode, String resultMsg, Map<String, Boolean> agreementMap);

    /** The terms could not be fetched; otherResult is the {@link com.zalvovan.Result}. */
    void onFailed(int resultCode, String resultMsg, Object otherResult);
}
