/*
 * Holds one visit record read from a JSON object with short keys, and answers questions about it:
 * its status, which quest steps are finished, which service family it belongs to, and text
 * summaries of its dosages. parseTeaDocVisitData fills the fields once, and every later query
 * reads those fields directly, so results reflect the last parse or setter call. All quest queries
 * go through getQuestData. Dosage text goes through getAllDosageCategoryList, which prefers
 * non-deprecated prescriptions, then falls back to deprecated ones, then to the first treatment's
 * dosage. Service checks read serviceData and treat a missing one as an empty code.
 */
package com.syvemex.truspertips.model.teadoc;

import android.text.TextUtils;

import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Default Java serialization also writes each nested object held in these fields, so their types
 * must be serializable for that to succeed.
 */
public class TeaDocVisitData implements Serializable {

    private int visitId;
    private long createdTime;
    private long updatedTime;
    private String status;
    private TeaDocUserData userData;
    private TeaDocUserData additionalUserData;
    private TeaDocServiceData serviceData;
    private TeaDocShippingAddressData shippingAddressData;
    private List<TeaDocQuestData> questList;

    private long reviewTime;
    private TeaDocAssetDataList assetDataList;
    /**
     * Single prescription from "prd", used by getCurrentPrescription only when no entry in
     * prescriptionList reports itself as current.
     */
    private TeaDocPrescriptionData prescription;
    /**
     * Raw merged-id text; hasMerged compares it with visitId's decimal form and
     * getMergedVisitIdsStr checks it for a "+".
     */
    private String mergedIds;
    /**
     * The -1 default makes canChat false until a positive end time is parsed or set.
     */
    private long chatEndTime = -1;
    private List<TeaDocTreatmentData> treatmentList;

    private int reviewVisitId;

    private TeaDocTreatmentData preferredTreatment;
    private List<TeaDocPrescriptionData> prescriptionList;

    private boolean active;
    private boolean actionRequiredFlag;

    public TeaDocVisitData(){
        super();
    }

    /**
     * A null object leaves every field at its default, so the result is an empty record rather
     * than null.
     */
    public TeaDocVisitData(JSONObject jObj){
        parseTeaDocVisitData(jObj);
    }

    /**
     * Unlike the constructor, gives callers null for null input, so they can tell "no visit" from
     * an empty one.
     */
    public static TeaDocVisitData parseJSON(JSONObject jObj){
        if (jObj != null){
            return new TeaDocVisitData(jObj);
        }

        return null;
    }

    /**
     * Absent scalar keys fall back to the optX defaults: 0, false, and an empty string for
     * optString. The list fields are guarded by has(), so a missing key leaves them untouched:
     * null on a fresh object, but the old value when an existing object is parsed again.
     */
    public void parseTeaDocVisitData(JSONObject jObj){
        if (jObj == null){
            return;
        }

        // The visit may be wrapped in a "vd" object.
        JSONObject json = jObj.optJSONObject("vd");
        // When "vd" is present, only its contents are read and the outer object's other keys are
        // ignored.
        if (json != null){
            jObj = json;
        }

        visitId = jObj.optInt("i");
        createdTime = jObj.optLong("ct");
        updatedTime = jObj.optLong("ut");
        status = jObj.optString("st");
        reviewTime = jObj.optLong("rt");
        userData = TeaDocUserData.parseJSON(jObj.optJSONObject("ud"));
        serviceData = TeaDocServiceData.parseJSON(jObj.optJSONObject("sd"));
        shippingAddressData = TeaDocShippingAddressData.parseJSON(jObj.optJSONObject("sad"));

        if (jObj.has("qtd")){
            questList = TrusperUtils.convertFromJSONArray(null, jObj.opt("qtd"), item -> TeaDocQuestData.parseJSON(item));
        }

        if (jObj.has("asd")){
            List<TeaDocAssetData> assetList = TrusperUtils.convertFromJSONArray(null, jObj.opt("asd"), item -> TeaDocAssetData.parseJSON(item));
            // The wrapper is created only when the converter gives back a list; otherwise
            // assetDataList keeps its previous value.
            if (assetList != null){
                assetDataList = new TeaDocAssetDataList();
                assetDataList.setList(assetList);
            }
        }

        prescription = TeaDocPrescriptionData.parseJSON(jObj.optJSONObject("prd"));
        mergedIds = jObj.optString("mi");
        additionalUserData = TeaDocUserData.parseJSON(jObj.optJSONObject("adud"));
        // Passing -1 as the default matches the field initializer, so a missing "cet" keeps chat
        // closed.
        chatEndTime = jObj.optLong("cet", -1);
        if (jObj.has("tds")){
            treatmentList = TrusperUtils.convertFromJSONArray(null, jObj.opt("tds"), item -> TeaDocTreatmentData.parseJSON(item));
        }

        reviewVisitId = jObj.optInt("rvi");
        preferredTreatment = TeaDocTreatmentData.parseJSON(jObj.optJSONObject("ppt"));
        if (jObj.has("prdl")){
            prescriptionList = TrusperUtils.convertFromJSONArray(null, jObj.opt("prdl"), item -> TeaDocPrescriptionData.parseJSON(item));
        }
        active = jObj.optBoolean("a");
        actionRequiredFlag = jObj.optBoolean("arf");
    }

    public int getI() {
        return visitId;
    }

    public void setI(int visitId) {
        this.visitId = visitId;
    }

    public String getSt() {
        return status;
    }

    public void setSt(String status) {
        this.status = status;
    }

    public long getCt() {
        return createdTime;
    }

    public void setCt(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getUt() {
        return updatedTime;
    }

    public void setUt(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public TeaDocUserData getUd() {
        return userData;
    }

    public void setUd(TeaDocUserData userData) {
        this.userData = userData;
    }

    public TeaDocUserData getAdud() {
        return additionalUserData;
    }

    public void setAdud(TeaDocUserData additionalUserData) {
        this.additionalUserData = additionalUserData;
    }

    public TeaDocServiceData getSd() {
        return serviceData;
    }

    public void setSd(TeaDocServiceData sericeData) {
        this.serviceData = sericeData;
    }

    public TeaDocShippingAddressData getSad() {
        return shippingAddressData;
    }

    public void setSad(TeaDocShippingAddressData shippingAddressData) {
        this.shippingAddressData = shippingAddressData;
    }

    public List<TeaDocQuestData> getQtd() {
        return questList;
    }

    public void setQtd(List<TeaDocQuestData> questList) {
        this.questList = questList;
    }

    public long getRt() {
        return reviewTime;
    }

    public void setRt(long reviewTime) {
        this.reviewTime = reviewTime;
    }

    public void setAsd(TeaDocAssetDataList assetDataList){
        this.assetDataList = assetDataList;
    }

    public TeaDocAssetDataList getAsd(){
        return assetDataList;
    }

    public TeaDocPrescriptionData getPrd() {
        return prescription;
    }

    public void setPrd(TeaDocPrescriptionData prescription) {
        this.prescription = prescription;
    }

    public String getMi() {
        return mergedIds;
    }

    public void setMi(String mergedIds) {
        this.mergedIds = mergedIds;
    }

    public long getCet() {
        return chatEndTime;
    }

    public void setCet(long chatEndTime) {
        this.chatEndTime = chatEndTime;
    }

    public int getRvi() {
        return reviewVisitId;
    }

    public void setRvi(int reviewVisitId) {
        this.reviewVisitId = reviewVisitId;
    }

    public List<TeaDocTreatmentData> getTds() {
        return treatmentList;
    }

    public void setTds(List<TeaDocTreatmentData> treatmentList) {
        this.treatmentList = treatmentList;
    }

    public TeaDocTreatmentData getPpt() {
        return preferredTreatment;
    }

    public void setPpt(TeaDocTreatmentData preferredTreatment) {
        this.preferredTreatment = preferredTreatment;
    }

    public List<TeaDocPrescriptionData> getPrdl() {
        return prescriptionList;
    }

    public void setPrdl(List<TeaDocPrescriptionData> prescriptionList) {
        this.prescriptionList = prescriptionList;
    }

    public boolean isA() {
        return active;
    }

    public void setA(boolean active) {
        this.active = active;
    }

    public boolean isArf() {
        return actionRequiredFlag;
    }

    public void setArf(boolean actionRequiredFlag) {
        this.actionRequiredFlag = actionRequiredFlag;
    }

    /**
     * Any status other than "n", including null or empty, counts as completed, because the
     * constant's equalsIgnoreCase returns false for null. For example, "exp" and "c" both count as
     * completed.
     */
    public boolean isCompletedVisit() {
        return !"n".equalsIgnoreCase(status);
    }

    public boolean isPendingReview() {
        return "r".equalsIgnoreCase(status);
    }

    public boolean isReviewedAndSigned() {
        return "s".equalsIgnoreCase(status);
    }

    public boolean isReviewedButRejected() {
        return "c".equalsIgnoreCase(status);
    }

    public boolean isExpired() {
        return "exp".equalsIgnoreCase(status);
    }

    /**
     * Known codes are matched without regard to case, so "S" gives "Signed". Unknown codes are
     * returned unchanged, and a null status stays null.
     */
    public String getStatusStr() {
        if("n".equalsIgnoreCase(status)){
            return "New";
        }else if("r".equalsIgnoreCase(status)){
            return "Ready";
        }else if("s".equalsIgnoreCase(status)){
            return "Signed";
        }else if("exp".equalsIgnoreCase(status)){
            return "Expired";
        }else if("c".equalsIgnoreCase(status)){
            return "Rejected";
        }

        return status;
    }

    /**
     * A visit with no consent or asset quest still passes, because isQuestFinished treats a
     * missing quest type as finished.
     */
    public boolean isFinishedQuestionnaireAndPhotos(){
        return (isConsentQuestFinished() && isAssetQuestFinished());
    }

    /**
     * Without serviceData the family is "", so this and the other family checks simply return
     * false.
     */
    public boolean isFaceRx(){
        return "face-rx".equals(getRxServiceFamily());
    }

    public boolean isSpotRx(){
        return "spot-rx".equals(getRxServiceFamily());
    }

    public boolean isNeckRx(){
        return "neck-rx".equals(getRxServiceFamily());
    }

    public boolean isSpotPeel(){
        return MuselyHelper.isSpotPeelType(getRxServiceCategory());
    }

    public boolean isPrivateCream(){
        return MuselyHelper.isPrivateCreamType(getRxServiceCategory());
    }

    public boolean isRosaceaType(){
        return MuselyHelper.isRosaceaType(getRxServiceFamily());
    }

    public boolean isRosaceaSetType(){
        return "rosacea-set".equals(getRxServiceCategory());
    }

    public boolean isRosaceaPillType(){
        return MuselyHelper.isRosaceaPillType(getRxServiceFamily());
    }

    public boolean isBodyCreamType(){
        return MuselyHelper.isBodyCreamType(getRxServiceFamily());
    }

    public boolean isHairLossType(){
        return MuselyHelper.isHairLossType(getRxServiceFamily());
    }

    public boolean isHairPillType(){
        return MuselyHelper.isHairPillType(getRxServiceFamily());
    }

    /**
     * getSummaryCategory reads only the first treatment's extra category, and it is null when
     * there is none, so this is then false even for a hair-pill visit.
     */
    public boolean isHairPillTypeAndSpironolactoneFormula(){
        return (isHairPillType() && "Spironolactone".equalsIgnoreCase(getSummaryCategory()));
    }

    public boolean isHairPillTypeAndDutasterideFormula(){
        return (isHairPillType() && "Dutasteride".equalsIgnoreCase(getSummaryCategory()));
    }

    /**
     * This and the next two getters return "" rather than null when serviceData is missing, so
     * callers can compare the result without a null check.
     */
    public String getRxServiceCode(){
        if (serviceData != null){
            return serviceData.getC();
        }

        return "";
    }

    public String getRxServiceCategory(){
        if (serviceData != null){
            return serviceData.getCtg();
        }

        return "";
    }

    public String getRxServiceFamily(){
        if (serviceData != null){
            return serviceData.getFamilyCode();
        }

        return "";
    }

    @Deprecated
    public String getRxType(){
        if (isFaceRx()) {
            return "face-rx";
        }else if (isSpotRx()) {
            return "spot-rx";
        }else if (isNeckRx()) {
            return "neck-rx";
        }else {
            return getRxServiceCategory();
        }
    }

    public String getRxTypeStr(){
        return MuselyHelper.getRxTypeStr(getRxType());
    }

    /**
     * Returns the first quest in list order whose isF() is false. It returns null when the list is
     * null or empty, or when every quest is finished.
     */
    public TeaDocQuestData getNextIncompletedQuest(){

        if (questList != null && !questList.isEmpty()){
            for (TeaDocQuestData questData : questList){
                if (!questData.isF()){
                    return questData;
                }
            }
        }

        return null;
    }

    public boolean isNextQuestAsset(){
        TeaDocQuestData questData = getNextIncompletedQuest();

        // The type is compared here without regard to case, unlike getQuestData, which uses an
        // exact match.
        return (questData != null && "as".equalsIgnoreCase(questData.getTp()));
    }

    public TeaDocQuestData getQuestAssetData(){
        return getQuestData("as");
    }

    public boolean isConsentQuestFinished(){
        return isQuestFinished("co");
    }

    public boolean isBasicQuestionnaireQuestFinished(){
        return isQuestFinished("bq");
    }

    public boolean hasBasicQuestionnaireType(){
        return hasQuestType("bq");
    }

    public boolean isNormalQuestionnaireQuestFinished(){
        return isQuestFinished("qn");
    }

    public boolean isQuestionnaireQuestFinished(){
        return (isNormalQuestionnaireQuestFinished() && isBasicQuestionnaireQuestFinished());
    }

    public boolean isAssetQuestFinished(){
        return isQuestFinished("as");
    }

    public boolean isPaid(){
        return isQuestFinished("pm");
    }

    public boolean hasQuestType(String type){
        return (getQuestData(type) != null);
    }

    /**
     * A quest type that is not in the list counts as finished. For example, a visit with no "pm"
     * quest makes isPaid() return true.
     */
    public boolean isQuestFinished(String type){
        TeaDocQuestData questData = getQuestData(type);

        return questData != null ? questData.isF() : true;
    }

    /**
     * Returns the first quest in list order whose type equals the argument exactly. A null or
     * empty type never matches.
     */
    public TeaDocQuestData getQuestData(String type){

        if (questList != null){

            for (TeaDocQuestData questData : questList){

                if (!TextUtils.isEmpty(type)
                        && type.equals(questData.getTp())){
                    return questData;
                }
            }
        }

        return null;
    }

    @Deprecated
    public int getCompletedProgress(){
        int progress = 0;

        if (isAssetQuestFinished()){
            progress += 1000;
        }

        if (isQuestionnaireQuestFinished()){
            progress += 100;
        }

        return progress;
    }

    public String getMergedVisitIdsStr(){
        // Returns the raw text only when it contains "+", so "42+57" is returned but "42" gives
        // "".
        if (!TextUtils.isEmpty(mergedIds) && (mergedIds.contains("+"))){
            return mergedIds;
        }

        return "";
    }

    public boolean hasMerged(){
        // mergedIds "42" on visit 42 gives false, "42+57" gives true, and null or empty gives
        // false.
        if (!TextUtils.isEmpty(mergedIds) && (!mergedIds.equals(String.valueOf(visitId)))){
            return true;
        }

        return false;
    }

    public boolean hasPhotoRejected(){
        if (assetDataList != null){
            List<TeaDocAssetData> list = assetDataList.getList();

            if (list != null && !list.isEmpty()){
                for (TeaDocAssetData assetData : list){
                    if ((assetData != null) && assetData.isRejected()){
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean canChat(){
        // chatEndTime is compared directly with System.currentTimeMillis, so it must be in
        // milliseconds since the epoch. The default of -1 always gives false.
        return ((chatEndTime > 0) && chatEndTime > System.currentTimeMillis());
    }

    /**
     * Tries the current prescription's dosage category first, where getCurrentPrescription may
     * itself fall back to the single "prd" prescription. If that is empty, it uses the first
     * treatment's summary.
     */
    public String getCurrentDosageDetail(){
        TeaDocPrescriptionData prescriptionData = getCurrentPrescription();

        if (prescriptionData != null){
            String dosage = prescriptionData.getDosageCategory();

            if (!TextUtils.isEmpty(dosage)){
                return dosage;
            }
        }

        return getSummaryDosage();
    }

    /**
     * Looks only at the first treatment: its extra category if that is non-empty, otherwise its
     * getDpn value, which may be null. Returns null when there is no list or the first element is
     * null.
     */
    public String getSummaryDosage(){
        if (treatmentList != null && !treatmentList.isEmpty()){
            TeaDocTreatmentData treatmentData = treatmentList.get(0);

            if (treatmentData != null){
                String dosage = treatmentData.getExtraCategory();

                if (!TextUtils.isEmpty(dosage)){
                    return dosage;
                }else {
                    return treatmentData.getDpn();
                }
            }
        }

        return null;
    }

    /**
     * Same lookup as getSummaryDosage but without the getDpn fallback, so an empty extra category
     * gives null.
     */
    public String getSummaryCategory(){
        if (treatmentList != null && !treatmentList.isEmpty()){
            TeaDocTreatmentData treatmentData = treatmentList.get(0);

            if (treatmentData != null){
                String dosage = treatmentData.getExtraCategory();

                if (!TextUtils.isEmpty(dosage)){
                    return dosage;
                }
            }
        }

        return null;
    }

    @Deprecated
    public String getMedicationDetails(boolean isPendingReview){
        TeaDocPrescriptionData prescriptionData = getCurrentPrescription();

        if (prescriptionData != null){
            String med = prescriptionData.getIngredientDosage();

            if (!TextUtils.isEmpty(med)){
                return med;
            }
        }

        if (treatmentList != null && !treatmentList.isEmpty()){
            TeaDocTreatmentData treatmentData = treatmentList.get(0);

            if (treatmentData != null){
                return treatmentData.getN();
            }
        }

        if (isPendingReview && preferredTreatment != null){
            return preferredTreatment.getN();
        }

        return null;
    }

    public List<String> getAllDosageCategoryList(){
        return getAllDosageCategoryList(false);
    }

    /**
     * If prescriptions A (deprecated, "10mg") and B ("20mg") exist, the first pass gives ["20mg"].
     * If B is deprecated too, the first pass is empty and the second pass gives ["10mg", "20mg"].
     */
    public List<String> getAllDosageCategoryList(boolean withProductName){
        // Fall back to deprecated prescriptions when no active ones are found.
        List<String> dosageCategoryList = getAllDosageCategoryList(withProductName, false);

        if (dosageCategoryList.isEmpty()){
            dosageCategoryList = getAllDosageCategoryList(withProductName, true);
        }

        return dosageCategoryList;
    }

    /**
     * Never returns null. Entries with empty text are skipped, and duplicates are dropped by
     * string equality while keeping the order in which they first appear.
     */
    public List<String> getAllDosageCategoryList(boolean withProductName, boolean withDeprecated){
        List<String> dosageCategoryList = new ArrayList<>();

        if (prescriptionList != null && !prescriptionList.isEmpty()){

            for (int i = 0; i < prescriptionList.size(); i++){
                TeaDocPrescriptionData prescriptionData = prescriptionList.get(i);

                String dosageCategory = prescriptionData.getDosageCategory();

                // With product names, the combined text replaces the category for both the
                // emptiness check and the duplicate check.
                if (withProductName){
                    dosageCategory = prescriptionData.getDosageProductAndCategory();
                }

                if (!TextUtils.isEmpty(dosageCategory)){

                    if ((withDeprecated || (!prescriptionData.isDeprecated()))
                            && !dosageCategoryList.contains(dosageCategory)){
                        dosageCategoryList.add(dosageCategory);
                    }
                }
            }
        }

        return dosageCategoryList;
    }

    public String getAllDosageCategoryWithDot(){
        return getAllDosageCategoryFormat("• ", "\n", null);
    }

    public String getAllDosageCategoryForRosacea(){
        // Unlike getAllDosageCategoryForRosacea2, this applies the deprecated fallback and then
        // the summary-dosage fallback.
        return getAllDosageCategoryFormat(null, "\n", null, true);
    }

    public String getAllDosageCategoryForRosacea2(){
        // Only non-deprecated prescriptions are used, with no fallback, so the result is "" when
        // none has combined text.
        List<String> dosageCategoryList = new ArrayList<>();

        if (prescriptionList != null && !prescriptionList.isEmpty()){

            for (int i = 0; i < prescriptionList.size(); i++){
                TeaDocPrescriptionData prescriptionData = prescriptionList.get(i);

                String dosageCategory = prescriptionData.getDosageProductAndCategory();

                if (!TextUtils.isEmpty(dosageCategory)){

                    if ((!prescriptionData.isDeprecated())
                            && !dosageCategoryList.contains(dosageCategory)){
                        dosageCategoryList.add(dosageCategory);
                    }
                }
            }
        }

        return TextUtils.join("\n", dosageCategoryList);
    }

    public String getAllDosageCategory(){
        return getAllDosageCategoryFormat(null, " & ", null);
    }

    public String getAllDosageCategoryFormat(String headerStr, String seperator, String footerStr){
        return getAllDosageCategoryFormat(headerStr, seperator, footerStr, false);
    }

    /**
     * The header goes before each entry, the separator only between entries, and the footer after
     * each entry. For example, ["a", "b"] with header "• " and separator "\n" gives "• a\n• b".
     * When the list is empty, the result is getSummaryDosage, which may be null.
     */
    public String getAllDosageCategoryFormat(String headerStr, String seperator, String footerStr, boolean withProductName){
        List<String> dosageCategoryList = getAllDosageCategoryList(withProductName);

        if (dosageCategoryList != null && !dosageCategoryList.isEmpty()){
            StringBuffer strBuf = new StringBuffer();

            for (int i = 0; i < dosageCategoryList.size(); i++){
                String dosageCategory = dosageCategoryList.get(i);

                if (!TextUtils.isEmpty(dosageCategory)){

                    if (!TextUtils.isEmpty(headerStr)){
                        strBuf.append(headerStr);
                    }

                    strBuf.append(dosageCategory);

                    if (!TextUtils.isEmpty(seperator) && (i < dosageCategoryList.size() - 1)){
                        strBuf.append(seperator);
                    }

                    if (!TextUtils.isEmpty(footerStr)){
                        strBuf.append(footerStr);
                    }
                }
            }

            return strBuf.toString();
        }

        return getSummaryDosage();
    }

    /**
     * Returns null when serviceData is missing, unlike the service code getters, which return "".
     */
    public String getServiceDataName(){
        if (serviceData != null){
            return serviceData.getN();
        }

        return null;
    }

    public String getDosage(){
        return getDosage(true);
    }

    /**
     * The dotted list already falls back to the summary dosage. Only if that is empty too does the
     * preferred treatment's requested dosage apply, and only when the flag is true.
     */
    public String getDosage(boolean fromPreferredTreatment){
        String dosages = getAllDosageCategoryWithDot();

        if (!TextUtils.isEmpty(dosages)){
            return dosages;
        }

        if (fromPreferredTreatment){
            return getRequestedDosage();

        }else {
            return null;
        }
    }

    public String getRequestedDosage(){
        if (preferredTreatment != null){
            return preferredTreatment.getDpn();
        }

        return null;
    }

    /**
     * A visit without serviceData is neither a new nor a renewal service type.
     */
    public boolean isNewServiceType(){
        if (serviceData != null){
            return serviceData.isNewServiceType();
        }

        return false;
    }

    public boolean isRenewServiceType(){
        if (serviceData != null){
            return serviceData.isRenewServiceType();
        }

        return false;
    }

    public long getLastEditedTime(){
        return updatedTime;
    }

    @Deprecated
    public TeaDocPrescriptionData getCurrentPrescription(){
        TeaDocPrescriptionData prescriptionData;

        if (prescriptionList != null && !prescriptionList.isEmpty()){
            for (TeaDocPrescriptionData data : prescriptionList){

                if (data.isCurrent()){
                    prescriptionData = data;
                    return prescriptionData;
                }
            }
        }

        return prescription;
    }

    /**
     * The entry must be both upcoming and active. There is no fallback to the single prescription,
     * so the result is null when no entry matches.
     */
    public TeaDocPrescriptionData getUpcomingPrescription(){
        TeaDocPrescriptionData prescriptionData;

        if (prescriptionList != null && !prescriptionList.isEmpty()){
            for (TeaDocPrescriptionData data : prescriptionList){

                if (data.isUpComing() && data.isActive()){
                    prescriptionData = data;
                    return prescriptionData;
                }
            }
        }

        return null;
    }

    /**
     * The work is done on a copy, so the stored list is left unchanged. Removal goes through the
     * iterator, which the for-each form would not allow. The result is null when there is no list,
     * but it can be an empty list when every entry is deprecated.
     */
    public List<TeaDocPrescriptionData> getValidPrescriptions(){
        if (prescriptionList != null && !prescriptionList.isEmpty()){
            List<TeaDocPrescriptionData> dataList = new ArrayList<>(prescriptionList);

            Iterator<TeaDocPrescriptionData> iterator = dataList.iterator();
            while (iterator.hasNext()){
                TeaDocPrescriptionData prescriptionData = iterator.next();

                if (prescriptionData.isDeprecated()){
                    iterator.remove();
                }
            }

            return dataList;
        }

        return null;
    }

}
