/*
 * Lists payment targets, each pairing a custom URL scheme used to open the target with the Android
 * package name of the app that handles it. The values are fixed at declaration and are read only
 * through the two getters, so every constant supplies both a scheme and a package name.
 */
package com.telletra.spb_android.utills;

public enum PaymentType {
    BANK_PAY("zpppg://", "com.kftc.bankpay.android"),
    BANK_PAY_TEST("zptest://", "kr.or.kftc.bankpay.testbankpay"),
    IONEBANK("ionebank://", "com.ibk.android.ionebank"),
    LIIVBANK("liivbank://", "com.kbstar.liivbank"),
    SUHYUP("zp007://", "com.suhyup.psmb"),
    NHBANK_APPCACHE("zp011a://", "com.nh.cashcardapp"),
    NHBANK_ALLONE("zp011b://", "nh.smart.allonebank"),
    WOORI_PRIVATE("wooribank://", "com.wooribank.smart.npib"),
    SHINHAN_SOL("zp088://", "com.shinhan.sbanking"),
    SHINHAN_BIZ("zerobizand://","com.shinhan.zeropay"),
    DEGU_BANK("zp031://", "kr.co.dgb.dgbm"),
    BUSAN_BANK("sumbank://", "kr.co.bsbank.mobilebank"),
    JUNBOOK_BANK("zp037://", "kr.co.jbbank.smartbank"),
    KUNGNAM_BANK("alopex://", "com.knb.psb"),
    WOOJUNG_CORP("zp071://", "com.epost.psf.ss"),
    KBANK("ukbanksmartbankzeropay://","com.kbankwith.smartbank"),
    NAVER_PAY("naversearchapp://","com.nhn.android.search"),
    SSG_PAY("zppsg://","com.ssg.serviceapp.android.egiftcertificate"),
    HANA_MEMBERS("zpphm://", "kr.co.hanamembers.hmscustomer"),
    EZ_PAY("zppkc://", "kr.kicc.hotplace"),
    MONEY_TREE("zppmt://", "kr.co.galaxiacoms.cashg"),
    CHECK_PAY("zppcc://", "com.cp.checkpay"),
    /**
     * These last three entries carry an empty package name, so getPackageName returns an empty
     * string for them rather than null, and callers must check for that case.
     */
    T_MONEY("zpptm://","")
    ,PAYCO("payco://","")
    ,KAKAOTALK("kakaotalk://","")

    ;

    private final String scheme;
    private final String packageName;

    PaymentType(String scheme, String packageName) {
        this.scheme = scheme;
        this.packageName = packageName;
    }

    public String getScheme() {
        return scheme;
    }

    public String getPackageName() {
        return packageName;
    }
}
