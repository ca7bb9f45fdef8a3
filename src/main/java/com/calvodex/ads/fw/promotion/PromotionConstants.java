package com.calvodex.ads.fw.promotion;

/**
 * Status flags of the footer promotion audit (ADSPromotionAudit.STATUS_FLAG).
 */
public interface PromotionConstants {

    /**
     * Stored in ADSPromotionAudit.STATUS_FLAG; changing a value reinterprets existing rows.
     */
    Long STATUS_VIEWED = 1L;

    Long STATUS_CLOSED = 2L;
}
