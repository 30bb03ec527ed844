/*
 * Gathers string resource ids as public int constants so other code can refer to them through this
 * class. Most constants share the name of their resource, but two tab captions do not.
 */
package com.welmedor.main;

public final class StringIds
{
    public static final int attention = R.string.attention;
    public static final int backProduct = R.string.backProduct;
    public static final int bannedProducts = R.string.bannedProducts;
    public static final int blockReason = R.string.blockReason;
    public static final int contractorBlocked = R.string.contractorBlocked;
    public static final int credit = R.string.credit;
    public static final int dateFrom = R.string.dateFrom;
    public static final int dateTime = R.string.dateTime;
    public static final int discount = R.string.discount;
    public static final int document = R.string.document;
    public static final int error = R.string.error;
    /**
     * filterTab resolves to the tab_debt resource, so any code using filterTab shows that
     * resource's text.
     */
    public static final int filterTab = R.string.tab_debt;
    public static final int formNotice = R.string.formNotice;
    public static final int formNoticeDetail = R.string.formNoticeDetail;
    public static final int notSelected = R.string.notSelected;
    public static final int order = R.string.order;
    public static final int photo = R.string.photo;
    /**
     * photosTab maps to tab_photo and is separate from the photo constant above, which maps to the
     * photo resource.
     */
    public static final int photosTab = R.string.tab_photo;
    public static final int posted = R.string.posted;
    public static final int productTotal = R.string.productTotal;
    public static final int saved = R.string.saved;
    public static final int selectContractor = R.string.selectContractor;
    public static final int success = R.string.success;
    public static final int sum = R.string.sum;
    public static final int toPay = R.string.toPay;
}
