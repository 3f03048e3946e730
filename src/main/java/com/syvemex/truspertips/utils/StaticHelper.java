/*
 * Holds process-wide static state: an e-gift card as a code and service-code pair, a
 * prescription-renewal flag, three formula strings and a comma-separated list of current visit
 * ids. The gift-card predicates find which products a card covers by matching substrings of the
 * service code. clearAll resets this state together with static state held in several other
 * classes.
 */
package com.syvemex.truspertips.utils;

import android.text.TextUtils;
import android.util.Pair;

import com.syvemex.truspertips.activity.login.SmartLockHelperNew;
import com.syvemex.truspertips.fragment.TakeSelfiesFragment;
import com.syvemex.truspertips.fragment.enurse2.ENurse2TabFragment;
import com.syvemex.truspertips.fragment.feed5.FaceRxCartInFeedBottomSection;

import java.util.Arrays;

@Deprecated
public class StaticHelper {
    /**
     * Null means no gift card is set; both getters then return an empty string rather than null.
     */
    private static Pair<String, String> faceRxEGiftCard;

    public static void setFaceRxEGiftCard(String code, String serviceCode) {
        faceRxEGiftCard = new Pair<>(code, serviceCode);
    }

    public static void clearFaceRxEGiftCard() {
        faceRxEGiftCard = null;
    }

    public static String getFaceRxEGiftCardCode() {
        return faceRxEGiftCard != null ? faceRxEGiftCard.first : "";
    }

    public static String getFaceRxEGiftCardServiceCode() {
        return faceRxEGiftCard != null ? faceRxEGiftCard.second : "";
    }

    public static boolean isGiftCardForFaceRx() {
        String serviceCode = getFaceRxEGiftCardServiceCode();
        // This is a substring test. For example, the service code "face-rx+spot-rx" makes both
        // this method and isGiftCardForSpotRx return true. TextUtils.isEmpty also covers a null
        // service code that was stored through the setter.
        return !TextUtils.isEmpty(serviceCode) && serviceCode.contains("face-rx");
    }

    public static boolean isGiftCardForSpotRx() {
        String serviceCode = getFaceRxEGiftCardServiceCode();
        return !TextUtils.isEmpty(serviceCode) && serviceCode.contains("spot-rx");
    }

    public static boolean isGiftCardForNeckRx() {
        String serviceCode = getFaceRxEGiftCardServiceCode();
        return !TextUtils.isEmpty(serviceCode) && serviceCode.contains("neck-rx");
    }

    @Deprecated
    public static boolean isGiftCardForBoth() {
        return isGiftCardForFaceRx() && isGiftCardForSpotRx();
    }

    public static boolean isGiftCardForOnlyOne() {
        return isGiftCardForMulti(1);
    }

    /**
     * Counts how many of the three product markers the service code contains, then compares that
     * count with size. With "face-rx+spot-rx" the count is 2, so isGiftCardForMulti(2) is true and
     * isGiftCardForOnlyOne is false. With no card the count is 0, so size 0 returns true.
     */
    public static boolean isGiftCardForMulti(int size) {
        int count = 0;
        if (isGiftCardForFaceRx()) {
            ++count;
        }
        if (isGiftCardForSpotRx()) {
            ++count;
        }
        if (isGiftCardForNeckRx()) {
            ++count;
        }
        return count == size;
    }

    @Deprecated
    public static boolean buyCleanserAndDayCreamTogether;
    public static String neckRxFormula, spotRxFormula, faceRxFormula;


    /*
     * This variable is true/false when user is renewing his/her prescription meds.
     * Will be null at all other time.
     */
    @Deprecated
    private static Boolean renewPrescription;

    public static boolean isRenewPrescription() {
        // The null check comes first so a cleared flag reads as false instead of throwing when it
        // is unboxed.
        return renewPrescription != null && renewPrescription;
    }

    public static void setRenewPrescription(boolean value) {
        renewPrescription = value;
    }

    /**
     * Besides this class's fields, this resets static collections and fields in other classes, so
     * any new static session state needs a line here to be reset.
     */
    public static void clearAll(){
        clearFaceRxEGiftCard();
        renewPrescription = null;
        currentVisitIds = null;
        neckRxFormula = null;
        spotRxFormula = null;
        faceRxFormula = null;
        TakeSelfiesFragment.photos.clear();
        ENurse2TabFragment.lastCheckUpJourneyId = null;
        SmartLockHelperNew.credential = null;
        AdRequest.lastRequestErrorTimeStamp.clear();
        AdRequest.loadedAds.clear();
        AdRequest.disabled = false;

        FaceRxCartInFeedBottomSection.clearCart();
    }

    public static String currentVisitIds;

    /**
     * @param visitId a single visit id without spaces
     * @return true if [visitId] is not among the current prescriptions.
     */
    public static boolean notCurrentPrescription(String visitId){
        // Returns false when either value is empty, so an empty current list marks no visit as
        // "not current". The split does not trim: with "12,34", visitId "56" gives true and "34"
        // gives false, but with "12, 34", "34" would give true.
        return !TextUtils.isEmpty(currentVisitIds) && !TextUtils.isEmpty(visitId)
                && !Arrays.asList(currentVisitIds.split(",")).contains(visitId);
    }

}
